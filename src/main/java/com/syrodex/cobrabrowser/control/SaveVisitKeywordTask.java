/*
 * Adds a page visit to the front of the shared Global.visitKeywordDatas list, newest first, and
 * saves the list under the "visit_keyword" preference key. Counts are not merged: each visit
 * becomes its own entry with count 1. A visit whose URL equals that of the current newest entry is
 * dropped. The callback always gets "ok".
 */
package com.syrodex.cobrabrowser.control;

import android.content.Context;
import android.os.AsyncTask;

import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

public class SaveVisitKeywordTask extends AsyncTask<String, String, String> {

    private Context mContext;
    private String mNowTitleUrl;
    private String mTitle;
    private int mKind;
    private long mTime;
    private HttpCallback mCallback;

    public SaveVisitKeywordTask(Context context, String nowTitleUrl, String title, int kind, long time, HttpCallback callback) {
        mContext = context;
        mNowTitleUrl = nowTitleUrl;
        mTitle = title;
        mKind = kind;
        mTime = time;
        mCallback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // An empty URL records nothing. A null one throws and is caught.
            if (!mNowTitleUrl.isEmpty()) {
                // Skip the entry when it repeats the most recent visit
                String lastUrl = "";
                if (Global.visitKeywordDatas.size() > 0)
                    lastUrl = Global.visitKeywordDatas.get(0).getUrl();
                // Only index 0 is compared, so visiting A, B, then A stores three entries, while A
                // followed by A stores one.
                if (!lastUrl.equals(mNowTitleUrl)) {
                    Global.visitKeywordDatas.add(0, new KeywordData(mTitle, mNowTitleUrl, 1, mKind, mTime));
                    SharedPreferencesUtil.setArrayToKeywordData(mContext, "visit_keyword", Global.visitKeywordDatas);
                }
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
