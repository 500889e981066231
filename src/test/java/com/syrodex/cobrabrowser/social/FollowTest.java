/*
 * Checks following between members through the new-users list, the follower and following screens
 * reached from my own SNS page, and paging in the following list. Members are created with
 * SocialTestBase's as, and each check is preceded by an as call naming the member whose lists it
 * reads. ids turns a list's adapter into member ids, and position finds a row by id so tests do
 * not rely on list order.
 */
package com.syrodex.cobrabrowser.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.FollowActivity;
import com.syrodex.cobrabrowser.activity.FollowingActivity;
import com.syrodex.cobrabrowser.activity.NewUsersActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.adapter.FollowListAdapter;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.model.MemberData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cobraserver.Member;

public class FollowTest extends SocialTestBase {

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // A list with no adapter yet gives an empty id list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((MemberData) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static int position(ListView list, String id) {
        // indexOf gives -1 for an id the list does not show.
        return ids(list).indexOf(id);
    }

    /** The list my own SNS page opens from its follower or following label. */
    private Intent fromMyPage(int label, Class<?> screen) {
        // Opens my page, clicks the label and returns the intent it started after checking its
        // target screen; the caller starts that intent itself.
        SnsActivity page = start(SnsActivity.class, null);
        page.findViewById(label).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ListView followers(Member m) {
        // The screen is reached from my page's label, the way a member would open it.
        FollowActivity screen = start(FollowActivity.class, fromMyPage(R.id.sns_followers_tv, FollowActivity.class));
        return screen.findViewById(R.id.follow_tab_lv);
    }

    private ListView followings(Member m) {
        FollowingActivity screen = start(FollowingActivity.class, fromMyPage(R.id.sns_followings_tv, FollowingActivity.class));
        return screen.findViewById(R.id.following_following_tab_lv);
    }

    @Test
    public void followAndUnfollowShowInBothMembersLists() {
        Member bora = as("device-b", "bora");
        // The as call for alex comes last, before the users list is opened.
        Member alex = as("device-a", "alex");

        NewUsersActivity users = start(NewUsersActivity.class, null);
        ListView list = users.findViewById(R.id.global_search_id_lv);
        // The row is found by id, since the order of the users list is not set by the test.
        Button follow = row(list, position(list, "bora")).findViewById(R.id.follow_dialog_bt);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        settle();
        // The button text changes once settle has let the follow reply be handled.
        assertEquals("Following", follow.getText().toString());

        // One follow changes both sides: alex's followings and bora's followers, and neither
        // member's other list.
        assertEquals(Arrays.asList("bora"), ids(followings(alex)));
        assertEquals(Arrays.asList(), ids(followers(alex)));
        as("device-b", "bora");
        assertEquals(Arrays.asList("alex"), ids(followers(bora)));
        assertEquals(Arrays.asList(), ids(followings(bora)));

        as("device-a", "alex");
        list = followings(alex);
        // In alex's following list bora is row 0, and the same button unfollows.
        Button unfollow = row(list, 0).findViewById(R.id.follow_dialog_bt);
        unfollow.performClick();
        settle();
        assertEquals("Follow", unfollow.getText().toString());

        // The unfollow clears both sides again.
        assertEquals(Arrays.asList(), ids(followings(alex)));
        as("device-b", "bora");
        assertEquals(Arrays.asList(), ids(followers(bora)));
    }

    @Test
    public void aRecycledRowShowsItsOwnMember() {
        as("device-b", "bora");
        as("device-c", "carol");
        as("device-a", "alex");
        NewUsersActivity users = start(NewUsersActivity.class, null);
        ListView list = users.findViewById(R.id.global_search_id_lv);
        FollowListAdapter adapter = (FollowListAdapter) list.getAdapter();

        // the tapped row is bound to carol before the reply to bora's follow arrives
        View row = row(list, position(list, "bora"));
        // The click sends bora's follow, but before settle lets the reply in, the adapter rebinds
        // the same view to carol, as a recycled row would be.
        row.findViewById(R.id.follow_dialog_bt).performClick();
        adapter.getView(position(list, "carol"), row, list);
        settle();
        // The late reply must not change the view now showing carol: her button stays visible and
        // reads Follow.
        assertEquals(View.VISIBLE, row.findViewById(R.id.follow_dialog_bt).getVisibility());
        assertEquals("Follow", ((Button) row.findViewById(R.id.follow_dialog_bt)).getText().toString());
        // Reloaded, bora's row hides the follow button, so in this list a followed member shows
        // none.
        assertEquals(View.GONE, row(list, position(list, "bora")).findViewById(R.id.follow_dialog_bt).getVisibility());

        // a list that keeps followed members' buttons: my own row recycled for bora
        ArrayList<MemberData> rows = new ArrayList<>();
        rows.add((MemberData) adapter.getItem(position(list, "alex")));
        rows.add((MemberData) adapter.getItem(position(list, "bora")));
        FollowListAdapter following = new FollowListAdapter(users, rows, 2);
        // The view built for alex's own row at position 0 is passed back as the convert view for
        // bora at position 1; follow_me_tv must then be hidden for bora.
        View other = following.getView(1, following.getView(0, null, list), list);
        assertEquals(View.GONE, other.findViewById(R.id.follow_me_tv).getVisibility());
    }

    @Test
    public void followingsPageInOnScrolling() {
        List<Member> others = new ArrayList<>();
        // Twelve followings are two more than a first page of ten.
        for (int i = 0; i < 12; i++) {
            others.add(as("device-" + i, "member" + i));
        }
        Member alex = as("device-a", "alex");
        NewUsersActivity users = start(NewUsersActivity.class, null);
        for (Member m : others) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mins", String.valueOf(m.mins)));
            // Each follow is sent straight through CobraHttpManager with the followed member's
            // mins, ignoring the result, and settled before the next.
            new CobraHttpManager(users).followActApp(params, result -> { });
            settle();
        }

        ListView list = followings(alex);
        assertEquals(10, list.getAdapter().getCount());
        // The first page holds ten; selecting the last row, position 9, loads the remaining two.
        list.setSelection(9);
        settle();
        assertEquals(12, list.getAdapter().getCount());
    }
}
