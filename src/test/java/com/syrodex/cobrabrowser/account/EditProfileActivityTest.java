/*
 * Drives the profile screen and the screens it leads to, checking both the views and the member
 * record on the server started by AppTestBase. Each test starts from one member linked to this
 * device, acts by clicking real views and calling settle(), and reads results back from the Member
 * object, toasts, shown dialogs and the next started activity. The helpers read and type into
 * views, assert which screen comes next, count set-password prompts, wait for a loaded image and
 * walk the phone check through to the code screen.
 */
package com.syrodex.cobrabrowser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.AuthCodeActivity;
import com.syrodex.cobrabrowser.activity.EditProfileActivity;
import com.syrodex.cobrabrowser.activity.ReferralActivity;
import com.syrodex.cobrabrowser.activity.RewardActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cobraserver.Member;

public class EditProfileActivityTest extends AppTestBase {

    /**
     * Text of the dialog that asks for a password first; prompts() matches it exactly.
     */
    private static final String PROMPT = "비밀번호를 먼저 설정해주세요.";

    /**
     * Member linked to DEVICE; tests read its fields after a save to see what the server stored.
     */
    private Member me;

    /**
     * Creates the member and links it to this device before each test, so the screens load it as
     * the current user. AppTestBase does not reset Global.androidUpdateCheck, so it is set to 0
     * here.
     */
    @Before
    public void me() {
        me = server.members.create();
        me.profile = "안녕";
        server.members.link(DEVICE, me);
        Global.androidUpdateCheck = 0;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Takes the next activity started from a and fails unless its component is cls; the intent is
     * returned so the tests can start that screen with it.
     */
    private static Intent next(Activity a, Class<?> cls) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Counts every dialog shown so far in the test, not only the latest. Because shown dialogs
     * accumulate, a count that stays at 1 after a second click means no new prompt appeared.
     */
    private int prompts() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(R.id.custom_content_tv);
            if (tv != null && PROMPT.equals(tv.getText().toString())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Withdrawing without a password prompts once, and OK leads to the profile screen. Saving an
     * id, profile and password there must store all three on the server, set profile_pw to 1 in
     * the cobra preferences and hide the password field; a second withdraw click must then leave
     * the count at 1.
     */
    @Test
    public void savingAPasswordStopsTheSetPasswordPrompt() {
        RewardActivity reward = start(RewardActivity.class, null);
        reward.findViewById(R.id.reward_withdraw_bt).performClick();
        assertEquals(1, prompts());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
        settle();
        next(reward, EditProfileActivity.class);

        EditProfileActivity profile = start(EditProfileActivity.class, null);
        assertEquals(me.id, text(profile, R.id.profile_id_et));
        assertEquals("안녕", text(profile, R.id.profile_profile_et));
        type(profile, R.id.profile_id_et, "neo");
        type(profile, R.id.profile_profile_et, "반갑습니다");
        type(profile, R.id.profile_pw_et, "pw1234");
        profile.findViewById(R.id.profile_save_bt).performClick();
        settle();

        assertEquals("neo", me.id);
        assertEquals("반갑습니다", me.profile);
        assertEquals("pw1234", me.pw);
        assertEquals(1, profile.getSharedPreferences("cobra", Context.MODE_PRIVATE).getInt("profile_pw", 0));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_pw_et).getVisibility());

        reward = start(RewardActivity.class, null);
        reward.findViewById(R.id.reward_withdraw_bt).performClick();
        settle();
        assertEquals(1, prompts());
    }

    @Test
    public void aTakenIdIsRefused() {
        // A second member already holds "bob", so saving that id must leave the current id
        // unchanged and show the taken-id toast.
        server.members.create().id = "bob";
        String myId = me.id;
        EditProfileActivity profile = start(EditProfileActivity.class, null);
        type(profile, R.id.profile_id_et, "bob");
        profile.findViewById(R.id.profile_save_bt).performClick();
        settle();

        assertEquals(myId, me.id);
        assertEquals("이미 사용중인 아이디입니다.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A 120x90 PNG filled with PHOTO is served for a content Uri by the shadow ContentResolver and
     * returned as the picker's result. The profile screen must show the saved toast and display
     * the photo, checked at the centre pixel (60, 45); the member page must then load a photo too.
     */
    @Test
    public void aPickedPhotoReachesTheServerAndShowsOnTheMemberPage() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        EditProfileActivity profile = start(EditProfileActivity.class, null);
        profile.findViewById(R.id.profile_photo_iv).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
        assertEquals("프로필 사진이 저장되었습니다.", ShadowToast.getTextOfLatestToast());
        Bitmap shown = loaded((ImageView) profile.findViewById(R.id.profile_photo_iv));
        assertEquals(PHOTO, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        Global.mins = String.valueOf(me.mins);
        SnsActivity page = start(SnsActivity.class, null);
        assertNotNull(loaded((ImageView) page.findViewById(R.id.sns_profile_iv)));
    }

    private static final int PHOTO = 0xFF336699;

    /** The bitmap that an image view shows once a load from the server has finished (within 5 s), or null. */
    private Bitmap loaded(ImageView view) {
        // Each round settles and then sleeps 50 ms. A drawable made from a resource id is skipped;
        // only one whose created-from id is -1 counts as loaded.
        for (int i = 0; i < 100; i++) {
            settle();
            Drawable d = view.getDrawable();
            if (d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1) {
                return ((BitmapDrawable) d).getBitmap();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** Profile screen -> phone number -> the code typed in; returns the code screen. */
    private AuthCodeActivity phoneCheck(String code) {
        EditProfileActivity profile = start(EditProfileActivity.class, null);
        profile.findViewById(R.id.profile_phone_ll).performClick();
        settle();
        Intent intent = next(profile, ReferralActivity.class);
        assertEquals("profile", intent.getStringExtra("act"));

        ReferralActivity referral = start(ReferralActivity.class, intent);
        type(referral, R.id.phone_number_et, "010 1234 5678");
        ((CheckBox) referral.findViewById(R.id.check_sns_cb)).setChecked(true);
        ((CheckBox) referral.findViewById(R.id.check_privacy_cb)).setChecked(true);
        referral.findViewById(R.id.request_bt).performClick();
        settle();

        // The last server log line must hold the digits-only number followed by a six-digit code,
        // captured by group 1. A null code types the sent one. A given code equal to the sent one
        // has each 0 replaced with 1, so it stays wrong: "000000" sent as "000000" is typed as
        // "111111".
        Matcher sent = Pattern.compile("01012345678 \\D*(\\d{6})").matcher(server.log.get(server.log.size() - 1));
        sent.find();
        if (code == null) {
            code = sent.group(1);
        } else if (code.equals(sent.group(1))) {
            code = code.replace('0', '1');
        }
        AuthCodeActivity auth = start(AuthCodeActivity.class, next(referral, AuthCodeActivity.class));
        type(auth, R.id.auth_code_et, code);
        auth.findViewById(R.id.auth_code_ok_bt).performClick();
        settle();
        return auth;
    }

    /**
     * The sent code must lead back to the profile screen, store the digits-only number on the
     * member and show it when the profile opens again.
     */
    @Test
    public void phoneCheckWithTheSentCodeReturnsToTheProfile() {
        AuthCodeActivity auth = phoneCheck(null);

        next(auth, EditProfileActivity.class);
        assertEquals("01012345678", me.phone);
        assertEquals("01012345678", text(start(EditProfileActivity.class, null), R.id.profile_phone_tv));
    }

    /**
     * A wrong code must start no screen, leave the member without a phone and show the mismatch
     * toast.
     */
    @Test
    public void phoneCheckWithAWrongCodeIsRefused() {
        AuthCodeActivity auth = phoneCheck("000000");

        assertNull(shadowOf(auth).getNextStartedActivity());
        assertNull(me.phone);
        assertEquals("인증번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * After confirming, "alice" must be gone from the server and the device linked to a different
     * member object; the screen then moves to search.
     */
    @Test
    public void leavingTheMembershipFreesTheIdAndGivesThisDeviceANewMember() {
        me.id = "alice";
        me.pw = "secret";
        EditProfileActivity profile = start(EditProfileActivity.class, null);
        profile.findViewById(R.id.profile_delete_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
        settle();

        assertNull(server.members.byId("alice"));
        assertNotSame(me, server.members.byDid(DEVICE));
        next(profile, SearchActivity.class);
    }
}
