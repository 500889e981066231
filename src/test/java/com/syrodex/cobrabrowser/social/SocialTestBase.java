package com.syrodex.cobrabrowser.social;

import android.app.Dialog;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.common.Global;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collection;

import cobraserver.Member;

/** Two or more members on one phone: the device id decides who the server sees. */
abstract class SocialTestBase extends AppTestBase {

    /** From the next request on the app speaks for the member of this device. */
    protected Member as(String did, String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, did);
        Global.deviceId = null;
        Member m = server.members.byDid(did);
        if (m == null) {
            m = server.members.create();
            server.members.link(did, m);
        }
        m.id = id;
        Global.mins = String.valueOf(m.mins);
        Global.id = id;
        return m;
    }

    /**
     * Also waits for the requests queued on AsyncTask's serial executor: a request handed to a pool
     * thread that has not started yet is neither active nor queued in the pool.
     */
    @Override
    protected void settle() {
        long deadline = System.currentTimeMillis() + 30_000;
        do {
            while (serialBusy() && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            super.settle();
        } while (serialBusy() && System.currentTimeMillis() < deadline);
    }

    private static boolean serialBusy() {
        Object serial = AsyncTask.SERIAL_EXECUTOR;
        try {
            Field active = serial.getClass().getDeclaredField("mActive");
            Field tasks = serial.getClass().getDeclaredField("mTasks");
            active.setAccessible(true);
            tasks.setAccessible(true);
            synchronized (serial) {
                return active.get(serial) != null || !((Collection<?>) tasks.get(serial)).isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row view the list's adapter makes for this position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the entry with this text in the latest list dialog. */
    protected void choose(int listId, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup items = dialog.findViewById(listId);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && ((TextView) item).getText().toString().equals(text)) {
                item.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }
}
