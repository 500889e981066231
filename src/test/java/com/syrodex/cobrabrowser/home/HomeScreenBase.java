package com.syrodex.cobrabrowser.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.Util;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home screen on a device that has started before (no first-run bookmarks), against the stand-in server. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class HomeScreenBase extends AppTestBase {

    /** A device that ran the app before: the first-run bookmarks are already behind it. */
    protected void startedBefore() {
        RuntimeEnvironment.getApplication().getSharedPreferences("cobra", Context.MODE_PRIVATE)
                .edit().putString("rf", "rf").commit();
    }

    /** A bookmark with its favicon already cached, as the home screen keeps them. */
    protected static KeywordData bookmark(String title, String url, int count, int kind) {
        KeywordData data = new KeywordData(title, url, count, kind);
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        data.setFavicon(new Util(RuntimeEnvironment.getApplication()).bitmapToString(icon));
        return data;
    }

    /** Idles the main thread until the condition holds (at most 5 s), as image loads answer on their own threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What another device types into its search box, as the server sees it. */
    protected void typedElsewhere(String did, String text) throws Exception {
        URL url = new URL(server.url() + "/keyword/keyword_auto_complete_app.php?os=android&did="
                + URLEncoder.encode(did, "UTF-8") + "&keyword=" + URLEncoder.encode(text, "UTF-8"));
        try (InputStream in = url.openStream()) {
            in.readAllBytes();
        }
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected void selectTab(Activity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        settle();
    }

    /** The rows a list shows, each bound by the list's own adapter. */
    protected List<View> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    protected List<String> titles(Activity activity, int listId) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity, listId)) {
            titles.add(((TextView) row.findViewById(R.id.keyword_tv)).getText().toString());
        }
        return titles;
    }

    /** The screens started since the last call, in order. */
    protected List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            intents.add(next);
        }
        return intents;
    }

    /** The one screen of the given class started since the last call. */
    protected Intent startedScreen(Activity activity, Class<?> cls) {
        Intent found = null;
        for (Intent intent : started(activity)) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                if (found != null) {
                    throw new AssertionError("started twice: " + cls.getSimpleName());
                }
                found = intent;
            }
        }
        if (found == null) {
            throw new AssertionError("not started: " + cls.getSimpleName());
        }
        return found;
    }
}
