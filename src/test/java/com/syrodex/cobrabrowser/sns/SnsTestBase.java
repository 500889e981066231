package com.syrodex.cobrabrowser.sns;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.common.Global;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import cobraserver.Member;
import cobraserver.SnsCalls;

/**
 * The signed-in member of this device ("me") and other members with captures on the stand-in server.
 */
abstract class SnsTestBase extends AppTestBase {
    protected SnsCalls sns;
    protected Member me;

    @Before
    public void signIn() {

        sns = server.area(SnsCalls.class);
        me = member("me_id");
        server.members.link(DEVICE, me);
        // 시작 화면이 start_app 답으로 채우는 값
        Global.mins = String.valueOf(me.mins);
        Global.id = me.id;
        Global.deviceWidth = 720;
        Global.androidUpdateCheck = 0;
    }

    protected Member member(String id) {
        Member m = server.members.create();
        m.id = id;
        return m;
    }

    protected void click(View v) {
        assertNotNull(v);
        v.performClick();
        settle();
    }

    /** The row view at an adapter position, scrolled into place. */
    protected View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Counts the rows the list's adapter reports as inserted from now on. */
    protected static int[] insertedRows(RecyclerView rv) {
        final int[] inserted = {0};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        return inserted;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly this text, or null. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Taps the row or button showing this text in the latest dialog. */
    protected void clickInDialog(String text) {
        click(withText(dialogView(), text));
    }
}
