/*
 * Listener that hands a list of WebView objects back to its caller.
 */
package com.syrodex.cobrabrowser.control;

import android.webkit.WebView;

import java.util.ArrayList;

public interface BrowserCallback {
    void callback(ArrayList<WebView> webViews);
}
