/*
 * Tests for the global capture feed against the fake server. They cover the header and
 * newest-first ordering, paging when the last row is bound, hashtag search, and voting on a page
 * captured by several members. Votes are also checked when they come back from the browser as an
 * activity result. A final test covers the screen of yesterday's best managers. Rows are read
 * through row(rv, i), which binds that position and thereby drives paging.
 */
package com.syrodex.cobrabrowser.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.NewGlobalMemberActivity;
import com.syrodex.cobrabrowser.activity.NewGlobalSnsActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.activity.SortInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cobraserver.Member;
import cobraserver.SnsCalls;

public class GlobalSnsTest extends SnsTestBase {

    /** The feed: my header, the newest captures first, the next page when its end comes into view. */
    @Test
    public void feedShowsMyHeaderAndPagesIn() {
        Member alice = member("alice");
        sns.capture(me, "https://mine.example/", "Mine", "my latest", null);
        // Even i gets an empty memo, so its row shows the page title; odd i shows its memo. The
        // newest capture, i = 10, shows "Page 10" and the next, i = 9, shows "memo 9".
        for (int i = 0; i < 11; i++) {
            sns.capture(alice, "https://a.example/" + i, "Page " + i, i % 2 == 0 ? "" : "memo " + i, null);
        }

        NewGlobalSnsActivity activity = start(NewGlobalSnsActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.global_picture_gv);

        View header = row(rv, 0);
        assertEquals("me_id", text(header, R.id.global_my_id_tv));
        assertEquals("Page 10", text(row(rv, 1), R.id.capture_title_tv));
        assertEquals("memo 9", text(row(rv, 2), R.id.capture_title_tv));
        assertEquals("alice", text(row(rv, 1), R.id.capture_id_tv));
        // The first page holds the header and nine captures.
        assertEquals(1 + 9, rv.getAdapter().getItemCount());

        // insertedRows counts rows the adapter inserts from here on, so the size of the next page
        // can be checked.
        int[] inserted = insertedRows(rv);
        // Binding rows 1 to 9 brings the end of the list into view, which loads the next page.
        for (int i = 1; i <= 9; i++) {
            row(rv, i);
        }
        // Twelve captures in all (eleven of alice's and one of mine) plus the header; the second
        // page added the last three.
        assertEquals(1 + 12, rv.getAdapter().getItemCount());
        assertEquals(3, inserted[0]);
        // My capture was made first, so as the oldest it lands last, at row 12.
        assertEquals("my latest", text(row(rv, 12), R.id.capture_title_tv));

        click(header.findViewById(R.id.global_my_id_tv));
        Intent sns = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnsActivity.class.getName(), sns.getComponent().getClassName());
        // The header opens my own page without a mins extra, unlike opening another member's page.
        assertTrue(sns.getExtras() == null || !sns.hasExtra("mins"));

        shadowOf(activity).clickMenuItem(R.id.action_sns);
        assertEquals(SnsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A hashtag search keeps the matching captures; an empty box with GO keeps them, the hash icon reloads all. */
    @Test
    public void searchFindsHashtagsAndIgnoresAnEmptyBox() {
        Member alice = member("alice");
        sns.capture(alice, "https://a.example/1", "One", "first #travel", null);
        sns.capture(alice, "https://a.example/2", "Two", "second #food", null);
        sns.capture(me, "https://a.example/3", "Three", "#travel again", null);

        NewGlobalSnsActivity activity = start(NewGlobalSnsActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.global_picture_gv);
        EditText box = activity.findViewById(R.id.global_search_et);
        assertEquals(1 + 3, rv.getAdapter().getItemCount());

        box.setText("#travel");
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        // Two captures carry #travel, shown newest first, so "#travel again" comes before "first
        // #travel".
        assertEquals(1 + 2, rv.getAdapter().getItemCount());
        assertEquals("#travel again", text(row(rv, 1), R.id.capture_title_tv));
        assertEquals("first #travel", text(row(rv, 2), R.id.capture_title_tv));

        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        // GO with an empty box leaves the filtered two rows as they were.
        assertEquals(1 + 2, rv.getAdapter().getItemCount());

        click(activity.findViewById(R.id.choice_hash_iv));
        // The hash icon drops the filter and reloads all three captures.
        assertEquals(1 + 3, rv.getAdapter().getItemCount());
    }

    /** A page captured by two members heads the feed; votes move its bar, a second vote gets the server's answer. */
    @Test
    public void voteOnAHotPage() {
        Member alice = member("alice");
        Member bob = member("bob");
        // Two members capturing the same URL puts that page at the top of the feed, above bob's
        // newer cold capture.
        SnsCalls.Capture first = sns.capture(alice, "https://hot.example/news", "Hot news", "", null);
        sns.capture(bob, "https://hot.example/news", "Hot news", "", null);
        sns.capture(bob, "https://cold.example/", "Cold", "", null);

        NewGlobalSnsActivity activity = start(NewGlobalSnsActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.global_picture_gv);
        View hot = row(rv, 1);
        assertEquals("Hot news", text(hot, R.id.capture_title_tv));

        click(hot.findViewById(R.id.capture_score_y));
        assertEquals(activity.getString(R.string.score_yes_result), ShadowToast.getTextOfLatestToast());
        // The vote is stored under my member number, with 1 meaning yes.
        assertEquals(Integer.valueOf(1), first.page.votes.get(me.mins));
        // One yes out of one vote fills the bar to 100.
        assertEquals(100, ((android.widget.ProgressBar) hot.findViewById(R.id.capture_percent_pb)).getProgress());

        click(hot.findViewById(R.id.capture_score_n));
        // The server refuses a second vote by the same member, and its Korean answer is shown as
        // the toast.
        assertEquals("이미 평가한 페이지입니다.", ShadowToast.getTextOfLatestToast());

        // 브라우저에서 보고 돌아오면 그 점수가 저장된다
        click(hot.findViewById(R.id.capture_title_tv));
        ShadowActivity.IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), browse.intent.getComponent().getClassName());
        assertEquals("https://hot.example/news", browse.intent.getStringExtra("search_keyword"));
        Member carol = member("carol");
        // Linking carol to the device makes the next server call count as hers, so the score from
        // the browser is recorded for carol and not rejected as my second vote.
        server.members.link(DEVICE, carol);
        // The result passes back the score, the row position and the capture's "no" extra that the
        // app sent to the browser.
        shadowOf(activity).receiveResult(browse.intent, Activity.RESULT_OK, new Intent()
                .putExtra("score", -1).putExtra("select_position", 0).putExtra("no", browse.intent.getStringExtra("no")));
        settle();
        assertEquals(Integer.valueOf(-1), first.page.votes.get(carol.mins));
        // One yes and one no give 50 on the redrawn row.
        assertEquals(50, ((android.widget.ProgressBar) row(rv, 1).findViewById(R.id.capture_percent_pb)).getProgress());

        // 여러 회원이 캡처한 페이지: 그 회원들 목록으로
        click(row(rv, 1).findViewById(R.id.capture_id_tv));
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewGlobalMemberActivity.class.getName(), members.getComponent().getClassName());
        // The page is named by "u" followed by its page number; PageMembersTest opens the member
        // list with this same form.
        assertEquals("u" + first.page.no, members.getStringExtra("url_host"));
    }

    /** The title opens yesterday's best managers, which the screen loads from the server. */
    @Test
    public void sortInfoShowsYesterdaysBestManagers() {
        NewGlobalSnsActivity activity = start(NewGlobalSnsActivity.class, null);
        click(activity.findViewById(R.id.sort_info_iv));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SortInfoActivity.class.getName(), intent.getComponent().getClassName());

        SortInfoActivity info = start(SortInfoActivity.class, intent);
        assertEquals("어제의 베스트 매니저", text(info.getWindow().getDecorView(), R.id.sort_info_title_tv));
        // The screen loads its content from the server rather than from bundled text.
        assertEquals(server.url() + "/capture/yesterday_best_manage.html",
                shadowOf((android.webkit.WebView) info.findViewById(R.id.sort_info_wv)).getLastLoadedUrl());
        assertNotNull(info);
    }
}
