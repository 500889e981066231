/*
 * Single-method callback that receives an int result code.
 */
package com.syrodex.cobrabrowser.control;

/**
 * ListView 콜백
 */
public interface ListViewCallback {
    void callback(int result);
}
