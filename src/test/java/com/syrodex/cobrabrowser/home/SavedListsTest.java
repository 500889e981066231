/*
 * Round-trips both list types through SharedPreferencesUtil with no activity running. A read
 * before anything is saved gives null, not an empty list. A bookmark with every field set, Hangul
 * and HTML text included, comes back equal field by field, and so does a tab. Deleting the file
 * named by the key plus ".txt" makes the read return null again, which shows each list is kept in
 * that file.
 */
package com.syrodex.cobrabrowser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.model.OpenBrowserData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lists the home screen keeps: what is saved comes back whole, and deleting a list's file leaves nothing. */
@RunWith(RobolectricTestRunner.class)
public class SavedListsTest {

    @Test
    public void listsComeBackWholeAndDeletingTheFileForgetsThem() {
        Context app = RuntimeEnvironment.getApplication();
        // Fresh test state: nothing is stored yet, so the read returns null.
        assertNull(SharedPreferencesUtil.getKeywordDataToArray(app, "bookmark"));

        // The five-argument constructor plus the favicon and time setters leave no field at its
        // default. The Hangul and HTML text test that encoding survives the round trip.
        KeywordData chip = new KeywordData("코브라", "https://cobra.example", "<b>코브라</b>", 9, 8);
        chip.setFavicon("iVBORw0KGgo=");
        chip.setNowTime(1234L);
        SharedPreferencesUtil.setArrayToKeywordData(app, "bookmark", new ArrayList<>(Arrays.asList(
                chip, new KeywordData("snake", "https://snake.example", 1, 9))));
        List<KeywordData> back = SharedPreferencesUtil.getKeywordDataToArray(app, "bookmark");
        assertEquals(2, back.size());
        KeywordData first = back.get(0);
        assertEquals(Arrays.asList("코브라", "https://cobra.example", "<b>코브라</b>", "iVBORw0KGgo="),
                Arrays.asList(first.getTitle(), first.getUrl(), first.getKeywordText(), first.getFavicon()));
        // The literal 1234L makes the expected element a Long, so List.equals compares it with the
        // boxed time value.
        assertEquals(Arrays.asList(9, 8, 1234L), Arrays.asList(first.getCount(), first.getKind(), first.getNowTime()));
        assertEquals("snake", back.get(1).getTitle());

        OpenBrowserData tab = new OpenBrowserData();
        tab.setData(4, "https://cobra.example/a", "Cobra", "/9j/4AAQ", 1005);
        SharedPreferencesUtil.setArrayToModel(app, "open_browser", new ArrayList<>(Arrays.asList(tab)));
        OpenBrowserData tabBack = SharedPreferencesUtil.getModelToArray(app, "open_browser").get(0);
        assertEquals(Arrays.asList(4, "https://cobra.example/a", "Cobra", "/9j/4AAQ", 1005),
                Arrays.asList(tabBack.getId(), tabBack.getUrl(), tabBack.getTitle(), tabBack.getScreenBitmap(), tabBack.getWhere()));

        // deleteFile returning true proves the list was written to a file of exactly that name.
        assertTrue(app.deleteFile("bookmark.txt"));
        assertNull(SharedPreferencesUtil.getKeywordDataToArray(app, "bookmark"));
        assertTrue(app.deleteFile("open_browser.txt"));
        assertNull(SharedPreferencesUtil.getModelToArray(app, "open_browser"));
    }
}
