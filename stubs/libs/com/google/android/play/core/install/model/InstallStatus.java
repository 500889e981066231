// Stand-in for Play Core's install status values read by the app.
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int INSTALLED = 1;
    public static final int DOWNLOADED = 2;

    private InstallStatus() {
    }
}
