/*
 * Callback delivering a result code along with the entered id and password.
 */
package com.syrodex.cobrabrowser.control;

public interface LoginDialogCallback {
    void callback(int resultCode, String id, String password);
}
