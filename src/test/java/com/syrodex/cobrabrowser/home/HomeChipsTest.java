/*
 * Seeds bookmarks in SharedPreferences and search keywords on the server, starts SearchActivity,
 * and reads the chips from the suggest_fl flexbox. Only children tagged with a KeywordData count
 * as chips, so the more button and other children are skipped. One test checks the order and
 * paging of the chips and the intents they start. Another edits the bookmarks in
 * SettingsKeywordActivity and resumes the same home screen to see the change. The third rebinds an
 * editor row while its favicon loads through Universal Image Loader, using a downloader that
 * returns a fixed PNG.
 */
package com.syrodex.cobrabrowser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SearchActivity;
import com.syrodex.cobrabrowser.activity.SettingsKeywordActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chips under the search box: chosen bookmarks, then the server's ranking page by page, and their editor. */
public class HomeChipsTest extends HomeScreenBase {

    /**
     * Overwrites the whole saved bookmark list; each caller runs it before the activity that reads
     * the list is created.
     */
    private void bookmarks(KeywordData... datas) {
        SharedPreferencesUtil.setArrayToKeywordData(RuntimeEnvironment.getApplication(), "bookmark",
                new ArrayList<>(Arrays.asList(datas)));
    }

    /**
     * Filtering on the tag type keeps the chips in their layout order while skipping every other
     * child of the flexbox.
     */
    private static List<View> chips(SearchActivity activity) {
        FlexboxLayout chips = activity.findViewById(R.id.suggest_fl);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (chips.getChildAt(i).getTag() instanceof KeywordData) {
                views.add(chips.getChildAt(i));
            }
        }
        return views;
    }

    private static List<String> chipTitles(SearchActivity activity) {
        List<String> titles = new ArrayList<>();
        for (View chip : chips(activity)) {
            titles.add(((TextView) chip.findViewById(R.id.suggest_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void chipsShowChosenBookmarksThenTheRankingPageByPage() throws Exception {
        startedBefore();
        // Kind 8 is shown as a chip and kind 9 is not, as the first assertion and the editor test
        // both bear out.
        bookmarks(bookmark("Cobra News", "https://news.cobra.example", 1, 8),
                bookmark("Not chosen", "https://other.example", 1, 9));
        // Ten keywords are typed from ten different device ids, so each one reaches the server's
        // ranking.
        for (int i = 1; i <= 10; i++) {
            typedElsewhere("device-" + i, "keyword " + i);
        }

        SearchActivity activity = start(SearchActivity.class, null);
        View more = activity.findViewById(R.id.suggest_more_ib);
        // The first page holds the chosen bookmark and then seven ranked keywords, keyword 10 down
        // to keyword 4: eight chips in all.
        assertEquals(Arrays.asList("Cobra News", "keyword 10", "keyword 9", "keyword 8", "keyword 7",
                "keyword 6", "keyword 5", "keyword 4"), chipTitles(activity));
        assertEquals(View.VISIBLE, more.getVisibility());

        // The first press adds the remaining three keywords (11 chips, with keyword 1 last). The
        // second press finds nothing more, keeps 11 chips and hides the button.
        click(activity, R.id.suggest_more_ib);
        assertEquals(11, chips(activity).size());
        assertEquals("keyword 1", chipTitles(activity).get(10));
        click(activity, R.id.suggest_more_ib);
        assertEquals(11, chips(activity).size());
        assertEquals(View.GONE, more.getVisibility());

        started(activity);
        // A ranked chip opens a Google search for its keyword with the query encoded, the space
        // becoming +, plus dir 1 and server 1.
        chips(activity).get(1).performClick();
        Intent ranked = startedScreen(activity, MainActivity.class);
        assertEquals("https://www.google.com/search?q=keyword+10", ranked.getStringExtra("search_keyword"));
        assertEquals(1, ranked.getIntExtra("dir", 0));
        assertEquals(1, ranked.getIntExtra("server", 0));

        // A bookmark chip opens its own URL with dir 1 and no server extra, which sets it apart
        // from a ranked chip.
        chips(activity).get(0).performClick();
        Intent chosen = startedScreen(activity, MainActivity.class);
        assertEquals("https://news.cobra.example", chosen.getStringExtra("search_keyword"));
        assertEquals(1, chosen.getIntExtra("dir", 0));
        assertFalse(chosen.hasExtra("server"));
    }

    /** An editor row shown again for another bookmark before its favicon arrives keeps that bookmark's icon. */
    @Test
    public void aReboundEditorRowKeepsItsOwnIcon() throws Exception {
        // A 16 by 16 PNG is encoded once; the downloader below serves these same bytes for every
        // URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        bookmarks(bookmark("Cobra", "https://cobra.example", 10, 8), bookmark("Weather", "https://weather.example", 10, 9));
        SettingsKeywordActivity settings = start(SettingsKeywordActivity.class, null);
        // every favicon arrives as that PNG
        ImageLoader.getInstance().destroy();
        // The old configuration is destroyed first because ImageLoader keeps its existing
        // configuration when init is called again. Favicon loads then finish locally with the PNG.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(settings).imageDownloader(new BaseImageDownloader(settings) {
            @Override
            public InputStream getStream(String imageUri, Object extra) {
                return new ByteArrayInputStream(png.toByteArray());
            }
        }).build());
        KeywordData loading = Global.bookmarkDatas.get(0);
        // Clearing the first bookmark's favicon makes binding row 0 start a download, whose result
        // is stored back on this KeywordData.
        loading.setFavicon(null);
        RecyclerView list = settings.findViewById(R.id.keyword_rv);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // The same holder is rebound to row 1 at once; own is what row 1 shows before the download
        // for row 0 ends.
        list.getAdapter().bindViewHolder(row, 1);
        ImageView icon = row.itemView.findViewById(R.id.icon_iv);
        Drawable own = icon.getDrawable();

        // The favicon set on the KeywordData marks the end of the load; assertSame then checks
        // that it did not also draw onto the rebound row.
        waitFor(() -> loading.getFavicon() != null);
        assertNotNull(loading.getFavicon());
        assertSame(own, icon.getDrawable());
    }

    @Test
    public void editedChipsShowOnTheHomeScreen() {
        startedBefore();
        bookmarks(bookmark("Cobra News", "https://news.cobra.example", 10, 8),
                bookmark("Snake Shop", "https://snake.example", 10, 9),
                bookmark("Weather", "https://weather.example", 10, 9));
        // An ActivityController keeps this same home screen instance, so it can be paused, stopped
        // and later resumed, which is when the edited chips must appear.
        ActivityController<SearchActivity> home = Robolectric.buildActivity(SearchActivity.class).setup();
        settle();
        SearchActivity activity = home.get();
        // Of the three bookmarks, only the kind 8 one shows as a chip.
        assertEquals(Arrays.asList("Cobra News"), chipTitles(activity));

        // test4_bt starts the editor; startedScreen only checks that intent, and the editor itself
        // is built separately.
        click(activity, R.id.test4_bt);
        startedScreen(activity, SettingsKeywordActivity.class);
        home.pause().stop();
        ActivityController<SettingsKeywordActivity> editor = Robolectric.buildActivity(SettingsKeywordActivity.class).setup();
        SettingsKeywordActivity settings = editor.get();

        // untick the chosen one, tick the two others
        rows(settings, R.id.keyword_rv).get(0).findViewById(R.id.keyword_add_or_remove_cb).performClick();
        // Rows 1 and 2 must start unticked; ticking them turns them into chips.
        for (int i = 1; i <= 2; i++) {
            View row = rows(settings, R.id.keyword_rv).get(i);
            assertFalse(((CheckBox) row.findViewById(R.id.keyword_add_or_remove_cb)).isChecked());
            row.findViewById(R.id.keyword_add_or_remove_cb).performClick();
        }
        settle();
        List<KeywordData> saved = SharedPreferencesUtil.getKeywordDataToArray(settings, "bookmark");
        // After the edits the saved kinds read 9, 8, 8: the first bookmark is now hidden and the
        // other two are chosen.
        assertEquals(Arrays.asList(9, 8, 8), Arrays.asList(saved.get(0).getKind(), saved.get(1).getKind(), saved.get(2).getKind()));

        // delete the first after confirming
        rows(settings, R.id.keyword_rv).get(0).findViewById(R.id.keyword_delete_iv).performClick();
        // Deletion waits for OK in a dialog. Afterwards both the in-memory and the saved list drop
        // Cobra News, so Snake Shop comes first.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_dialog_ok_btn).performClick();
        settle();
        assertEquals(2, Global.bookmarkDatas.size());
        assertEquals("Snake Shop", SharedPreferencesUtil.getKeywordDataToArray(settings, "bookmark").get(0).getTitle());

        // Opening a bookmark from the editor sends where 1003, kind 1 and
        // FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing MainActivity is brought forward rather
        // than stacked again.
        rows(settings, R.id.keyword_rv).get(0).findViewById(R.id.keyword_tv).performClick();
        Intent open = startedScreen(settings, MainActivity.class);
        assertEquals("https://snake.example", open.getStringExtra("search_keyword"));
        assertEquals(1003, open.getIntExtra("where", 0));
        assertEquals(1, open.getIntExtra("kind", 0));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // Only after the editor is destroyed and the home screen resumes does the chip row show
        // the two chosen bookmarks that are left.
        editor.pause().stop().destroy();
        home.start().resume();
        settle();
        assertEquals(Arrays.asList("Snake Shop", "Weather"), chipTitles(activity));
    }
}
