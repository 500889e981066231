/*
 * Listener that receives a string result, an integer kind and a Dialog.
 */
package com.syrodex.cobrabrowser.control;

import android.app.Dialog;

public interface DialogValueCallback {
    void callback(String result, int kind, Dialog dialog);
}
