/*
 * Drives the member search screen against the test server, with members made through as() so each
 * device id stands for one named member. The first test reaches the screen from the global feed's
 * search menu item, then checks a keyword search, a search with no hits, an empty search that
 * brings back the full list, and a reload while the server is stopped. The second test checks that
 * loading a further page keeps the keyword. Row order is read from each row's MemberData id.
 */
package com.syrodex.cobrabrowser.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.NewGlobalSnsActivity;
import com.syrodex.cobrabrowser.activity.NewUsersActivity;
import com.syrodex.cobrabrowser.model.MemberData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserSearchTest extends SocialTestBase {

    /**
     * Reads ids from the adapter, not from child views, so rows the ListView has not laid out
     * still count.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((MemberData) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    @Test
    public void searchesByIdWithAKeywordAndWithNone() {
        // Creation order sets the expected order: carol, created last, heads the unfiltered list
        // and alice, created first, ends it.
        as("device-1", "alice");
        as("device-2", "bob");
        as("device-3", "alina");
        as("device-4", "carol");

        // the global feed's search item opens the user search
        NewGlobalSnsActivity feed = start(NewGlobalSnsActivity.class, null);
        shadowOf(feed).clickMenuItem(R.id.action_search);
        Intent opened = shadowOf(feed).getNextStartedActivity();
        assertEquals(NewUsersActivity.class.getName(), opened.getComponent().getClassName());
        NewUsersActivity users = start(NewUsersActivity.class, opened);
        ListView list = users.findViewById(R.id.global_search_id_lv);
        EditText box = users.findViewById(R.id.global_search_et);
        // 새 회원부터
        assertEquals(Arrays.asList("carol", "alina", "bob", "alice"), ids(list));

        // Upper-case ALI still finds alina and alice, so the match ignores case; bob and carol
        // drop out.
        box.setText("ALI");
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        assertEquals(Arrays.asList("alina", "alice"), ids(list));

        // A keyword with no hits shows the not_search toast and must leave the previous two
        // results in place.
        box.setText("zzz");
        users.findViewById(R.id.choice_Id_iv).performClick();
        settle();
        assertEquals(users.getString(R.string.not_search), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("alina", "alice"), ids(list));

        box.setText("");
        users.findViewById(R.id.choice_Id_iv).performClick();
        settle();
        list = users.findViewById(R.id.global_search_id_lv);
        assertEquals(Arrays.asList("carol", "alina", "bob", "alice"), ids(list));

        // a reload that gets no answer keeps the rows
        server.stop();
        users.findViewById(R.id.choice_Id_iv).performClick();
        settle();
        assertEquals(Arrays.asList("carol", "alina", "bob", "alice"), ids(list));
    }

    @Test
    public void laterPagesKeepTheKeyword() {
        // Twelve user members interleaved with twelve other members, so a page of user hits has to
        // skip the others on the server side.
        for (int i = 1; i <= 12; i++) {
            as("device-u" + i, "user" + i);
            as("device-o" + i, "other" + i);
        }

        NewUsersActivity users = start(NewUsersActivity.class, null);
        ListView list = users.findViewById(R.id.global_search_id_lv);
        EditText box = users.findViewById(R.id.global_search_et);
        box.setText("user");
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        // The first page holds ten rows, user12 down to user3; user2 and user1 are left for the
        // next page.
        assertEquals(Arrays.asList("user12", "user11", "user10", "user9", "user8", "user7", "user6", "user5", "user4", "user3"), ids(list));

        // Moving the selection to the last loaded row, position 9, makes the list load more; the
        // new rows must still be filtered by user, adding only user2 and user1.
        list.setSelection(9);
        settle();
        assertEquals(Arrays.asList("user12", "user11", "user10", "user9", "user8", "user7", "user6", "user5", "user4", "user3",
                "user2", "user1"), ids(list));
    }
}
