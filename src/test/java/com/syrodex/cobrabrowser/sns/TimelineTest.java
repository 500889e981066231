/*
 * Follows a member from the global feed and checks that their captures then join my own SNS page
 * and leave it again after an unfollow, and that the friend page lists followings and followers by
 * tab. Follow and unfollow go through the real screens and confirmation dialogs, and each check
 * opens a fresh activity so it reads the server's current state. The last part stops the server so
 * a tab's reload fails.
 */
package com.syrodex.cobrabrowser.sns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.NewFriendSnsActivity;
import com.syrodex.cobrabrowser.activity.NewGlobalSnsActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.MemberData;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import cobraserver.Member;

public class TimelineTest extends SnsTestBase {

    /** Following a member from the feed brings that member's captures into my timeline; unfollow from it takes them out. */
    @Test
    public void followedMembersCapturesJoinMyTimeline() {
        Member alice = member("alice");
        sns.capture(alice, "https://a.example/1", "Hers", "", null);
        sns.capture(me, "https://me.example/1", "Mine", "", null);

        // My page starts with my one capture plus the extra row the page's list adds.
        SnsActivity before = start(SnsActivity.class, null);
        assertEquals(1 + 1, ((RecyclerView) before.findViewById(R.id.sns_capture_rv)).getAdapter().getItemCount());

        NewGlobalSnsActivity feed = start(NewGlobalSnsActivity.class, null);
        RecyclerView rv = feed.findViewById(R.id.global_picture_gv);
        // In the feed, alice's capture is at position 2; its follow button asks for confirmation.
        View hers = row(rv, 2);
        assertEquals("alice", text(hers, R.id.capture_id_tv));
        click(hers.findViewById(R.id.global_follow_bt));
        clickInDialog(feed.getString(R.string.ok));

        SnsActivity page = start(SnsActivity.class, null);
        RecyclerView timeline = page.findViewById(R.id.sns_capture_rv);
        // Alice's capture now counts on my page: two captures plus the extra row, mine newer at
        // row 0 and hers at row 1.
        assertEquals(2 + 1, timeline.getAdapter().getItemCount());
        assertEquals("alice", text(row(timeline, 1), R.id.capture_id_tv));

        // The unfollow entry appears in the menu of a followed member's capture.
        click(row(timeline, 1).findViewById(R.id.delete_capture_sns_ll));
        clickInDialog(page.getString(R.string.unfollow));
        // Unfollowing starts a new page activity; starting it from that intent shows the timeline
        // without alice's capture.
        SnsActivity again = start(SnsActivity.class, shadowOf(page).getNextStartedActivity());
        assertEquals(1 + 1, ((RecyclerView) again.findViewById(R.id.sns_capture_rv)).getAdapter().getItemCount());
    }

    /** The friend page opens on the tab asked for: followings, then followers by tab, each with its own empty text. */
    @Test
    public void friendPageShowsFollowingsAndFollowers() {
        Member alice = member("alice");
        sns.capture(alice, "https://a.example/1", "Hers", "", null);
        NewGlobalSnsActivity feed = start(NewGlobalSnsActivity.class, null);
        // With only alice's capture in the feed, it sits at position 1.
        click(row((RecyclerView) feed.findViewById(R.id.global_picture_gv), 1).findViewById(R.id.global_follow_bt));
        clickInDialog(feed.getString(R.string.ok));

        // kind Global.FOLLOWING opens the friend page on the followings list.
        NewFriendSnsActivity friends = start(NewFriendSnsActivity.class, new Intent()
                .putExtra("mins", String.valueOf(me.mins)).putExtra("id", me.id).putExtra("kind", Global.FOLLOWING));
        ListView list = friends.findViewById(R.id.friend_following_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alice", ((MemberData) list.getAdapter().getItem(0)).getId());

        ((TabLayout) friends.findViewById(R.id.tab_layout)).getTabAt(2).select();
        settle();
        // Tab 2 is followers; nobody follows me, so the empty layout shows with the followers' own
        // empty text.
        assertEquals(View.VISIBLE, friends.findViewById(R.id.friend_empty_ll).getVisibility());
        assertEquals(friends.getString(R.string.no_follower), text(friends.getWindow().getDecorView(), R.id.friend_empty_tv));

        // 목록이 보이는 중에 다시 불러오기가 실패해도 목록은 비워진 채 그려진다
        ((TabLayout) friends.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        // Stopping the server makes the next reload fail while the followings list still holds
        // alice.
        server.stop();
        ((TabLayout) friends.findViewById(R.id.tab_layout)).getTabAt(2).select();
        settle();
        // After the failed reload the following ListView holds no rows, not alice's stale one.
        assertEquals(0, list.getCount());
    }
}
