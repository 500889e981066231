/*
 * Listener through which a String result is passed to its caller.
 */
package com.syrodex.cobrabrowser.control;

public interface HttpCallback {
    void callback(String result);
}
