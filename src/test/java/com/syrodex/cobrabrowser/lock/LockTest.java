/*
 * Tests the PIN lock across SearchActivity and LockActivity. The PIN is kept encrypted by
 * KeyStoreUtil under "lpw" in the "cobra" preferences. Global.checkLock reflects whether a lock is
 * set, and it is reset to 0 before each test. The lock icon sets or removes a PIN after a confirm
 * dialog, using request code 1002. With a PIN stored, a link or a push entry into the home screen
 * first opens the gate under its own request code, and the held step runs only after a right PIN
 * returns RESULT_OK. Each test opens the lock screen from the recorded intent and hands its result
 * back by hand.
 */
package com.syrodex.cobrabrowser.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.LockActivity;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.util.KeyStoreUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class LockTest extends LockTestBase {

    /**
     * Reads the resource id the icon's drawable was created from, so tests can compare it with
     * ic_lock_line or ic_unlock_line.
     */
    private int lockIcon(SearchActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.search_lock_iv)).getDrawable()).getCreatedFromResId();
    }

    private void storePin(String pin) throws Exception {
        // Writes the encrypted PIN directly into the preferences, so a test starts with a lock set
        // without going through setup.
        prefs().edit().putString("lpw", KeyStoreUtil.encrypt(RuntimeEnvironment.getApplication(), pin)).commit();
    }

    @Test
    public void lockIconSetsAPinEnteredTwice() throws Exception {
        SearchActivity home = start(SearchActivity.class, null);
        assertEquals(R.drawable.ic_unlock_line, lockIcon(home));

        home.findViewById(R.id.search_lock_iv).performClick();
        // Without a PIN, the icon asks with lock_noti, and the OK button is tapped.
        assertEquals(home.getString(R.string.lock_noti), answerDialog(true));
        ShadowActivity.IntentForResult started = started(home, LockActivity.class);
        assertEquals(1002, started.requestCode);
        LockActivity lock = open(LockActivity.class, started);

        // The first entry only asks for the PIN again with one_more_pw. The second, matching entry
        // finishes the screen.
        enter(lock, "1357");
        assertEquals(lock.getString(R.string.one_more_pw), ((TextView) lock.findViewById(R.id.lock_tv)).getText().toString());
        assertFalse(lock.isFinishing());
        enter(lock, "1357");

        assertTrue(lock.isFinishing());
        String stored = prefs().getString("lpw", null);
        // The stored value does not hold the digits in plain form, yet it decrypts to them.
        assertFalse(stored.contains("1357"));
        assertEquals("1357", KeyStoreUtil.decrypt(stored));
        returnResult(home, started, lock);
        // Only after the result is handed back do checkLock become 1 and the icon turn locked.
        assertEquals(1, Global.checkLock);
        assertEquals(R.drawable.ic_lock_line, lockIcon(home));
    }

    /** A link opened while a PIN is set waits behind the gate; a wrong PIN and Back let nothing through. */
    @Test
    public void gateAtStartHoldsBackTheLinkUntilThePin() throws Exception {
        storePin("2468");
        SearchActivity home = start(SearchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page")));
        ShadowActivity.IntentForResult started = started(home, LockActivity.class);
        assertEquals(5555, started.requestCode);
        // The gate is started with request code 5555, no extras and NO_ANIMATION, so the link
        // stays with the home screen.
        assertNull(started.intent.getExtras());
        assertTrue((started.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertEquals(R.drawable.ic_lock_line, lockIcon(home));
        LockActivity lock = open(LockActivity.class, started);

        // A wrong PIN starts a shake animation on the dots and keeps the gate open.
        enter(lock, "8642");
        assertNotNull(lock.findViewById(R.id.indicator_dots).getAnimation());
        assertFalse(lock.isFinishing());
        // Back does not finish the gate. It starts a HOME category intent instead, and the browser
        // is still not started.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(started(home, MainActivity.class));

        // The right PIN finishes with RESULT_OK. Once that result is handed back, the home screen
        // opens the held URL in MainActivity.
        enter(lock, "2468");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        returnResult(home, started, lock);
        assertEquals("https://example.com/page", started(home, MainActivity.class).intent.getStringExtra("search_keyword"));
    }

    /** A stored PIN the device's key store cannot read (its key lost) is named on the gate, not met with silence. */
    @Test
    public void gateSaysWhenTheStoredPinCannotBeRead() {
        // The stored value was not written by KeyStoreUtil.encrypt, so decrypting it fails. The
        // gate then shows lock_pw_unreadable and stays open.
        prefs().edit().putString("lpw", "c3RvcmVk").commit();
        LockActivity lock = start(LockActivity.class, null);

        enter(lock, "2468");

        assertEquals(lock.getString(R.string.lock_pw_unreadable), ((TextView) lock.findViewById(R.id.lock_tv)).getText().toString());
        assertFalse(lock.isFinishing());
    }

    @Test
    public void gateComesBeforeAPushEntry() throws Exception {
        storePin("2468");
        // A push entry (extra "sns") with a PIN set opens the gate under request code 6666.
        // SnsActivity starts only after the result returns.
        SearchActivity home = start(SearchActivity.class, new Intent().putExtra("sns", 1));
        ShadowActivity.IntentForResult started = started(home, LockActivity.class);
        assertEquals(6666, started.requestCode);
        assertTrue((started.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        LockActivity lock = open(LockActivity.class, started);
        assertNull(started(home, SnsActivity.class));

        enter(lock, "2468");
        returnResult(home, started, lock);
        assertNotNull(started(home, SnsActivity.class));
    }

    @Test
    public void lockIconRemovesThePinOnlyWithTheRightOne() throws Exception {
        storePin("2468");
        // Home is started with kind 3, yet the unlock request carries kind 1, so that extra comes
        // from the icon path, not from the home intent.
        SearchActivity home = start(SearchActivity.class, new Intent().putExtra("kind", 3));
        assertEquals(R.drawable.ic_lock_line, lockIcon(home));

        home.findViewById(R.id.search_lock_iv).performClick();
        assertEquals(home.getString(R.string.unlock_noti), answerDialog(true));
        ShadowActivity.IntentForResult started = started(home, LockActivity.class);
        assertEquals(1002, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("kind", -1));
        LockActivity lock = open(LockActivity.class, started);

        // A wrong PIN leaves "lpw" in place and the screen open.
        enter(lock, "1111");
        assertNotNull(lock.findViewById(R.id.indicator_dots).getAnimation());
        assertFalse(lock.isFinishing());
        assertNotNull(prefs().getString("lpw", null));

        enter(lock, "2468");
        assertTrue(lock.isFinishing());
        // The right PIN removes "lpw". After the result returns, checkLock is 0 and the icon shows
        // unlocked.
        assertNull(prefs().getString("lpw", null));
        returnResult(home, started, lock);
        assertEquals(0, Global.checkLock);
        assertEquals(R.drawable.ic_unlock_line, lockIcon(home));
    }
}
