/*
 * Drives MainActivity, the in-app browser, through Robolectric against the server from
 * AppTestBase, and checks both the WebView it controls and the app-wide state in Global and the
 * "cobra" preferences. Each test builds intents with open(), starts the browser, then plays the
 * WebView's part by hand. finishPage() fires onPageFinished for the last loaded URL, and the
 * download listener and WebViewClient are called directly. settle() is run before results are
 * read. Because Global's lists and fields are static and outlive a single test, freshBrowser()
 * resets the ones these tests read before every test.
 */
package com.syrodex.cobrabrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.CaptureShareActivity;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.DownloadTask;
import com.syrodex.cobrabrowser.service.DownloadService;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import cobraserver.BrowserCalls;
import cobraserver.BrowserPageCalls;
import cobraserver.StandInServer;

public class MainActivityTest extends AppTestBase {

    private Application app;
    /**
     * The same "cobra" store where the tests below write the browser's switches and read
     * current_position back.
     */
    private SharedPreferences prefs;

    @Before
    public void freshBrowser() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("cobra", Context.MODE_PRIVATE);
        // Reset to the values the tests assume: no server search URL, engine kind 0, tab 1 as
        // current and no download tasks, so nothing from an earlier test leaks in.
        Global.serverSearchUrl = "";
        Global.searchBrowserKind = 0;
        Global.currentPosition = 1;
        Global.downloadTasks.clear();
    }

    /**
     * Builds the intent the browser is opened with. keyword is an address or search text, and kind
     * picks how it is shown: 0 in the current tab, 1 as a new tab, and 2 switches to a position,
     * as the tests below use them. position is read from Global.currentPosition when the intent is
     * built, so an intent built after a tab change carries the new position.
     */
    private static Intent open(String keyword, int kind) {
        Intent intent = new Intent();
        intent.putExtra("search_keyword", keyword);
        intent.putExtra("kind", kind);
        intent.putExtra("position", Global.currentPosition);
        return intent;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.main_wv);
    }

    /** The page the WebView was sent to finishes loading. */
    private String finishPage(Activity activity) {
        WebView wv = webView(activity);
        // Robolectric's WebView loads nothing, so the page counted as loaded is whichever URL was
        // last passed to loadUrl, and onPageFinished is sent for it by hand. What the browser
        // records for a finished page, such as history and visits, appears only after this.
        String url = shadowOf(wv).getLastLoadedUrl();
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        settle();
        return url;
    }

    /**
     * A minimal request for shouldInterceptRequest. Only getUrl carries data, it is never a
     * main-frame request or a redirect, and its headers are null, so the ad tests exercise the URL
     * alone.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** Text typed on the home screen is searched in the browser and recorded as a keyword, a visit and the tab's history. */
    @Test
    public void searchFromHomeRecordsKeywordAndHistory() throws Exception {
        Intent home = new Intent();
        // kind 3 opens SearchActivity as the home screen; it is the same extra the browser sends
        // when back leaves it.
        home.putExtra("kind", 3);
        SearchActivity search = start(SearchActivity.class, home);
        EditText box = search.findViewById(R.id.webview_uri_tv);
        box.setText("코브라 브라우저");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action does not run the browser; Robolectric only records the next activity,
        // which is then started by hand with that intent.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity browser = start(MainActivity.class, next);
        String url = finishPage(browser);

        // With serverSearchUrl empty and searchBrowserKind 0 from freshBrowser, text goes to the
        // default engine's URL with the query URL-encoded as UTF-8.
        assertEquals("https://www.google.com/search?q=" + URLEncoder.encode("코브라 브라우저", "UTF-8"), url);
        assertEquals("코브라 브라우저", Global.keywordDatas.get(0).getTitle());
        assertEquals(1, Global.keywordDatas.get(0).getKind());
        assertEquals(url, Global.visitKeywordDatas.get(0).getUrl());
        assertEquals(Arrays.asList(url), Global.historyDatas.get(0).getHistory());
        assertEquals(url, Global.openBrowserDatas.get(0).getUrl());
        // The keyword and the open tab are also written to the preferences under "keyword" and
        // "open_browser".
        assertEquals("코브라 브라우저", SharedPreferencesUtil.getKeywordDataToArray(app, "keyword").get(0).getTitle());
        assertEquals(url, SharedPreferencesUtil.getModelToArray(app, "open_browser").get(0).getUrl());
    }

    /** kind 1 opens a second tab; kind 2 goes back to tab 1; both keep Global.currentPosition and the pref in step. */
    @Test
    public void newTabAddsATabAndKind2SwitchesBack() {
        // setClass points the intent at MainActivity, and setup() runs it through create, start
        // and resume. Later intents reach the same running activity through newIntent.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, open("https://www.example.com/", 0).setClass(app, MainActivity.class)).setup();
        settle();
        MainActivity browser = controller.get();
        finishPage(browser);

        // Kind 1 appends a tab, so the new page is index 1. The current position moves from 1 to
        // 2, both in Global and in the current_position pref.
        controller.newIntent(open("https://m.example.org/news", 1));
        finishPage(browser);
        assertEquals(2, Global.openBrowserDatas.size());
        assertEquals("https://m.example.org/news", Global.openBrowserDatas.get(1).getUrl());
        assertEquals(2, Global.currentPosition);
        assertEquals(2, prefs.getInt("current_position", 0));

        Intent tab = new Intent();
        tab.putExtra("kind", 2);
        tab.putExtra("position", 1);
        // Kind 2 with position 1 loads tab 1's saved URL back into the one WebView without a
        // finishPage. History still holds one list per tab, two in all.
        controller.newIntent(tab);
        assertEquals("https://www.example.com/", shadowOf(webView(browser)).getLastLoadedUrl());
        assertEquals(1, Global.currentPosition);
        assertEquals(1, prefs.getInt("current_position", 0));
        assertEquals(2, Global.historyDatas.size());
    }

    /** Closing tab 1 in the home screen's tab grid drops its history too, so tab 2's history moves up with it. */
    @Test
    public void closingATabDropsItsHistory() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, open("https://www.example.com/", 0).setClass(app, MainActivity.class)).setup();
        settle();
        finishPage(controller.get());
        controller.newIntent(open("https://m.example.org/news", 1));
        finishPage(controller.get());

        Intent home = new Intent();
        home.putExtra("kind", 3);
        SearchActivity search = start(SearchActivity.class, home);
        GridView grid = search.findViewById(R.id.open_browser_gv);
        // The cell at adapter index 1 has its close button pressed. Afterwards one tab remains,
        // and history index 0 holds the surviving tab's list, which shows a tab's history is
        // removed along with it rather than left at its old index.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.wv_close_ib).performClick();
        settle();

        assertEquals(1, Global.openBrowserDatas.size());
        assertEquals(Arrays.asList("https://m.example.org/news"), Global.historyDatas.get(0).getHistory());
    }

    /** Opened for request 5959, leaving the browser returns the seconds spent as score with the row and item echoed. */
    @Test
    public void hotScoreRequestReturnsScore() {
        Intent intent = open("https://www.example.com/hot", 1);
        // where, no and select_position open the browser for a result; no and select_position come
        // back unchanged in the result intent.
        intent.putExtra("where", Global.GLOBALLISTACTIVITY);
        intent.putExtra("no", "12");
        intent.putExtra("select_position", 4);
        MainActivity browser = start(MainActivity.class, intent);
        finishPage(browser);
        // Advances the main looper's clock by 30 seconds, which the browser counts as time spent
        // on the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        browser.onBackPressed();

        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        Intent result = shadowOf(browser).getResultIntent();
        int score = result.getIntExtra("score", -1);
        // A range rather than exactly 30, so time passing outside the idle still fits: 30 seconds
        // idled gives a score from 30 to 39.
        assertTrue("score " + score, score >= 30 && score < 40);
        assertEquals(4, result.getIntExtra("select_position", -1));
        assertEquals("12", result.getStringExtra("no"));
        assertEquals(Global.GLOBALLISTACTIVITY, Global.openBrowserDatas.get(0).getWhere());
    }

    /** A download from the page is registered under its notification id, and the notification's Cancel stops it. */
    @Test
    public void downloadRegistersAndCancels() throws Exception {
        // The download path is run with WRITE_EXTERNAL_STORAGE granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CountDownLatch release = new CountDownLatch(1);
        // The handler holds its answer for up to 10 seconds on the latch, so the download is still
        // running when Cancel is sent. countDown at the end lets the server thread finish.
        server.on("/files/big.zip", r -> {
            release.await(10, TimeUnit.SECONDS);
            return StandInServer.ok();
        });
        MainActivity browser = start(MainActivity.class, open("https://www.example.com/", 0));
        WebView wv = webView(browser);

        // Calls the WebView's download listener as a tapped link would, with content length -1 for
        // an unknown size.
        shadowOf(wv).getDownloadListener().onDownloadStart(server.url() + "/files/big.zip", "Mozilla/5.0",
                "attachment; filename=big.zip", "application/zip", -1);

        assertEquals(1, Global.downloadTasks.size());
        // The task's key is the id of the notification it is shown under.
        int id = Global.downloadTasks.keySet().iterator().next();
        DownloadTask task = Global.downloadTasks.get(id);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Robolectric records the DownloadService start but does not run it. The service is built
        // from the captured intent and sent one start command, which posts the notification.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(nm).getNotification(id);

        // actions[0] is Cancel. Sending its PendingIntent and idling the main looper removes the
        // task from downloadTasks, cancels it and takes the notification down.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Global.downloadTasks.isEmpty());
        assertTrue(task.isCancelled());
        assertNull(shadowOf(nm).getNotification(id));
        release.countDown();
        settle();
    }

    /** A finished download is written to Downloads and its notification opens it through the FileProvider. */
    @Test
    public void finishedDownloadOpensThroughFileProvider() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // StandInServer.ok() serves the file's body, which the assertion below reads back as the
        // JSON text {"proc":0}.
        server.on("/files/notes.txt", r -> StandInServer.ok());
        // as on a device, the public Downloads folder lies in external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        MainActivity browser = start(MainActivity.class, open("https://www.example.com/", 0));

        shadowOf(webView(browser)).getDownloadListener().onDownloadStart(server.url() + "/files/notes.txt", "Mozilla/5.0",
                "attachment; filename=notes.txt", "text/plain", 10);
        // freshBrowser emptied downloadTasks, so the only key is this download's notification id.
        int id = Global.downloadTasks.keySet().iterator().next();
        settle();

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        assertEquals("{\"proc\":0}", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The content intent is a PendingIntent. Its saved intent opens the file with ACTION_VIEW
        // on a content URI from the app's FileProvider authority, typed with the MIME type given
        // when the download started.
        Intent view = shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.syrodex.cobrabrowser.fileprovider", view.getData().getAuthority());
        assertEquals("text/plain", view.getType());

        // a link that answers 404 ends its notification in the failure notice
        Global.downloadTasks.clear();
        shadowOf(webView(browser)).getDownloadListener().onDownloadStart(server.url() + "/files/gone.txt", "Mozilla/5.0",
                "attachment; filename=gone.txt", "text/plain", 10);
        int failed = Global.downloadTasks.keySet().iterator().next();
        settle();
        Notification notice = shadowOf(nm).getNotification(failed);
        assertEquals("Try another one", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // FLAG_ONGOING_EVENT is no longer set, so the failure notice behaves as an ordinary,
        // dismissable notification.
        assertEquals(0, notice.flags & Notification.FLAG_ONGOING_EVENT);

        // one of unknown length whose connection drops keeps the failure notice: its size reports stop
        HttpServer drop = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        drop.createContext("/big.bin", ex -> {
            // A response length of 0 makes the answer chunked, with no Content-Length, so the
            // browser sees an unknown size.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[8192]);
            ex.getResponseBody().flush();
            LockSupport.parkNanos(300_000_000L); // the first size report has gone out
            // Throwing ends the exchange with the body unfinished, so the client's read fails
            // partway through.
            throw new IOException("dropped");
        });
        drop.start();
        Global.downloadTasks.clear();
        shadowOf(webView(browser)).getDownloadListener().onDownloadStart("http://127.0.0.1:" + drop.getAddress().getPort()
                + "/big.bin", "Mozilla/5.0", "attachment; filename=big.bin", "application/octet-stream", -1);
        int dropped = Global.downloadTasks.keySet().iterator().next();
        settle();
        // More than a second of real time passes, long enough for another size report to arrive if
        // one were still sent. The notice must still read as failed afterwards.
        Thread.sleep(1100);
        settle();
        drop.stop(0);
        assertEquals("Try another one", shadowOf(nm).getNotification(dropped).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The capture button uploads the page's snapshot and opens the share screen on the local file (kind 0). */
    @Test
    public void captureOpensCaptureShare() {
        MainActivity browser = start(MainActivity.class, open("https://www.example.com/", 0));
        finishPage(browser);

        // settle() runs after the click so the upload's answer is in before the next activity is
        // read.
        browser.findViewById(R.id.main_capture_bt).performClick();
        settle();

        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(CaptureShareActivity.class.getName(), share.getComponent().getClassName());
        // kind 0 is the local-file share. The intent also carries a share URL on the server, the
        // rule and cpm_rule texts, and a bitmap path that must decode as an image.
        assertEquals(0, share.getIntExtra("kind", -1));
        assertTrue(share.getStringExtra("share_url").startsWith(server.url()));
        assertNotNull(share.getStringExtra("rule"));
        assertNotNull(share.getStringExtra("cpm_rule"));
        assertNotNull(BitmapFactory.decodeFile(share.getStringExtra("bitmap")));
    }

    /** With the ad switch on, requests to a host on the server's block list get an empty answer; off, they load. */
    @Test
    public void adSwitchBlocksListedHost() {
        // The server's adPatterns are seeded into the ad_list pref. Nothing writes "ad", so
        // blocking is on by default.
        prefs.edit().putStringSet("ad_list", new HashSet<>(server.area(BrowserCalls.class).adPatterns)).commit();
        MainActivity browser = start(MainActivity.class, open("https://www.example.com/", 0));
        WebView wv = webView(browser);
        WebViewClient client = shadowOf(wv).getWebViewClient();

        // A non-null response replaces the request with an empty answer; null lets the WebView
        // load it as usual.
        assertNotNull(client.shouldInterceptRequest(wv, request("https://ad.doubleclick.net/ad.js")));
        assertNull(client.shouldInterceptRequest(wv, request("https://www.example.com/app.js")));

        // commit() writes at once, and the same client reads the switch again on the next request
        // without the activity restarting.
        prefs.edit().putBoolean("ad", false).commit();
        assertNull(client.shouldInterceptRequest(wv, request("https://ad.doubleclick.net/ad.js")));
    }

    /** Addresses load as they are (with http:// when bare); text is searched with the chosen engine, else the server's. */
    @Test
    public void urlOrSearchAndEngineChoice() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, open("naver.com", 0).setClass(app, MainActivity.class)).setup();
        WebView wv = webView(controller.get());
        assertEquals("http://naver.com", shadowOf(wv).getLastLoadedUrl());

        // With searchBrowserKind 0, text that is not an address goes to serverSearchUrl with the
        // query URL-encoded.
        Global.serverSearchUrl = "https://search.example.net/?q=";
        controller.newIntent(open("날씨 서울", 0));
        assertEquals("https://search.example.net/?q=" + URLEncoder.encode("날씨 서울", "UTF-8"), shadowOf(wv).getLastLoadedUrl());

        // Both the search_browser pref and Global.searchBrowserKind are set to 1, which sends text
        // searches to the other engine's mobile search URL.
        prefs.edit().putInt("search_browser", 1).commit();
        Global.searchBrowserKind = 1;
        controller.newIntent(open("날씨 서울", 0));
        assertEquals("https://m.search.naver.com/search.naver?query=" + URLEncoder.encode("날씨 서울", "UTF-8"),
                shadowOf(wv).getLastLoadedUrl());
    }

    /** Back walks the tab's own history, then returns to the home screen; in finish mode it closes the browser. */
    @Test
    public void backWalksTabHistoryThenGoesHome() {
        MainActivity browser = start(MainActivity.class, open("https://www.example.com/", 0));
        finishPage(browser);
        // A second URL loaded and finished gives the tab a history of two, which the first back
        // walks down.
        webView(browser).loadUrl("https://www.example.com/page2");
        finishPage(browser);

        browser.onBackPressed();
        assertEquals("https://www.example.com/", shadowOf(webView(browser)).getLastLoadedUrl());
        finishPage(browser);
        // With one entry left, back opens the home screen with kind 3 and leaves the browser
        // running instead of stepping back in the page.
        browser.onBackPressed();

        Intent home = shadowOf(browser).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, home.getIntExtra("kind", 0));
        assertFalse(browser.isFinishing());

        Intent external = open("https://www.example.com/", 0);
        // With the finish extra, back closes the browser instead of opening the home screen.
        external.putExtra("finish", true);
        MainActivity alone = start(MainActivity.class, external);
        alone.onBackPressed();
        assertTrue(alone.isFinishing());
    }

    /** popup on blocks pages from opening windows; trace on sends Do Not Track. */
    @Test
    public void popupAndTraceSwitches() {
        // trace is written before the activity is built, so the first load already carries the DNT
        // header with value 1.
        prefs.edit().putBoolean("trace", true).commit();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, open("https://www.example.com/", 0).setClass(app, MainActivity.class)).setup();
        WebView wv = webView(controller.get());
        // No popup pref is written, so by default script may not open windows.
        assertFalse(wv.getSettings().getJavaScriptCanOpenWindowsAutomatically());
        assertEquals("1", shadowOf(wv).getLastAdditionalHttpHeaders().get("DNT"));

        prefs.edit().putBoolean("popup", false).commit();
        // Pausing and resuming makes the browser read the switches again, so popup turned off now
        // lets script open windows.
        controller.pause().resume();
        assertTrue(wv.getSettings().getJavaScriptCanOpenWindowsAutomatically());
    }

    /** A page opened from a shared link (self_ad) reports one visit with its share code. */
    @Test
    public void sharedLinkVisitIsReportedOnce() {
        Intent intent = open("https://www.example.com/", 1);
        // self_ad and sc mark a page reached from a shared link; sc is the share code reported
        // with the visit.
        intent.putExtra("self_ad", true);
        intent.putExtra("sc", "ab12");
        MainActivity browser = start(MainActivity.class, intent);
        finishPage(browser);
        webView(browser).loadUrl("https://www.example.com/more");
        finishPage(browser);

        // Two pages finish, yet the server counts one visit for ab12, so the visit is not reported
        // once per finished page.
        assertEquals(Integer.valueOf(1), server.area(BrowserPageCalls.class).selfVisits.get("ab12"));
    }
}
