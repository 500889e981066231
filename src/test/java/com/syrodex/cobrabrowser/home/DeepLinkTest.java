package com.syrodex.cobrabrowser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.MessageActivity;
import com.syrodex.cobrabrowser.activity.MessageRoomActivity;
import com.syrodex.cobrabrowser.activity.NewFriendSnsActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.model.MessageRoomData;

import org.junit.Test;

import cobraserver.BrowserCalls;
import cobraserver.Member;

/** Links into the app (cobra://host?...) open the screen their host names, for the member their id names. */
public class DeepLinkTest extends HomeScreenBase {

    /**
     * A fresh SearchActivity handles each link as it is created, so the screens it launches belong
     * to that link alone.
     */
    private SearchActivity follow(String link) {
        return start(SearchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void eachHostOpensItsScreenForTheMemberOfTheId() {
        startedBefore();
        // Linking me to DEVICE is what lets a dm link to me.id be told apart from one to friend.id
        // further down.
        Member me = server.members.create();
        server.members.link(DEVICE, me);
        Member friend = server.members.create();
        // The screens receive mins as a string extra, so the member's value is turned into a
        // string once for every comparison.
        String mins = String.valueOf(friend.mins);

        SearchActivity activity = follow("cobra://follow?id=" + friend.id);
        Intent sns = startedScreen(activity, SnsActivity.class);
        assertEquals(mins, sns.getStringExtra("mins"));
        assertEquals(friend.id, sns.getStringExtra("id"));

        // hosts and kinds are parallel arrays: following expects kind 2, follower 1 and capture 3,
        // all on NewFriendSnsActivity.
        String[] hosts = {"following", "follower", "capture"};
        int[] kinds = {2, 1, 3};
        for (int i = 0; i < hosts.length; i++) {
            activity = follow("cobra://" + hosts[i] + "?id=" + friend.id);
            Intent list = startedScreen(activity, NewFriendSnsActivity.class);
            // The host is passed as the assertion message, so a failure names the link that broke.
            assertEquals(hosts[i], mins, list.getStringExtra("mins"));
            // The default 0 matches none of the expected kinds, so a missing kind extra fails
            // instead of passing.
            assertEquals(hosts[i], kinds[i], list.getIntExtra("kind", 0));
            assertEquals(hosts[i], friend.id, list.getStringExtra("id"));
        }

        // A dm to another member opens MessageActivity with a serialized MessageRoomData that
        // carries that member's mins and id, rather than plain extras.
        activity = follow("cobra://dm?id=" + friend.id);
        MessageRoomData room = (MessageRoomData) startedScreen(activity, MessageActivity.class).getSerializableExtra("data");
        assertEquals(mins, room.getMins());
        assertEquals(friend.id, room.getId());

        // The same dm host with the device's own id opens MessageRoomActivity instead; only the
        // fact that it started is checked.
        activity = follow("cobra://dm?id=" + me.id);
        startedScreen(activity, MessageRoomActivity.class);

        activity = follow("cobra://follow?id=nobody_here");
        // started drains everything this activity launched, so an empty list means an id the
        // server does not know opens no screen at all.
        assertTrue(started(activity).isEmpty());
    }

    /** A shared search link opens the search, and one with a share code counts the click. */
    @Test
    public void sharedSearchLinkOpensTheSearchAndCountsItsShareCode() {
        startedBefore();
        BrowserCalls browser = server.area(BrowserCalls.class);

        // The keyword is URL-encoded into the query and must come back decoded in search_keyword.
        // The share code AB12 adds self_ad=true and sc, and the server records exactly one click
        // for it.
        SearchActivity activity = follow("cobra://search?keyword=" + Uri.encode("코브라 뉴스") + "&sc=AB12");
        Intent shared = startedScreen(activity, MainActivity.class);
        assertEquals("코브라 뉴스", shared.getStringExtra("search_keyword"));
        assertTrue(shared.getBooleanExtra("self_ad", false));
        assertEquals("AB12", shared.getStringExtra("sc"));
        assertEquals(Integer.valueOf(1), browser.shareClicks.get("AB12"));

        // A share code of "0" counts as none: the search still opens, but without a self_ad extra
        // and with no click recorded under "0".
        activity = follow("cobra://search?keyword=cobra&sc=0");
        Intent plain = startedScreen(activity, MainActivity.class);
        assertEquals("cobra", plain.getStringExtra("search_keyword"));
        assertFalse(plain.hasExtra("self_ad"));
        assertNull(browser.shareClicks.get("0"));
    }
}
