/*
 * Lets the user tick cache, cookies and history, then erase the ticked kinds with one tap on the
 * delete icon, after which the screen closes. Tapping a row toggles its checkbox. The delete icon
 * checks all three boxes independently, so any combination works, and with none ticked it just
 * closes. Cache clearing removes most top-level entries of the app's data directory through the
 * recursive deleteDir. Cookie removal uses the API suited to the OS level, and history clearing
 * deletes the history files and empties the matching lists in Global.
 */
package com.syrodex.cobrabrowser.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;

import java.io.File;

public class SettingsDeleteActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mSettingsCacheLl;
    private LinearLayout mSettingsCookieLl;
    private LinearLayout mSettingsHistoryLl;

    private CheckBox mSettingsCacheCb;
    private CheckBox mSettingsCookieCb;
    private CheckBox mSettingsHistoryCb;

    private ImageView mSettingsDeleteIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_delete);

        initToolbar();
        initLayout();
    }

    /**
     * Binds the three rows, their checkboxes and the delete icon; only the rows and the icon get
     * click listeners, so the boxes keep their own default toggling.
     */
    private void initLayout() {

        mSettingsCacheLl = findViewById(R.id.settings_cache_ll);
        mSettingsCookieLl = findViewById(R.id.settings_cookie_ll);
        mSettingsHistoryLl = findViewById(R.id.settings_history_ll);
        mSettingsCacheCb = findViewById(R.id.settings_cache_cb);
        mSettingsCookieCb = findViewById(R.id.settings_cookie_cb);
        mSettingsHistoryCb = findViewById(R.id.settings_history_cb);
        mSettingsDeleteIv = findViewById(R.id.settings_delete_iv);

        mSettingsCacheLl.setOnClickListener(this);
        mSettingsCookieLl.setOnClickListener(this);
        mSettingsHistoryLl.setOnClickListener(this);
        mSettingsDeleteIv.setOnClickListener(this);
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // The whole row is the touch target and flips its checkbox, the same result as tapping the
        // box itself.
        if (v == mSettingsCacheLl) {

            if (mSettingsCacheCb.isChecked()) {
                mSettingsCacheCb.setChecked(false);
            } else {
                mSettingsCacheCb.setChecked(true);
            }
        } else if (v == mSettingsCookieLl) {

            if (mSettingsCookieCb.isChecked()) {
                mSettingsCookieCb.setChecked(false);
            } else {
                mSettingsCookieCb.setChecked(true);
            }
        } else if (v == mSettingsHistoryLl) {

            if (mSettingsHistoryCb.isChecked()) {
                mSettingsHistoryCb.setChecked(false);
            } else {
                mSettingsHistoryCb.setChecked(true);
            }
        } else if (v == mSettingsDeleteIv) {

            if (mSettingsCacheCb.isChecked()) {
                clearApplicationData();
            }
            if (mSettingsCookieCb.isChecked()) {
                // Below API 21, cookie changes go through CookieSyncManager and are synced
                // explicitly. From 21 on, the asynchronous removeAllCookies is followed by flush
                // to commit the store; its result callback is ignored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(SettingsDeleteActivity.this);
                    cookieSyncManager.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    cookieSyncManager.stopSync();
                    cookieSyncManager.sync();
                } else {
                    CookieManager.getInstance().removeAllCookies(new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {

                        }
                    });

                    CookieManager.getInstance().flush();
                }
            }
            if (mSettingsHistoryCb.isChecked()) {
                // Removes the history files from the app's internal files area. The matching
                // in-memory Global lists are emptied too, so the running app no longer holds those
                // entries; lists that are still null are skipped.
                deleteFile("keyword.txt");
                deleteFile("host.txt");
                deleteFile("visit_keyword.txt");
                deleteFile("open_browser.txt");
                deleteFile("history.txt");

                if (Global.visitKeywordDatas != null) {
                    Global.visitKeywordDatas.clear();
                }
                if (Global.hostDatas != null) {
                    Global.hostDatas.clear();
                }
                if (Global.historyDatas != null) {
                    Global.historyDatas.clear();
                }
                if (Global.keywordDatas != null) {
                    Global.keywordDatas.clear();
                }
                if (Global.openBrowserDatas != null) {
                    Global.openBrowserDatas.clear();
                }
            }

            // The screen closes after every delete tap, whatever was ticked.
            finish();
        }
    }

    /**
     * Takes the parent of the cache directory, the app's data root, and deletes each top-level
     * entry except "lib" and names containing "shared" or "files". For example, cache is removed,
     * while shared_prefs and files are kept.
     */
    public void clearApplicationData() {

        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib") && !fileName.contains("shared") && !fileName.contains("files")) {
                    deleteDir(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Works depth-first: it deletes a directory's children before the directory itself and returns
     * false at the first child that fails, leaving the rest. A plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
