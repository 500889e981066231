/*
 * Appends a URL to one window's navigation history and stores it in Global.historyDatas at that
 * window's position. The append is skipped when the URL equals the last one recorded. The caller's
 * history list is mutated in place and wrapped in a new HistoryData, and the callback always
 * receives "ok".
 */
package com.syrodex.cobrabrowser.control;

import android.os.AsyncTask;

import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.HistoryData;

import java.util.ArrayList;

public class SaveHistoryTask extends AsyncTask<String, String, String> {

    private int mPosition;
    private ArrayList<String> mHistory;
    /**
     * Replaced whenever the history changes, so the HistoryData passed to the constructor is never
     * the one stored.
     */
    private HistoryData mHistoryData;
    private String mUrl;
    private HttpCallback mCallback;

    public SaveHistoryTask(int position, ArrayList<String> history, HistoryData historyData, String url, HttpCallback callback) {
        this.mPosition = position;
        this.mHistory = history;
        this.mHistoryData = historyData;
        this.mUrl = url;
        this.mCallback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            if (mHistory.size() == 0) {
                mHistory.add(mUrl);
                mHistoryData = new HistoryData();
                mHistoryData.setData(mPosition, mHistory);
                // Uses set, not add, so an entry must already exist at mPosition. Otherwise
                // IndexOutOfBoundsException is caught and nothing is stored, although the URL has
                // already been added to the caller's list.
                Global.historyDatas.set(mPosition, mHistoryData);
            } else {
                // For example, history [a, b] with url b stays unchanged, while url c makes it [a,
                // b, c].
                if (!mHistory.get(mHistory.size()-1).equals(mUrl)) {
                    mHistory.add(mUrl);
                    mHistoryData = new HistoryData();
                    mHistoryData.setData(mPosition, mHistory);
                    Global.historyDatas.set(mPosition, mHistoryData);
                }
            }

            return mUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String params) {
        // The URL or null from doInBackground is ignored; the callback gets "ok" either way.
        mCallback.callback("ok");
    }
}
