package com.syrodex.cobrabrowser.social;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrodex.cobrabrowser.AppTestBase;
import com.syrodex.cobrabrowser.common.Global;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cobraserver.Member;

/** Two or more members on one phone: the device id decides who the server sees. */
abstract class SocialTestBase extends AppTestBase {

    /** From the next request on the app speaks for the member of this device. */
    protected Member as(String did, String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, did);
        Global.deviceId = null;
        Member m = server.members.byDid(did);
        if (m == null) {
            m = server.members.create();
            server.members.link(did, m);
        }
        m.id = id;
        Global.mins = String.valueOf(m.mins);
        Global.id = id;
        return m;
    }

    /** The row view the list's adapter makes for this position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the entry with this text in the latest list dialog. */
    protected void choose(int listId, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup items = dialog.findViewById(listId);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && ((TextView) item).getText().toString().equals(text)) {
                item.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }
}
