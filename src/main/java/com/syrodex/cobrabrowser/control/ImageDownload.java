/*
 * doInBackground prepares the folder, streams the response into a new file and returns its path or
 * null. onPostExecute turns that return value into either a media-scan broadcast plus a saved
 * toast, or a failure toast. The return value is the only thing passed between the two steps.
 */
package com.syrodex.cobrabrowser.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the first URL to external storage under Cobra with a timestamp file name, then asks
 * the media scanner to index it. A failed download keeps no file and shows a failure notice.
 */
public class ImageDownload extends AsyncTask<String, Integer, String> {

    private Context mContext;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    private HttpCallback mDelegate;

    /**
     * Both paths are resolved once, at class load. CAPTURE_FILE_PATH ends with a slash so a file
     * name can be appended directly.
     */
    private static final File CAPTURE_DIR_PATH = Environment.getExternalStorageDirectory();
    private static final String CAPTURE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Cobra/";


    public ImageDownload(Context context) {
        this.mContext = context;

        mNoticeUtil = new NoticeUtil(this.mContext);
        mUtil = new Util(this.mContext);
    }


    @Override
    protected String doInBackground(String... url) {
        // The name is the current time in milliseconds, for example 1700000000000.png.
        String fileName = System.currentTimeMillis() + ".png";

        //저장 폴더 생성
        File dirFile = new File(CAPTURE_DIR_PATH.getAbsolutePath(), "Cobra");
        // The mkdirs result is not checked. If the folder cannot be made, FileOutputStream throws
        // and the catch returns null.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        String urlDownload = "";
        File toFile = null;
        String captureFile = "";

        // Only the first URL argument is used.
        urlDownload = url[0];
        captureFile = CAPTURE_FILE_PATH + fileName;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            URL link = new URL(urlDownload);
            conn = (HttpURLConnection) link.openConnection();
            // getResponseCode sends the request before the target file is created, so a connection
            // failure leaves no file behind. An error status makes getInputStream throw instead.
            conn.getResponseCode();
            toFile = new File(captureFile); // 파일 저장 위치
            in = conn.getInputStream();
            out = new FileOutputStream(toFile);
            // 1 KB copy buffer. The loop ends when read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // An error status or a broken copy closes what is open, drops the partial file and
            // returns no path.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            if (conn != null) conn.disconnect();
            if (toFile != null) toFile.delete();
            return null;
        }

        return captureFile;
    }

    @Override
    protected void onPostExecute(String captureFile) {
        super.onPostExecute(captureFile);
        if (captureFile == null) {
            mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.failed_infomation), Toast.LENGTH_SHORT);
            return;
        }
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + captureFile)));
        mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.save_noti), Toast.LENGTH_SHORT);
    }



}
