/*
 * Records a search keyword or a visited page in the shared Global.keywordDatas list and saves the
 * whole list under the "keyword" preference key. When mKind equals SEARCH_KEYWORD, the search
 * keyword becomes the entry's title. Any other kind uses the page title and is recorded only when
 * the URL is non-empty. A new entry goes to the front with a count of 1. A matching entry is
 * replaced at the front by a copy with its count raised by one and the new time. The callback
 * always gets "ok".
 */
package com.syrodex.cobrabrowser.control;

import android.content.Context;
import android.os.AsyncTask;

import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

public class SaveKeywordTask extends AsyncTask<String, String, String> {

    /**
     * Compared with mKind to choose between the search-keyword branch and the page-title branch.
     */
    private int SEARCH_KEYWORD = 1;

    private Context mContext;
    private int mKind;
    private String mSearchKeyword;
    private String mTitle;
    private String mNowUrl;
    private long mTime;
    private HttpCallback mCallback;

    public SaveKeywordTask(Context context, int kind, String searchKeyword, String nowUrl, String title, long time, HttpCallback callback) {
        mContext = context;
        mKind = kind;
        mSearchKeyword = searchKeyword;
        mNowUrl = nowUrl;
        mTime = time;
        mCallback = callback;
        mTitle = title;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // kd stays null for a non-search kind with an empty URL, so contains below looks for a
            // null element. The add branch then repeats the empty-URL check and adds nothing, but
            // it still saves the list.
            KeywordData kd = null;
            if (mKind == SEARCH_KEYWORD)
                kd = new KeywordData(mSearchKeyword, mNowUrl, 1, mKind, mTime);
            else {
                // A null mNowUrl throws here, and the catch skips the save.
                if (!mNowUrl.isEmpty())
                    kd = new KeywordData(mTitle, mNowUrl, 1, mKind, mTime);
            }

            if (!Global.keywordDatas.contains(kd)) {
                if (mKind == SEARCH_KEYWORD)
                    Global.keywordDatas.add(0, new KeywordData(mSearchKeyword, mNowUrl, 1, mKind, mTime));
                else {
                    if (!mNowUrl.isEmpty())
                        Global.keywordDatas.add(0, new KeywordData(mTitle, mNowUrl, 1, mKind, mTime));
                }
                SharedPreferencesUtil.setArrayToKeywordData(mContext, "keyword", Global.keywordDatas);
            } else {
                KeywordData tempKd;
                if (mKind == SEARCH_KEYWORD) {
                    // The old count comes from the stored entry matched by equals. The title, URL
                    // and time all come from this call, so a repeat search refreshes its time. For
                    // example, count 3 becomes 4.
                    tempKd = new KeywordData(mSearchKeyword, mNowUrl, Global.keywordDatas.get(Global.keywordDatas.indexOf(kd)).getCount() + 1, mKind, mTime);
                    // Removing the old entry before inserting the new one at index 0 keeps a
                    // single copy of it, now at the front.
                    Global.keywordDatas.remove(Global.keywordDatas.indexOf(kd));
                    Global.keywordDatas.add(0, tempKd);
                } else {
                    if (!mNowUrl.isEmpty()) {
                        tempKd = new KeywordData(mTitle, mNowUrl, Global.keywordDatas.get(Global.keywordDatas.indexOf(kd)).getCount() + 1, mKind, mTime);
                        Global.keywordDatas.remove(Global.keywordDatas.indexOf(kd));
                        Global.keywordDatas.add(0, tempKd);
                    }
                }
                SharedPreferencesUtil.setArrayToKeywordData(mContext, "keyword", Global.keywordDatas);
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
