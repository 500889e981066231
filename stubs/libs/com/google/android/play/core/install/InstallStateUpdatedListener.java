// Stand-in for Play Core's install listener: told each time an in-app update changes state.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
