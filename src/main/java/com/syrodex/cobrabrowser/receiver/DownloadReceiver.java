/*
 * Handles the stop broadcast for a download: it dismisses the download's notification and, if a
 * task is tracked under the same id in the shared Global.downloadTasks, drops it from that
 * collection and cancels it while it is running.
 */
package com.syrodex.cobrabrowser.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.DownloadTask;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.syrodex.cobraBrowser.DownloadReceiver.STOP")) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification and the task share one id; a missing extra falls back to 0.
            notificationManager.cancel(intent.getIntExtra("id",0));

            if (Global.downloadTasks != null){
                DownloadTask task = Global.downloadTasks.get(intent.getIntExtra("id",0));
                if (task != null){
                    Global.downloadTasks.remove(Integer.valueOf(intent.getIntExtra("id",0)));
                    if (task.getStatus() == AsyncTask.Status.RUNNING) {
                        // Passing true allows the worker thread to be interrupted.
                        task.cancel(true);
                    }

                }
            }
        }
    }
}
