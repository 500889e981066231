/*
 * Refills a caller-owned list with up to five of the most-counted entries from either
 * Global.hostDatas or Global.keywordDatas, then signals completion. The list is cleared and
 * refilled in place on the background thread. The caller therefore reads the result from its own
 * list after the callback; the callback argument is always "ok".
 */
package com.syrodex.cobrabrowser.control;

import android.os.AsyncTask;

import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.KeywordData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KeywordHeaderTask extends AsyncTask<String, String, ArrayList<KeywordData>> {

    private ArrayList<KeywordData> mHeaderKeywords;
    private HttpCallback mCallback;
    private boolean mIsHost;

    public KeywordHeaderTask(ArrayList<KeywordData> headerKeyword, boolean isHost, HttpCallback back) {
        this.mHeaderKeywords = headerKeyword;
        this.mCallback = back;
        this.mIsHost = isHost;
    }

    @Override
    protected ArrayList<KeywordData> doInBackground(String... params) {
        try {
            // The list is cleared first, so an exception partway through can leave it empty or
            // partly filled.
            mHeaderKeywords.clear();

            // Sorting happens on this copy, so the global list keeps its order.
            ArrayList<KeywordData> datas = new ArrayList<KeywordData>();

            if (mIsHost) {
                datas.addAll(Global.hostDatas);
            } else {
                datas.addAll(Global.keywordDatas);
            }

            // Sorts in descending order of count. Collections.sort is stable, so entries with
            // equal counts keep their global order.
            Collections.sort(datas, new Comparator<KeywordData>() {
                @Override
                public int compare(KeywordData data1, KeywordData data2) {
                    if (data1.getCount() > data2.getCount()) return -1;
                    if (data1.getCount() < data2.getCount()) return 1;
                    return 0;
                }
            });

            // Keeps the first five entries with a positive count. For example, counts 9, 4, 4, 0
            // give three entries, and zero-count entries never appear.
            for (int i=0; i < datas.size(); i++) {
                if (mHeaderKeywords.size() < 5 && datas.get(i).getCount() > 0) {
                    mHeaderKeywords.add(datas.get(i));
                }
            }


            return mHeaderKeywords;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mHeaderKeywords;
    }

    @Override
    protected void onPostExecute(ArrayList<KeywordData> params) {
        // The result list argument is not used; completion is the only signal.
        mCallback.callback("ok");
    }
}
