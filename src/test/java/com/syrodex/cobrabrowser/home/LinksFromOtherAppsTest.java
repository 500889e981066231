/*
 * Tests feed two entry activities the intents another app would send, and check what each passes
 * on. A VIEW link goes to HttpsSchemeActivity, which finishes and relays the URL to
 * SearchActivity. SearchActivity in turn relays the URL to MainActivity as a search keyword with
 * the history flag set. A SEND share goes to BookmarkActivity, which puts the page ahead of the
 * stored bookmarks and records it as a favorite of the linked member on the test server. It then
 * finishes after a delay.
 */
package com.syrodex.cobrabrowser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.syrodex.cobrabrowser.activity.BookmarkActivity;
import com.syrodex.cobrabrowser.activity.HttpsSchemeActivity;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cobraserver.BrowserCalls;
import cobraserver.Member;

/** Pages handed over by other apps: a link to open, and a page shared to be kept as a bookmark. */
public class LinksFromOtherAppsTest extends HomeScreenBase {

    @Test
    public void aLinkFromAnotherAppOpensInTheBrowser() {
        startedBefore();
        // The link is an ACTION_VIEW intent with an https URI, the form a link from another app
        // takes.
        HttpsSchemeActivity link = start(HttpsSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://cobra.example/news?id=7")));
        // The link screen is already finishing when start returns, so it only relays and stays off
        // the back stack.
        assertTrue(link.isFinishing());
        Intent home = startedScreen(link, SearchActivity.class);
        assertEquals("https://cobra.example/news?id=7", home.getStringExtra("url"));
        // The flag is tested with a bitwise AND because other flags may be set as well.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The relayed intent is started by hand to follow the second hop, from the home screen to
        // the browser.
        SearchActivity activity = start(SearchActivity.class, home);
        Intent browser = startedScreen(activity, MainActivity.class);
        assertEquals("https://cobra.example/news?id=7", browser.getStringExtra("search_keyword"));
        assertTrue(browser.getBooleanExtra("history", false));
        // The relay must not ask the browser to finish.
        assertFalse(browser.hasExtra("finish"));
    }

    /** A page shared with a title but no subject becomes the first bookmark, a home chip, and the server keeps it. */
    @Test
    public void aSharedPageBecomesTheFirstBookmark() {
        startedBefore();
        Context app = RuntimeEnvironment.getApplication();
        // One bookmark is stored first, so the shared page must come back at index 0 of a list of
        // two.
        SharedPreferencesUtil.setArrayToKeywordData(app, "bookmark", new ArrayList<>(Arrays.asList(
                bookmark("Snake Shop", "https://snake.example", 1, 9))));
        // The member is linked to DEVICE, and Global.deviceId is set to the same id, so the
        // bookmark screen's server call can be checked against me.mins in the favorites.
        Member me = server.members.create();
        server.members.link(DEVICE, me);
        Global.deviceId = DEVICE;

        // The share carries EXTRA_TITLE and EXTRA_TEXT but no EXTRA_SUBJECT, so the stored title
        // must come from EXTRA_TITLE.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TITLE, "Cobra News")
                .putExtra(Intent.EXTRA_TEXT, "https://news.cobra.example/today");
        BookmarkActivity activity = start(BookmarkActivity.class, share);

        List<KeywordData> saved = SharedPreferencesUtil.getKeywordDataToArray(app, "bookmark");
        assertEquals(2, saved.size());
        assertEquals("Cobra News", saved.get(0).getTitle());
        assertEquals("https://news.cobra.example/today", saved.get(0).getUrl());
        assertEquals(8, saved.get(0).getKind());
        assertTrue(server.area(BrowserCalls.class).favorites.get("https://news.cobra.example/today").contains(me.mins));

        // Fake time moves 1600 ms on the main looper, so that the delayed finish posted by the
        // bookmark screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(activity.isFinishing());
    }
}
