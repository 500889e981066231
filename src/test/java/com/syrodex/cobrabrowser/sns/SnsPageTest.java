/*
 * Drives the SNS page, the friend page and the profile's link form through Robolectric against the
 * test server set up in SnsTestBase, then checks both the screens and the server's stored state.
 * Each test seeds captures with sns.capture, opens a screen with start, and moves through it with
 * the base class's row, click and dialog helpers, each of which settles pending work before the
 * next check. Started with no extras, a screen opens as my own page; started with the mins and id
 * extras that memberPage builds, it opens as another member's page. The promotion test switches
 * the viewer by relinking DEVICE and rewriting Global.mins and Global.id together, then switches
 * back.
 */
package com.syrodex.cobrabrowser.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.EditProfileActivity;
import com.syrodex.cobrabrowser.activity.NewFriendSnsActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.adapter.CaptureAdapter;
import com.syrodex.cobrabrowser.adapter.CaptureSnsListAdapter;
import com.syrodex.cobrabrowser.common.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cobraserver.Member;

public class SnsPageTest extends SnsTestBase {

    /**
     * Both extras are strings: mins is converted from the member's numeric field, the same pair
     * the friend page passes on when its toolbar opens a page.
     */
    private static Intent memberPage(Member m) {
        return new Intent().putExtra("mins", String.valueOf(m.mins)).putExtra("id", m.id);
    }

    /** My own page (no extras): my captures as a list that pages in at its end, then as a grid; delete from the menu. */
    @Test
    public void ownPageListsMyCapturesAndDeletes() {
        // Alice's capture is made first and must not show on my own page.
        Member alice = member("alice");
        sns.capture(alice, "https://a.example/x", "Hers", "", null);
        for (int i = 0; i < 12; i++) {
            sns.capture(me, "https://me.example/" + i, "Page " + i, "", null);
        }

        // No extras opens the signed-in member's own page, so the id header reads me_id, the
        // member SnsTestBase signs in.
        SnsActivity activity = start(SnsActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.sns_capture_rv);
        assertEquals("me_id", text(activity.getWindow().getDecorView(), R.id.sns_id_tv));
        assertTrue(rv.getAdapter() instanceof CaptureSnsListAdapter);
        // Captures come newest first, so the last one made, Page 11, is row 0.
        assertEquals("Page 11", text(row(rv, 0), R.id.capture_title_tv));
        // The first load brings nine captures, and the list adapter counts one row more than the
        // captures it holds.
        assertEquals(9 + 1, rv.getAdapter().getItemCount());

        // Scrolling to position 8, the last capture of the first load, asks for the next page,
        // which brings the other three.
        row(rv, 8);
        assertEquals(12 + 1, rv.getAdapter().getItemCount());

        // The row's menu button opens a list dialog; choosing delete opens a confirmation, and
        // only its ok sends the delete.
        click(row(rv, 0).findViewById(R.id.delete_capture_sns_ll));
        clickInDialog(activity.getString(R.string.capture_delete));
        clickInDialog(activity.getString(R.string.ok));
        assertEquals(activity.getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
        // Counting alice's capture as the first, Page 11 is the thirteenth capture made, so the
        // server must no longer find number 13.
        assertNull(sns.byCin(String.valueOf(12 + 1)));
        // The list drops the deleted row in place, so Page 10 moves up to row 0.
        assertEquals("Page 10", text(row(rv, 0), R.id.capture_title_tv));

        click(activity.findViewById(R.id.sns_grid_iv));
        assertTrue(rv.getAdapter() instanceof CaptureAdapter);
        // The grid counts exactly the 11 captures left, without the extra row the list adds.
        assertEquals(11, rv.getAdapter().getItemCount());
    }

    /** Another member's page: only that member's captures, paging in the grid, report from the menu, tabs from the header. */
    @Test
    public void anothersPageReportsAndOpensTheirLists() {
        // Twenty captures are more than two pages of nine, so the grid has to load twice; my one
        // capture must not show on her page.
        Member alice = member("alice");
        for (int i = 0; i < 20; i++) {
            sns.capture(alice, "https://a.example/" + i, "Page " + i, "", null);
        }
        sns.capture(me, "https://a.example/mine", "Mine", "", null);

        SnsActivity activity = start(SnsActivity.class, memberPage(alice));
        RecyclerView rv = activity.findViewById(R.id.sns_capture_rv);
        // On another member's page the action bar title is that member's id.
        assertEquals("alice", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Page 19", text(row(rv, 0), R.id.capture_title_tv));

        click(activity.findViewById(R.id.sns_grid_iv));
        // Reaching position 8 ends the first grid page and brings the count to 18; reaching 17
        // loads the last two.
        row(rv, 8);
        assertEquals(18, rv.getAdapter().getItemCount());
        row(rv, 17);
        assertEquals(20, rv.getAdapter().getItemCount());
        // Back to the list, since the menu below is opened from a list row.
        click(activity.findViewById(R.id.sns_list_iv));

        click(row(rv, 0).findViewById(R.id.delete_capture_sns_ll));
        assertNull(withText(dialogView(), activity.getString(R.string.unfollow)));
        clickInDialog(activity.getString(R.string.report));
        ((RadioButton) dialogView().findViewById(R.id.radio_3)).setChecked(true);
        click(dialogView().findViewById(R.id.abuse_dialog_ok_btn));
        assertEquals(activity.getString(R.string.success_report), ShadowToast.getTextOfLatestToast());
        // radio_3 is the third reason, so the report stored on the server carries abuse_array[2]
        // in its third field.
        assertEquals(activity.getResources().getStringArray(R.array.abuse_array)[2], sns.reports.get(0)[2]);

        // The followings label opens the friend page for alice, carrying her mins as a string and
        // kind 2 as an int.
        click(activity.findViewById(R.id.sns_followings_tv));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFriendSnsActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(String.valueOf(alice.mins), tab.getStringExtra("mins"));
        assertEquals(2, tab.getIntExtra("kind", 0));
    }

    /** After full pages the grid's last cell reads "more", also in a cell that showed a capture before. */
    @Test
    public void gridMoreCellAfterFullPages() {
        Member alice = member("alice");
        for (int i = 0; i < 18; i++) {
            sns.capture(alice, "https://a.example/" + i, "Page " + i, "", null);
        }
        SnsActivity activity = start(SnsActivity.class, memberPage(alice));
        RecyclerView rv = activity.findViewById(R.id.sns_capture_rv);
        click(activity.findViewById(R.id.sns_grid_iv));
        row(rv, 8);
        // Eighteen captures fill two pages of nine exactly; after the second page comes in, the
        // cell at position 17 must show the more text.
        assertEquals(activity.getString(R.string.more), text(row(rv, 17), R.id.more_item_tv));
    }

    /** A page asked for a member the server does not know shows the server's answer and no rows. */
    @Test
    public void unknownMemberGetsTheServersAnswer() {
        // 999 and ghost match no member, so the screen shows the server's refusal text as a toast
        // and never sets an adapter.
        SnsActivity activity = start(SnsActivity.class, new Intent().putExtra("mins", "999").putExtra("id", "ghost"));
        assertEquals("없는 회원입니다.", ShadowToast.getTextOfLatestToast());
        RecyclerView rv = activity.findViewById(R.id.sns_capture_rv);
        assertNull(rv.getAdapter());
    }

    /** The friend page opened without a tab shows the member's captures; its toolbar leads back to the SNS page. */
    @Test
    public void friendPageLoadsCapturesWithoutATab() {
        Member alice = member("alice");
        sns.capture(alice, "https://a.example/1", "One", "", null);
        sns.capture(alice, "https://a.example/2", "Two", "second", null);

        // Started with no kind extra, the friend page loads the member's captures rather than a
        // member list.
        NewFriendSnsActivity activity = start(NewFriendSnsActivity.class, memberPage(alice));
        RecyclerView rv = activity.findViewById(R.id.friend_picture_gv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Row 0 is the newer capture, and its title view shows the text given as the fourth
        // capture argument, not its title Two.
        assertEquals("second", text(row(rv, 0), R.id.capture_title_tv));
        // The progress layout is hidden once the load has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.callback_progress_ll).getVisibility());

        // The toolbar click opens alice's SNS page with the same two extras memberPage uses.
        click(activity.findViewById(R.id.toolbar));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnsActivity.class.getName(), page.getComponent().getClassName());
        assertArrayEquals(new String[]{String.valueOf(alice.mins), "alice"},
                new String[]{page.getStringExtra("mins"), page.getStringExtra("id")});
    }

    /** A link added on my profile shows on my page as another member sees it; on my own page I delete it. */
    @Test
    public void promotionLinkAddedOnTheProfileShowsOnThePageAndIsDeletedThere() {
        // The profile screen opens for me, so the link is stored on my member record.
        EditProfileActivity profile = start(EditProfileActivity.class, null);
        ((EditText) profile.findViewById(R.id.promotion_subject_et)).setText("내 가게");
        ((EditText) profile.findViewById(R.id.promotion_url_et)).setText("https://www.shop.example/");
        ((EditText) profile.findViewById(R.id.promotion_comment_et)).setText("어서 오세요");
        click(profile.findViewById(R.id.promotion_add_bt));
        assertEquals("링크가 등록되었습니다.", ShadowToast.getTextOfLatestToast());

        // To see my page as another member does, the device is relinked to bob and both Global
        // fields are changed, the same pair the base class sets at sign-in.
        Member bob = member("bob");
        server.members.link(DEVICE, bob);
        Global.mins = String.valueOf(bob.mins);
        Global.id = "bob";
        RecyclerView links = start(SnsActivity.class, memberPage(me)).findViewById(R.id.sns_promotion_rv);
        View link = row(links, 0);
        assertArrayEquals(new String[]{"내 가게", "shop.example/", "어서 오세요"}, new String[]{text(link, R.id.promotion_title_tv),
                text(link, R.id.promotion_url_tv), text(link, R.id.promotion_comment_tv)});
        // Viewing someone else's link, the delete button is hidden.
        assertEquals(View.GONE, link.findViewById(R.id.delete_capture_sns_ll).getVisibility());

        // Back to me before opening my own page, where the link's delete button is shown.
        server.members.link(DEVICE, me);
        Global.mins = String.valueOf(me.mins);
        Global.id = me.id;
        links = start(SnsActivity.class, null).findViewById(R.id.sns_promotion_rv);
        click(row(links, 0).findViewById(R.id.delete_capture_sns_ll));
        // The confirmation's ok is clicked directly rather than through click, so settle runs next
        // to let the delete and the list refresh finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
        settle();
        assertEquals(0, links.getAdapter().getItemCount());
        // The server's record for me has lost the link too, not only the screen.
        assertTrue(me.links.isEmpty());
    }
}
