/*
 * Reads which app the user chose in a share chooser from the EXTRA_CHOSEN_COMPONENT extra and
 * turns it into text.
 */
package com.syrodex.cobrabrowser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Object obj =  intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
        String name = String.valueOf(obj);

    }
}
