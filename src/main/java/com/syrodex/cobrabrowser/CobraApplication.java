package com.syrodex.cobrabrowser;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrodex.cobrabrowser.common.Global;

/**
 * Sets the process-wide state every screen reads before any of them runs: Global.context (used by
 * Global.logout) and the Universal Image Loader configuration.
 */
public class CobraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Global.context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
