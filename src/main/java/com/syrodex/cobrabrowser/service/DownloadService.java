/*
 * Keeps a receiver for download stop broadcasts registered while the service runs. Each start
 * command registers the inner receiver; when a stop arrives it dismisses that download's
 * notification, removes and cancels its task in Global.downloadTasks, and stops the service once
 * no tasks remain, which leads to onDestroy unregistering the receiver.
 */
package com.syrodex.cobrabrowser.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.DownloadTask;

public class DownloadService extends Service {

    DownloadReceiver downloadReceiver = new DownloadReceiver();

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients must start the service instead.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syrodex.cobraBrowser.DownloadReceiver.STOP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }

        // The base implementation picks the restart mode used if the system kills the service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * However the service stops, its receiver goes with it.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.syrodex.cobraBrowser.DownloadReceiver.STOP")) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(intent.getIntExtra("id",0));

                if (Global.downloadTasks != null){
                    DownloadTask task = Global.downloadTasks.get(intent.getIntExtra("id",0));
                    if (task != null){
                        Global.downloadTasks.remove(Integer.valueOf(intent.getIntExtra("id",0)));
                        if (task.getStatus() == AsyncTask.Status.RUNNING) {
                            task.cancel(true);
                        }
                        // Stopping here leads to onDestroy, which unregisters this receiver.
                        if (Global.downloadTasks.size() == 0) {
                            DownloadService.this.stopSelf();
                        }

                    }
                }
            }
        }
    }
}
