package com.syrodex.cobrabrowser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.syrodex.cobrabrowser.common.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import cobraserver.StandInServer;
import device.DeviceKeyStore;

/**
 * The app against the stand-in server on this machine: one server per test, Global.SERVER pointing at it,
 * one device (ANDROID_ID) and the app's process-wide state as on a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DEVICE = "a1b2c3d4e5f60718";

    protected StandInServer server;
    /** AsyncTasks handed to an executor and not yet finished. */
    private final AtomicInteger tasks = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        FirebaseApp.clearInstancesForTest();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);

        // Global outlives a test in the same class loader: start from nothing, as a new process does
        Global.deviceId = null;
        Global.appVersion = null;
        Global.lang = null;
        Global.city = null;
        Global.mins = null;
        Global.id = null;
        Global.keywordDatas = null;
        Global.visitKeywordDatas = null;
        Global.hostDatas = null;
        Global.bookmarkDatas = null;
        Global.historyDatas = null;
        Global.openBrowserDatas = null;
        Global.dialogList.clear();

        // every AsyncTask runs one after another on the real background thread, counted until it has finished
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });

        // Images (favicons of the bookmarks) load from this machine only: the network here is closed
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                .imageDownloader(new BaseImageDownloader(app) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        if (!"localhost".equals(Uri.parse(imageUri).getHost())) {
                            throw new IOException("not on this machine: " + imageUri);
                        }
                        return super.getStreamFromNetwork(imageUri, extra);
                    }
                }).build());

        // the device's key store (the lock PIN's key pair), empty as on a fresh device
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new DeviceKeyStore());

        server = StandInServer.start();
        Global.SERVER = server.url();
    }

    @After
    public void stopServer() {
        Security.removeProvider("AndroidKeyStore");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Waits for the AsyncTasks in flight, runs what they hand to the main thread and the main thread's
     * messages due within a second, until nothing is left (at most 20 s, and 3 s of clock advanced).
     */
    protected void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20_000;
        long advanced = 0;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            if (tasks.get() > 0) {
                quiet = 0;
                pause();
                continue;
            }
            main.idle();
            Duration next = main.getNextScheduledTaskTime();
            long wait = Math.max(next.toMillis() - SystemClock.uptimeMillis(), 1);
            if (next.isZero() || wait > 1000 || advanced >= 3000) {
                quiet++;
                pause();
            } else {
                quiet = 0;
                main.idleFor(Duration.ofMillis(wait));
                advanced += wait;
            }
        }
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Builds and resumes the screen with the given intent (or none) and settles. */
    protected <T extends Activity> T start(Class<T> cls, Intent extras) {
        Intent intent = extras == null ? new Intent() : new Intent(extras);
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }
}
