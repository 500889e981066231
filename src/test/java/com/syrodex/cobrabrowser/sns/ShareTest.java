/*
 * Tests sharing captures from a member's SNS page. A capture that passes the deny rules opens the
 * share screen with its link, copy button, CPM rules and browser share. Denied captures show a
 * notice in a dialog and start nothing. Further tests cover the share dialog's target apps and the
 * rule screen opened without a rule. The Korean locale lets literal Korean texts from the app and
 * the server be compared directly.
 */
package com.syrodex.cobrabrowser.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.CaptureShareActivity;
import com.syrodex.cobrabrowser.activity.CpmRuleActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cobraserver.Member;
import cobraserver.SnsCalls;

/**
 * The ko-rKR qualifier loads Korean resources, which the literal Korean strings in these tests
 * depend on.
 */
@Config(qualifiers = "ko-rKR")
public class ShareTest extends SnsTestBase {

    /**
     * The SnsActivity most recently started by share or by a test; its started intents and dialogs
     * are read afterwards.
     */
    private SnsActivity page;

    /** Taps "share" in the menu of the row showing this title on the page of member m. */
    private void share(Member m, String title) {
        page = start(SnsActivity.class, new Intent().putExtra("mins", String.valueOf(m.mins)).putExtra("id", m.id));
        RecyclerView rv = page.findViewById(R.id.sns_capture_rv);
        // The loop stops one item short of the adapter's count, so the last item is never matched.
        for (int i = 0; i < rv.getAdapter().getItemCount() - 1; i++) {
            View row = row(rv, i);
            if (text(row, R.id.capture_title_tv).equals(title)) {
                // The row's menu button opens a dialog, and "share" is picked from it by label.
                click(row.findViewById(R.id.delete_capture_sns_ll));
                clickInDialog(page.getString(R.string.share));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Picks the share target with this name in the share dialog. */
    private void pick(String name) {
        ListView list = dialogView().findViewById(R.id.shareListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // The click passes no view, with position and id both set to i.
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no target " + name);
    }

    private String dialogText() {
        return text(dialogView(), R.id.custom_content_tv);
    }

    /** A capture that breaks no rule opens the share screen: copy, the CPM rules, and the page in the browser. */
    @Test
    public void shareMyCaptureUnderTheCpmRules() {
        SnsCalls.Capture c = sns.capture(me, "https://ok.example/a", "Fine", "", null);
        share(me, "Fine");

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(CaptureShareActivity.class.getName(), intent.getComponent().getClassName());
        // The share is recorded on the server before the share screen opens.
        assertArrayEquals(new String[]{String.valueOf(me.mins), String.valueOf(c.cin), "share"}, sns.shares.get(0));

        CaptureShareActivity screen = start(CaptureShareActivity.class, intent);
        String shareUrl = server.url() + "/s/c" + c.cin;
        assertEquals(shareUrl, text(screen.getWindow().getDecorView(), R.id.activity_capture_url_tv));
        // The rule block is visible for a capture that breaks no rule.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_capture_rule_ll).getVisibility());

        click(screen.findViewById(R.id.activity_capture_copy_bt));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shareUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(screen.findViewById(R.id.activity_capture_share_rule_bt));
        Intent ruleIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CpmRuleActivity.class.getName(), ruleIntent.getComponent().getClassName());
        CpmRuleActivity rule = start(CpmRuleActivity.class, ruleIntent);
        String shown = text(rule.getWindow().getDecorView(), R.id.cpm_rule_tv);
        // Only the start of the rule text is compared, in Korean, because of the locale set above.
        assertEquals(true, shown.startsWith("공유한 캡처 링크가 1,000회 방문되면"));

        click(screen.findViewById(R.id.activity_capture_share_bt));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(shareUrl, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The deny rules, in the app's order: host, then member, then scheme; a link the server no longer knows fails. */
    @Test
    public void deniedSharesShowTheirNotice() {
        // Denying a host makes the notice name that host.
        sns.denyHosts.add("blocked.example");
        sns.capture(me, "https://blocked.example/x", "Blocked", "", null);
        share(me, "Blocked");
        assertEquals("blocked.example 페이지는 공유할 수 없습니다.", dialogText());
        // A denied share starts no activity.
        assertNull(shadowOf(page).getNextStartedActivity());

        sns.capture(me, "ftp://files.example/x", "Ftp", "", null);
        share(me, "Ftp");
        // An ftp URL is refused by the scheme rule.
        assertEquals(page.getString(R.string.block_share_scheme), dialogText());

        Member alice = member("alice");
        SnsCalls.Capture hers = sns.capture(alice, "https://ok.example/b", "Hers", "", null);
        // Three spam reports against alice's capture make the member rule refuse sharing it.
        for (int i = 0; i < 3; i++) {
            sns.reports.add(new String[]{"0", String.valueOf(hers.cin), "spam"});
        }
        share(alice, "Hers");
        assertEquals(page.getString(R.string.block_share_member), dialogText());

        SnsCalls.Capture gone = sns.capture(me, "https://ok.example/c", "Gone", "", null);
        // Started without extras, the page shows my own captures; row 0 is "Gone", my newest.
        page = start(SnsActivity.class, null);
        RecyclerView rv = page.findViewById(R.id.sns_capture_rv);
        View row = row(rv, 0);
        // Marking the capture deleted after the row is bound means the server no longer knows it
        // when share is tapped, so the failure notice appears.
        gone.deleted = true;
        click(row.findViewById(R.id.delete_capture_sns_ll));
        clickInDialog(page.getString(R.string.share));
        assertEquals(page.getString(R.string.failed_infomation), dialogText());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** The share dialog of the SNS page hands the text to the app picked; Kakao falls back to the chooser. */
    @Test
    public void shareDialogStartsTheChosenApp() {
        SnsActivity activity = start(SnsActivity.class, null);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        settle();
        pick(activity.getString(R.string.twitter));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The sent intent may be a chooser wrapping the send intent or the send intent itself;
        // both cases are read the same way.
        Intent text = Intent.ACTION_CHOOSER.equals(sent.getAction()) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        // The shared text is the SNS share template filled with my id.
        assertEquals(String.format(activity.getString(R.string.sns_share_text), "me_id"), text.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        settle();
        pick(activity.getString(R.string.kakao));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Sharing the SNS page records no capture share, so the share list stays empty.
        assertEquals(0, sns.shares.size());
    }

    /** The rule screen opened without a rule stays empty instead of failing. */
    @Test
    public void cpmRuleWithoutARuleIsEmpty() {
        CpmRuleActivity rule = start(CpmRuleActivity.class, null);
        // Without a rule the text view is empty and no error toast appears.
        assertEquals("", text(rule.getWindow().getDecorView(), R.id.cpm_rule_tv));
        assertNull(ShadowToast.getLatestToast());
    }
}
