/*
 * Each test starts SearchActivity on a seeded device, presses one control and then reads what
 * Robolectric recorded: the latest dialog from ShadowDialog, intents started for a result with
 * their request codes, or plain started intents. Results are fed back with receiveResult to check
 * how the activity reacts. The drawable behind an ImageView is compared by its resource id through
 * drawn. The update test sets the server's latestVersion before the activity starts, so the prompt
 * already appears on creation.
 */
package com.syrodex.cobrabrowser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.LockActivity;
import com.syrodex.cobrabrowser.activity.NewGlobalSnsActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.activity.SettingsActivity;
import com.syrodex.cobrabrowser.common.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cobraserver.BrowserCalls;

/** The buttons of the home screen: lock, settings, the social feed, back, and the update prompt. */
public class HomeButtonsTest extends HomeScreenBase {

    /**
     * Robolectric records the resource id a drawable was created from, so icons are compared by
     * resource rather than by pixels.
     */
    private static int drawn(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lockButtonSetsALockAfterConfirming() {
        startedBefore();
        SearchActivity activity = start(SearchActivity.class, null);
        ImageView lock = activity.findViewById(R.id.search_lock_iv);
        assertEquals(R.drawable.ic_unlock_line, drawn(lock));

        // The lock button first shows a custom dialog with the lock_noti text; nothing goes on
        // until OK is pressed.
        click(activity, R.id.search_lock_iv);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.lock_noti),
                ((TextView) confirm.findViewById(R.id.custom_content_tv)).getText().toString());
        confirm.findViewById(R.id.custom_dialog_ok_btn).performClick();
        settle();

        // OK starts LockActivity for a result, with request code 1002 and kind 0.
        ShadowActivity.IntentForResult pin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), pin.intent.getComponent().getClassName());
        assertEquals(1002, pin.requestCode);
        assertEquals(0, pin.intent.getIntExtra("kind", -1));

        // Returning RESULT_OK with lock=1 for that request sets Global.checkLock to 1 and swaps
        // the icon to the locked one.
        shadowOf(activity).receiveResult(pin.intent, Activity.RESULT_OK, new Intent().putExtra("lock", 1));
        assertEquals(1, Global.checkLock);
        assertEquals(R.drawable.ic_lock_line, drawn(lock));
    }

    @Test
    public void settingsAndSocialFeedOpen() {
        startedBefore();
        SearchActivity activity = start(SearchActivity.class, null);
        // Drains the intents started during creation, so startedScreen below sees only the feed.
        started(activity);

        click(activity, R.id.search_etc_iv);
        // Settings opens for a result with request code 1001, while the feed is started plainly
        // and carries Global.mins.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1001, settings.requestCode);

        click(activity, R.id.search_users_iv);
        Intent feed = startedScreen(activity, NewGlobalSnsActivity.class);
        assertEquals(Global.mins, feed.getStringExtra("mins"));
    }

    @Test
    public void backClosesThePanelFirst() {
        startedBefore();
        SearchActivity activity = start(SearchActivity.class, null);
        click(activity, R.id.search_search_et);

        // While the search panel is open, back hides search_top_main_fl and shows search_main_ll
        // instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.search_top_main_fl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_main_ll).getVisibility());

        // Started with kind 1 and no panel open, back finishes the activity.
        SearchActivity newTab = start(SearchActivity.class, new Intent().putExtra("kind", 1));
        newTab.onBackPressed();
        assertTrue(newTab.isFinishing());
    }

    @Test
    public void aNewerVersionAsksToUpdateInTheStore() {
        startedBefore();
        // latestVersion is set before start so the version check made on creation sees 9.0. The
        // red tint on the settings icon and the update_noti dialog follow from it.
        server.area(BrowserCalls.class).latestVersion = "9.0";
        SearchActivity activity = start(SearchActivity.class, null);

        ImageView etc = activity.findViewById(R.id.search_etc_iv);
        assertEquals(new PorterDuffColorFilter(activity.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN),
                etc.getColorFilter());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_noti),
                ((TextView) update.findViewById(R.id.custom_content_tv)).getText().toString());
        // Drains the earlier intents, so get(0) below is the intent that OK starts.
        started(activity);
        update.findViewById(R.id.custom_dialog_ok_btn).performClick();
        settle();

        Intent store = started(activity).get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.syrodex.cobrabrowser"), store.getData());
        assertTrue(activity.isFinishing());
    }
}
