/*
 * Tests the open-tabs grid of SearchActivity. Tabs are stored in the "open_browser" list before
 * the screen starts, and the panel is opened on its tabs page. Grid cells are built from the
 * adapter and clicked directly. Position 0 of the grid is the add cell, so two tabs give three
 * cells and tab n sits at position n. Tapping a tab starts MainActivity, and tapping the add cell
 * starts a new-tab SearchActivity, each with kind and position extras. Closing tabs rewrites the
 * stored list, and closing the last one deletes its file. A left swipe returns to the stored
 * current position.
 */
package com.syrodex.cobrabrowser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.OpenBrowserData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The open tabs grid of the search panel, and the swipe back to the current tab. */
public class OpenTabsTest extends HomeScreenBase {

    /**
     * Builds a tab with a real Base64 JPEG screenshot, so its grid cell has an image to decode.
     * The test checks the cell's image view gets a drawable. NO_WRAP keeps the string on one line.
     */
    private static OpenBrowserData tab(int id, String url, String title) {
        Bitmap screen = Bitmap.createBitmap(36, 60, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 0 gives the smallest output; only a decodable image is needed, not its content.
        screen.compress(Bitmap.CompressFormat.JPEG, 0, jpeg);
        OpenBrowserData data = new OpenBrowserData();
        data.setData(id, url, title, Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP), 0);
        return data;
    }

    private SearchActivity openTabs() {
        startedBefore();
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<OpenBrowserData> tabs = new ArrayList<>();
        tabs.add(tab(1, "https://cobra.example/", "Cobra"));
        tabs.add(tab(2, "https://snake.example/", "Snake"));
        // The tabs are saved before the activity starts, so SearchActivity reads them when it is
        // created.
        SharedPreferencesUtil.setArrayToModel(app, "open_browser", tabs);
        SearchActivity activity = start(SearchActivity.class, null);
        click(activity, R.id.search_search_et);
        // Page 0 of the panel is the tabs page; on it open_browser_ll shows and keyword_ll is
        // hidden.
        selectTab(activity, 0);
        return activity;
    }

    /**
     * Passing null as convertView asks the adapter for a new view of that position, so a cell can
     * be read or clicked whether or not the grid has laid out children.
     */
    private static View cell(SearchActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.open_browser_gv);
        return grid.getAdapter().getView(position, null, grid);
    }

    private void tap(SearchActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.open_browser_gv);
        // performItemClick reaches the grid's item-click listener with the position as both
        // position and id. settle lets posted work run before the test looks for the started
        // screen.
        grid.performItemClick(cell(activity, position), position, position);
        settle();
    }

    @Test
    public void gridShowsTheTabsAndSwitchesToOne() {
        SearchActivity activity = openTabs();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_browser_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.keyword_ll).getVisibility());
        // The counter shows 2, the tab count without the add cell, while the adapter counts 3
        // cells.
        assertEquals("2", ((TextView) activity.findViewById(R.id.custom_tab_tv)).getText().toString());
        assertEquals(3, ((GridView) activity.findViewById(R.id.open_browser_gv)).getAdapter().getCount());
        // Position 2 is the second tab, "Snake", because position 0 is taken by the add cell.
        View second = cell(activity, 2);
        assertEquals("Snake", ((TextView) second.findViewById(R.id.wv_title_tv)).getText().toString());
        assertNotNull(((ImageView) second.findViewById(R.id.wv_screen_iv)).getDrawable());
        assertEquals(View.VISIBLE, cell(activity, 0).findViewById(R.id.open_browser_add_ll).getVisibility());

        started(activity);
        tap(activity, 2);
        Intent browser = startedScreen(activity, MainActivity.class);
        // The browser gets kind 2 and the grid position 2 unchanged. REORDER_TO_FRONT brings an
        // existing browser forward rather than stacking a new one.
        assertEquals(2, browser.getIntExtra("kind", 0));
        assertEquals(2, browser.getIntExtra("position", 0));
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals(View.GONE, activity.findViewById(R.id.search_top_main_fl).getVisibility());
    }

    /** The add cell opens a search screen in new-tab mode, whose search opens a new tab and closes it. */
    @Test
    public void addCellSearchesInANewTab() {
        SearchActivity activity = openTabs();
        started(activity);
        // Position 0 is the add cell; it starts another SearchActivity with kind 1, the new-tab
        // mode.
        tap(activity, 0);
        Intent newTab = startedScreen(activity, SearchActivity.class);
        assertEquals(1, newTab.getIntExtra("kind", 0));

        SearchActivity search = start(SearchActivity.class, newTab);
        // In new-tab mode the intro block stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.search_intro_ll).getVisibility());
        click(search, R.id.search_search_et);
        EditText field = search.findViewById(R.id.webview_uri_tv);
        field.setText("cobra");
        // onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        Intent browser = startedScreen(search, MainActivity.class);
        assertEquals("cobra", browser.getStringExtra("search_keyword"));
        assertEquals(1, browser.getIntExtra("kind", 0));
        // The default is -1, so the assertion proves position 0 was actually sent.
        assertEquals(0, browser.getIntExtra("position", -1));
        assertTrue(search.isFinishing());
    }

    @Test
    public void closingTabsRemovesThemAndTheLastOneClearsAll() {
        SearchActivity activity = openTabs();
        Context app = RuntimeEnvironment.getApplication();

        // Position 1 is the first tab, "Cobra". Once it is gone, "Snake" moves to position 1, so
        // the second close removes it.
        cell(activity, 1).findViewById(R.id.wv_close_ib).performClick();
        settle();
        // Global.openBrowserDatas is the in-memory list the activity changes. The saved copy must
        // match it after each close.
        assertEquals(1, Global.openBrowserDatas.size());
        assertEquals("1", ((TextView) activity.findViewById(R.id.custom_tab_tv)).getText().toString());
        List<OpenBrowserData> saved = SharedPreferencesUtil.getModelToArray(app, "open_browser");
        assertEquals(1, saved.size());
        assertEquals("Snake", saved.get(0).getTitle());

        cell(activity, 1).findViewById(R.id.wv_close_ib).performClick();
        settle();
        assertTrue(Global.openBrowserDatas.isEmpty());
        // Removing the last tab deletes open_browser.txt rather than saving an empty list. The
        // file name is the list's key plus ".txt".
        assertFalse(app.getFileStreamPath("open_browser.txt").exists());
    }

    @Test
    public void swipingLeftOnTheHomeScreenReturnsToTheCurrentTab() {
        startedBefore();
        // commit writes synchronously, so current_position 3 is in place before the activity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("cobra", Context.MODE_PRIVATE)
                .edit().putInt("current_position", 3).commit();
        SearchActivity activity = start(SearchActivity.class, null);
        started(activity);

        long now = SystemClock.uptimeMillis();
        // A down at x=600 and an up at x=100, on the same row 100 ms apart, make a 500-pixel swipe
        // to the left. It starts MainActivity with kind 2 and the stored position 3.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));

        Intent browser = startedScreen(activity, MainActivity.class);
        assertEquals(2, browser.getIntExtra("kind", 0));
        assertEquals(3, browser.getIntExtra("position", 0));
    }
}
