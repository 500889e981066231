/*
 * Runs the browser settings screen. Three switches write their state straight into the "cobra"
 * preferences, and a row of eight buttons picks the search engine. Other rows open the deletion,
 * keyword, profile, lock and update flows. The chosen engine lives in mKind, and in mSearchBrowser
 * as a URL prefix once a button is tapped. onCreate seeds mKind from Global.searchBrowserKind.
 * Only leaving by Back or the Up arrow saves it to preferences and Global and hands it back to the
 * caller. Locking goes through a confirm dialog and LockActivity, and onActivityResult copies the
 * returned state into Global.checkLock.
 */
package com.syrodex.cobrabrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.kakao.util.helper.Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Custom Settings Page Class
 */

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Engine codes. Each value is also the button's position in mSettingsBrowsers and the int
     * stored under search_browser, so those must keep this numbering.
     */
    private static final int GOOGLE = 0;
    private static final int NAVER = 1;
    private static final int DAUM = 2;
    private static final int BING = 3;
    private static final int YANDEX = 4;
    private static final int YAHOO = 5;
    private static final int BAIDU = 6;
    private static final int QIHOO360 = 7;

    /**
     * URL prefix of the engine tapped on this screen. onCreate sets only mKind, so this stays null
     * until an engine button is tapped.
     */
    private String mSearchBrowser;
    /**
     * Each prefix ends with its query parameter and '=', so the search text can be appended
     * directly.
     */
    private String mGoogle = "https://www.google.com/search?q=";
    private String mNaver = "https://m.search.naver.com/search.naver?query=";
    private String mDaum = "https://m.search.daum.net/search?q=";
    private String mBing = "https://www.bing.com/search?q=";
    private String mYandex = "https://yandex.ru/search/?text=";
    private String mYahoo = "https://search.yahoo.com/search?p=";
    private String mBaidu = "https://www.baidu.com/s?ie=utf-8&wd=";
    private String mQihoo360 = "https://m.so.com/s?ie=utf-8&q=";
    /**
     * Selected engine code, one of the constants above; it is saved only when the screen is left.
     */
    private int mKind;

    private TextView mSettingsVerTv;
    private LinearLayout mSettingsCacheLl;
    private LinearLayout mSettingsLockScreenLl;
    private LinearLayout mSettingsSuggestLl;
    private LinearLayout mSettingsProfileLl;
    private LinearLayout mSettingsVersionLl;
    private Button mSettingsGoogleBt;
    private Button mSettingsNaverBt;
    private Button mSettingsDaumBt;
    private Button mSettingsBingBt;
    private Button mSettingsYandexBt;
    private Button mSettingsYahooBt;
    private Button mSettingsBaiduBt;
    private Button mSettingsQihoo360Bt;
    private Switch mTrackSwitch;
    private Switch mAdSwitch;
    private Switch mPopupSwitch;

    private SharedPreferences mSharedPreferences;
    private CobraHttpManager mCobraHttpManager;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    private ArrayList<NameValuePair> mParams;
    /**
     * Engine buttons in code order; selectButton reads positions in this list to pick edge or
     * centre backgrounds.
     */
    private ArrayList<Button> mSettingsBrowsers;

    /**
     * Home URL returned to the caller as the home_url extra when the screen closes.
     */
    private String mHomeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();
        mSettingsBrowsers = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);

        initToolbar();

        // Defaults when nothing is stored yet: trace off, ad and popup on.
        mSharedPreferences = getSharedPreferences("cobra", Context.MODE_PRIVATE);

        boolean track = mSharedPreferences.getBoolean("trace", false);
        boolean ad = mSharedPreferences.getBoolean("ad", true);
        boolean popup = mSharedPreferences.getBoolean("popup", true);

        mAdSwitch = findViewById(R.id.ad_switch);
        // The listener is attached before setChecked, so restoring a stored value that differs
        // from the switch's initial state fires it once and writes the same value back. apply
        // saves asynchronously.
        mAdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor sharedPreferencesEdit = mSharedPreferences.edit();
                sharedPreferencesEdit.putBoolean("ad", isChecked);
                sharedPreferencesEdit.apply();
            }
        });
        mAdSwitch.setChecked(ad);

        mPopupSwitch = findViewById(R.id.popup_switch);
        mPopupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor sharedPreferencesEdit = mSharedPreferences.edit();
                sharedPreferencesEdit.putBoolean("popup", isChecked);
                sharedPreferencesEdit.apply();
            }
        });
        mPopupSwitch.setChecked(popup);

        // The tracking switch is stored under the key "trace", which is the key other readers must
        // use.
        mTrackSwitch = findViewById(R.id.track_switch);
        mTrackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor sharedPreferencesEdit = mSharedPreferences.edit();
                sharedPreferencesEdit.putBoolean("trace", isChecked);
                sharedPreferencesEdit.apply();
            }
        });
        mTrackSwitch.setChecked(track);

        mSettingsVerTv = findViewById(R.id.settings_ver_tv);
        mSettingsVerTv.setText("v" + Global.appVersion);
        mSettingsVerTv.setOnClickListener(this);

        mSettingsNaverBt = findViewById(R.id.settings_naver_bt);
        mSettingsGoogleBt = findViewById(R.id.settings_google_bt);
        mSettingsDaumBt = findViewById(R.id.settings_daum_bt);
        mSettingsBingBt = findViewById(R.id.settings_bing_bt);
        mSettingsYandexBt = findViewById(R.id.settings_yandex_bt);
        mSettingsYahooBt = findViewById(R.id.settings_yahoo_bt);
        mSettingsBaiduBt = findViewById(R.id.settings_baidu_bt);
        mSettingsQihoo360Bt = findViewById(R.id.settings_qihoo360_bt);
        // The add order must follow the engine codes 0 to 7, because selectButton chooses each
        // button's shape by its position.
        mSettingsBrowsers.add(mSettingsGoogleBt);
        mSettingsBrowsers.add(mSettingsNaverBt);
        mSettingsBrowsers.add(mSettingsDaumBt);
        mSettingsBrowsers.add(mSettingsBingBt);
        mSettingsBrowsers.add(mSettingsYandexBt);
        mSettingsBrowsers.add(mSettingsYahooBt);
        mSettingsBrowsers.add(mSettingsBaiduBt);
        mSettingsBrowsers.add(mSettingsQihoo360Bt);

        mSettingsNaverBt.setOnClickListener(this);
        mSettingsGoogleBt.setOnClickListener(this);
        mSettingsDaumBt.setOnClickListener(this);
        mSettingsBingBt.setOnClickListener(this);
        mSettingsYandexBt.setOnClickListener(this);
        mSettingsYahooBt.setOnClickListener(this);
        mSettingsBaiduBt.setOnClickListener(this);
        mSettingsQihoo360Bt.setOnClickListener(this);

        mSettingsLockScreenLl = findViewById(R.id.settings_lock_screen_ll);
        mSettingsLockScreenLl.setOnClickListener(this);

        mSettingsSuggestLl = findViewById(R.id.settings_suggest_ll);
        mSettingsSuggestLl.setOnClickListener(this);

        mSettingsProfileLl = findViewById(R.id.settings_profile_ll);
        mSettingsProfileLl.setOnClickListener(this);

        mSettingsVersionLl = findViewById(R.id.settings_version_ll);
        mSettingsVersionLl.setOnClickListener(this);

        // The update row is shown only when Global.androidUpdateCheck is exactly 1; any other
        // value hides it.
        if (Global.androidUpdateCheck == 1) {
            mSettingsVersionLl.setVisibility(View.VISIBLE);
        } else {
            mSettingsVersionLl.setVisibility(View.GONE);
        }

        mSettingsCacheLl = findViewById(R.id.settings_cache_ll);
        mSettingsCacheLl.setOnClickListener(this);

        // Restores the saved engine highlight. A value outside 0 to 7 leaves mKind at its default
        // 0 (GOOGLE) with no button highlighted.
        switch (Global.searchBrowserKind) {
            case GOOGLE :
                mKind = GOOGLE;
                selectButton(mSettingsGoogleBt);
                break;
            case NAVER :
                mKind = NAVER;
                selectButton(mSettingsNaverBt);
                break;
            case DAUM :
                mKind = DAUM;
                selectButton(mSettingsDaumBt);
                break;
            case BING :
                mKind = BING;
                selectButton(mSettingsBingBt);
                break;
            case YANDEX :
                mKind = YANDEX;
                selectButton(mSettingsYandexBt);
                break;
            case YAHOO :
                mKind = YAHOO;
                selectButton(mSettingsYahooBt);
                break;
            case BAIDU :
                mKind = BAIDU;
                selectButton(mSettingsBaiduBt);
                break;
            case QIHOO360 :
                mKind = QIHOO360;
                selectButton(mSettingsQihoo360Bt);
                break;
            default:
                break;
        }

        // Computes the signing-key hash and writes it to the debug log. Failures are only printed,
        // so the screen still opens.
        try {
            String keyHash = getKeyHash(SettingsActivity.this);
            Log.d("@k@", keyHash + " dttekaji");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the layout's Toolbar as the action bar, hides its title and shows the Up arrow that
     * onOptionsItemSelected handles.
     */
    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Matches the tapped view by identity against the stored fields. Engine buttons update mKind,
     * mSearchBrowser and the highlight, while rows launch other screens or dialogs.
     */
    @Override
    public void onClick(View v) {

        if (v == mSettingsNaverBt) {
            mKind = NAVER;
            mSearchBrowser = mNaver;
            selectButton(mSettingsNaverBt);
        } else if (v == mSettingsGoogleBt) {
            mKind = GOOGLE;
            mSearchBrowser = mGoogle;
            selectButton(mSettingsGoogleBt);
        } else if (v == mSettingsDaumBt) {
            mKind = DAUM;
            mSearchBrowser = mDaum;
            selectButton(mSettingsDaumBt);
        } else if (v == mSettingsBingBt) {
            mKind = BING;
            mSearchBrowser = mBing;
            selectButton(mSettingsBingBt);
        } else if (v == mSettingsYandexBt) {
            mKind = YANDEX;
            mSearchBrowser = mYandex;
            selectButton(mSettingsYandexBt);
        } else if (v == mSettingsYahooBt) {
            mKind = YAHOO;
            mSearchBrowser = mYahoo;
            selectButton(mSettingsYahooBt);
        } else if (v == mSettingsBaiduBt) {
            mKind = BAIDU;
            mSearchBrowser = mBaidu;
            selectButton(mSettingsBaiduBt);
        } else if (v == mSettingsQihoo360Bt) {
            mKind = QIHOO360;
            mSearchBrowser = mQihoo360;
            selectButton(mSettingsQihoo360Bt);
        } else if (v == mSettingsCacheLl) {
            // Cache, cookie and history removal runs on its own screen.
            startActivity(new Intent(SettingsActivity.this, SettingsDeleteActivity.class));
        } else if (v == mSettingsLockScreenLl) {

            // A checkLock of 0 offers locking and 1 offers unlocking; any other value makes the
            // row do nothing.
            if (Global.checkLock == 0) {
                lockDialog(mUtil.getIdToString(R.string.lock_noti), 0);
            } else if (Global.checkLock == 1) {
                lockDialog(mUtil.getIdToString(R.string.unlock_noti), 1);
            }

        } else if (v == mSettingsSuggestLl) {

            startActivity(new Intent(SettingsActivity.this, SettingsKeywordActivity.class));
        } else if (v == mSettingsProfileLl) {

            startActivity(new Intent(SettingsActivity.this, EditProfileActivity.class));
        } else if (v == mSettingsVersionLl) {

            updateDialog();
        }

    }

    /**
     * Shows a two-button confirm dialog. Only flag 1, the OK button, acts: it starts LockActivity
     * with kind 0 to lock or 1 to unlock and waits on request code 1002.
     */
    private void lockDialog(String message, final int kind) {

        mNoticeUtil.customDialog(message, mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
            @Override
            public void callback(int flag, int which) {

                switch (flag) {
                    case 0 :
                        // Cancel
                        break;
                    case 1 :
                        // Lock, Unlock
                        Intent intent = new Intent(SettingsActivity.this, LockActivity.class);
                        // Any kind other than 0 is passed on as 1.
                        if (kind == 0) {
                            intent.putExtra("kind", 0);
                        } else {
                            intent.putExtra("kind", 1);
                        }
                        startActivityForResult(intent, Global.LOCKACTIVITY);

                        break;
                }
            }
        });
    }

    /**
     * For request 1002, stores the returned lock extra (default 0) in Global.checkLock, so the
     * next tap on the lock row offers the opposite action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case Global.LOCKACTIVITY :
                Global.checkLock = data.getIntExtra("lock", 0);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveHomeUrl(String url) {

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            mHomeUrl = "http://" + url;
            Global.homeUrl = url;
        } else {
            mHomeUrl = url;
            Global.homeUrl = url;
        }

        mParams.add(new BasicNameValuePair("home_url", mHomeUrl));
        mCobraHttpManager.memberSaveHomeUrl(mParams, new HttpCallback() {
            @Override
            public void callback(String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int proc = jsonObject.getInt("proc");

                    if (proc == 0) {

                        SharedPreferences sharedPreferences = getSharedPreferences("cobra", Context.MODE_PRIVATE);
                        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
                        sharedPreferencesEdit.putString("home_url", mHomeUrl);
                        sharedPreferencesEdit.apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Repaints every engine button so only the given one looks pressed, with a pressed background
     * and white text; the rest get the normal style and app colour. Positions 0 and 4 use
     * left-edge shapes, and 3 and the last use right-edge shapes, treating the row as two groups
     * of four. For example, Bing at index 3 gets the pressed right shape, and Daum at 2 gets the
     * plain centre shape.
     */
    private void selectButton(Button button) {

        for (int i = 0; i < mSettingsBrowsers.size(); i++) {

            if (mSettingsBrowsers.get(i) == button) {

                if (i == 0) {
                    mSettingsBrowsers.get(i).setBackgroundResource(R.drawable.radio_left_button_click_style);
                } else if (i == 3) {
                    mSettingsBrowsers.get(i).setBackgroundResource(R.drawable.radio_right_button_click_style);
                } else if (i == 4) {
                    mSettingsBrowsers.get(i).setBackgroundResource(R.drawable.radio_left_button_click_style);
                } else if (i == mSettingsBrowsers.size() - 1) {
                    mSettingsBrowsers.get(i).setBackgroundResource(R.drawable.radio_right_button_click_style);
                } else {
                    mSettingsBrowsers.get(i).setBackgroundResource(R.drawable.radio_center_button_click_style);
                }

                mSettingsBrowsers.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {

                if (i == 0) {
                    mSettingsBrowsers.get(i).setBackgroundResource(R.drawable.radio_left_button_style);
                } else if (i == 3) {
                    mSettingsBrowsers.get(i).setBackgroundResource(R.drawable.radio_right_button_style);
                } else if (i == 4) {
                    mSettingsBrowsers.get(i).setBackgroundResource(R.drawable.radio_left_button_style);
                } else if (i == mSettingsBrowsers.size() - 1) {
                    mSettingsBrowsers.get(i).setBackgroundResource(R.drawable.radio_right_button_style);
                } else {
                    mSettingsBrowsers.get(i).setBackgroundResource(R.drawable.radio_center_button_style);
                }

                mSettingsBrowsers.get(i).setTextColor(getResources().getColor(R.color.app_color));
            }
        }
    }

    /**
     * Saves mKind under search_browser and in Global, then returns the home_url and search_browser
     * extras with RESULT_OK. The Up arrow repeats these steps exactly, so the two must change
     * together.
     */
    @Override
    public void onBackPressed() {

        SharedPreferences sharedPreferences = getSharedPreferences("cobra", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
        sharedPreferencesEdit.putInt("search_browser", mKind);
        sharedPreferencesEdit.apply();
        Global.searchBrowserKind = mKind;

        Intent intent = new Intent();
        intent.putExtra("home_url", mHomeUrl);
        intent.putExtra("search_browser", mSearchBrowser);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Same save-and-return sequence as onBackPressed.
                SharedPreferences sharedPreferences = getSharedPreferences("cobra", Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
                sharedPreferencesEdit.putInt("search_browser", mKind);
                sharedPreferencesEdit.apply();
                Global.searchBrowserKind = mKind;

                Intent intent = new Intent();
                intent.putExtra("home_url", mHomeUrl);
                intent.putExtra("search_browser", mSearchBrowser);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Update prompt. OK (flag 1) closes this screen and opens the app's store listing through a
     * market URI; Next (flag 0) only dismisses the dialog.
     */
    private void updateDialog() {

        mNoticeUtil.customDialog(mUtil.getIdToString(R.string.update_noti), mUtil.getIdToString(R.string.next), mUtil.getIdToString(R.string.ok), new DialogCallback() {
            @Override
            public void callback(int flag, int kind) {

                switch (flag) {
                    case 0 :
                        break;
                    case 1 :
                        finish();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syrodex.cobrabrowser"));
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Hashes the first signing certificate the package reports with SHA and returns it
     * Base64-encoded without line breaks. Returns null when package info is missing or no
     * signature could be hashed. The loop moves to the next signature only if the digest algorithm
     * is unavailable.
     */
    public static String getKeyHash(final Context context) {
        PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                // Try the next signature
            }
        }

        return null;
    }
}
