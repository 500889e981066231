/*
 * Checks the password change screen against the server, with a member whose password is "old"
 * linked to this device. change() opens the screen, fills the current password, the new one and
 * its repeat, taps save and settles, so each test reads the stored password and the screen's state
 * right after.
 */
package com.syrodex.cobrabrowser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.EditPwChangeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cobraserver.Member;

public class EditPwChangeActivityTest extends AppTestBase {

    private Member me;

    @Before
    public void me() {
        me = server.members.create();
        me.pw = "old";
        server.members.link(DEVICE, me);
    }

    private EditPwChangeActivity change(String now, String pw, String check) {
        EditPwChangeActivity activity = start(EditPwChangeActivity.class, null);
        ((EditText) activity.findViewById(R.id.pw_now_pw_et)).setText(now);
        ((EditText) activity.findViewById(R.id.pw_pw_et)).setText(pw);
        ((EditText) activity.findViewById(R.id.pw_pwcheck_et)).setText(check);
        activity.findViewById(R.id.pw_save_bottom_bt).performClick();
        settle();
        return activity;
    }

    /**
     * Matching new passwords must reach the server and close the screen.
     */
    @Test
    public void changesThePasswordAndCloses() {
        EditPwChangeActivity activity = change("old", "new", "new");

        assertEquals("new", me.pw);
        assertTrue(activity.isFinishing());
    }

    /**
     * When the two new passwords differ, the server password stays "old", the check_change_pw
     * message is toasted and the screen stays open.
     */
    @Test
    public void mismatchedNewPasswordsAreNotSent() {
        EditPwChangeActivity activity = change("old", "new1", "new2");

        assertEquals("old", me.pw);
        assertEquals(activity.getString(R.string.check_change_pw), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * The home menu item must finish the screen.
     */
    @Test
    public void upArrowCloses() {
        EditPwChangeActivity activity = start(EditPwChangeActivity.class, null);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
