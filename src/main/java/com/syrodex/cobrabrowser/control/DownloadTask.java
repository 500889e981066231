/*
 * Downloads one URL into the public Downloads folder, saving it under the given title, and shows
 * progress in a notification. The constructor posts an indeterminate notification with a Cancel
 * action and, on Android O and later, starts DownloadService; doInBackground then streams the
 * body. Progress travels as Bundle messages (ID, PROGRESS, fullsize, size) to ServiceHandler on
 * the constructing thread's looper, which rewrites the notification. PROGRESS carries a percent,
 * -2 for a running byte count with no known total, or -1 for failure, and at 100 the notification
 * becomes one that opens the file.
 */
package com.syrodex.cobrabrowser.control;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.webkit.CookieManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.service.DownloadService;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadTask extends AsyncTask<String, String, String> {

    private Context mContext;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    private String mUrl;
    private String mTitle;
    private String mUserAgent;
    private String mMimetype;
    /**
     * Serves as the notification id, as the request code of both PendingIntents and as the "ID" in
     * every progress message, so each message updates this download's notification only.
     */
    private int mNotifyId;
    /**
     * A field rather than a local because the once-a-second TimerTask reads it from the timer
     * thread while doInBackground keeps adding to it.
     */
    private long mTotal;
    private Intent mServiceIntent;

    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    private ServiceHandler mServiceHandler;

    public DownloadTask(Context context, String url, String title, String userAgent, String mimetype, int notifyId){
        mContext = context;
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);
        mTitle = title;
        mUrl = url;
        mMimetype = mimetype;
        mUserAgent = userAgent;
        mNotifyId = notifyId;

        // On Android O and later a service is started alongside the download; its receiver handles
        // Cancel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mServiceIntent = new Intent(mContext, DownloadService.class);
            mContext.startService(mServiceIntent);
        }

        //사용자 취소용 인텐트 안에 아이디 넣어서 리시버에서 구분하도록 설정
        Intent intent = new Intent();
        intent.setAction("com.syrodex.cobraBrowser.DownloadReceiver.STOP");
        intent.putExtra("id", mNotifyId);
        // Using mNotifyId as the request code keeps one PendingIntent per download; with a shared
        // code, FLAG_UPDATE_CURRENT would overwrite the id extra of an earlier download's Cancel
        // action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, mNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // IMPORTANCE_MIN keeps the notification quiet; creating a channel that already exists
            // leaves it unchanged, so repeating this for each download is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("cobra", "다운로드", NotificationManager.IMPORTANCE_MIN);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        mBuilder = new NotificationCompat.Builder(mContext, "cobra")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .addAction(R.drawable.ic_x, "Cancel", pendingIntent)
                .setContentTitle(mTitle)
                .setVibrate(null)
                .setOngoing(true)
                .setProgress(0, 0, true)
                .setContentText("Please wait...");

        mNotifyManager.notify(mNotifyId, mBuilder.build());
        // new Handler() binds to the looper of the thread running the constructor, which must have
        // one (the main thread does), otherwise it throws; every progress update after the first
        // notification then runs on that thread.
        Looper looper = new Handler().getLooper();
        mServiceHandler = new ServiceHandler(looper);

    }

    @Override
    protected String doInBackground(String... strings) {
        int count;
        Timer timer = null;
        try {
            URL url = new URL(mUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            // Sends the WebView's cookies for this URL so a download behind a login uses the same
            // session as the page.
            String cookies = CookieManager.getInstance().getCookie(mUrl);
            con.setRequestProperty("Cookie", cookies);
            con.setRequestProperty("User-Agent", mUserAgent);
            // Asks for an uncompressed body so the bytes read match getContentLength and the
            // percent stays correct.
            con.setRequestProperty("Accept-Encoding", "identity");
            con.connect();
            // getContentLength returns -1 when the server sends no length, which sends the loop
            // into the timer branch below.
            int lenghtOfFile = con.getContentLength();
            InputStream input = new BufferedInputStream(con.getInputStream());

            // Throws IOException when the title resolves outside Downloads; that lands in the
            // catch and reports failure.
            File target = downloadFile();
            OutputStream output = new FileOutputStream(target);
            byte data[] = new byte[1024];
            mTotal = 0;
            int progress = 0;
            while ((count = input.read(data)) != -1) {
                // On cancel, the streams are closed and the loop ends; the partly written file
                // stays on disk.
                if (isCancelled()) {
                    output.flush();
                    output.close();
                    input.close();
                    break;
                }
                mTotal += count;
                output.write(data, 0, count);

                if (lenghtOfFile > 0) {
                    // mTotal is a long, so mTotal * 100 cannot overflow; for example 5,000 of
                    // 20,000 bytes gives 25.
                    int percent = (int) ((mTotal * 100) / lenghtOfFile);
                    // Reports only when the percent has risen by at least 10 since the last
                    // report, or is exactly 100; after a report at 25, the next comes at 35 or
                    // later. This caps the known-length path at about eleven messages.
                    if (percent == 100 || percent > (progress + 9)) {
                        Message msg = mServiceHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putInt("ID", mNotifyId);
                        bundle.putInt("PROGRESS", percent);
                        bundle.putString("fullsize", Formatter.formatFileSize(mContext, lenghtOfFile));
                        bundle.putLong("size", mTotal);
                        msg.setData(bundle);
                        mServiceHandler.sendMessage(msg);
                        progress = percent;
                    }
                } else {
                    // Unknown length: report the downloaded size once a second
                    if (timer == null) {
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = mServiceHandler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putInt("ID", mNotifyId);
                                bundle.putInt("PROGRESS", -2);
                                bundle.putString("fullsize", "?");
                                bundle.putLong("size", mTotal);
                                msg.setData(bundle);

                                mServiceHandler.sendMessage(msg);
                            }
                        }, 0, 1000);
                    }
                }

            }

            // Only the unknown-length path sends this final 100, and only when not cancelled; the
            // known-length path already sends it from the loop when the percent reaches 100.
            if (timer != null) {
                timer.cancel();
                if (!isCancelled()) {
                    Message msg = mServiceHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putInt("ID", mNotifyId);
                    bundle.putInt("PROGRESS", 100);
                    bundle.putString("fullsize", "?");
                    bundle.putLong("size", mTotal);
                    msg.setData(bundle);
                    mServiceHandler.sendMessage(msg);
                }
            }

            output.flush();
            output.close();
            input.close();

        } catch (IOException e) {
            e.printStackTrace();
            // An unknown-length download that fails stops its once-a-second size reports too.
            if (timer != null) {
                timer.cancel();
            }
            // The failure message carries only ID and PROGRESS; size and fullsize are absent.
            Message msg = mServiceHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("ID", mNotifyId);
            bundle.putInt("PROGRESS", -1);
            msg.setData(bundle);
            mServiceHandler.sendMessage(msg);
        }
        // The result is unused; all reporting goes through mServiceHandler.
        return null;
    }

    /**
     * Resolves mTitle inside the public Downloads folder and compares canonical paths, so a title
     * such as "../x" whose path leaves that folder throws instead of returning a file. It is
     * called both before writing and again by the handler at 100, and both calls yield the same
     * path.
     */
    private File downloadFile() throws IOException {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(base, mTitle);
        String basePath = base.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + mTitle);
        }
        return file;
    }


    /**
     * Turns progress messages into notification updates; it runs on the looper given to it, and
     * mBuilder is only rebuilt here.
     */
    private class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                int id = msg.getData().getInt("ID");
                int progress = msg.getData().getInt("PROGRESS");
                String fullSize = msg.getData().getString("fullsize");
                long size = msg.getData().getLong("size");
                // Failure: the bar is removed and the notification becomes dismissible and no
                // longer ongoing.
                if (progress == -1) {
                    mBuilder.setContentText("Try another one")
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setProgress(0, 0, false);
                } else if(progress == -2){
                    mBuilder.setContentText(Formatter.formatFileSize(mContext, size) + " / " + fullSize)
                            .setProgress(0, 0, true);
                } else {
                    mBuilder.setContentText(Formatter.formatFileSize(mContext, size) + " / " + fullSize)
                            .setProgress(100, progress, false);

                    // At 100 the builder is replaced with a new one that has no Cancel action, a
                    // done icon and a tap intent that opens the saved file with its MIME type.
                    if (progress == 100) {
                        File file = downloadFile();
                        Intent target = new Intent();
                        target.setAction(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // From N onward, where a file URI may not leave the app, a FileProvider
                        // content URI is used with the authority
                        // "com.syrodex.cobrabrowser.fileprovider"; that authority must match the
                        // provider declared for the app.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = FileProvider.getUriForFile(mContext, "com.syrodex.cobrabrowser.fileprovider", file);
                            target.setDataAndType(uri, mMimetype);
                        } else {
                            target.setDataAndType(Uri.fromFile(file), mMimetype);
                        }
                        // The request code id keeps each finished download's open intent separate
                        // from the others.
                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, target, PendingIntent.FLAG_IMMUTABLE);
                        mBuilder = new NotificationCompat.Builder(mContext, "cobra")
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setContentTitle(mTitle)
                                .setContentText("Download complete")
                                .setAutoCancel(true)
                                .setOngoing(false)
                                .setContentIntent(pendingIntent)
                                .setProgress(0, 0, false);
                    }
                }
                // Reuses the id from the message, so this replaces the same notification instead
                // of adding a new one.
                mNotifyManager.notify(id, mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
