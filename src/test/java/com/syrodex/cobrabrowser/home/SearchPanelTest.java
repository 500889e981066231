/*
 * Tests the search panel of SearchActivity. Local searches are stored in the "keyword" list, and
 * searches from other devices are put on the test server with typedElsewhere. Text typed into
 * webview_uri_tv drives the type-ahead rows in keyword_lv, while the frequent list sits in
 * header_keyword_lv. The tests check merge order and row limits, matching by Hangul initials and
 * by URL text, the empty search, row removal, and the clear button on each panel page.
 */
package com.syrodex.cobrabrowser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.model.OpenBrowserData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cobraserver.BrowserCalls;

/** The search panel: type-ahead from this device's searches and the server, the frequent list, the clear button. */
public class SearchPanelTest extends HomeScreenBase {

    /**
     * Replaces the stored "keyword" list with the given searches, in the given order.
     */
    private void keywords(KeywordData... datas) {
        SharedPreferencesUtil.setArrayToKeywordData(RuntimeEnvironment.getApplication(), "keyword",
                new ArrayList<>(Arrays.asList(datas)));
    }

    private SearchActivity openPanel() {
        SearchActivity activity = start(SearchActivity.class, null);
        click(activity, R.id.search_search_et);
        return activity;
    }

    /**
     * setText fires the field's text watcher, and settle lets the suggestion lookup finish before
     * rows are read.
     */
    private void type(SearchActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.webview_uri_tv)).setText(text);
        settle();
    }

    @Test
    public void typingSuggestsAndATappedRowOpensInTheBrowser() throws Exception {
        startedBefore();
        keywords(new KeywordData("cobra news", "https://search.example/?q=cobra+news", 3, 1));
        typedElsewhere("device-2", "cobra browser");
        typedElsewhere("device-3", "cobra snake");
        typedElsewhere("device-4", "king cobra");

        SearchActivity activity = openPanel();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_top_main_fl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_main_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyword_ll).getVisibility());
        // Before anything is typed, only the frequent list shows, and it holds the one local
        // search.
        assertEquals(Arrays.asList("cobra news"), titles(activity, R.id.header_keyword_lv));

        type(activity, "cobra");
        // The local match comes first. The three server searches follow in an order different from
        // the order they were typed in.
        assertEquals(Arrays.asList("cobra news", "cobra snake", "cobra browser", "king cobra"),
                titles(activity, R.id.keyword_lv));
        // Once text is typed, the frequent list is emptied.
        assertTrue(titles(activity, R.id.header_keyword_lv).isEmpty());

        // Tapping row 1 opens "cobra snake" with kind 0 and position 1, the tapped row's index.
        rows(activity, R.id.keyword_lv).get(1).findViewById(R.id.keyword_cell_ll).performClick();
        settle();
        Intent browser = startedScreen(activity, MainActivity.class);
        assertEquals("cobra snake", browser.getStringExtra("search_keyword"));
        assertEquals(0, browser.getIntExtra("kind", -1));
        assertEquals(1, browser.getIntExtra("position", -1));
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Opening the browser closes the panel back to the main area.
        assertEquals(View.GONE, activity.findViewById(R.id.search_top_main_fl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_main_ll).getVisibility());
    }

    /** Up to 4 local rows by count, every top site, then keywords, then search keywords up to 4 with the keywords. */
    @Test
    public void suggestionsMergeInOrderWithinTheirLimits() throws Exception {
        startedBefore();
        List<KeywordData> local = new ArrayList<>();
        // Five local searches with counts 1 to 5 all match "cobra". Only the top four by count
        // show, so "cobra 1" is dropped.
        for (int i = 1; i <= 5; i++) {
            local.add(new KeywordData("cobra " + i, "https://search.example/?q=" + i, i, 1));
        }
        keywords(local.toArray(new KeywordData[0]));
        // A favorite for cobra.example, held by member 7, shows as a top site between the local
        // rows and the keywords.
        server.area(BrowserCalls.class).favorites.put("https://cobra.example", new java.util.LinkedHashSet<>(Arrays.asList(7)));
        // Six server searches match "cobra", but only four follow the top site: "cobra e" down to
        // "cobra b". That gives 4 local rows, 1 site and 4 server rows, nine in all, with "cobra
        // a" and "rat cobra" left out.
        for (String s : new String[]{"cobra a", "cobra b", "cobra c", "cobra d", "cobra e", "rat cobra"}) {
            typedElsewhere("device-" + s, s);
        }
        // With no local row or site for "snake", four of the five server searches show and "king
        // snake" is left out.
        for (String s : new String[]{"snake oil", "king snake", "sea snake", "rat snake", "corn snake"}) {
            typedElsewhere("device-" + s, s);
        }

        SearchActivity activity = openPanel();
        type(activity, "cobra");
        assertEquals(Arrays.asList("cobra 5", "cobra 4", "cobra 3", "cobra 2", "https://cobra.example",
                "cobra e", "cobra d", "cobra c", "cobra b"), titles(activity, R.id.keyword_lv));

        type(activity, "snake");
        assertEquals(Arrays.asList("snake oil", "corn snake", "rat snake", "sea snake"), titles(activity, R.id.keyword_lv));
    }

    /** Hangul initials find a search by its words; text with symbols is matched on this device alone. */
    @Test
    public void initialsAndSymbolsMatchLocalSearches() {
        startedBefore();
        keywords(new KeywordData("코브라 뉴스", "https://search.example/?q=%EC%BD%94%EB%B8%8C%EB%9D%BC", 2, 1),
                new KeywordData("Weather", "https://weather.example/today", 1, 2));

        SearchActivity activity = openPanel();
        // The three letters are the initial consonants of the words in "코브라", so the Hangul title
        // matches.
        type(activity, "ㅋㅂㄹ");
        assertEquals(Arrays.asList("코브라 뉴스"), titles(activity, R.id.keyword_lv));

        // The text holds "." and "/", so it is matched only against this device's searches. It
        // finds the Weather entry by its URL, since its title has no such text.
        type(activity, "weather.example/");
        assertEquals(Arrays.asList("Weather"), titles(activity, R.id.keyword_lv));
    }

    @Test
    public void anEmptySearchOpensNothing() {
        startedBefore();
        SearchActivity activity = openPanel();
        // started is called once before the key press, so the empty check that follows concerns
        // only the search key.
        started(activity);

        ((EditText) activity.findViewById(R.id.webview_uri_tv)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        assertTrue(started(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_top_main_fl).getVisibility());
    }

    /** A frequent search removed stays stored at count 0; a deleted type-ahead row deletes its own search. */
    @Test
    public void removingAFrequentSearchDropsItFromTheList() {
        startedBefore();
        // Counts 5 and 3 put cobra above snake in the frequent list.
        keywords(new KeywordData("cobra", "https://search.example/?q=cobra", 5, 1),
                new KeywordData("snake", "https://search.example/?q=snake", 3, 1));
        SearchActivity activity = openPanel();
        assertEquals(Arrays.asList("cobra", "snake"), titles(activity, R.id.header_keyword_lv));

        rows(activity, R.id.header_keyword_lv).get(0).findViewById(R.id.keyword_remove_iv).performClick();
        settle();

        assertEquals(Arrays.asList("snake"), titles(activity, R.id.header_keyword_lv));
        // The removed search is still stored at index 0, with its title, URL and kind unchanged
        // and its count set to 0. A count of 0 keeps it out of the frequent list.
        KeywordData kept = SharedPreferencesUtil.getKeywordDataToArray(activity, "keyword").get(0);
        assertEquals("cobra", kept.getTitle());
        assertEquals("https://search.example/?q=cobra", kept.getUrl());
        assertEquals(0, kept.getCount());
        assertEquals(1, kept.getKind());

        // a type-ahead row is a sorted copy: deleting it deletes that search, not the one at its place
        type(activity, "snake");
        rows(activity, R.id.keyword_lv).get(0).findViewById(R.id.keyword_remove_iv).performClick();
        settle();
        // The stored order is cobra then snake, so type-ahead row 0 for "snake" maps to stored
        // index 1. Only cobra is left.
        List<KeywordData> left = SharedPreferencesUtil.getKeywordDataToArray(activity, "keyword");
        assertEquals(1, left.size());
        assertEquals("cobra", left.get(0).getTitle());
    }

    @Test
    public void clearButtonEmptiesTheSearchesTheVisitsAndTheTabs() {
        startedBefore();
        Context app = RuntimeEnvironment.getApplication();
        keywords(new KeywordData("cobra", "https://search.example/?q=cobra", 5, 1));
        // Each list the clear button can empty is seeded: a search, a visit built with the
        // five-argument constructor, one tab without a screenshot, and current_position 2.
        SharedPreferencesUtil.setArrayToKeywordData(app, "visit_keyword", new ArrayList<>(Arrays.asList(
                new KeywordData("Cobra", "https://cobra.example/", 1, 2, 1L))));
        OpenBrowserData tab = new OpenBrowserData();
        tab.setData(1, "https://cobra.example/", "Cobra", null, 0);
        SharedPreferencesUtil.setArrayToModel(app, "open_browser", new ArrayList<>(Arrays.asList(tab)));
        app.getSharedPreferences("cobra", Context.MODE_PRIVATE).edit().putInt("current_position", 2).commit();
        SearchActivity activity = openPanel();
        assertEquals(1, titles(activity, R.id.header_keyword_lv).size());

        // On the frequent page, the clear button removes the stored "keyword" list entirely, so
        // reading it gives null.
        click(activity, R.id.fab_delete_bt);
        assertTrue(titles(activity, R.id.header_keyword_lv).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_keyword_tv).getVisibility());
        assertNull(SharedPreferencesUtil.getKeywordDataToArray(app, "keyword"));

        click(activity, R.id.search_search_et);
        // Page 2 of the panel is the visits page, whose list is visit_keyword_lv.
        selectTab(activity, 2);
        assertEquals(1, titles(activity, R.id.visit_keyword_lv).size());
        click(activity, R.id.fab_delete_bt);
        assertTrue(titles(activity, R.id.visit_keyword_lv).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_visit_keyword_tv).getVisibility());
        assertFalse(app.getFileStreamPath("visit_keyword.txt").exists());

        click(activity, R.id.search_search_et);
        selectTab(activity, 0);
        // On the tabs page the button empties the shared tab list and deletes its file. It also
        // sets current_position from 2 back to 1.
        click(activity, R.id.fab_delete_bt);
        assertTrue(Global.openBrowserDatas.isEmpty());
        assertFalse(app.getFileStreamPath("open_browser.txt").exists());
        assertEquals(1, app.getSharedPreferences("cobra", Context.MODE_PRIVATE).getInt("current_position", 0));
    }
}
