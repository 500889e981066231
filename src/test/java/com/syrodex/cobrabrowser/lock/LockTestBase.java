package com.syrodex.cobrabrowser.lock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The taps the lock and settings screens take. */
abstract class LockTestBase extends AppTestBase {

    @Before
    public void unlocked() {
        Global.checkLock = 0;
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cobra", Context.MODE_PRIVATE);
    }

    /** Taps the digits on the PIN pad (the screen answers at once, while a shake still runs). */
    protected void enter(Activity lock, String pin) {
        ViewGroup pad = lock.findViewById(R.id.pin_lock_view);
        for (char digit : pin.toCharArray()) {
            boolean found = false;
            for (int i = 0; i < pad.getChildCount() && !found; i++) {
                View key = pad.getChildAt(i);
                if (key instanceof Button && ((Button) key).getText().toString().equals(String.valueOf(digit))) {
                    key.performClick();
                    found = true;
                }
            }
            if (!found) {
                fail("no key " + digit);
            }
        }
    }

    /** The text of the confirm dialog on top, after which its OK (or cancel) button is tapped. */
    protected String answerDialog(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.custom_content_tv)).getText().toString();
        dialog.findViewById(ok ? R.id.custom_dialog_ok_btn : R.id.custom_dialog_cancel_btn).performClick();
        settle();
        return text;
    }

    /** The screen of class cls that the given screen started last, with its request code. */
    protected ShadowActivity.IntentForResult started(Activity from, Class<? extends Activity> cls) {
        ShadowActivity.IntentForResult found = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Opens the screen that was started, as the system would. */
    protected <T extends Activity> T open(Class<T> cls, ShadowActivity.IntentForResult started) {
        if (started == null) {
            fail(cls.getSimpleName() + " was not started");
        }
        T activity = Robolectric.buildActivity(cls, started.intent).setup().get();
        settle();
        return activity;
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    protected void returnResult(Activity from, ShadowActivity.IntentForResult started, Activity finished) {
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }
}
