/*
 * Listener that reports an integer result together with a position.
 */
package com.syrodex.cobrabrowser.control;

public interface DialogCallback {
    void callback(int result, int position);
}
