/*
 * Tests for the capture detail dialog, run against a fake server: sns records captures, visits,
 * shares, reports and deletions, and me is the signed-in member. Each test seeds captures, opens
 * the feed and a detail page through openDetail, then acts on the page. It checks both what the
 * app shows or starts and what the fake server recorded. The feed field holds the activity from
 * the most recent openDetail, which the tests use to read started intents, strings and the
 * clipboard.
 */
package com.syrodex.cobrabrowser.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.NewGlobalSnsActivity;
import com.syrodex.cobrabrowser.model.MemberData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import cobraserver.Member;
import cobraserver.SnsCalls;

public class CaptureDetailTest extends SnsTestBase {

    /**
     * Set by each openDetail call; tests rely on it after openDetail returns.
     */
    private NewGlobalSnsActivity feed;

    /** Opens the feed and taps the capture row with this memo; returns the detail page shown for it. */
    private View openDetail(String memo) {
        feed = start(NewGlobalSnsActivity.class, null);
        RecyclerView rv = feed.findViewById(R.id.global_picture_gv);
        // Scanning starts at 1 because row 0 of the feed is the member header, not a capture.
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (text(row, R.id.capture_title_tv).equals(memo)) {
                click(row.findViewById(R.id.capture_title_tv));
                ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.pager);
                // settle lets the pager create its page views before they are scanned.
                settle();
                // Only pages the pager has created are its children, and their order need not
                // match the feed, so the page is found by its memo.
                for (int j = 0; j < pager.getChildCount(); j++) {
                    View page = pager.getChildAt(j);
                    if (text(page, R.id.detail_title_tv).equals(memo)) {
                        return page;
                    }
                }
            }
        }
        // Reached when no feed row, or no created page, carries the memo.
        throw new AssertionError("no detail page for " + memo);
    }

    /** Tapping the image opens the page in the browser and counts a visit; the share button hands the link on. */
    @Test
    public void detailOpensThePageAndShares() {
        Member alice = member("alice");
        SnsCalls.Capture c = sns.capture(alice, "https://a.example/story", "Story", "read this", null);
        View page = openDetail("read this");
        assertEquals("https://a.example/story", text(page, R.id.detail_url_tv));
        // The delete icon stays hidden because the capture is alice's, not mine; deleteMyCapture
        // checks the visible case.
        assertEquals(View.GONE, page.findViewById(R.id.capture_delete_iv).getVisibility());

        click(page.findViewById(R.id.detail_capture_iv));
        Intent browse = shadowOf(feed).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("https://a.example/story", browse.getStringExtra("search_keyword"));
        // The server's visit count goes from 0 to 1 with the single tap.
        assertEquals(1, c.visits);

        click(page.findViewById(R.id.detail_share_bt));
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share link is the server URL plus "/s/c" plus the capture number; for capture number
        // 7 it would end in "/s/c7".
        assertEquals(server.url() + "/s/c" + c.cin, send.getStringExtra(Intent.EXTRA_TEXT));
        // The share record holds my member number, the capture number and the kind "share", all as
        // strings.
        assertArrayEquals(new String[]{String.valueOf(me.mins), String.valueOf(c.cin), "share"}, sns.shares.get(0));
    }

    /** Copy puts the share link on the clipboard; report sends the chosen reason for another's capture. */
    @Test
    public void copyAndReportAnothersCapture() {
        Member alice = member("alice");
        SnsCalls.Capture c = sns.capture(alice, "https://a.example/bad", "Bad", "not nice", null);
        View page = openDetail("not nice");

        click(page.findViewById(R.id.detail_etc_ib));
        // The etc button opens a menu dialog, and clickInDialog picks an entry by its label.
        clickInDialog(feed.getString(R.string.copy));
        ClipboardManager clipboard = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.url() + "/s/c" + c.cin, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(page.findViewById(R.id.detail_etc_ib));
        clickInDialog(feed.getString(R.string.report));
        ((RadioButton) dialogView().findViewById(R.id.radio_2)).setChecked(true);
        click(dialogView().findViewById(R.id.abuse_dialog_ok_btn));
        assertEquals(feed.getString(R.string.success_report), ShadowToast.getTextOfLatestToast());
        // The second radio button stands for index 1 of the abuse reasons array; the report sends
        // that reason's text, not its position.
        String why = feed.getResources().getStringArray(R.array.abuse_array)[1];
        assertArrayEquals(new String[]{String.valueOf(me.mins), String.valueOf(c.cin), why}, sns.reports.get(0));
    }

    /** My own capture: delete after the confirm takes it off the server and off the feed. */
    @Test
    public void deleteMyCapture() {
        SnsCalls.Capture c = sns.capture(me, "https://a.example/old", "Old", "old one", null);
        sns.capture(me, "https://a.example/new", "New", "new one", null);
        View page = openDetail("old one");
        assertEquals(View.VISIBLE, page.findViewById(R.id.capture_delete_iv).getVisibility());

        click(page.findViewById(R.id.detail_etc_ib));
        clickInDialog(feed.getString(R.string.capture_delete));
        // Deleting needs two steps: the menu entry, then OK in the confirmation.
        clickInDialog(feed.getString(R.string.ok));

        assertEquals(feed.getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
        assertTrue(c.deleted);
        RecyclerView rv = feed.findViewById(R.id.global_picture_gv);
        // One header plus the one capture that is left.
        assertEquals(1 + 1, rv.getAdapter().getItemCount());
        assertEquals("new one", text(row(rv, 1), R.id.capture_title_tv));
    }

    /** The owner downloads the original image into the Cobra folder; an image the server no longer has saves nothing. */
    @Test
    public void downloadTheOriginalImage() throws Exception {
        // Granting storage permission lets the download go ahead without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test image is read from the test resources so the saved file can be compared byte
        // for byte.
        byte[] image = Files.readAllBytes(new File(getClass().getResource("/capture.png").toURI()).toPath());
        SnsCalls.Capture c = sns.capture(me, "https://a.example/pic", "Pic", "my picture", image);
        View page = openDetail("my picture");

        click(page.findViewById(R.id.detail_etc_ib));
        clickInDialog(feed.getString(R.string.download_original_image));

        assertEquals(feed.getString(R.string.save_noti), ShadowToast.getTextOfLatestToast());
        // Downloads land in a "Cobra" folder at the root of external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Cobra").listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertArrayEquals(c.image, Files.readAllBytes(saved[0].toPath()));

        // With no image on the server, the second download must fail and leave the folder with the
        // one earlier file.
        c.image = null;
        click(page.findViewById(R.id.detail_etc_ib));
        clickInDialog(feed.getString(R.string.download_original_image));
        assertEquals(feed.getString(R.string.failed_infomation), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Cobra").listFiles().length);
    }

    /** The members who captured the same page list page by page, each page once, also when the list is opened again. */
    @Test
    public void sameMembersPageOn() {
        sns.capture(me, "https://same.example/", "Same", "me too", null);
        // Twenty-five other members capture the same URL; my two captures of it come before and
        // after them.
        for (int i = 0; i < 25; i++) {
            sns.capture(member("m" + i), "https://same.example/", "Same", "by m" + i, null);
        }
        sns.capture(me, "https://same.example/", "Same", "mine again", null);
        View page = openDetail("me too");

        assertEquals(View.VISIBLE, page.findViewById(R.id.detail_img_iv).getVisibility());
        // The list is opened twice, so reopening must not append pages that were already loaded.
        for (int open = 0; open < 2; open++) {
            click(page.findViewById(R.id.detail_memo_bt));
            ListView list = dialogView().findViewById(R.id.detail_member_lv);
            // Jumping to the last item five times asks for further pages more often than needed,
            // so any page loaded twice would show up as extra rows.
            for (int i = 0; i < 5; i++) {
                list.setSelection(list.getCount() - 1);
                settle();
            }
            // 25 members less the two shown above the list
            assertEquals(23, list.getCount());
            Set<String> ids = new HashSet<>();
            for (int i = 0; i < list.getCount(); i++) {
                ids.add(((MemberData) list.getItemAtPosition(i)).getId());
            }
            // As many distinct ids as rows means no member was listed twice.
            assertEquals(23, ids.size());
            click(dialogView().findViewById(R.id.memo_close_iv));
        }
    }

    /** A capture no one else made shows no member avatar, so nothing can be tapped there. */
    @Test
    public void aCaptureWithoutOtherMembersHidesTheAvatar() {
        // Only alice captured this URL, so there are no other members to show.
        sns.capture(member("alice"), "https://alone.example/", "Alone", "only me", null);
        View page = openDetail("only me");
        assertEquals(View.GONE, page.findViewById(R.id.detail_img_iv).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.detail_first_iv).getVisibility());
    }
}
