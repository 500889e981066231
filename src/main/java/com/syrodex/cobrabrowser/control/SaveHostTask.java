/*
 * Records the host of a visited URL in the shared Global.hostDatas list on a background thread,
 * then saves the whole list under the "host" preference key. A host not yet in the list goes to
 * the front with a count of 1. A host already in the list is removed and re-added at the front
 * with its count raised by one. Whatever happens in doInBackground, onPostExecute passes "ok" to
 * the callback on the UI thread.
 */
package com.syrodex.cobrabrowser.control;

import android.content.Context;
import android.os.AsyncTask;

import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import java.net.URL;

public class SaveHostTask extends AsyncTask<String, String, String> {

    private Context mContext;
    private String mUrl;
    private String mNowWebTitle;
    private boolean mIsHeaderListClick;
    private HttpCallback mCallback;

    public SaveHostTask(Context context, String url, String nowWebTitle, boolean isHeaderListClick, HttpCallback callback) {
        mContext = context;
        mUrl = url;
        mNowWebTitle = nowWebTitle;
        mIsHeaderListClick = isHeaderListClick;
        mCallback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String title;
            String[] arr = mUrl.split("\\.");
            // Use the second dot-separated part (e.g. the name after "www") when there is one
            if (arr.length > 2) {
                title = arr[1];
            } else {
                title = arr[0];
            }
            // A string with no protocol makes URL throw, and the catch below then skips saving
            // entirely.
            URL tempUrl = new URL(mUrl);
            KeywordData kd = new KeywordData(title, tempUrl.getHost(), 1, 10);
            // List.contains and indexOf match through KeywordData.equals, so the title and count
            // given here only matter to the degree that method compares them.
            if (!Global.hostDatas.contains(kd)) {
                Global.hostDatas.add(0, new KeywordData(title,
                        tempUrl.getHost(), 1, 10));
                SharedPreferencesUtil.setArrayToKeywordData(mContext, "host", Global.hostDatas);
            } else {
                KeywordData tempData;
                // A click from the header list replaces the stored title with the page's current
                // title; any other visit keeps the title already saved.
                if (mIsHeaderListClick) {
                    tempData = new KeywordData(mNowWebTitle,
                            tempUrl.getHost(), Global.hostDatas.get(Global.hostDatas.indexOf(kd)).getCount() + 1, 10);
                } else {
                    tempData = new KeywordData(Global.hostDatas.get(Global.hostDatas.indexOf(kd)).getTitle(),
                            tempUrl.getHost(), Global.hostDatas.get(Global.hostDatas.indexOf(kd)).getCount() + 1, 10);
                }
                // Removing and then inserting at index 0 moves the host to the front, keeping the
                // list in most-recent-first order.
                Global.hostDatas.remove(Global.hostDatas.indexOf(kd));
                Global.hostDatas.add(0, tempData);
                SharedPreferencesUtil.setArrayToKeywordData(mContext, "host", Global.hostDatas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "ok";
    }

    @Override
    protected void onPostExecute(String result) {
        mCallback.callback("ok");
    }

}
