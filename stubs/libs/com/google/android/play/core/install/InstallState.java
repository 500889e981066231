// Stand-in for Play Core's install state: the progress of an in-app update download/install,
// one of the InstallStatus values.
package com.google.android.play.core.install;

public interface InstallState {
    int installStatus();
}
