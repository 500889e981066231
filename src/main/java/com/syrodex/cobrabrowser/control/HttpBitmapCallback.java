/*
 * Listener through which a Bitmap result is passed to its caller.
 */
package com.syrodex.cobrabrowser.control;

import android.graphics.Bitmap;

public interface HttpBitmapCallback {
    void callback(Bitmap result);
}
