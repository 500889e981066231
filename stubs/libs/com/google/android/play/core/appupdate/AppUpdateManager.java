// Stand-in for the Play Core in-app update manager: the app store here never offers an update,
// so only the calls the app makes on an existing manager are declared.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.InstallStateUpdatedListener;

public interface AppUpdateManager {
    void completeUpdate();

    void unregisterListener(InstallStateUpdatedListener listener);
}
