/*
 * Starts SearchActivity, the launcher screen, against the in-process test server and checks what a
 * start leaves behind: which layout shows, the member id in Global.mins, and the rf, home_url and
 * ad_list entries in the cobra SharedPreferences. The tests cover a start with a member already
 * linked to the device, a start with no network, the install referrer broadcast reaching the
 * server, and how the server matches members by device id. server, DEVICE, start and settle are
 * inherited from AppTestBase.
 */
package com.syrodex.cobrabrowser.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import cobraserver.BrowserCalls;
import cobraserver.Member;

/**
 * Native graphics and a fixed 360x640dp xhdpi screen let the home screen be drawn into a real
 * bitmap; at xhdpi's 2x density that screen is 720x1280 pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTestBase {

    /** The launcher start: the device's member session, the home screen (saved to target/home.png). */
    @Test
    public void startOpensHomeWithTheServersSession() throws Exception {
        // Links a member to DEVICE before the start, so the app is answered with this member and
        // its mins.
        Member member = server.members.create();
        server.members.link(DEVICE, member);
        BrowserCalls browser = server.area(BrowserCalls.class);
        // The home URL is stored per member mins; the start must bring it back into the home_url
        // preference.
        browser.homeUrls.put(member.mins, "https://m.search.daum.net");

        SearchActivity activity = start(SearchActivity.class, null);

        // The intro layout gone and the main layout visible mean the splash has given way to the
        // home screen.
        assertEquals(View.GONE, activity.findViewById(R.id.search_intro_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_main_ll).getVisibility());
        assertEquals(browser.browserTitle,
                ((TextView) activity.findViewById(R.id.search_browser_title_tv)).getText().toString());
        SharedPreferences prefs = activity.getSharedPreferences("cobra", Context.MODE_PRIVATE);
        assertEquals("rf", prefs.getString("rf", ""));
        assertEquals(String.valueOf(member.mins), Global.mins);
        assertEquals("https://m.search.daum.net", prefs.getString("home_url", null));
        // Compared as sets, because the preference is a string set and keeps neither the server's
        // order nor duplicates.
        assertEquals(new HashSet<>(browser.adPatterns), prefs.getStringSet("ad_list", null));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Writes under basedir when that system property is set, otherwise under the working
        // directory; the target folder must exist or FileOutputStream throws.
        File png = new File(System.getProperty("basedir", "."), "target/home.png");
        try (OutputStream os = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }

    /** Without a network the splash still gives way, and a second start adds no second set of default bookmarks. */
    @Test
    public void startWithoutNetworkOpensHomeOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline, so no request can reach the server.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        SearchActivity first = start(SearchActivity.class, null);
        // Counts the bookmarks after the first start; the second start must leave this count
        // unchanged.
        int bookmarks = Global.bookmarkDatas.size();
        first.finish();
        SearchActivity second = start(SearchActivity.class, null);

        assertEquals(View.VISIBLE, second.findViewById(R.id.search_main_ll).getVisibility());
        assertTrue(bookmarks > 0);
        assertEquals(bookmarks, Global.bookmarkDatas.size());
        // An empty member list shows that neither start reached the server.
        assertTrue(server.members.all().isEmpty());
    }

    @Test
    public void installReferrerReachesTheServer() {
        // The referrer carries Korean text, so the check also covers non-ASCII characters on the
        // way to the server.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=friend&utm_content=코브라");
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        settle();

        assertEquals("utm_source=friend&utm_content=코브라", server.area(BrowserCalls.class).referrers.get(DEVICE));
    }

    /** The server knows the member by device, and a key sent twice counts with its last value. */
    @Test
    public void memberIsFoundByDeviceAndTheLastKeyWins() {
        SearchActivity activity = start(SearchActivity.class, null);
        // Two starts on the same device must give the same mins, so the second start reuses the
        // member.
        String mine = Global.mins;
        start(SearchActivity.class, null);
        assertEquals(mine, Global.mins);

        // a list reused by a screen keeps an earlier call's pairs in front of this call's defaults
        ArrayList<NameValuePair> params = new ArrayList<>();
        // The app's own did for DEVICE is sent after these pairs, and the last value of a key
        // counts, so other-device is overridden and new-token replaces old-token.
        params.add(new BasicNameValuePair("did", "other-device"));
        params.add(new BasicNameValuePair("fcm", "old-token"));
        params.add(new BasicNameValuePair("fcm", "new-token"));
        new CobraHttpManager(activity).fcmSaveApp(params, value -> { });
        settle();
        assertEquals("new-token", server.members.byDid(DEVICE).fcm);
        // Still one member: the stray other-device pair did not make the server create one.
        assertEquals(1, server.members.all().size());

        // A new ANDROID_ID makes the next start look like another device, which the server answers
        // with a second member and different mins.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other-device");
        start(SearchActivity.class, null);
        assertNotEquals(mine, Global.mins);
        assertEquals(2, server.members.all().size());
    }
}
