/*
 * Saves one of four Global lists to SharedPreferences off the UI thread, chosen by the kind string
 * given at construction, then calls back with "ok". Each kind string is also used as the
 * preference key for its list. An unrecognized kind saves nothing but still reports "ok".
 */
package com.syrodex.cobrabrowser.control;

import android.content.Context;
import android.os.AsyncTask;

import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

public class SaveDataTask extends AsyncTask<String, String, String> {
    private Context mContext;
    private HttpCallback mCallback;
    private String mKind;

    public SaveDataTask(Context context, String kind, HttpCallback callback) {
        this.mContext = context;
        this.mKind = kind;
        this.mCallback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        int kind = -1;

        // The string switch maps the kind name to an index. Unmatched names leave -1, which
        // matches no case below.
        switch (mKind) {
            case "open_browser" :
                kind = 0;
                break;
            case "bookmark" :
                kind = 1;
                break;
            case "history" :
                kind = 2;
                break;
            case "visit_keyword" :
                kind = 3;
                break;
        }

        switch (kind) {

            case 0 :
                SharedPreferencesUtil.setArrayToModel(mContext, "open_browser", Global.openBrowserDatas);
                break;
            case 1 :
                SharedPreferencesUtil.setArrayToKeywordData(mContext, "bookmark", Global.bookmarkDatas);
                break;
            case 2 :
                // A failed history save is logged and is still reported as "ok".
                try {
                    SharedPreferencesUtil.setArrayToHistory(mContext, "history", Global.historyDatas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3 :
                SharedPreferencesUtil.setArrayToKeywordData(mContext, "visit_keyword", Global.visitKeywordDatas);
                break;
        }

        // The return value is not used by onPostExecute.
        return "!";
    }

    @Override
    protected void onPostExecute(String params) {
        mCallback.callback("ok");
    }

}
