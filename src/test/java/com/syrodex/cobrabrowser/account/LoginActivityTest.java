/*
 * Checks logging in against the server, where alice exists with password "secret" but is not
 * linked to this device. login() fills both fields, taps the button and settles; closeDialog()
 * returns the text of the latest dialog after tapping its OK button.
 */
package com.syrodex.cobrabrowser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.LoginActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cobraserver.Member;

public class LoginActivityTest extends AppTestBase {

    private Member alice;

    @Before
    public void alice() {
        alice = server.members.create();
        alice.id = "alice";
        alice.pw = "secret";
    }

    private LoginActivity login(String id, String pw) {
        LoginActivity activity = start(LoginActivity.class, null);
        ((EditText) activity.findViewById(R.id.login_id_et)).setText(id);
        ((EditText) activity.findViewById(R.id.login_pw_et)).setText(pw);
        activity.findViewById(R.id.login_bt).performClick();
        settle();
        return activity;
    }

    private static String closeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.custom_content_tv)).getText().toString();
        dialog.findViewById(R.id.custom_dialog_ok_btn).performClick();
        return text;
    }

    /**
     * A right password must link this device to alice on the server; once the dialog is closed and
     * the main thread settled, the next started screen must be search.
     */
    @Test
    public void rightPasswordLinksThisDeviceAndReturnsToSearch() {
        LoginActivity activity = login("alice", "secret");

        assertSame(alice, server.members.byDid(DEVICE));
        closeDialog();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A wrong password must leave the device unlinked from alice and show the mismatch text in the
     * dialog; closing it must start no screen.
     */
    @Test
    public void wrongPasswordIsRefusedAndTheScreenStays() {
        LoginActivity activity = login("alice", "wrong");

        assertNotSame(alice, server.members.byDid(DEVICE));
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", closeDialog());
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
