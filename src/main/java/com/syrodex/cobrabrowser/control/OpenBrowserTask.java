/*
 * Stores a snapshot of one browser window (position, URL, title, thumbnail and where code) in
 * Global.openBrowserDatas off the UI thread, then reports back. The thumbnail is compressed to a
 * Base64 JPEG string and then recycled, so the caller must not draw the Bitmap afterwards. When
 * the list is empty or the position is negative, the entry goes to the front; otherwise it goes at
 * mPosition. The callback gets "ok" on success and "" on failure.
 */
package com.syrodex.cobrabrowser.control;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.OpenBrowserData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class OpenBrowserTask extends AsyncTask<String, String, String> {

    private Bitmap mBitmap;
    private String mUrl;
    private String mTitle;
    private Boolean mIsCreateWindow;
    private HttpCallback mCallback;
    private int mPosition;
    /**
     * Saved with the entry; the second constructor leaves it at 0.
     */
    private int mWhere;
    private ArrayList<OpenBrowserData> datas;

    public OpenBrowserTask(int position, String url, String title, Bitmap bitmap, boolean isCreatetWindow, int where, HttpCallback back) {
        this.mPosition = position;
        this.mUrl = url;
        this.mTitle = title;
        this.mBitmap = bitmap;
        this.mIsCreateWindow = isCreatetWindow;
        this.mCallback = back;
        this.datas = Global.openBrowserDatas;
        this.mWhere = where;
    }

    public OpenBrowserTask(int position, String url, String title, Bitmap bitmap, boolean isCreatetWindow, ArrayList<OpenBrowserData> datas, HttpCallback back) {
        this.mPosition = position;
        this.mUrl = url;
        this.mTitle = title;
        this.mBitmap = bitmap;
        this.mIsCreateWindow = isCreatetWindow;
        this.mCallback = back;
        this.datas = datas;
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            OpenBrowserData data = new OpenBrowserData();

            // Empty list or negative position: the window is stored at index 0 with position 0,
            // shifting older entries right. For example, position -1 on a list of two gives a list
            // of three with this window first.
            if (Global.openBrowserDatas.size() == 0 || mPosition < 0) {
                data.setData(0, mUrl, mTitle, bitmapToString(mBitmap), mWhere);
                Global.openBrowserDatas.add(0, data);

                if (!mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            } else {
                // ---------- 새로운 창 열기 ----------
                if (mIsCreateWindow) {
                    // The entry at mPosition is replaced. When mPosition is at or past the size,
                    // set throws IndexOutOfBoundsException, which the catch turns into "".
                    data.setData(mPosition, mUrl, mTitle, bitmapToString(mBitmap), mWhere);
                    Global.openBrowserDatas.set(mPosition, data);
                } else {
                    data.setData(mPosition, mUrl, mTitle, bitmapToString(mBitmap), mWhere);

                    // A position one past the end appends; any other position replaces. For
                    // example, with 3 entries, position 3 adds a fourth, position 1 overwrites the
                    // second, and position 5 throws and yields "".
                    if (Global.openBrowserDatas.size() == mPosition) {
                        Global.openBrowserDatas.add(mPosition, data);
                    } else {
                        Global.openBrowserDatas.set(mPosition, data);
                    }
                }

                if (!mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            }

            // Success is reported only if the caller passes a non-empty first argument, since
            // onPostExecute treats "" as failure.
            return params[0];
        } catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String params) {
        // doInBackground gives "" when storing the window failed.
        mCallback.callback("".equals(params) ? "" : "ok");
    }

    /**
     * Bitmap 을 JPEG 으로 압축해 Base64 문자열로 변환
     */
    private String bitmapToString(Bitmap bitmap) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 0 gives the smallest JPEG. NO_WRAP keeps the Base64 text on a single line.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 0, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

}
