package com.syrodex.cobrabrowser;

import static org.junit.Assert.assertNotNull;

import com.syrodex.cobrabrowser.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void launcherShowsHomeViews() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.search_search_et));
        assertNotNull(activity.findViewById(R.id.search_browser_title_tv));
    }
}
