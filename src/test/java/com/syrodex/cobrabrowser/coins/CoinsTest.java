/*
 * Runs the coin screens end to end against the server from AppTestBase, under the ko-rKR locale so
 * the app's Korean messages can be compared as text. me() creates a member on the server, links it
 * to the test device and sets Global's ids. A test then credits coins through CoinCalls, starts
 * the screens, and follows each screen's next intent by hand, because Robolectric records started
 * activities without launching them. requestCode() and enterCode() pass the phone check using the
 * SMS the server logs. withdrawSmallest() goes from the withdraw button to a filed request, and
 * call() sends share, visit and click reports as another device would.
 */
package com.syrodex.cobrabrowser.coins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.robinhood.ticker.TickerView;
import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.AuthCodeActivity;
import com.syrodex.cobrabrowser.activity.CoinInfoRuleActivity;
import com.syrodex.cobrabrowser.activity.CoinMethodActivity;
import com.syrodex.cobrabrowser.activity.EditProfileActivity;
import com.syrodex.cobrabrowser.activity.PrivacyActivity;
import com.syrodex.cobrabrowser.activity.CoinsActivity;
import com.syrodex.cobrabrowser.activity.PaymentActivity;
import com.syrodex.cobrabrowser.activity.PaymentCancelActivity;
import com.syrodex.cobrabrowser.activity.ReferralActivity;
import com.syrodex.cobrabrowser.activity.RewardActivity;
import com.syrodex.cobrabrowser.activity.RewardDetailActivity;
import com.syrodex.cobrabrowser.activity.RewardDetailPaymentActivity;
import com.syrodex.cobrabrowser.activity.RewardDetailShareActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cobraserver.CoinCalls;
import cobraserver.Member;
import cobraserver.SnsCalls;

/** My coins, the invite code, withdrawing to a bank account and cancelling it, against the stand-in server. */
@Config(qualifiers = "ko-rKR")
public class CoinsTest extends AppTestBase {

    /**
     * Creates a member, links it to DEVICE and copies its mins and id into Global, where the app
     * reads the current member.
     */
    private Member me() {
        Member me = server.members.create();
        server.members.link(DEVICE, me);
        Global.mins = String.valueOf(me.mins);
        Global.id = me.id;
        return me;
    }

    /** What the profile screen records once a password is saved. */
    private static void passwordSet() {
        // profile_pw = 1 is the mark the withdraw button checks before it asks for a password, as
        // the withdrawal test shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("cobra", Context.MODE_PRIVATE).edit().putInt("profile_pw", 1).apply();
    }

    private CoinCalls coins() {
        return server.area(CoinCalls.class);
    }

    private static String ticker(Activity a, int id) {
        return ((TickerView) a.findViewById(id)).getText();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** The text of the open NoticeUtil dialog, after pressing its OK button. */
    private String okDialog() {
        // The text is read before OK is pressed, because pressing dismisses the dialog and may
        // open the next one, as in the cancel flow where two dialogs follow each other.
        Dialog d = ShadowDialog.getLatestDialog();
        String text = ((TextView) d.findViewById(R.id.custom_content_tv)).getText().toString();
        d.findViewById(R.id.custom_dialog_ok_btn).performClick();
        settle();
        return text;
    }

    /**
     * If no activity was started, the failure message includes the latest toast and any showing
     * dialog's text, so a refused step shows why. Otherwise it checks the target class and returns
     * the intent.
     */
    private Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView shown = d == null || !d.isShowing() ? null : d.findViewById(R.id.custom_content_tv);
        assertNotNull("toast " + ShadowToast.getTextOfLatestToast() + ", dialog " + (shown == null ? null : shown.getText()), i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Phone, consent (and sex and birth year when asked) on ReferralActivity; returns AuthCodeActivity's intent. */
    private Intent requestCode(Intent referral) {
        ReferralActivity r = start(ReferralActivity.class, referral);
        // Sex and birth year are shown only on some visits. Each picker is opened, and its
        // positive button accepts whatever value it starts on.
        if (r.findViewById(R.id.sex_tv).getVisibility() == View.VISIBLE) {
            for (int id : new int[]{R.id.sex_tv, R.id.year_of_birth_tv}) {
                click(r, id);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                settle();
            }
        }
        // Both consent boxes are checked and the number is typed with spaces; smsCode() below
        // expects it back as 01012345678 with the spaces gone.
        for (int id : new int[]{R.id.check_sns_cb, R.id.check_privacy_cb}) {
            ((CheckBox) r.findViewById(id)).setChecked(true);
        }
        ((TextView) r.findViewById(R.id.phone_number_et)).setText("010 1234 5678");
        click(r, R.id.request_bt);
        return next(r, AuthCodeActivity.class);
    }

    private String smsCode() {
        // The last line the server logged must be the SMS to the test number; the code is its
        // final space-separated word.
        String sms = server.log.get(server.log.size() - 1);
        assertTrue(sms, sms.startsWith("SMS 01012345678 "));
        return sms.substring(sms.lastIndexOf(' ') + 1);
    }

    private AuthCodeActivity enterCode(Intent auth, String code) {
        AuthCodeActivity a = start(AuthCodeActivity.class, auth);
        ((TextView) a.findViewById(R.id.auth_code_et)).setText(code);
        click(a, R.id.auth_code_ok_bt);
        return a;
    }

    private void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        settle();
    }

    /** From my coins' withdraw button to the request for the smallest amount; returns the confirmation. */
    private String withdrawSmallest() {
        CoinsActivity coinsScreen = start(CoinsActivity.class, null);
        click(coinsScreen, R.id.coins_withdraw_bt);
        Intent referral = next(coinsScreen, ReferralActivity.class);
        // act=payment makes the phone check lead on to PaymentActivity.
        assertEquals("payment", referral.getStringExtra("act"));
        Intent auth = requestCode(referral);
        AuthCodeActivity code = enterCode(auth, smsCode());
        PaymentActivity pay = start(PaymentActivity.class, next(code, PaymentActivity.class));

        // Takes the first amount, which the cancel screen later shows as 10,000, and the bank in
        // the second row. It then fills in the account form, submits, returns the OK dialog's
        // text, and requires CoinsActivity as the next screen.
        click(pay, R.id.price_tv);
        pick(0);
        click(pay, R.id.payment_bank_tv);
        pick(1);
        ((TextView) pay.findViewById(R.id.payment_name_et)).setText("홍길동");
        ((TextView) pay.findViewById(R.id.payment_email_et)).setText("hong@example.com");
        ((TextView) pay.findViewById(R.id.payment_account_number_et)).setText("1002123456789");
        click(pay, R.id.coins_withdraw_bt);
        String result = okDialog();
        next(pay, CoinsActivity.class);
        return result;
    }

    @Test
    public void myCoinsShowTheServersLedger() {
        Member me = me();
        // 12,500 plus 5,000 gives 17,500, shown with a thousands separator on both tickers and
        // kept as Global.rewardCoin.
        coins().credit(me.mins, 12500, "share");
        coins().credit(me.mins, 5000, "reward", "cobra9");

        CoinsActivity a = start(CoinsActivity.class, null);

        // The main layout is shown in place of the progress layout once the ledger has loaded.
        assertEquals(View.VISIBLE, a.findViewById(R.id.coins_main_ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.coin_progress_ll).getVisibility());
        assertEquals("17,500", ticker(a, R.id.ticker_number));
        assertEquals("17,500", ticker(a, R.id.total_ticker_number));
        assertEquals(17500, Global.rewardCoin);
    }

    /** Two star taps within the half second answer the rating dialog once, with the later star. */
    @Test
    public void twoQuickStarsRateOnce() {
        me();
        // With rating at -1, the back press here brings up the star dialog.
        Global.rating = -1;
        CoinsActivity a = start(CoinsActivity.class, null);
        a.onBackPressed();
        Dialog stars = ShadowDialog.getLatestDialog();
        stars.findViewById(R.id.star2).performClick();
        stars.findViewById(R.id.star4).performClick();
        // The dialog count is taken before settle(), so the comparison afterwards catches every
        // dialog the two taps led to. Exactly one more means the rating was answered once.
        int shown = ShadowDialog.getShownDialogs().size();
        settle();

        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(4, Global.rating);
    }

    @Test
    public void rulesAndMethodsComeFromTheServer() {
        me();
        CoinsActivity a = start(CoinsActivity.class, null);
        click(a, R.id.coins_rule_tv);
        CoinInfoRuleActivity rule = start(CoinInfoRuleActivity.class, next(a, CoinInfoRuleActivity.class));
        // These texts are loaded from the server, so the checks look only for phrases that the
        // server's rule and method texts contain.
        assertTrue(((TextView) rule.findViewById(R.id.coin_info_rule_tv)).getText().toString().contains("출금은 10,000원부터"));
        click(a, R.id.coins_method_tv);
        CoinMethodActivity method = start(CoinMethodActivity.class, next(a, CoinMethodActivity.class));
        assertTrue(((TextView) method.findViewById(R.id.reward_method_info_tv)).getText().toString().startsWith("적립 방법"));
    }

    /** The reward screen's rows open each list, which pages on from its last row. */
    @Test
    public void rewardListsPageThroughTheLedger() {
        Member me = me();
        // Twelve rewards of 5,000 plus a share of 300 give 60,300. The reward list shows 10 rows
        // at first and the other 2 as its next page.
        for (int i = 1; i <= 12; i++) {
            coins().credit(me.mins, 5000, "reward", "friend" + i);
        }
        coins().credit(me.mins, 300, "share", "c1");
        RewardActivity reward = start(RewardActivity.class, null);
        assertEquals("60,300", ((TextView) reward.findViewById(R.id.reward_coin_tv)).getText().toString());

        LinearLayout table = reward.findViewById(R.id.reward_table_ll);
        // Row 0 of the table opens the reward list and row 2 the share list.
        table.getChildAt(0).performClick();
        RewardDetailActivity detail = start(RewardDetailActivity.class, next(reward, RewardDetailActivity.class));
        nextPageInserted(detail.findViewById(R.id.reward_detail_rv), 10, 12);

        table.getChildAt(2).performClick();
        RewardDetailShareActivity share = start(RewardDetailShareActivity.class, next(reward, RewardDetailShareActivity.class));
        assertEquals(4, ((LinearLayout) share.findViewById(R.id.coin_detail_ll)).getChildCount());
        // The single share credit gives one row in the share list.
        assertEquals(1, ((RecyclerView) share.findViewById(R.id.reward_detail_share_rv)).getAdapter().getItemCount());
    }

    /** Scrolls to the last of the first rows; the next page's rows come in as inserted after them. */
    private void nextPageInserted(RecyclerView rv, int first, int total) {
        // The observer keeps the start and count of the latest insertion. After the first page is
        // checked, scrolling to its last row asks for the next page. With first 10 and total 12,
        // the rows arrive as one insertion of 2 at position 10, so the list is extended rather
        // than replaced.
        int[] inserted = new int[2];
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        assertEquals(first, rv.getAdapter().getItemCount());
        rv.scrollToPosition(first - 1);
        settle();
        assertEquals(total, rv.getAdapter().getItemCount());
        assertArrayEquals(new int[]{first, total - first}, inserted);
    }

    @Test
    public void shareAndPaymentListsPageOn() {
        Member me = me();
        // Eleven shares and eleven payments of -100: each list shows 10 rows, then one more
        // inserted at position 10.
        for (int i = 1; i <= 11; i++) {
            coins().credit(me.mins, 300, "share", "c" + i);
            coins().credit(me.mins, -100, "payment");
        }
        Intent title = new Intent().putExtra("title", "내역");
        nextPageInserted(start(RewardDetailShareActivity.class, title).findViewById(R.id.reward_detail_share_rv), 10, 11);
        nextPageInserted(start(RewardDetailPaymentActivity.class, title).findViewById(R.id.reward_detail_rv), 10, 11);
    }

    /** Sends one call as the app on the given device does: "share" (my share of a capture), "visit" or "click" of a share code. */
    private void call(String did, String what, String value) {
        // The call is made as device did by setting ANDROID_ID. Global.deviceId is nulled here and
        // again after DEVICE is restored, so the changed id is not masked by one held from before.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, did);
        Global.deviceId = null;
        ArrayList<NameValuePair> params = new ArrayList<>();
        CobraHttpManager http = new CobraHttpManager(RuntimeEnvironment.getApplication());
        if (what.equals("share")) {
            params.add(new BasicNameValuePair("share", "share"));
            params.add(new BasicNameValuePair("cin", value));
            // The callbacks do nothing; only what the server recorded is checked afterwards.
            http.captureShareApp(params, result -> { });
        } else {
            params.add(new BasicNameValuePair("sc", value));
            if (what.equals("visit")) http.saveAdSelfVisit(params, result -> { }); else http.browserUrlShareProcApp(params, result -> { });
        }
        settle();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        Global.deviceId = null;
    }

    /** Visits from other devices to my shared capture earn me coins on its one share row; mine and repeats don't count. */
    @Test
    public void visitsToMySharedCaptureAreCreditedOnItsShareRow() {
        Member me = me();
        coins().credit(me.mins, 5000, "reward", "friend");
        SnsCalls.Capture c = server.area(SnsCalls.class).capture(me, "https://ok.example/a", "Fine", "", null);
        String sc = "c" + c.cin;
        // The share is reported twice from my own device, yet the list below shows a single row
        // for the capture.
        call(DEVICE, "share", String.valueOf(c.cin));
        call(DEVICE, "share", String.valueOf(c.cin));
        // Of these four visits, my own device's and the second from visitor-1 do not count,
        // leaving two. The one click comes from visitor-1.
        for (String did : new String[]{DEVICE, "visitor-1", "visitor-2", "visitor-1"}) call(did, "visit", sc);
        call("visitor-1", "click", sc);

        RewardDetailShareActivity share = start(RewardDetailShareActivity.class, new Intent().putExtra("title", "공유 적립금"));
        RecyclerView rv = share.findViewById(R.id.reward_detail_share_rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        String[] shown = new String[4];
        int[] ids = {R.id.reward_detail_share_1_tv, R.id.reward_detail_share_2_tv, R.id.reward_detail_share_3_tv, R.id.reward_detail_share_4_tv};
        for (int i = 0; i < 4; i++) shown[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
        // The row reads share code, 2 visits, 1 click and 2 coins, which with the 5,000 reward
        // makes 5,002.
        assertArrayEquals(new String[]{sc, "2", "1", "2"}, shown);   // 방문 1회에 1원

        CoinsActivity a = start(CoinsActivity.class, null);
        assertEquals("5,002", ticker(a, R.id.ticker_number));
        assertEquals("5,002", ticker(a, R.id.total_ticker_number));

        // a capture shared straight from the browser: its link (c + cin) was never reported as a share
        SnsCalls.Capture direct = server.area(SnsCalls.class).capture(me, "https://ok.example/b", "Direct", "", null);
        // A visit to the link of a capture never reported as a share is still credited: 5,002 plus
        // one visit gives 5,003.
        call("visitor-1", "visit", "c" + direct.cin);
        assertEquals("5,003", ticker(start(CoinsActivity.class, null), R.id.ticker_number));
    }

    @Test
    public void anInviteCodeIsCreditedOnceAndRefusedTheSecondTime() {
        // The friend is created first, so its id can be entered as the invite code.
        Member friend = server.members.create();
        Member me = me();

        // start_app offers the invite dialog to a new member
        SearchActivity home = start(SearchActivity.class, null);
        // For this new member, the invite dialog is the latest one once the home screen has
        // started.
        Dialog invite = ShadowDialog.getLatestDialog();
        ((TextView) invite.findViewById(R.id.recommender_id_et)).setText(friend.id);
        invite.findViewById(R.id.recommender_ok_bt).performClick();
        settle();
        Intent referral = next(home, ReferralActivity.class);
        // reward_id carries the friend's id through the phone check, where the invite is credited.
        assertEquals(friend.id, referral.getStringExtra("reward_id"));

        Intent auth = requestCode(referral);
        AuthCodeActivity code = enterCode(auth, smsCode());
        assertEquals("포인트가 적립되었습니다.", ShadowToast.getTextOfLatestToast());
        next(code, SearchActivity.class);
        // Each side gets CoinCalls.INVITE_COINS once.
        assertEquals(CoinCalls.INVITE_COINS, coins().balance(me.mins));
        assertEquals(CoinCalls.INVITE_COINS, coins().balance(friend.mins));

        // the same code again
        auth = requestCode(referral);
        // The second entry is refused with a toast, no screen follows, and neither balance
        // changes.
        code = enterCode(auth, smsCode());
        assertEquals("이미 초대코드를 입력하셨습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(code).getNextStartedActivity());
        assertEquals(CoinCalls.INVITE_COINS, coins().balance(me.mins));
        assertEquals(CoinCalls.INVITE_COINS, coins().balance(friend.mins));

        // and "$" now goes straight to my coins
        home = start(SearchActivity.class, null);
        click(home, R.id.search_recommender_iv);
        next(home, CoinsActivity.class);
    }

    @Test
    public void aWithdrawalBelowTheMinimumIsRefusedAndOneAboveLowersTheBalance() {
        Member me = me();
        coins().credit(me.mins, 5000, "reward", "friend");

        // first a password, saved on the profile screen
        CoinsActivity a = start(CoinsActivity.class, null);
        click(a, R.id.coins_withdraw_bt);
        // Without profile_pw, the withdraw button asks for a password and opens
        // EditProfileActivity.
        assertEquals("비밀번호를 먼저 설정해주세요.", okDialog());
        next(a, EditProfileActivity.class);
        passwordSet();
        click(a, R.id.coins_withdraw_bt);
        // With a password set but only 5,000 coins, under the 10,000 minimum, the request is
        // refused and no screen opens.
        assertEquals("잔액이 10,000원 이상일 때 출금할 수 있습니다.", okDialog());
        assertNull(shadowOf(a).getNextStartedActivity());

        // a tap while the coin info has not arrived (no network) does nothing
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network keeps the coin info from loading; the saved network is put back
        // afterwards so later starts load normally.
        shadowOf(cm).setActiveNetworkInfo(null);
        CoinsActivity early = start(CoinsActivity.class, null);
        click(early, R.id.coins_withdraw_bt);
        assertNull(shadowOf(early).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);

        // 5,000 plus 10,000 is 15,000. Withdrawing the smallest amount, 10,000, leaves 5,000 both
        // on the server and on the ticker.
        coins().credit(me.mins, 10000, "share");
        assertEquals("출금 신청이 완료되었습니다.", withdrawSmallest());
        assertEquals(5000, coins().balance(me.mins));
        assertEquals("5,000", ticker(start(CoinsActivity.class, null), R.id.ticker_number));
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        me();
        Intent auth = requestCode(new Intent().putExtra("act", "payment"));
        // The code is requested first, so the real code is known before a wrong one is tried.
        String sent = smsCode();

        // the consent box's policy
        ReferralActivity referral = start(ReferralActivity.class, new Intent().putExtra("act", "payment"));
        click(referral, R.id.check_privacy_tv);
        // Tapping the policy text beside the consent box opens PrivacyActivity.
        next(referral, PrivacyActivity.class);

        // The wrong code is any six digits other than the one sent: 000000, or 000001 when that
        // was the real code.
        AuthCodeActivity code = enterCode(auth, sent.equals("000000") ? "000001" : "000000");
        assertEquals("인증번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(code).getNextStartedActivity());

        code = enterCode(auth, sent);
        PaymentActivity pay = start(PaymentActivity.class, next(code, PaymentActivity.class));
        // Cancel on the payment form closes the activity.
        click(pay, R.id.coins_withdraw_cancel_bt);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void cancellingAPendingWithdrawalRestoresTheBalance() {
        Member me = me();
        passwordSet();
        coins().credit(me.mins, 15000, "share");
        // The first withdrawal files 10,000 of the 15,000 and leaves it pending.
        withdrawSmallest();
        assertEquals(5000, coins().balance(me.mins));

        CoinsActivity a = start(CoinsActivity.class, null);
        click(a, R.id.coins_withdraw_bt);
        // With a withdrawal pending, the same button opens PaymentCancelActivity, showing the
        // pending amount and bank.
        PaymentCancelActivity cancel = start(PaymentCancelActivity.class, next(a, PaymentCancelActivity.class));
        assertEquals("10,000", ((TextView) cancel.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("신한은행", ((TextView) cancel.findViewById(R.id.payment_bank_tv)).getText().toString());

        click(cancel, R.id.payment_withdraw_cancel_bt);
        // Two dialogs follow: first the question, then after OK the confirmation. The pending
        // 10,000 goes back, restoring 15,000.
        assertEquals("출금취소를 하시겠습니까?", okDialog());
        assertEquals("출금 신청이 취소되었습니다.", okDialog());
        next(cancel, CoinsActivity.class);
        assertEquals(15000, coins().balance(me.mins));
    }
}
