/*
 * Seeds the visit history and the bookmarks into SharedPreferences under "visit_keyword" and
 * "bookmark", opens SearchActivity, and works its list tabs through the inherited click,
 * selectTab, rows and titles helpers. A deleted row is checked in the list shown and in the saved
 * preferences, and for bookmarks also in Global.bookmarkDatas. An opened row is checked by the
 * MainActivity intent it starts. The favicon test binds one hand-made row holder twice to catch a
 * late image load drawing over the bookmark the row now shows. Seeding always comes before start,
 * so the activity finds the lists already saved.
 */
package com.syrodex.cobrabrowser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The visit history and bookmark tabs of the search panel. */
public class HistoryAndBookmarksTest extends HomeScreenBase {

    @Test
    public void visitsOpenAndDelete() {
        startedBefore();
        Context app = RuntimeEnvironment.getApplication();
        // Two visits whose last values are 2L and 1L; the list shows them in the seeded order,
        // Cobra then Snake.
        SharedPreferencesUtil.setArrayToKeywordData(app, "visit_keyword", new ArrayList<>(Arrays.asList(
                new KeywordData("Cobra", "https://cobra.example/", 1, 2, 2L),
                new KeywordData("Snake", "https://snake.example/", 1, 2, 1L))));
        SearchActivity activity = start(SearchActivity.class, null);
        click(activity, R.id.search_search_et);
        // The search box click opens the panel first, and tab 2 of that panel is the visit list.
        selectTab(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.visit_keyword_ll).getVisibility());
        assertEquals(Arrays.asList("Cobra", "Snake"), titles(activity, R.id.visit_keyword_lv));

        // rows binds fresh holders through the adapter, so this click runs the adapter's own
        // remove listener. Removing index 1 drops Snake both on screen and in the saved list.
        rows(activity, R.id.visit_keyword_lv).get(1).findViewById(R.id.keyword_remove_iv).performClick();
        settle();
        assertEquals(Arrays.asList("Cobra"), titles(activity, R.id.visit_keyword_lv));
        List<KeywordData> saved = SharedPreferencesUtil.getKeywordDataToArray(app, "visit_keyword");
        assertEquals(1, saved.size());
        assertEquals("https://cobra.example/", saved.get(0).getUrl());

        // Drains the intents started so far, so startedScreen below sees only what the row click
        // launches.
        started(activity);
        rows(activity, R.id.visit_keyword_lv).get(0).findViewById(R.id.keyword_cell_ll).performClick();
        settle();
        // A visit row opens MainActivity with the row's URL as search_keyword.
        assertEquals("https://cobra.example/",
                startedScreen(activity, MainActivity.class).getStringExtra("search_keyword"));
    }

    /** A bookmark row shown again for another bookmark before its favicon arrives keeps that bookmark's icon. */
    @Test
    public void aReboundBookmarkRowKeepsItsOwnIcon() throws Exception {
        startedBefore();
        // nothing answers for this site's favicon, so its load ends in a failure without an icon
        SharedPreferencesUtil.setArrayToKeywordData(RuntimeEnvironment.getApplication(), "bookmark", new ArrayList<>(Arrays.asList(
                bookmark("Here", "https://localhost", 1, 8), bookmark("Snake Shop", "https://snake.example", 1, 9))));
        SearchActivity activity = start(SearchActivity.class, null);
        // Clearing the first bookmark's cached favicon makes binding row 0 start a Glide load,
        // while the second bookmark keeps the cached icon that bookmark() gave it.
        Global.bookmarkDatas.get(0).setFavicon(null);
        RecyclerView list = activity.findViewById(R.id.bookmark_rv);
        // The holder is made by hand and never laid out by the RecyclerView, so binding it twice
        // acts like a recycled row.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        ImageView icon = row.itemView.findViewById(R.id.icon_iv);
        // A new DrawableImageViewTarget on the same ImageView reads the Glide request stored on
        // that view, which is the load started for row 0.
        Request load = new DrawableImageViewTarget(icon).getRequest();
        // The row is rebound to bookmark 1 while that load still runs; own is the icon row 1 shows
        // at that moment.
        list.getAdapter().bindViewHolder(row, 1);
        Drawable own = icon.getDrawable();

        // waitFor gives up after 500 tries without failing, so the assertFalse below is what
        // catches a load that never ends.
        waitFor(() -> !load.isRunning());
        settle();
        assertFalse(load.isRunning());
        assertNotNull(own);
        // Once the load for row 0 has ended, it must not have replaced the drawable that now
        // belongs to row 1.
        assertSame(own, icon.getDrawable());
    }

    @Test
    public void bookmarksOpenAndDelete() {
        startedBefore();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setArrayToKeywordData(app, "bookmark", new ArrayList<>(Arrays.asList(
                bookmark("Cobra News", "https://news.cobra.example", 1, 8),
                bookmark("Snake Shop", "https://snake.example", 1, 9))));
        SearchActivity activity = start(SearchActivity.class, null);
        click(activity, R.id.search_search_et);
        // Tab 3 is the bookmark list, and the delete button stays hidden on it.
        selectTab(activity, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookmark_ll).getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fab_delete_bt).getVisibility());
        assertEquals(Arrays.asList("Cobra News", "Snake Shop"), titles(activity, R.id.bookmark_rv));

        // Deleting the first bookmark must remove it from the list shown, from
        // Global.bookmarkDatas and from the saved preference alike.
        rows(activity, R.id.bookmark_rv).get(0).findViewById(R.id.keyword_delete_iv).performClick();
        settle();
        assertEquals(Arrays.asList("Snake Shop"), titles(activity, R.id.bookmark_rv));
        assertEquals(1, Global.bookmarkDatas.size());
        assertEquals("Snake Shop", SharedPreferencesUtil.getKeywordDataToArray(app, "bookmark").get(0).getTitle());

        started(activity);
        // Clicking a row's URL text opens MainActivity with that URL.
        rows(activity, R.id.bookmark_rv).get(0).findViewById(R.id.keyword_url_tv).performClick();
        Intent browser = startedScreen(activity, MainActivity.class);
        assertEquals("https://snake.example", browser.getStringExtra("search_keyword"));
    }
}
