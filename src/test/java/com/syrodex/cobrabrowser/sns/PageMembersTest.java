/*
 * Tests the list of members who captured one page, opened with a "u" plus page-number key. The
 * first test checks order, paging when the last row is bound, and that a row opens that member's
 * page. The second checks that an unknown key leaves the list without an adapter.
 */
package com.syrodex.cobrabrowser.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.NewGlobalMemberActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;

import org.junit.Test;

import cobraserver.SnsCalls;

public class PageMembersTest extends SnsTestBase {

    /** The members who captured one page, first capturer first, paging in at the end; a row opens that member. */
    @Test
    public void membersOfAPagePageIn() {
        SnsCalls.Capture first = null;
        // Thirteen members m0 to m12 capture the same URL; first keeps m0's capture to get the
        // page number.
        for (int i = 0; i < 13; i++) {
            SnsCalls.Capture c = sns.capture(member("m" + i), "https://many.example/", "Many", "", null);
            if (first == null) {
                first = c;
            }
        }
        NewGlobalMemberActivity activity = start(NewGlobalMemberActivity.class,
                new Intent().putExtra("url_host", "u" + first.page.no));
        RecyclerView rv = activity.findViewById(R.id.global_member_rv);
        assertEquals("m0", text(row(rv, 0), R.id.follow_id_iv));
        // The first page shows ten of the thirteen members.
        assertEquals(10, rv.getAdapter().getItemCount());

        int[] inserted = insertedRows(rv);
        // Binding row 9, the last loaded row, fetches the next page: three more, thirteen in all.
        row(rv, 9);
        assertEquals(13, rv.getAdapter().getItemCount());
        assertEquals(3, inserted[0]);
        assertEquals("m12", text(row(rv, 12), R.id.follow_id_iv));

        click(row(rv, 12).findViewById(R.id.member_ll));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnsActivity.class.getName(), page.getComponent().getClassName());
        // The member page is opened with the member's id as the "id" extra.
        assertEquals("m12", page.getStringExtra("id"));
    }

    /** A short url the server does not know leaves the list empty. */
    @Test
    public void unknownPageShowsNoMembers() {
        NewGlobalMemberActivity activity = start(NewGlobalMemberActivity.class, new Intent().putExtra("url_host", "nope"));
        RecyclerView rv = activity.findViewById(R.id.global_member_rv);
        // No adapter is set at all when the server knows no such page, so the list stays empty.
        assertNull(rv.getAdapter());
    }
}
