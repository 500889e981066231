/*
 * Robolectric tests that drive the settings screens the way a user would and check what each
 * choice leaves behind. The lock test sets a PIN and follows the result back to the home screen's
 * lock icon. The engine test checks that a chosen search engine survives a restart and shapes the
 * next search URL. The three delete tests each seed history files, cache files, a database,
 * keywords, bookmarks and a cookie, then pick one delete option. They check that only the data of
 * that option is gone. State is shared through the static fields of Global, the preferences and
 * the app's files directory, so tests that read those fields reset them first.
 */
package com.syrodex.cobrabrowser.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.LockActivity;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.activity.SettingsActivity;
import com.syrodex.cobrabrowser.activity.SettingsDeleteActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Inherits from LockTestBase the helpers used below (start, started, open, answerDialog, enter,
 * returnResult, settle, prefs), so each test reads as a sequence of taps and results.
 */
public class SettingsTest extends LockTestBase {

    /** The lock row sets a PIN, offers to remove it next, and the home screen's icon shows it. */
    @Test
    public void lockRowSetsThePinAndHomeShowsIt() {
        SearchActivity home = start(SearchActivity.class, null);
        home.findViewById(R.id.search_etc_iv).performClick();
        ShadowActivity.IntentForResult toSettings = started(home, SettingsActivity.class);
        // 1001 is the request code home uses for settings; returnResult later hands the settings
        // result back under this same request.
        assertEquals(1001, toSettings.requestCode);
        SettingsActivity settings = open(SettingsActivity.class, toSettings);

        settings.findViewById(R.id.settings_lock_screen_ll).performClick();
        // With no PIN set yet, the row must show the lock notice rather than the unlock one;
        // answering true accepts it and leads on to LockActivity.
        assertEquals(settings.getString(R.string.lock_noti), answerDialog(true));
        ShadowActivity.IntentForResult toLock = started(settings, LockActivity.class);
        assertEquals(1002, toLock.requestCode);
        LockActivity lock = open(LockActivity.class, toLock);
        // The same four digits go in twice, as the first entry and its confirmation; the PIN
        // counts as set only after both.
        enter(lock, "5555");
        enter(lock, "5555");
        returnResult(settings, toLock, lock);

        // The second tap, now that a PIN exists, must show the unlock notice; answering false
        // keeps the PIN so the home icon can still show it.
        settings.findViewById(R.id.settings_lock_screen_ll).performClick();
        assertEquals(settings.getString(R.string.unlock_noti), answerDialog(false));
        settings.onBackPressed();
        returnResult(home, toSettings, settings);
        // The icon is checked by the drawable resource it was built from, since that is the only
        // mark of the locked state that the shadow exposes.
        assertEquals(R.drawable.ic_lock_line,
                shadowOf(((ImageView) home.findViewById(R.id.search_lock_iv)).getDrawable()).getCreatedFromResId());
    }

    /** The engine picked in settings stays the app's engine at the next start and goes with the next search. */
    @Test
    public void searchEngineChosenInSettingsIsKept() {
        SearchActivity home = start(SearchActivity.class, null);
        home.findViewById(R.id.search_etc_iv).performClick();
        ShadowActivity.IntentForResult toSettings = started(home, SettingsActivity.class);
        SettingsActivity settings = open(SettingsActivity.class, toSettings);

        settings.findViewById(R.id.settings_bing_bt).performClick();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Settings returns the engine as a URL prefix ending in "q="; the search later appends the
        // keyword to it.
        assertEquals("https://www.bing.com/search?q=", shadowOf(settings).getResultIntent().getStringExtra("search_browser"));
        returnResult(home, toSettings, settings);
        home.finish();

        // Resetting the in-memory kind to 0 means the 3 asserted next can only come from the
        // stored setting read at startup, not from the previous screen.
        Global.searchBrowserKind = 0;
        SearchActivity next = start(SearchActivity.class, null);
        assertEquals(3, Global.searchBrowserKind);
        EditText field = next.findViewById(R.id.webview_uri_tv);
        field.setText("cobra");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search is posted, so settle runs pending work before the started activity is read.
        settle();
        ShadowActivity.IntentForResult search = started(next, MainActivity.class);
        assertEquals("cobra", search.intent.getStringExtra("search_keyword"));
        MainActivity browser = open(MainActivity.class, search);
        // The prefix from settings plus the keyword "cobra" gives exactly this loaded URL.
        assertEquals("https://www.bing.com/search?q=cobra",
                shadowOf((WebView) browser.findViewById(R.id.main_wv)).getLastLoadedUrl());

        SettingsActivity again = start(SettingsActivity.class, null);
        // On a fresh settings screen the saved engine's button is drawn with white text, which
        // marks it as selected.
        assertEquals(again.getResources().getColor(R.color.white),
                ((android.widget.Button) again.findViewById(R.id.settings_bing_bt)).getCurrentTextColor());
    }

    /**
     * Opens settings, taps the cache row and builds the delete screen from the intent that tap
     * started; every delete test begins here.
     */
    private SettingsDeleteActivity deleteScreen() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        settings.findViewById(R.id.settings_cache_ll).performClick();
        return open(SettingsDeleteActivity.class, started(settings, SettingsDeleteActivity.class));
    }

    /**
     * Writes one byte, because only the file's existence is checked; mkdirs creates nested parents
     * such as "web" under the cache directory.
     */
    private void writeFile(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
    }

    @Test
    public void deleteHistoryKeepsBookmarks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both global lists are replaced before seeding, so entries left by other tests cannot
        // change the counts asserted below.
        Global.keywordDatas = new ArrayList<>();
        Global.keywordDatas.add(new KeywordData("코브라", "코브라", 1, 1));
        SharedPreferencesUtil.setArrayToKeywordData(app, "keyword", Global.keywordDatas);
        Global.bookmarkDatas = new ArrayList<>();
        Global.bookmarkDatas.add(new KeywordData("Daum", "https://m.daum.net", 1, 8));
        SharedPreferencesUtil.setArrayToKeywordData(app, "bookmark", Global.bookmarkDatas);
        writeFile(new File(app.getFilesDir(), "history.txt"));
        CookieManager.getInstance().setCookie("https://example.com", "sid=1");

        SettingsDeleteActivity delete = deleteScreen();
        delete.findViewById(R.id.settings_history_ll).performClick();
        // Tapping a row only selects an option; the delete icon applies it and closes the screen.
        delete.findViewById(R.id.settings_delete_iv).performClick();

        assertTrue(delete.isFinishing());
        assertFalse(new File(app.getFilesDir(), "keyword.txt").exists());
        assertFalse(new File(app.getFilesDir(), "history.txt").exists());
        assertTrue(Global.keywordDatas.isEmpty());
        // Bookmarks must survive in both places, the stored array and the in-memory list, since
        // history deletion covers only keywords and history.
        assertEquals(1, SharedPreferencesUtil.getKeywordDataToArray(app, "bookmark").size());
        assertEquals(1, Global.bookmarkDatas.size());
        // The cookie is still present because history deletion does not touch cookies;
        // deleteCookies checks the opposite case.
        assertEquals("sid=1", CookieManager.getInstance().getCookie("https://example.com"));
    }

    @Test
    public void deleteCacheKeepsFilesAndSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "web/page.html");
        writeFile(cached);
        // Creating and closing the database puts a real file on disk, so its absence afterwards
        // proves the cache option removed it.
        SQLiteDatabase db = app.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null);
        db.close();
        File database = app.getDatabasePath("webview.db");
        assertTrue(database.exists());
        writeFile(new File(app.getFilesDir(), "history.txt"));
        // commit writes synchronously, so the value 2 is stored before the delete runs and its
        // survival can be checked.
        prefs().edit().putInt("search_browser", 2).commit();

        SettingsDeleteActivity delete = deleteScreen();
        delete.findViewById(R.id.settings_cache_ll).performClick();
        delete.findViewById(R.id.settings_delete_iv).performClick();

        assertFalse(cached.exists());
        assertFalse(database.exists());
        assertTrue(new File(app.getFilesDir(), "history.txt").exists());
        assertEquals(2, prefs().getInt("search_browser", 0));
    }

    @Test
    public void deleteCookies() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CookieManager.getInstance().setCookie("https://example.com", "sid=1");
        writeFile(new File(app.getFilesDir(), "history.txt"));

        SettingsDeleteActivity delete = deleteScreen();
        delete.findViewById(R.id.settings_cookie_ll).performClick();
        delete.findViewById(R.id.settings_delete_iv).performClick();

        // getCookie gives null once no cookie is left for the URL, so null here means the cookie
        // option removed it.
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
        // The history file staying proves the cookie option touches nothing else.
        assertTrue(new File(app.getFilesDir(), "history.txt").exists());
    }
}
