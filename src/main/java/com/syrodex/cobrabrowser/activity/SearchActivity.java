/*
 * Drives the app's entry and search screen. On a fresh launch it shows an intro panel, registers
 * the device with the server through startApp and reveals the main panel when the reply arrives;
 * launches that carry a "kind" extra go straight to the main panel. Stored keyword, visit, host,
 * open-tab and bookmark lists are loaded once into static Global fields and mirrored into local
 * lists that back the adapters built in initListView. Typed text flows through a TextWatcher into
 * searchKeyword, and every chosen entry ends in the seven-argument searchUrl, which hands the text
 * to MainActivity. The lock screen is opened with startActivityForResult, and onActivityResult
 * maps each request code to the screen or link that was waiting behind it.
 */
package com.syrodex.cobrabrowser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.AdBlocker;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.KeywordRecyclerViewAdapter;
import com.syrodex.cobrabrowser.adapter.OpenBrowserAdapter;
import com.syrodex.cobrabrowser.adapter.SuggestBookmarkAdapter;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.DialogValueCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.control.KeywordHeaderTask;
import com.syrodex.cobrabrowser.control.ListViewCallback;
import com.syrodex.cobrabrowser.control.SaveDataTask;
import com.syrodex.cobrabrowser.model.HistoryData;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.model.MessageRoomData;
import com.syrodex.cobrabrowser.util.HangulUtils;
import com.syrodex.cobrabrowser.util.LinearLayoutManagerWrapper;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.cielyang.android.clearableedittext.ClearableEditText;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own editor-action listener, so the search key on the URL field reaches
 * onEditorAction. It is also the click listener for the lock, settings, users and recommender
 * icons, the delete FAB, the top back button and the two fixed suggestion buttons. onClick tells
 * these apart by comparing the clicked view with each field, so a view is handled only after its
 * field has been bound in init or initListView.
 */
public class SearchActivity extends AppCompatActivity implements TextView.OnEditorActionListener, View.OnClickListener {
    private ImageView mWvSnsIv, mWvMenuIv;
    private GridView mOpenBrowserGv;
    private LinearLayout mKeywordLl;
    private FrameLayout mListViewFl;
    private TextView mSearchEt, mSearchBrowserTitleTv, mNoKeywordTv,mNoVisitKeywordTv;
    private ClearableEditText mSearchUrlEt;
    private OpenBrowserAdapter mOpenBrowserAdapter;
    private KeywordRecyclerViewAdapter mKeywordAdapter,mVisitKeywordAdapter, mHeaderListAdapter;
    private ImageButton mTopBackIb, mSuggestMoreIb;
    /**
     * Kind codes compared with KeywordData.getKind() in the item click handlers. A kind equal to
     * SEARCH_KEYWORD (1) is treated as a typed search, and its title is sent. Any other kind is
     * treated as a page, and its URL is sent. SEARCH_URL is the mode value passed to each
     * KeywordRecyclerViewAdapter.
     */
    private int SEARCH_KEYWORD = 1, SEARCH_URL = 0;
    private RecyclerView mBookmarkRv,mKeywordLv,mVisitKeywordLv, mHeaderListKeywordLv;
    private NestedScrollView mKeywordListLl;
    private FloatingActionButton mFabDelete;
    private LinearLayout mSearchTopMainFl, mBookmarkLl,mOpenBrowserLl,mVisitKeywordLl, mSearchIntroLl;
    private FrameLayout mSearchMainLl;
    private ArrayList<String> mHistory;
    private TextView mCursorTv, mCustomTabTv;
    private ImageView mCustomTabIv;
    private Animation mCursorAnimation;

    /**
     * Minimum horizontal travel, in pixels, of a right-to-left swipe in dispatchTouchEvent. A
     * touch that goes down at x=600 and up at x=300 gives deltaX 300, which exceeds 250 and opens
     * MainActivity; a drag from 600 to 400 gives 200 and is ignored.
     */
    static final int MIN_DISTANCE = 250;
    /**
     * Touch x positions recorded on ACTION_DOWN and ACTION_UP; their difference is the swipe
     * distance tested in dispatchTouchEvent.
     */
    private float x1, x2;
    /**
     * Set per language in init: mShowSize is how many server suggestions one call of
     * suggestKeywords adds (11 for Korean, 7 otherwise). mShowTextLength is set in the same
     * branches (7 or 14).
     */
    private int mShowSize, mShowTextLength;
    /**
     * Fallback home page; init replaces it with a language-specific address. That value is then
     * only the default for the "home_url" preference, which startApp writes from the server's
     * reply.
     */
    private String mHomeUrl = "https://m.naver.com";
    /**
     * Launch mode read from the "kind" extra, with 3 mapped to 0. Mode 1 is set by the open-tab
     * grid's first cell. In that mode searchUrl finishes this activity before opening MainActivity
     * with position 0, and the back key finishes instead of ending the process. searchUrl resets
     * it to 0 after every search.
     */
    private int mKind = 0;
    /**
     * Working lists. mSearchKeywords backs the keyword list and mHeaderKeywords backs the header
     * list filled by KeywordHeaderTask. The mServer* lists hold one autocomplete or real-time
     * reply. mAddBookmarks holds the kind-8 bookmarks shown as suggestion chips, and mBookmarks
     * holds a full copy of Global.bookmarkDatas for the bookmark tab, so that adapter positions
     * match the global list.
     */
    private ArrayList<KeywordData> mSearchKeywords, mServerKeywords,mServerSearchKeywords, mServerTopSites,
            mVisitKeywords, mHeaderKeywords, mServerSuggestKeywords, mSuggestKeywords, mAddBookmarks, mBookmarks, mAllSuggestKeywords, mTempSuggestKeywords;
    /**
     * Number of server suggestions already placed in the suggestion row; suggestKeywords continues
     * from it, and initSuggestKeyword resets it to 0.
     */
    private int mShowPosition = 0;
    /**
     * Count of kind-8 bookmarks seen in the current onResume. mBookmarkCount holds the count from
     * the last rebuild, and a difference between the two forces initSuggestKeyword.
     */
    private int mAddBookmarkCount = 0;
    private SuggestBookmarkAdapter mBookmarkAdapter;
    private TabLayout mTabLayout;
    private Button mTest1Bt, mTest2Bt, mTest3Bt, mTest4Bt;
    private FlexboxLayout mSuggestFL;
    private HistoryData mHistoryData;
    /**
     * Passed to KeywordHeaderTask and used by removeHeaderKeyword to choose between the host list
     * and the keyword list. searchKeyword sets it to false on every call.
     */
    private boolean mIsHost = false;
    /**
     * Set just before searchUrl when a header row showing a page is tapped, so that the intent
     * carries "header"=1; searchUrl clears it again after each search.
     */
    private boolean mIsHeaderListClick = false;
    /**
     * Keeps the update dialog from stacking when both startApp and onResume want to show it;
     * either dialog button clears it.
     */
    private boolean mIsUpdateDialog = false;
    /**
     * Notice texts from the server's reward_info, replaced on every successful startApp and passed
     * to the recommender dialog.
     */
    private String mPopupText = "";
    private String mRewardCodeNoticeText = "";
    private ImageLoader mImageLoader;
    private ImageView mSearchLockIv,mSearchUsersIv,mSearchRecommenderIv;
    /**
     * Stored "lpw" preference. Any non-null value means the lock is enabled, which routes launches
     * through LockActivity first.
     */
    String mLpw;

    private SharedPreferences mSharedPreferences;
    /**
     * "recommender" preference. It becomes true once the user picks the first recommender-dialog
     * button and confirms the notice, which stops the automatic popup in startApp.
     */
    private boolean mIsSkipRecommender;
    /**
     * "rf" preference. It is empty until the first successful startApp reply writes "rf". While
     * empty, init seeds default bookmarks from the asset file and startApp sends rf as an empty
     * value instead of "Y".
     */
    private String mRf;
    private CobraHttpManager mCobraHttpManager;
    /**
     * Parameter list shared by the getIdToMins calls, which clear and refill it before each
     * request, and also sent unchanged to realTimeKeyword.
     */
    private ArrayList<NameValuePair> mParams;
    private String mLanguage;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    /**
     * Connection state of a mobile-type network, found in onCreate; startApp sends it as "emul" 1
     * or 0.
     */
    boolean mIsMobileConn = false;
    /**
     * Time of the last suggestion rebuild. At 0 the first onResume sees a huge gap and always
     * rebuilds.
     */
    private long mFirstTime = 0;
    private long mLastTime = 0;
    /**
     * Time of the last update prompt from onResume, used to allow at most one prompt per hour.
     */
    private long mUpdateTime = 0;
    private ImageView mSearchEtcIv;
    /**
     * Number of kind-8 bookmarks when the suggestion row was last rebuilt.
     */
    private int mBookmarkCount = 0;

    private AppUpdateManager mAppUpdateManager;
    /**
     * Server flag from startApp. A value of 1 shows the update dialog, tints the settings icon
     * red, and enables the hourly re-prompt in onResume.
     */
    private int mAndroidUpdateCheck = 0;

    /**
     * Before any setup, checks whether the launcher is merely bringing an existing task forward,
     * handles the "finish" extra, records whether a mobile network is connected, and only then
     * runs init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mFirstTime = 0;
        mLastTime = 0;

        Intent mMainIntent = getIntent();

        // A launcher intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT means a task already exists.
        // Finishing this extra instance lets the existing screen show, and the return skips init
        // so no second server registration happens.
        if((mMainIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                && mMainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && mMainIntent.getAction() != null && mMainIntent.getAction().equals(Intent.ACTION_MAIN))
        {
            finish();
            return;
        }

        // The "finish" extra closes every activity of this task affinity and ends the process; any
        // exception from either call is ignored.
        if(mMainIntent.hasExtra("finish")){
            try {
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception ex) {}
        }

        // Scans every network. The last mobile-type network seen decides mIsMobileConn, so a
        // connected mobile network listed earlier can be overridden by a disconnected one listed
        // later. An exception stops the scan and keeps whatever value was already set, which
        // starts as false.
        try {
            ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = manager.getAllNetworks();

            for (Network network : networks) {
                NetworkInfo info = manager.getNetworkInfo(network);
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mIsMobileConn = info.isConnected();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // init looks up views, so it must follow setContentView; every other lifecycle method
        // assumes it has run.
        init();
    }

    /**
     * Shows an indefinite snackbar on the main panel whose action asks the update manager to
     * finish installing a downloaded update. Nothing happens while the manager is null.
     */
    private void popupSnackbarForCompleteUpdate() {
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.search_main_ll),
                        "New app is ready!",
                        Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction("update/restart", view -> {
            if (mAppUpdateManager != null){
                mAppUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.app_color));
        snackbar.show();
    }

    /**
     * Reacts to in-app update progress: a finished download shows the restart snackbar, a finished
     * install unregisters this listener, and any other status is only logged.
     */
    InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED){
                popupSnackbarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED){
                if (mAppUpdateManager != null){
                    mAppUpdateManager.unregisterListener(installStateUpdatedListener);
                }

            } else {
                Log.i("@@@", "InstallStateUpdatedListener: state: " + state.installStatus());
            }
        }
    };
    /**
     * Builds the helper objects, binds the header views, records display metrics and locale in
     * Global, seeds default bookmarks on first run, and picks language and country defaults. It
     * then chooses between the intro path (deviceInfo and startApp) and the direct main panel,
     * runs the lock flow, and finally calls initListView. mSharedPreferences is assigned before
     * deviceInfo can run, because startApp reads it.
     */
    private void init() {
        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mParams = new ArrayList<>();
        mImageLoader = ImageLoader.getInstance();
        mCobraHttpManager = new CobraHttpManager(this);

        mSearchEt = findViewById(R.id.search_search_et);
        mSearchUrlEt = findViewById(R.id.webview_uri_tv);
        mSearchIntroLl = findViewById(R.id.search_intro_ll);
        mSearchUrlEt.setOnEditorActionListener(this);
        mSearchBrowserTitleTv = findViewById(R.id.search_browser_title_tv);
        mSuggestFL = findViewById(R.id.suggest_fl);
        mTest4Bt = findViewById(R.id.test4_bt);
        mTest4Bt.setOnClickListener(this);
        mSuggestMoreIb = findViewById(R.id.suggest_more_ib);
        mSuggestMoreIb.setOnClickListener(this);
        // Opening the search overlay: shows the open-tab count, selects tab 1 (keywords), hides
        // the main panel, focuses the URL field, raises the keyboard, and calls searchKeyword("")
        // to load the header list. The fields it uses (mCustomTabTv, mFabDelete, mTabLayout, the
        // adapters) are set by initListView, so the handler relies on init having finished.
        mSearchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomTabTv.setText("" + Global.openBrowserDatas.size());
                mSearchEt.setText("");

                mFabDelete.show();
                mTabLayout.getTabAt(1).select();
                mBookmarkAdapter.notifyDataSetChanged();
                mOpenBrowserAdapter.notifyDataSetChanged();

                mSearchMainLl.setVisibility(View.GONE);
                mSearchTopMainFl.setVisibility(View.VISIBLE);
                mOpenBrowserLl.setVisibility(View.GONE);
                mBookmarkLl.setVisibility(View.GONE);
                mSearchUrlEt.requestFocus();
                mSearchUrlEt.setFocusableInTouchMode(true);

                mKeywordLl.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchUrlEt, 0);
                searchKeyword("");
            }
        });

        // Resets the launcher badge count to 0 for this package and activity class, then cancels
        // the notification posted under id 9999.
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count_package_name", "com.syrodex.cobrabrowser");
        badgeIntent.putExtra("badge_count_class_name", "com.syrodex.cobrabrowser.activity.SearchActivity");
        badgeIntent.putExtra("badge_count", 0);
        sendBroadcast(badgeIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(9999);

        mSearchLockIv = findViewById(R.id.search_lock_iv);
        mSearchLockIv.setOnClickListener(this);

        mSearchEtcIv = findViewById(R.id.search_etc_iv);
        mSearchEtcIv.setOnClickListener(this);

        mSearchUsersIv = findViewById(R.id.search_users_iv);
        mSearchUsersIv.setOnClickListener(this);

        mSearchRecommenderIv = findViewById(R.id.search_recommender_iv);
        mSearchRecommenderIv.setOnClickListener(this);

        mSearchMainLl = findViewById(R.id.search_main_ll);
        mSearchTopMainFl = findViewById(R.id.search_top_main_fl);
        mCursorTv = findViewById(R.id.cursor_tv);

        // The cursor blink animation is loaded once here; onStart starts it and onStop clears it.
        if (mCursorAnimation == null) {
            mCursorAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cursor_anim);

        }

        // Display width, height and density go into Global for use by other screens.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Global.deviceWidth = metrics.widthPixels;
        Global.deviceHeight = metrics.heightPixels;
        Global.density = metrics.densityDpi;

        // All preferences for this screen live in the private "cobra" file. mIsSkipRecommender and
        // mRf are read once here, and startApp re-reads "rf".
        mSharedPreferences = getSharedPreferences("cobra", Activity.MODE_PRIVATE);
        mIsSkipRecommender = mSharedPreferences.getBoolean("recommender", false);
        mRf = mSharedPreferences.getString("rf", "");


        // The system locale's language picks page size and home URL below, and its country picks
        // the default search engine kind and the default site set.
        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        mLanguage = systemLocale.getLanguage();
        Global.city = systemLocale.getCountry();
        Global.lang = mLanguage;

        // Loaded only when the static list is still null, so within one process the bookmarks are
        // read from storage once and later screens share the same list.
        if (Global.bookmarkDatas == null) {
            Global.bookmarkDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "bookmark");
            if (Global.bookmarkDatas == null) {
                Global.bookmarkDatas = new ArrayList<>();
            }
        }
        mAddBookmarks = new ArrayList<>();
        mBookmarks = new ArrayList<>();

        mSharedPreferences.getString("city", "city");
        // First-run seeding. The "site" asset is a JSON object keyed by upper-case country code,
        // with "US" as the fallback. A missing asset makes getAssetJsonData return null, the
        // JSONObject constructor then throws, and the catch leaves bookmarks as they were.
        if (mRf.equals("")) {

            try {
                JSONObject obj = new JSONObject(getAssetJsonData(this, "site"));

                JSONArray m_jArry;

                if (obj.has(Global.city.toUpperCase())) {
                    m_jArry = obj.getJSONArray(Global.city.toUpperCase());
                } else {
                    m_jArry = obj.getJSONArray("US");
                }

                // Walking from the last entry to the first while inserting at index 0 keeps the
                // file's order. For 8 sites, entries 7 and 6 are inserted first, then 5 down to 0,
                // so the list starts with sites 0 to 5 followed by 6 and 7.
                for (int i = m_jArry.length() - 1; i >= 0; i--) {

                    // Each element is itself a JSON array encoded as a string; its first two items
                    // become the bookmark title and URL.
                    JSONArray jArry = new JSONArray(m_jArry.getString(i));
                    String site[] = new String[jArry.length()];
                    for (int j = 0; j < jArry.length(); j++) {
                        site[j] = jArry.getString(j);
                    }
                    // Skips a site already present according to KeywordData.equals, so repeated
                    // first runs do not duplicate defaults.
                    if (Global.bookmarkDatas.contains(new KeywordData(site[0], site[1], 1, 8))) continue;

                    // The first six sites get kind 8, which makes them suggestion chips
                    // (mAddBookmarks keeps only kind 8); later ones get kind 9 and appear only in
                    // the bookmark tab.
                    if (i < 6) {
                        Global.bookmarkDatas.add(0, new KeywordData(site[0], site[1], 1, 8));
                    } else {
                        Global.bookmarkDatas.add(0, new KeywordData(site[0], site[1], 1, 9));
                    }
                }

                // 북마크 저장
                SharedPreferencesUtil.setArrayToKeywordData(this, "bookmark", Global.bookmarkDatas);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Korean shows 11 suggestions per page and the other languages 7. The home URL chosen here
        // is only the default for the "home_url" preference read a few lines below.
        if (Global.lang.equals("ko")) {
            mShowSize = 11;
            mShowTextLength = 7;
            mHomeUrl = "https://www.naver.com";
            Global.homeUrl = mHomeUrl;
        } else if (Global.lang.equals("en")) {
            mShowSize = 7;
            mShowTextLength = 14;
            mHomeUrl = "https://www.google.com";
            Global.homeUrl = mHomeUrl;
        } else if (Global.lang.equals("zh")) {
            mShowSize = 7;
            mShowTextLength = 14;
            mHomeUrl = "https://www.baidu.com";
            Global.homeUrl = mHomeUrl;
        } else if (Global.lang.equals("ja")) {
            mShowSize = 7;
            mShowTextLength = 14;
            mHomeUrl = "https://www.yahoo.co.jp";
            Global.homeUrl = mHomeUrl;
        } else {
            mShowSize = 7;
            mShowTextLength = 14;
            mHomeUrl = "https://www.google.com";
            Global.homeUrl = mHomeUrl;
        }

        // Default search engine kind by country: 1 for KR, 6 for CN, HK and TW, 0 elsewhere. A
        // saved "search_browser" value always wins over the default.
        if (Global.city.equals("KR")) {
            Global.searchBrowserKind = mSharedPreferences.getInt("search_browser", 1);
        } else if (Global.city.equals("CN") || Global.city.equals("HK") || Global.city.equals("TW")) {
            Global.searchBrowserKind = mSharedPreferences.getInt("search_browser", 6);
        } else {
            Global.searchBrowserKind = mSharedPreferences.getInt("search_browser", 0);
        }

        // "home_url" is written or removed by startApp from the server's first_url, so removing it
        // restores the language default above.
        Global.homeUrl = mSharedPreferences.getString("home_url", mHomeUrl);
        Global.currentPosition = mSharedPreferences.getInt("current_position", 1);

        mLpw = mSharedPreferences.getString("lpw", null);

        // A "kind" extra means the launch came from inside the app, so the intro is skipped and
        // startApp is not called. Without it the intro stays up until startApp's reply, or its
        // failure path, reveals the main panel.
        Intent intent = getIntent();
        if (intent.hasExtra("kind")) {
            mSearchIntroLl.setVisibility(View.GONE);
            mSearchMainLl.setVisibility(View.VISIBLE);

            // Kind 3 is treated as a normal launch (0); any other value is kept, and 1 switches
            // searchUrl and onBackPressed to new-tab behaviour.
            if (intent.getExtras().getInt("kind") == 3) {
                mKind = 0;
            } else {
                mKind = intent.getExtras().getInt("kind");
            }
        } else {
            mSearchIntroLl.setVisibility(View.VISIBLE);
            mSearchMainLl.setVisibility(View.GONE);

            mKind = 0;

            deviceInfo();
        }

        // For sns, coin and capture launches only the flag is set here; the lock check and the
        // screen routing for these extras happen in startApp's reply.
        if (intent.hasExtra("sns") || intent.hasExtra("coin") || intent.hasExtra("capture")) {
            Global.isSnsActionView = true;
        } else {
            // With a lock set, a fresh launch first opens LockActivity with request code 5555.
            // onActivityResult answers 5555 by calling openIncomingLink, so an incoming link opens
            // only after the lock screen returns. The catch retries the same launch without the
            // no-animation flag.
            if (mLpw != null) {
                Global.checkLock = 1;
                mSearchLockIv.setImageResource(R.drawable.ic_lock_line);
                if (!intent.hasExtra("kind")) {

                    try {
                        Global.isLockActivity = true;

                        Intent lockIntent = new Intent(getApplicationContext(), LockActivity.class);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(lockIntent, 5555);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        Global.isLockActivity = true;
                        Intent lockIntent = new Intent(getApplicationContext(), LockActivity.class);
                        startActivityForResult(lockIntent, 5555);
                    }
                } else {
                    openIncomingLink();
                }
            } else {
                // Without a lock the incoming link is handled immediately and the icon shows the
                // unlocked state.
                openIncomingLink();

                Global.checkLock = 0;
                mSearchLockIv.setImageResource(R.drawable.ic_unlock_line);
            }
        }

        // The list views and adapters are created last, after any immediate searchUrl from
        // openIncomingLink; hidedTab null-checks mFabDelete for that reason.
        initListView();

        // The recommender icon is shown only when the locale country is KR.
        if (Global.city.equals("KR")) {
            mSearchRecommenderIv.setVisibility(View.VISIBLE);
        } else {
            mSearchRecommenderIv.setVisibility(View.GONE);
        }
    }

    /**
     * Routes the launch intent. For ACTION_VIEW with data, the URI host picks the target: follow,
     * dm, following, follower and capture first resolve the "id" query parameter to a mins value
     * through getIdToMins, and open their screen only when the reply has proc 0. "search" opens a
     * keyword, and any other URI containing a web address is opened directly. Without a VIEW
     * action, a "url" extra is opened, in custom-tab mode when "customtabs" is present.
     */
    private void openIncomingLink() {
        final Intent intent = getIntent();
        final String action = intent.getAction();

        if(Intent.ACTION_VIEW.equals(action)) {
            final Uri uri = intent.getData();
            if(uri != null) {
                Global.isActionView = true;
                if(uri.getHost().equals("follow")){
                    // mParams is shared, so it is cleared and refilled with the one id before each
                    // request.
                    mParams.clear();
                    mParams.add(new BasicNameValuePair("id", uri.getQueryParameter("id")));
                    mCobraHttpManager.getIdToMins(mParams, new HttpCallback() {
                        @Override
                        public void callback(String value) {
                            try {
                                JSONObject obj = new JSONObject(value);
                                int proc = obj.getInt("proc");
                                if(proc == 0){
                                    String mins = obj.getString("mins");
                                    Intent mIntent = new Intent(SearchActivity.this, SnsActivity.class);
                                    mIntent.putExtra("mins", mins);
                                    mIntent.putExtra("id", uri.getQueryParameter("id"));
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else if(uri.getHost().equals("dm")){
                    mParams.clear();
                    mParams.add(new BasicNameValuePair("id", uri.getQueryParameter("id")));
                    mCobraHttpManager.getIdToMins(mParams, new HttpCallback() {
                        @Override
                        public void callback(String value) {
                            try {
                                JSONObject obj = new JSONObject(value);
                                int proc = obj.getInt("proc");
                                if(proc == 0){
                                    String mins = obj.getString("mins");
                                    Intent mIntent;
                                    // When the id resolves to the current user's own mins, the
                                    // message room list opens; otherwise a MessageRoomData built
                                    // from the resolved mins and id opens the conversation screen.
                                    if(Global.mins.equals(mins)){
                                        mIntent = new Intent(SearchActivity.this, MessageRoomActivity.class);
                                        startActivity(mIntent);
                                    }else{
                                        MessageRoomData data = new MessageRoomData(mins,uri.getQueryParameter("id"));
                                        mIntent = new Intent(SearchActivity.this, MessageActivity.class);
                                        mIntent.putExtra("data",data);
                                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(mIntent);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else if(uri.getHost().equals("following")){
                    mParams.clear();
                    mParams.add(new BasicNameValuePair("id", uri.getQueryParameter("id")));
                    mCobraHttpManager.getIdToMins(mParams, new HttpCallback() {
                        @Override
                        public void callback(String value) {
                            try {
                                JSONObject obj = new JSONObject(value);
                                int proc = obj.getInt("proc");
                                if(proc == 0){
                                    String mins = obj.getString("mins");
                                    Intent mIntent = new Intent(SearchActivity.this, NewFriendSnsActivity.class);
                                    mIntent.putExtra("mins", mins);
                                    // NewFriendSnsActivity receives kind 2 for following, 1 for
                                    // follower and 3 for capture, together with the resolved mins
                                    // and the raw id.
                                    mIntent.putExtra("kind", 2);
                                    mIntent.putExtra("id", uri.getQueryParameter("id"));
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else if(uri.getHost().equals("follower")){
                    mParams.clear();
                    mParams.add(new BasicNameValuePair("id", uri.getQueryParameter("id")));
                    mCobraHttpManager.getIdToMins(mParams, new HttpCallback() {
                        @Override
                        public void callback(String value) {
                            try {
                                JSONObject obj = new JSONObject(value);
                                int proc = obj.getInt("proc");
                                if(proc == 0){
                                    String mins = obj.getString("mins");
                                    Intent mIntent = new Intent(SearchActivity.this, NewFriendSnsActivity.class);
                                    mIntent.putExtra("mins", mins);
                                    mIntent.putExtra("kind", 1);
                                    mIntent.putExtra("id", uri.getQueryParameter("id"));
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else if(uri.getHost().equals("capture")){
                    mParams.clear();
                    mParams.add(new BasicNameValuePair("id", uri.getQueryParameter("id")));
                    mCobraHttpManager.getIdToMins(mParams, new HttpCallback() {
                        @Override
                        public void callback(String value) {
                            try {
                                JSONObject obj = new JSONObject(value);
                                int proc = obj.getInt("proc");
                                if(proc == 0){
                                    String mins = obj.getString("mins");
                                    Intent mIntent = new Intent(SearchActivity.this, NewFriendSnsActivity.class);
                                    mIntent.putExtra("mins", mins);
                                    mIntent.putExtra("kind", 3);
                                    mIntent.putExtra("id", uri.getQueryParameter("id"));
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else if(uri.getHost().equals("search")){
                    // For a search link, an "sc" value other than "0" opens the keyword as a self
                    // ad carrying that sc and reports the click to the server, ignoring the reply.
                    // An absent sc or "0" opens a plain search.
                    String mKeyword = uri.getQueryParameter("keyword");
                    try {
                        if(uri.getQueryParameter("sc") != null){
                            if(!uri.getQueryParameter("sc").equals("0")){
                                searchUrl(mKeyword,true,uri.getQueryParameter("sc"));
                                // 광고 클릭 카운트
                                ArrayList<NameValuePair> params = new ArrayList<>();
                                params.add(new BasicNameValuePair("sc", uri.getQueryParameter("sc")));
                                mCobraHttpManager.browserUrlShareProcApp(params, new HttpCallback() {
                                    @Override
                                    public void callback(String value) {}
                                });
                            }else{
                                searchUrl(mKeyword);
                            }
                        }else{
                            searchUrl(mKeyword);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (Patterns.WEB_URL.matcher(uri.toString()).find()) {
                    try {
                        searchUrl(uri.toString(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        searchUrl(uri.toString(), false);
                    }
                }
            }
        } else if (intent.hasExtra("url")) {
            if (intent.hasExtra("customtabs")) {
                searchUrl(intent.getExtras().getString("url"), true);
            } else {
                searchUrl(intent.getExtras().getString("url"), false, true);
            }
        }
    }

    /**
     * Each time the screen returns: clears the URL field, re-reads the current tab position,
     * lazily loads any Global list still null, refreshes the empty-state views and local copies,
     * then decides whether to rebuild suggestions and whether to prompt for an update.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Setting the text also fires the TextWatcher. Its afterTextChanged reacts only while the
        // search overlay is visible.
        mSearchUrlEt.setText("");
        Global.currentPosition = mSharedPreferences.getInt("current_position", 1);

        // 로컬 키워드
        if (Global.keywordDatas == null) {
            Global.keywordDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "keyword");
            if (Global.keywordDatas == null) {
                Global.keywordDatas = new ArrayList<>();
            }
        }

        // 방문 키워드
        if (Global.visitKeywordDatas == null) {
            Global.visitKeywordDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "visit_keyword");
            if (Global.visitKeywordDatas == null) {
                Global.visitKeywordDatas = new ArrayList<>();
            }
        }

        // The null checks cover views bound in initListView; with stored keywords the list shows,
        // and otherwise the "no keyword" text shows.
        if (Global.keywordDatas.size() > 0) {
            if (mNoKeywordTv != null && mKeywordListLl != null) {
                mNoKeywordTv.setVisibility(View.GONE);
                mKeywordListLl.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNoKeywordTv != null && mKeywordListLl != null) {
                mNoKeywordTv.setVisibility(View.VISIBLE);
                mKeywordListLl.setVisibility(View.GONE);
            }
        }

        // The visit list copy is refilled in place because mVisitKeywordAdapter holds a reference
        // to this same list object.
        if (Global.visitKeywordDatas.size() > 0) {
            if (mVisitKeywords == null) {
                mVisitKeywords = new ArrayList<>();
                mVisitKeywords.addAll(Global.visitKeywordDatas);
            } else {
                mVisitKeywords.clear();
                mVisitKeywords.addAll(Global.visitKeywordDatas);
            }
            if (mVisitKeywordLv != null && mNoVisitKeywordTv != null){
                mVisitKeywordLv.setVisibility(View.VISIBLE);
                mNoVisitKeywordTv.setVisibility(View.GONE);
            }
        } else {
            if (mVisitKeywordLv != null && mNoVisitKeywordTv != null){
                mVisitKeywordLv.setVisibility(View.GONE);
                mNoVisitKeywordTv.setVisibility(View.VISIBLE);
            }
        }

        // Host, open-tab and bookmark lists are loaded from storage only if still null, each
        // falling back to an empty list.
        if (Global.hostDatas == null) {
            Global.hostDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "host");
            if (Global.hostDatas == null) {
                Global.hostDatas = new ArrayList<>();
            }
        }

        if (Global.openBrowserDatas == null) {
            Global.openBrowserDatas = SharedPreferencesUtil.getModelToArray(this, "open_browser");
            if (Global.openBrowserDatas == null) {
                Global.openBrowserDatas = new ArrayList<>();
            }
        }

        if (Global.bookmarkDatas == null) {
            Global.bookmarkDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "bookmark");
            if (Global.bookmarkDatas == null) {
                Global.bookmarkDatas = new ArrayList<>();
            }
        }

        // When mAddBookmarks is null, every bookmark is copied. Otherwise, which is the case after
        // initListView, it is rebuilt with kind-8 entries only, the ones shown as suggestion
        // chips.
        if (Global.bookmarkDatas != null) {
            if (mAddBookmarks == null) {
                mAddBookmarks = new ArrayList<>();
                mAddBookmarks.addAll(Global.bookmarkDatas);
            } else {
                mAddBookmarks.clear();
                for (int i = 0; i < Global.bookmarkDatas.size(); i++) {
                    if (Global.bookmarkDatas.get(i).getKind() == 8) {
                        mAddBookmarks.add(Global.bookmarkDatas.get(i));
                    }
                }
            }
        }

        // mBookmarks is a full, same-order copy, so bookmark adapter positions index
        // Global.bookmarkDatas directly.
        if (Global.bookmarkDatas != null) {
            if (mBookmarks == null) {
                mBookmarks = new ArrayList<>();
                mBookmarks.addAll(Global.bookmarkDatas);
            } else {
                mBookmarks.clear();
                mBookmarks.addAll(Global.bookmarkDatas);
            }
        }

        // Suggestions are rebuilt when more than five minutes have passed since the last rebuild
        // or the number of kind-8 bookmarks has changed. After 4 minutes, 240000 / 300000 = 0.8 is
        // not above 1, so only a bookmark count change rebuilds. The first resume always rebuilds
        // because mFirstTime is 0.
        mAddBookmarkCount = mAddBookmarks.size();
        mLastTime = System.currentTimeMillis();
        if (((mLastTime - mFirstTime) / (1000 * 60 * 5.0) > 1) || mBookmarkCount != mAddBookmarkCount) {
            initSuggestKeyword();
            mFirstTime = System.currentTimeMillis();
            mBookmarkCount = mAddBookmarks.size();
        }

        // The update prompt repeats at most once an hour, and only after a startApp reply has set
        // the flag to 1. A resume 30 minutes after the last prompt gives 0.5 and is skipped.
        if (((mLastTime - mUpdateTime) / (1000 * 60 * 60.0) > 1) && mAndroidUpdateCheck == 1) {
            if (!mIsUpdateDialog) {
                mIsUpdateDialog = true;
                updateDialog(-1);
            }
            mUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Restarts the cursor blink each time the screen becomes visible, loading the animation if
     * init has not done so.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (mCursorAnimation == null) {
            mCursorAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cursor_anim);
            mCursorTv.startAnimation(mCursorAnimation);
        } else {
            mCursorTv.startAnimation(mCursorAnimation);
        }

    }

    /**
     * Stops the cursor animation while hidden. Any exception, such as mCursorTv not being bound
     * yet, is only logged.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            mCursorTv.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this launch with the server and applies its reply. With proc 0 the reply's fields
     * go into Global and preferences, the recommender popup may show, sns/coin/capture launches
     * are routed through the lock, the intro hides after 500 ms, and the ad-block list is
     * refreshed. Any other proc logs out. A parse failure still starts the ad blocker from stored
     * data and reveals the main panel.
     */
    public void startApp() {

        ArrayList<NameValuePair> params = new ArrayList<>();

        // rf is re-read because init may have seeded bookmarks under an empty value; an empty
        // value is sent as "" and any stored value as "Y".
        mRf = mSharedPreferences.getString("rf", "");
        if (mRf.equals("")) {
            params.add(new BasicNameValuePair("rf", ""));
        } else {
            params.add(new BasicNameValuePair("rf", "Y"));
        }

        try {
            if (mIsMobileConn) {
                params.add(new BasicNameValuePair("emul", "1"));
            } else {
                params.add(new BasicNameValuePair("emul", "0"));
            }
        } catch (Exception e) {
            e.printStackTrace();

            params.add(new BasicNameValuePair("emul", ""));
        }

        mCobraHttpManager.startApp(params, new HttpCallback() {
            @Override
            public void callback(String value) {

                try {
                    JSONObject object = new JSONObject(value);
                    if (object.getInt("proc") == 0) {

                        // The update flag is kept in three places: the field for this screen's
                        // checks, Global for other screens, and preferences for later launches.
                        mAndroidUpdateCheck = object.getInt("android_update_check");
                        Global.androidUpdateCheck = object.getInt("android_update_check");
                        mSharedPreferences.edit().putInt("android_update_check", object.getInt("android_update_check")).apply();

                        // An empty first_url removes "home_url", so the next init falls back to
                        // the language default.
                        if (!object.getString("first_url").equals("")) {
                            SharedPreferences.Editor spEditor = mSharedPreferences.edit();
                            spEditor.putString("home_url", object.getString("first_url"));
                            spEditor.apply();
                        } else {
                            SharedPreferences.Editor spEditor = mSharedPreferences.edit();
                            spEditor.remove("home_url");
                            spEditor.apply();
                        }

                        // Identity values. mins is also saved to preferences, and is_pw is stored
                        // as "profile_pw".
                        Global.rating = object.getInt("rating");
                        Global.mins = object.getString("mins");
                        mSharedPreferences.edit().putString("mins", object.getString("mins")).apply();
                        Global.id = object.getString("id");
                        mSharedPreferences.edit().putInt("profile_pw", object.getInt("is_pw")).apply();

                        if (object.has("sms_agree")) {
                            mSharedPreferences.edit().putInt("sms_agree", object.getInt("sms_agree")).apply();
                        }
                        if (object.has("reward_sex_birth")) {
                            mSharedPreferences.edit().putInt("sex_birth", object.getInt("reward_sex_birth")).apply();
                        }
                        if (object.has("payment_sex_birth")) {
                            mSharedPreferences.edit().putInt("payment_sex_birth", object.getInt("payment_sex_birth")).apply();
                        }


                        // Without browser_title the header text is left unchanged and only Global
                        // gets the fallback greeting string.
                        if (object.has("browser_title")) {
                            Global.browserTitle = object.getString("browser_title");
                            mSearchBrowserTitleTv.setText(Global.browserTitle);
                        } else {
                            Global.browserTitle = mUtil.getIdToString(R.string.search_greeting);
                        }

                        // The literal string "null" and an empty value both leave
                        // Global.serverSearchUrl as "".
                        if (object.has("search_url")) {
                            if (object.getString("search_url").equals("null") || object.getString("search_url").equals("")) {
                                Global.serverSearchUrl = "";
                            } else {
                                Global.serverSearchUrl = object.getString("search_url");
                            }
                        } else {
                            Global.serverSearchUrl = "";
                        }

                        // reward_info arrives as a JSON string inside the object, so it is parsed
                        // a second time. If it is absent, getString throws and the outer catch
                        // skips the rest of this reply, including saving "rf".
                        JSONObject rewardInfo = new JSONObject(object.getString("reward_info"));
                        Global.rewardPossible = rewardInfo.getInt("reward_possible");
                        int mPopupCheck = 0;
                        if (rewardInfo.has("reward_popup")) {
                            mPopupCheck = rewardInfo.getInt("reward_popup");
                        }
                        if(rewardInfo.has("reward_coin")){
                            Global.rewardCoin = rewardInfo.getInt("reward_coin");
                        }else{
                            Global.rewardCoin = 0;
                        }
                        if(rewardInfo.has("link")){
                            Global.rewardLink = rewardInfo.getString("link");
                        }
                        if (rewardInfo.has("reward_popup_notice")) {
                            mPopupText = rewardInfo.getString("reward_popup_notice");
                        } else {
                            mPopupText = "";
                        }
                        if (rewardInfo.has("reward_code_notice")) {
                            mRewardCodeNoticeText = rewardInfo.getString("reward_code_notice");
                        } else {
                            mRewardCodeNoticeText = "";
                        }

                        // The popup shows only when the country is KR, the server asks for it
                        // (reward_popup 1), rewards are possible, and the user has not dismissed
                        // it before. The first button shows a notice whose confirmation stores
                        // "recommender" true. The second button rejects an empty code with a toast
                        // and otherwise sends it to rewardNext, opening ReferralActivity with the
                        // code when proc is 0.
                        if (Global.city.equals("KR") && mPopupCheck == 1 && Global.rewardPossible == 1) {
                            if (!mIsSkipRecommender) {
                                mNoticeUtil.recommenderDialog(new DialogValueCallback() {
                                    @Override
                                    public void callback(String value, int button, Dialog dlg) {
                                        switch (button) {
                                            case 0:
                                                mNoticeUtil.customDialog("앱 설치 후 1시간 안에 초대코드를 입력하셔야 포인트가 적립됩니다. 입력창을 다시 보시려면 상단에 \"$\"메뉴를 클릭하세요.", "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                    @Override
                                                    public void callback(int kind, int touchPosition) {
                                                        SharedPreferences.Editor spEditor = mSharedPreferences.edit();
                                                        spEditor.putBoolean("recommender", true);
                                                        spEditor.apply();
                                                    }
                                                });
                                                break;
                                            case 1:
                                                if (value.equals("")) {
                                                    mNoticeUtil.showCustomToast("초대코드를 입력해주세요.", Toast.LENGTH_SHORT);
                                                } else {
                                                    ArrayList<NameValuePair> rewards = new ArrayList<>();
                                                    rewards.add(new BasicNameValuePair("reward_id", value));
                                                    mCobraHttpManager.rewardNext(rewards, new HttpCallback() {
                                                        @Override
                                                        public void callback(String response) {
                                                            try {
                                                                JSONObject object = new JSONObject(response);
                                                                if (object.getInt("proc") == 0) {

                                                                    if (object.has("reward_sex_birth")) {
                                                                        mSharedPreferences.edit().putInt("sex_birth", object.getInt("reward_sex_birth")).apply();
                                                                    }

                                                                    Intent mReferralIntent = new Intent(SearchActivity.this, ReferralActivity.class);
                                                                    mReferralIntent.putExtra("reward_id", value);
                                                                    startActivity(mReferralIntent);
                                                                } else {
                                                                    mNoticeUtil.showCustomToast(object.getString("result"), Toast.LENGTH_SHORT);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                                break;
                                        }
                                    }
                                }, mPopupText, mRewardCodeNoticeText);
                            }
                        }

                        // Marks the first successful start; afterwards startApp sends rf "Y" and
                        // init no longer seeds default bookmarks.
                        SharedPreferences.Editor spEditor = mSharedPreferences.edit();
                        spEditor.putString("rf", "rf");
                        spEditor.apply();

                        // sns, coin and capture launches open SnsActivity, RewardActivity and
                        // NewGlobalSnsActivity. With a lock and no "kind" extra, LockActivity is
                        // opened for result first, with codes 6666, 7777 and 6677, and
                        // onActivityResult opens the matching screen. Without a lock the screen
                        // opens at once and the icon shows unlocked.
                        Intent intent = getIntent();
                        if (intent.hasExtra("sns")) {
                            Global.isSnsActionView = true;
                            if (mLpw != null) {
                                Global.checkLock = 1;
                                mSearchLockIv.setImageResource(R.drawable.ic_lock_line);
                                if (!intent.hasExtra("kind")) {
                                    try {
                                        Intent lockIntent = new Intent(getApplicationContext(), LockActivity.class);
                                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivityForResult(lockIntent, 6666);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();

                                        Intent lockIntent = new Intent(getApplicationContext(), LockActivity.class);
                                        startActivityForResult(lockIntent, 6666);
                                    }
                                } else {
                                    Intent mIntent = new Intent(SearchActivity.this, SnsActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mIntent);
                                }
                            } else {
                                Intent mIntent = new Intent(SearchActivity.this, SnsActivity.class);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);

                                Global.checkLock = 0;
                                mSearchLockIv.setImageResource(R.drawable.ic_unlock_line);
                            }
                        } else if (intent.hasExtra("coin")) {
                            Global.isSnsActionView = true;
                            if (mLpw != null) {
                                Global.checkLock = 1;
                                mSearchLockIv.setImageResource(R.drawable.ic_lock_line);
                                if (!intent.hasExtra("kind")) {
                                    try {
                                        Intent lockIntent = new Intent(getApplicationContext(), LockActivity.class);
                                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivityForResult(lockIntent, 7777);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();

                                        Intent lockIntent = new Intent(getApplicationContext(), LockActivity.class);
                                        startActivityForResult(lockIntent, 7777);
                                    }
                                } else {
                                    Intent mIntent = new Intent(SearchActivity.this, RewardActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mIntent);
                                }
                            } else {
                                Intent mIntent = new Intent(SearchActivity.this, RewardActivity.class);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);

                                Global.checkLock = 0;
                                mSearchLockIv.setImageResource(R.drawable.ic_unlock_line);
                            }

                        } else if (intent.hasExtra("capture")) {
                            Global.isSnsActionView = true;
                            if (mLpw != null) {
                                Global.checkLock = 1;
                                mSearchLockIv.setImageResource(R.drawable.ic_lock_line);
                                if (!intent.hasExtra("kind")) {
                                    try {
                                        Intent lockIntent = new Intent(getApplicationContext(), LockActivity.class);
                                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivityForResult(lockIntent, 6677);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();

                                        Intent lockIntent = new Intent(getApplicationContext(), LockActivity.class);
                                        startActivityForResult(lockIntent, 6677);
                                    }
                                } else {
                                    Intent mIntent = new Intent(SearchActivity.this, NewGlobalSnsActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mIntent);
                                }
                            } else {
                                Intent mIntent = new Intent(SearchActivity.this, NewGlobalSnsActivity.class);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);

                                Global.checkLock = 0;
                                mSearchLockIv.setImageResource(R.drawable.ic_unlock_line);
                            }
                        }

                        // With the update flag set, the dialog is offered unless one is already
                        // showing, and the settings icon turns red; otherwise the icon is tinted
                        // white.
                        if (mAndroidUpdateCheck == 1) {
                            if (!mIsUpdateDialog) {
                                mIsUpdateDialog = true;
                                updateDialog(-1);
                            }
                            mSearchEtcIv.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
                        } else {
                            mSearchEtcIv.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                        }

                        // Server-provided hosts and upload URLs are stored only when present; a
                        // failure here is caught on its own so the rest of the reply still
                        // applies.
                        try {
                            if (object.has("app_host")) {
                                mSharedPreferences.edit().putString("app_host", object.getString("app_host")).apply();
                            }
                            if (object.has("capture_upload_url")) {
                                mSharedPreferences.edit().putString("capture_upload_url", object.getString("capture_upload_url")).apply();
                            }
                            if (object.has("profile_upload_url")) {
                                mSharedPreferences.edit().putString("profile_upload_url", object.getString("profile_upload_url")).apply();
                            }
                            if (object.has("promotion_upload_url")) {
                                mSharedPreferences.edit().putString("promotion_upload_url", object.getString("promotion_upload_url")).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The list is recreated on every reply; if the key is missing or malformed
                        // it ends up empty instead of keeping old entries.
                        try {
                            Global.adReferHost = new ArrayList<>();
                            JSONArray m_jArry = object.getJSONArray("ad_refer_host");
                            for (int i=0; i < m_jArry.length(); i++) {
                                Global.adReferHost.add(m_jArry.getString(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Global.adReferHost = new ArrayList<>();
                        }

                        // The main panel replaces the intro 500 ms after a successful reply.
                        // removeCallbacksAndMessages(null) then clears anything else queued on
                        // this handler.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSearchIntroLl.setVisibility(View.GONE);
                                mSearchMainLl.setVisibility(View.VISIBLE);

                                handler.removeCallbacksAndMessages(null);
                            }
                        }, 500);


                        // 광고 차단 목록
                        String mAdListVer = mSharedPreferences.getString("ad_list_ver","");
                        // The stored list version is read before the request. The block patterns
                        // are rewritten only when the server's "ver" differs, stored as an
                        // unordered string set, and AdBlocker.init runs on every proc-0 reply
                        // whether or not the patterns changed.
                        ArrayList<NameValuePair> params = new ArrayList<>();
                        mCobraHttpManager.getAppAdBlock(params, new HttpCallback() {
                            @Override
                            public void callback(String value) {
                                try {
                                    JSONObject obj = new JSONObject(value);
                                    if(obj.getInt("proc") == 0){
                                        String ver = obj.getString("ver");
                                        if(!mAdListVer.equals(ver)){
                                            Set<String> hs = new HashSet<>();
                                            JSONArray jArry = obj.getJSONArray("block_pattern");
                                            for (int i = 0; i < jArry.length(); i++) {
                                                hs.add(jArry.getString(i));
                                            }
                                            mSharedPreferences.edit().putStringSet("ad_list",hs).apply();
                                            mSharedPreferences.edit().putString("ad_list_ver",ver).apply();
                                        }
                                        AdBlocker.init(SearchActivity.this);
                                    }else{
                                        mNoticeUtil.showCustomToast(obj.getString("result"),Toast.LENGTH_SHORT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // Any proc other than 0 logs the user out, and the intro panel is not
                        // hidden on this path.
                        Global.logout();
                    }
                } catch (Exception e) {
                    // Without this fallback a malformed reply would leave the intro panel covering
                    // the screen; the ad blocker starts from whatever list is already stored.
                    e.printStackTrace();
                    AdBlocker.init(SearchActivity.this);
                    mSearchIntroLl.setVisibility(View.GONE);
                    mSearchMainLl.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Records the device id, app version and capture flag in Global, then calls startApp. If any
     * line before startApp throws, the catch skips both startApp and the token upload. The push
     * token is requested afterwards and posted with fcmSaveApp, whose reply is ignored.
     */
    public void deviceInfo() {

        try {
            Global.deviceId =  Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Global.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Global.captureCheck = mSharedPreferences.getInt("capture", 0);
            startApp();

            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    try {
                        Global.fcmId = task.getResult().getToken();

                        ArrayList<NameValuePair> fcm = new ArrayList<>();
                        fcm.add(new BasicNameValuePair("fcm", Global.fcmId));
                        mCobraHttpManager.fcmSaveApp(fcm, new HttpCallback() {
                            @Override
                            public void callback(String value) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the keyboard's search action is consumed; other actions return false so default
     * handling continues.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            searchUrl(mSearchUrlEt.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * Plain search: no direction or server flag, no self ad, no finish or history flag.
     */
    private void searchUrl(String _url) {
        searchUrl(_url, 0, 0, false, "",false,false);
    }

    /**
     * isFinish true makes MainActivity start for result 9997, whose return ends the process.
     */
    private void searchUrl(String _url,boolean isFinish) {
        searchUrl(_url, 0, 0, false, "",isFinish,false);
    }

    /**
     * Used for the plain "url" extra; only the history flag is passed on.
     */
    private void searchUrl(String _url,boolean isFinish,boolean history) {
        searchUrl(_url, 0, 0, false, "",false,history);
    }

    /**
     * Used by the suggestion chips: _dir 1 adds the "dir" extra, and _server 1 adds "server" as
     * well.
     */
    private void searchUrl(String _url, int _dir, int _server) {
        searchUrl(_url, _dir, _server, false, "",false,false);
    }

    /**
     * Used by search links carrying an sc value; the sc is forwarded as an extra next to self_ad.
     */
    private void searchUrl(String _url, boolean _self_ad,String _sc) {
        searchUrl(_url, 0, 0, _self_ad, _sc,false,false);
    }

    /**
     * Central launcher for every search. Empty text does nothing. In new-tab mode (mKind 1) this
     * activity finishes first and MainActivity gets position 0; otherwise it gets
     * Global.currentPosition. Afterwards the header flag and mKind are reset and the overlay is
     * hidden. For example, a server suggestion chip calls this with _dir 1 and _server 1,
     * producing extras dir=1 and server=1.
     */
    private void searchUrl(String _url, int _dir, int _server, boolean _self_ad,String _sc,boolean isFinish,boolean history) {
        if (!_url.isEmpty()) {
            if (mKind == 1) {
                finish();
                Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                intent.putExtra("search_keyword", _url);
                intent.putExtra("kind", mKind);
                intent.putExtra("position", 0);
                if (_dir == 1) {
                    intent.putExtra("dir", 1);
                    if (_server == 1) {
                        intent.putExtra("server", 1);
                    }
                }
                if (mIsHeaderListClick){
                    intent.putExtra("header", 1);
                }
                if (_self_ad) {
                    intent.putExtra("self_ad", _self_ad);
                    intent.putExtra("sc", _sc);
                }
                // CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and removes
                // activities above it instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (history){
                    intent.putExtra("history", history);
                }
                // Request code 9997 ties this launch to the process exit in onActivityResult.
                if (isFinish){
                    intent.putExtra("finish", isFinish);
                    startActivityForResult(intent,9997);
                }else{
                    startActivity(intent);
                }

            } else {
                Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                intent.putExtra("search_keyword", _url);
                intent.putExtra("kind", mKind);
                intent.putExtra("position", Global.currentPosition);
                if (_self_ad) {
                    intent.putExtra("self_ad", _self_ad);
                    intent.putExtra("sc", _sc);

                }
                if (_dir == 1) {
                    intent.putExtra("dir", 1);
                    if (_server == 1) {
                        intent.putExtra("server", 1);
                    }
                }
                if (mIsHeaderListClick){
                    intent.putExtra("header", 1);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (history){
                    intent.putExtra("history", history);
                }

                if (isFinish){
                    intent.putExtra("finish", isFinish);
                    startActivityForResult(intent,9997);
                }else{
                    startActivity(intent);
                }
            }
            // Resetting here keeps a header tap or new-tab mode from leaking into the next search.
            mIsHeaderListClick = false;
            mKind = 0;
            hidedTab();
        }
    }

    /**
     * Hides the keyboard using the URL field's window token, whatever view holds focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchUrlEt.getWindowToken(), 0);
    }

    /**
     * Back first closes the search overlay. On the main panel, new-tab mode finishes this activity
     * and returns to the caller, while a normal launch ends the whole process.
     */
    @Override
    public void onBackPressed() {
        if (mSearchTopMainFl.getVisibility() == View.VISIBLE) {
            mSearchTopMainFl.setVisibility(View.GONE);
            mSearchMainLl.setVisibility(View.VISIBLE);
        } else {
            if (mKind == 1) {
               finish();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Resets a header row's stored entry. The row's KeywordData is located in the host or keyword
     * list (chosen by mIsHost) with indexOf, replaced by a copy with the same title, URL and kind
     * but a count of 0, the header list is rebuilt by keywordHeader, and the list is saved.
     */
    public void removeHeaderKeyword(final int _position) {
        if (mIsHost) {
            int position = Global.hostDatas.indexOf(mHeaderKeywords.get(_position));
            KeywordData data = Global.hostDatas.get(position);
            KeywordData mNewData = new KeywordData(data.getTitle(), data.getUrl(), 0, data.getKind());
            Global.hostDatas.set(position, mNewData);
            keywordHeader();
            SharedPreferencesUtil.setArrayToKeywordData(this, "host", Global.hostDatas);
        } else {
            int position = Global.keywordDatas.indexOf(mHeaderKeywords.get(_position));
            KeywordData data = Global.keywordDatas.get(position);
            KeywordData mNewData = new KeywordData(data.getTitle(), data.getUrl(), 0, data.getKind());
            Global.keywordDatas.set(position, mNewData);
            keywordHeader();
            SharedPreferencesUtil.setArrayToKeywordData(this, "keyword", Global.keywordDatas);
        }
    }

    /**
     * Branches on which view was clicked; each branch matches one field bound in init or
     * initListView.
     */
    @Override
    public void onClick(View view) {
        // checkLock 0 offers to lock (LockActivity kind 0) and 1 offers to unlock (kind 1); the
        // dialog's confirm button starts LockActivity for Global.LOCKACTIVITY.
        if(view == mSearchLockIv){
            if(Global.checkLock == 0){
                lockDialog(mUtil.getIdToString(R.string.lock_noti), 0);
            }else if (Global.checkLock == 1){
                lockDialog(mUtil.getIdToString(R.string.unlock_noti), 1);
            }
        }else if(view == mSearchEtcIv){
            // Settings is opened for result so that the lock icon can be refreshed from
            // Global.checkLock when it returns.
            Intent intent = new Intent(SearchActivity.this, SettingsActivity.class);
            startActivityForResult(intent,Global.SETTINGSACTIVITY);
        }else if (view == mWvSnsIv) {
            mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.search_alert), Toast.LENGTH_LONG);
            Intent mIntent = new Intent(this, NewGlobalSnsActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mIntent);
        } else if (view == mWvMenuIv) {
            if (mTabLayout.getVisibility() == View.VISIBLE) {
                mTabLayout.setVisibility(View.GONE);
                mWvMenuIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
            } else {
                mTabLayout.setVisibility(View.VISIBLE);
                mWvMenuIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_up));
            }

        } else if (view == mFabDelete) {
            // The FAB clears the data behind the selected tab. Tab 0 removes open tabs and history
            // and resets the current position to 1 in both preferences and Global; tab 1 removes
            // stored keywords and hosts; tab 2 removes visit keywords. Tab 3 hides the FAB, so it
            // has no case.
            switch (mTabLayout.getSelectedTabPosition()) {
                case 0:
                    removeTabs("open_browser");
                    removeTabs("history");

                    SharedPreferences mSharedPreferences = getSharedPreferences("cobra", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor spEditor = mSharedPreferences.edit();
                    spEditor.putInt("current_position", 1);
                    spEditor.apply();
                    Global.currentPosition = 1;
                    break;
                case 1:
                    removeTabs("keyword");
                    removeTabs("host");
                    break;
                case 2:
                    removeTabs("visit_keyword");
                    break;
            }

        } else if (view == mTest1Bt) {
            searchUrl(mTest1Bt.getText().toString());
        } else if (view == mTest2Bt) {
            searchUrl(mTest2Bt.getText().toString());
        } else if (view == mTest3Bt) {
            searchUrl(mTest3Bt.getText().toString());
        } else if (view == mTest4Bt) {
            // The fixed first chip of the suggestion row opens the keyword settings screen.
            Intent intent = new Intent(SearchActivity.this, SettingsKeywordActivity.class);
            startActivity(intent);
        } else if (view == mTopBackIb) {
            if (mSearchTopMainFl.getVisibility() == View.VISIBLE) {
                mSearchTopMainFl.setVisibility(View.GONE);
                mSearchMainLl.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        } else if (view == mSuggestMoreIb) {
            // Adds the next page of server suggestions until all are shown, after which the
            // following tap hides the button. With 20 items and a page size of 7, taps bring the
            // count to 14 and then 20, and the next tap hides the button. The button stays
            // invisible until a proc-0 reply fills mServerSuggestKeywords, so the list exists
            // whenever the button can be tapped.
            if (mShowPosition < mServerSuggestKeywords.size()) {
                suggestKeywords(mShowPosition);
            } else {
                mSuggestMoreIb.setVisibility(View.GONE);
            }
        }else if(view == mSearchUsersIv){
            // Opens the social screen for the current user, passing the mins and id that startApp
            // stored.
            Intent mIntent = new Intent(this, NewGlobalSnsActivity.class);
            mIntent.putExtra("mins",Global.mins);
            mIntent.putExtra("id",Global.id);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        }else if(view == mSearchRecommenderIv){
            // When rewards are not possible the coin screen opens directly. Otherwise a dialog
            // offers the coin screen or the code entry. Unlike the startup popup, this path does
            // not store "recommender" and sends the entered code without an empty check.
            if(Global.rewardPossible != 1){
                Intent mIntent = new Intent(SearchActivity.this, CoinsActivity.class);
                mIntent.putExtra("coin",Global.rewardCoin);
                startActivity(mIntent);
            }else{
                mNoticeUtil.customDialog("초대코드를 입력하시겠습니까?","나의 잔액 확인","초대코드 입력", new DialogCallback() {
                    @Override
                    public void callback(int kind, int touchPosition) {
                        switch (kind) {
                            case 0:
                                Intent mIntent = new Intent(SearchActivity.this, CoinsActivity.class);
                                mIntent.putExtra("coin",Global.rewardCoin);
                                startActivity(mIntent);

                                break;
                            case 1:
                                mNoticeUtil.recommenderDialog(new DialogValueCallback() {
                                    @Override
                                    public void callback(String value, int button, Dialog dlg) {
                                        switch (button) {
                                            case 0:
                                                mNoticeUtil.customDialog("앱 설치 후 1시간 안에 초대코드를 입력하셔야 포인트가 적립됩니다. 입력창을 다시 보시려면 상단에 \"$\"메뉴를 클릭하세요.", "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                    @Override
                                                    public void callback(int kind, int touchPosition) {
                                                    }
                                                });
                                                break;
                                            case 1:
                                                ArrayList<NameValuePair> rewards = new ArrayList<>();
                                                rewards.add(new BasicNameValuePair("reward_id",value));
                                                mCobraHttpManager.rewardNext(rewards, new HttpCallback() {
                                                    @Override
                                                    public void callback(String response) {
                                                        try {
                                                            JSONObject object = new JSONObject(response);
                                                            if(object.getInt("proc") == 0){

                                                                if(object.has("reward_sex_birth")){
                                                                    mSharedPreferences.edit().putInt("sex_birth", object.getInt("reward_sex_birth")).apply();
                                                                }

                                                                Intent mReferralIntent = new Intent(SearchActivity.this, ReferralActivity.class);
                                                                mReferralIntent.putExtra("reward_id",value);
                                                                startActivity(mReferralIntent);
                                                            }else{
                                                                mNoticeUtil.showCustomToast(object.getString("result"),Toast.LENGTH_SHORT);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                }, mPopupText, mRewardCodeNoticeText);
                                break;

                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a cancel/confirm dialog. Only confirm (kind 1) opens LockActivity, passing _kind
     * through so that 0 sets a lock and 1 removes it. The catch retries without the no-animation
     * flag.
     */
    private void lockDialog(String _text, final int _kind) {
        mNoticeUtil.customDialog(_text, mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
            @Override
            public void callback(int kind, int touchPosition) {
                switch (kind) {
                    case 0:
                        break;
                    case 1:
                        try {
                            Intent intent = new Intent(SearchActivity.this, LockActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            if (_kind == 0) {
                                intent.putExtra("kind", 0);
                            } else {
                                intent.putExtra("kind", 1);
                            }
                            startActivityForResult(intent, Global.LOCKACTIVITY);
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            Intent intent = new Intent(SearchActivity.this, LockActivity.class);
                            if (_kind == 0) {
                                intent.putExtra("kind", 0);
                            } else {
                                intent.putExtra("kind", 1);
                            }
                            startActivityForResult(intent, Global.LOCKACTIVITY);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Clears one stored collection by deleting "<name>.txt" from app storage. The in-memory lists
     * and adapters are cleared only when deleteFile reports success, so a file that does not exist
     * leaves the lists untouched. hidedTab runs first, so the overlay closes whatever the outcome.
     */
    private void removeTabs(String _name) {
        hidedTab();

        // Unknown names fall through every branch and only hide the overlay.
        if (_name.equals("open_browser")) {
            if (deleteFile(_name + ".txt")) {
                Global.openBrowserDatas.clear();
                mOpenBrowserAdapter.notifyDataSetChanged();
            }
        } else if (_name.equals("keyword")) {
            if (deleteFile("keyword.txt")) {
                mSearchKeywords.clear();
                Global.keywordDatas.clear();
                mKeywordAdapter.notifyDataSetChanged();
                mHeaderKeywords.clear();
                mHeaderListAdapter.notifyDataSetChanged();

                if (mNoKeywordTv != null && mKeywordListLl != null) {
                    mNoKeywordTv.setVisibility(View.VISIBLE);
                    mKeywordListLl.setVisibility(View.GONE);
                }
            }
        } else if (_name.equals("bookmark")) {
            if (deleteFile("bookmark.txt")) {
                Global.bookmarkDatas.clear();
                mAddBookmarks.clear();
                mBookmarkAdapter.notifyDataSetChanged();
            }
        } else if (_name.equals("history")) {
            if (deleteFile("history.txt")) {
                if (Global.historyDatas != null) {
                    Global.historyDatas.clear();
                }
            }
        } else if (_name.equals("host")) {
            if (deleteFile("host.txt")) {
                Global.hostDatas.clear();
                mHeaderListAdapter.notifyDataSetChanged();
            }
        } else if (_name.equals("visit_keyword")) {
            if (deleteFile("visit_keyword.txt")) {
                Global.visitKeywordDatas.clear();
                mVisitKeywords.clear();
                mVisitKeywordAdapter.notifyDataSetChanged();

                if (mVisitKeywords.size() > 0) {
                    mVisitKeywordLv.setVisibility(View.VISIBLE);
                    mNoVisitKeywordTv.setVisibility(View.GONE);
                }else{
                    mVisitKeywordLv.setVisibility(View.GONE);
                    mNoVisitKeywordTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Maps request codes back to the flow that started them. LOCKACTIVITY reads the new lock state
     * from the result. Settings only refreshes the icon. 5555 ends the launch lock and opens the
     * pending link, and 8888 repeats the launch "url" extra. 6666, 7777 and 6677 open the screen
     * behind the lock, and 9997 ends the process.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result intent carries "lock"; a missing value counts as unlocked (0).
        if (requestCode == Global.LOCKACTIVITY) {
            Global.checkLock = data.getIntExtra("lock", 0);
            if (Global.checkLock == 0) {
                mSearchLockIv.setImageResource(R.drawable.ic_unlock_line);
            } else {
                mSearchLockIv.setImageResource(R.drawable.ic_lock_line);
            }
        } else if (requestCode == Global.SETTINGSACTIVITY) {
            // 설정 화면에서 바뀐 잠금 상태
            if (Global.checkLock == 0) {
                mSearchLockIv.setImageResource(R.drawable.ic_unlock_line);
            } else {
                mSearchLockIv.setImageResource(R.drawable.ic_lock_line);
            }
        } else  if (requestCode == 5555) {

            // Clearing the flag before openIncomingLink marks the launch lock as finished for
            // other screens that read it.
            Global.isLockActivity = false;
            openIncomingLink();
        } else if (requestCode == 8888) {

            searchUrl(getIntent().getExtras().getString("url"));

        } else if (requestCode == 6666) {
            // 6666, 7777 and 6677 were used by startApp for sns, coin and capture launches
            // respectively.
            Intent mIntent = new Intent(SearchActivity.this, SnsActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } else if (requestCode == 7777) {
            Intent mIntent = new Intent(SearchActivity.this, RewardActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } else if (requestCode == 6677) {
            Intent mIntent = new Intent(SearchActivity.this, NewGlobalSnsActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        }else if (requestCode == 9997){
            // MainActivity was started for result 9997 only in custom-tab mode, so its return ends
            // the app instead of showing this screen.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first button (kind 0) only clears the guard flag. The second (kind 1) also finishes this
     * activity and opens the app's store page through a market URI.
     */
    private void updateDialog(int _position) {
        mNoticeUtil.customDialog(mUtil.getIdToString(R.string.update_noti), mUtil.getIdToString(R.string.next), mUtil.getIdToString(R.string.ok), new DialogCallback() {
            @Override
            public void callback(int kind, int touchPosition) {
                switch (kind) {
                    case 0:
                        mIsUpdateDialog = false;

                        break;
                    case 1:
                        mIsUpdateDialog = false;
                        finish();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + "com.syrodex.cobrabrowser"));
                        startActivity(intent);

                        break;
                }
            }
        });
    }

    // ============ 서제스트 ============ 시작
    private void initSuggestKeyword() {
        // Rebuilds the suggestion row. It empties the flow layout, re-adds the settings chip first
        // and the more button last, and inserts each kind-8 bookmark before the more button in
        // list order. It then saves bookmarks and requests server keywords, which are appended
        // before the more button one page at a time.
        mShowPosition = 0;
        mSuggestMoreIb.setVisibility(View.INVISIBLE);
        mSuggestFL.removeAllViews();
        mSuggestFL.addView(mTest4Bt);
        mSuggestFL.addView(mSuggestMoreIb);

        // 추가한 북마크
        for (int i = 0; i < mAddBookmarks.size(); i++) {
            addSuggestKeyword(mAddBookmarks.get(i), -1, true);
        }

        // Bookmarks are saved now. Favicons fetched later by addSuggestKeyword update
        // Global.bookmarkDatas in memory but are not saved here.
        saveDataBookmark();

        // A fresh list is created for each reply. On proc 0 the more button becomes visible and
        // the first page is added; proc -29 logs out, and any other proc leaves only the bookmark
        // chips.
        mCobraHttpManager.realTimeKeyword(mParams, new HttpCallback() {
            @Override
            public void callback(String value) {
                mServerSuggestKeywords = new ArrayList<>();

                try {
                    JSONObject obj = new JSONObject(value);
                    int proc = obj.getInt("proc");
                    if (proc == 0) {
                        mSuggestMoreIb.setVisibility(View.VISIBLE);
                        JSONArray jArry = obj.getJSONArray("real_time_keyword");
                        for (int i = 0; i < jArry.length(); i++) {
                            JSONObject data = jArry.getJSONObject(i);
                            String keyword = data.getString("keyword");
                            String keyword_txt = data.getString("keyword_txt");
                            String url = data.getString("url");
                            // Server keywords are built with the five-argument constructor using 8
                            // for its last two values. The chip click tests getCount() == 8 to add
                            // the server flag, while seeded bookmarks carry a count of 1.
                            KeywordData oData = new KeywordData(keyword, url, keyword_txt, 8, 8);
                            mServerSuggestKeywords.add(oData);
                        }

                        suggestKeywords(0);
                    } else if (proc == -29) {
                        Global.logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 서버 실시간 검색어
    private void suggestKeywords(int _position) {
        // Appends up to mShowSize items starting at mShowPosition, advancing it once per item; the
        // argument itself is not read. With mShowSize 11 and 25 items, calls add 0–10, then 11–21,
        // then 22–24, because the limit is clamped to the list size.
        int loadItems = mShowSize; // 추가할 아이템 개수
        int position = mShowPosition; // 현재까지 로드한 위치

        int limit = position + loadItems; // 로드할 위치 
        if (limit > mServerSuggestKeywords.size()) {
            limit = mServerSuggestKeywords.size();
        }

        for (int i = position; i < limit; i++) {
            addSuggestKeyword(mServerSuggestKeywords.get(i), -1, false);
            mShowPosition++;
        }
    }

    /**
     * Builds one suggestion chip from its layout and tags it with its data so the click handler
     * can read it back. For bookmarks whose URL looks like a web address it also shows a favicon;
     * other chips hide the icon.
     */
    private void addSuggestKeyword(final KeywordData _data, final int position, boolean _update) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.suggest_item, null);

        final ImageView iconIv = layout.findViewById(R.id.suggest_iv);
        TextView titleTv = layout.findViewById(R.id.suggest_title);

        try {
            if (_update && Patterns.WEB_URL.matcher(_data.getUrl()).find()){
                String url = _data.getUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + _data.getUrl();
                }
                URL siteUrl = new URL(url);

                // A favicon string stored on the bookmark is decoded and used directly, avoiding
                // any network load.
                if (_data.getFavicon() != null){
                    iconIv.setImageBitmap(mUtil.stringToBitmap(_data.getFavicon()));
                }else {
                    mImageLoader.loadImage(siteUrl.getProtocol() + "://" + siteUrl.getHost() + "/favicon.ico", new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The loaded image is stored only if the bookmark is still in the
                            // global list. indexOf relies on KeywordData.equals, so a bookmark
                            // deleted meanwhile is skipped.
                            if (Global.bookmarkDatas.indexOf(_data) > -1){
                                int position = Global.bookmarkDatas.indexOf(_data);
                                _data.setFavicon(mUtil.bitmapToString(loadedImage));
                                Global.bookmarkDatas.set(position, _data);
                                iconIv.setImageBitmap(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);

                            // When the site's own favicon.ico fails, a second request asks a
                            // public favicon lookup service using the full bookmark URL as the
                            // domain parameter. If that also fails, the icon keeps its layout
                            // default.
                            mImageLoader.loadImage("http://www.google.com/s2/favicons?domain=" + _data.getUrl(), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (Global.bookmarkDatas.indexOf(_data) > -1){
                                        int position = Global.bookmarkDatas.indexOf(_data);
                                        _data.setFavicon(mUtil.bitmapToString(loadedImage));
                                        Global.bookmarkDatas.set(position, _data);
                                        iconIv.setImageBitmap(loadedImage);
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                }
                            });
                        }
                    });
                }

            }else{
                iconIv.setVisibility(View.GONE);
            }

            layout.setTag(_data);

            // The regex is true when the title has any Hangul letter or syllable. Titles without
            // Hangul longer than 14 characters show their first 14 plus ".."; for example, a
            // 20-character title becomes 14 characters and "..", and its keyword text is not used.
            // Hangul titles longer than 10 are cut where mUtil.checkStringLength(title, 10) says,
            // and the shortened title is substituted into the keyword text. Keyword text and title
            // are rendered as HTML.
            if (!Pattern.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*", _data.getTitle())) {
                if (_data.getTitle().length() > 14) {
                    titleTv.setText(_data.getTitle().substring(0, 14) + "..");
                }else if (_data.getKeywordText() != null){
                    titleTv.setText(Html.fromHtml(_data.getKeywordText()));
                } else {
                    titleTv.setText(Html.fromHtml(_data.getTitle()));
                }
            } else {
                if (_data.getTitle().length() > 10) {
                    int show = mUtil.checkStringLength(_data.getTitle(), 10);
                    String string = _data.getTitle().substring(0, show) + "..";
                    if (_data.getKeywordText() != null){
                        titleTv.setText(Html.fromHtml(_data.getKeywordText().replace(_data.getTitle(), string)));
                    }else {
                        titleTv.setText(Html.fromHtml(_data.getTitle().replace(_data.getTitle(), string)));
                    }
                } else if (_data.getKeywordText() != null){
                    titleTv.setText(Html.fromHtml(_data.getKeywordText()));
                }else {
                    titleTv.setText(Html.fromHtml(_data.getTitle()));
                }
            }

            // A non-negative position inserts after that index, shifted by one for the leading
            // settings chip. -1, the value every call here passes, inserts just before the more
            // button.
            if (position > -1) {
                mSuggestFL.addView(layout, position + 1);
            } else {
                mSuggestFL.addView(layout, mSuggestFL.indexOfChild(mSuggestMoreIb));
            }

            // Chips open their URL with the direction flag; a count of 8 adds the server flag as
            // well.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeywordData data = (KeywordData) view.getTag();
                    if (data.getCount() == 8){
                        searchUrl(data.getUrl(), 1, 1);
                    }else{
                        searchUrl(data.getUrl(), 1, 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ============ 서제스트 ============ 끝

    // ============ 검색어 ============ 시작
    private void initListView() {
        // Binds the overlay's lists, builds four tabs with a custom counter view on tab 0, and
        // loads any Global list still null. It stamps a time on entries that lack one, limits
        // visit keywords to 200, and creates every adapter and item listener. Later callbacks
        // notify these adapters, so this must run before any of them fires.
        mListViewFl = findViewById(R.id.listview_fl);

        mBookmarkRv = findViewById(R.id.bookmark_rv);
        mBookmarkRv.setLayoutManager(new LinearLayoutManagerWrapper(this));
        mBookmarkRv.setHasFixedSize(true);
        mBookmarkLl = findViewById(R.id.bookmark_ll);
        mOpenBrowserLl = findViewById(R.id.open_browser_ll);

        mWvMenuIv = findViewById(R.id.wv_menu_iv);
        mWvMenuIv.setOnClickListener(this);

        mServerKeywords = new ArrayList<>();
        mServerSearchKeywords = new ArrayList<>();
        mServerTopSites = new ArrayList<>();

        mTopBackIb = findViewById(R.id.top_back_ib);
        mTopBackIb.setOnClickListener(this);

        mKeywordLv = findViewById(R.id.keyword_lv);
        mKeywordLv.setLayoutManager(new LinearLayoutManagerWrapper(this));
        mKeywordLv.setHasFixedSize(true);

        mHeaderListKeywordLv = findViewById(R.id.header_keyword_lv);
        mHeaderListKeywordLv.setLayoutManager(new LinearLayoutManagerWrapper(this));
        mHeaderListKeywordLv.setHasFixedSize(true);

        mKeywordLl = findViewById(R.id.keyword_ll);
        mVisitKeywordLl = findViewById(R.id.visit_keyword_ll);

        mVisitKeywordLv = findViewById(R.id.visit_keyword_lv);
        mVisitKeywordLv.setLayoutManager(new LinearLayoutManagerWrapper(this));
        mVisitKeywordLv.setHasFixedSize(true);
        mNoVisitKeywordTv = findViewById(R.id.no_visit_keyword_tv);

        mOpenBrowserGv = findViewById(R.id.open_browser_gv);
        mNoKeywordTv = findViewById(R.id.no_keyword_tv);
        mKeywordListLl = findViewById(R.id.keyword_list_ll);

        mFabDelete = findViewById(R.id.fab_delete_bt);
        mFabDelete.setOnClickListener(this);

        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.addTab(mTabLayout.newTab().setIcon(R.drawable.ic_open_tab), 0);
        mTabLayout.addTab(mTabLayout.newTab().setIcon(R.drawable.ic_history_list), 1);
        mTabLayout.addTab(mTabLayout.newTab().setIcon(R.drawable.ic_clock), 2);
        mTabLayout.addTab(mTabLayout.newTab().setIcon(R.drawable.ic_bookmark), 3);
        // 탭 아이콘 추가
        mTabLayout.getTabAt(0).setCustomView(customTab());
        // Tab 0 carries a custom view whose icon and counter text are recoloured in the tab
        // listener; the other three tabs are tinted through their icons.
        mTabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_IN);

        mTabLayout.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
        mTabLayout.getTabAt(2).getIcon().setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
        mTabLayout.getTabAt(3).getIcon().setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);

        // Selecting a tab shows exactly one panel and tints its icon. Tab 0 shows open tabs, 1
        // keywords, 2 visit keywords and 3 bookmarks; the FAB is hidden only for tab 3. The
        // keyboard is hidden except on tab 1, which is where typing happens.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:

                        mCustomTabIv.setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_IN);
                        mCustomTabTv.setTextColor(getResources().getColor(R.color.app_color));

                        mFabDelete.show();
                        mOpenBrowserLl.setVisibility(View.VISIBLE);
                        mKeywordLl.setVisibility(View.GONE);
                        mBookmarkLl.setVisibility(View.GONE);
                        mVisitKeywordLl.setVisibility(View.GONE);

                        hideKeyboard();

                        break;
                    case 1:

                        tab.getIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_IN);

                        mFabDelete.show();
                        mOpenBrowserLl.setVisibility(View.GONE);
                        mKeywordLl.setVisibility(View.VISIBLE);
                        mBookmarkLl.setVisibility(View.GONE);
                        mVisitKeywordLl.setVisibility(View.GONE);
                        
                        break;
                    case 2: {
                        tab.getIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_IN);

                        mFabDelete.show();
                        mOpenBrowserLl.setVisibility(View.GONE);
                        mKeywordLl.setVisibility(View.GONE);
                        mBookmarkLl.setVisibility(View.GONE);
                        mVisitKeywordLl.setVisibility(View.VISIBLE);

                        hideKeyboard();
                        break;
                    }
                    case 3:

                        tab.getIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_IN);

                        mFabDelete.hide();
                        mVisitKeywordLl.setVisibility(View.GONE);
                        mOpenBrowserLl.setVisibility(View.GONE);
                        mKeywordLl.setVisibility(View.GONE);
                        mBookmarkLl.setVisibility(View.VISIBLE);

                        hideKeyboard();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:

                        mCustomTabIv.setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
                        mCustomTabTv.setTextColor(getResources().getColor(R.color.grey_60));

                        break;
                    case 1:
                        tab.getIcon().setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
                        break;
                    case 2:
                        tab.getIcon().setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
                        break;
                    case 3:
                        tab.getIcon().setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // 로컬 키워드
        if (Global.keywordDatas == null) {
            Global.keywordDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "keyword");
            if (Global.keywordDatas == null) {
                Global.keywordDatas = new ArrayList<>();

            }
        }
        mSearchKeywords = new ArrayList<>();
        mHeaderKeywords = new ArrayList<>();

        // Entries stored without a time (nowTime 0) get the current time, and the list is saved
        // only when at least one was changed, so an unchanged list is not rewritten.
        if (Global.keywordDatas.size() > 0) {

            try{
                int count = 0;
                for(int q = 0; q < Global.keywordDatas.size(); q++) {
                    if(Global.keywordDatas.get(q).getNowTime() == 0){

                        KeywordData mKeywordData = Global.keywordDatas.get(q);
                        mKeywordData.setNowTime(System.currentTimeMillis());
                        Global.keywordDatas.set(q,mKeywordData);
                        count++;
                    }
                }
                if(count > 0){
                    SharedPreferencesUtil.setArrayToKeywordData(this, "keyword", Global.keywordDatas);
                }

            }catch(Exception e){
                e.printStackTrace();
            }

            if (mNoKeywordTv != null && mKeywordListLl != null) {
                mNoKeywordTv.setVisibility(View.GONE);
                mKeywordListLl.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNoKeywordTv != null && mKeywordListLl != null) {
                mNoKeywordTv.setVisibility(View.VISIBLE);
                mKeywordListLl.setVisibility(View.GONE);
            }
        }

        // 방문 키워드
        if (Global.visitKeywordDatas == null) {
            Global.visitKeywordDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "visit_keyword");
            if (Global.visitKeywordDatas == null) {
                Global.visitKeywordDatas = new ArrayList<>();

            }
        }
        mVisitKeywords = new ArrayList<>();

        if (Global.visitKeywordDatas.size() > 0) {

            try {
                int count = 0;
                for (int q = 0; q < Global.visitKeywordDatas.size(); q++) {
                    if (Global.visitKeywordDatas.get(q).getNowTime() == 0) {
                        KeywordData mKeywordData = Global.visitKeywordDatas.get(q);
                        mKeywordData.setNowTime(System.currentTimeMillis());
                        Global.visitKeywordDatas.set(q, mKeywordData);
                        count++;
                    }
                }
                if (count > 0) {
                    saveDataVisitKeyword();
                }

                // 방문 키워드는 최대 200개까지 유지
                if(Global.visitKeywordDatas.size() > 200){
                    // Removing from the end keeps indices stable. With 205 entries, indices 204
                    // down to 200 are removed, leaving 0–199, and the trimmed list is saved.
                    for (int i = Global.visitKeywordDatas.size() - 1; i >= 200; i--){
                        Global.visitKeywordDatas.remove(i);
                    }
                    saveDataVisitKeyword();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The visit copy is filled from the trimmed global list, so visit adapter positions
            // match Global.visitKeywordDatas.
            mVisitKeywords.clear();
            mVisitKeywords.addAll(Global.visitKeywordDatas);

            mVisitKeywordLv.setVisibility(View.VISIBLE);
            mNoVisitKeywordTv.setVisibility(View.GONE);

        } else {
            mVisitKeywordLv.setVisibility(View.GONE);
            mNoVisitKeywordTv.setVisibility(View.VISIBLE);
        }


        if (Global.hostDatas == null) {
            Global.hostDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "host");
            if (Global.hostDatas == null) {
                Global.hostDatas = new ArrayList<>();

            }
        }


        if (Global.openBrowserDatas == null) {
            Global.openBrowserDatas = SharedPreferencesUtil.getModelToArray(this, "open_browser");
            if (Global.openBrowserDatas == null) {
                Global.openBrowserDatas = new ArrayList<>();

            }
        }


        if (Global.bookmarkDatas == null) {
            Global.bookmarkDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "bookmark");
            if (Global.bookmarkDatas == null) {
                Global.bookmarkDatas = new ArrayList<>();

            }
        }
        // Fresh lists replace those made in init. mAddBookmarks keeps kind-8 entries for the
        // chips, and mBookmarks keeps a full same-order copy for the bookmark tab.
        mAddBookmarks = new ArrayList<>();
        mBookmarks = new ArrayList<>();
        if (Global.bookmarkDatas.size() > 0) {
            mAddBookmarks.clear();
            for (int i = 0; i < Global.bookmarkDatas.size(); i++) {
                if (Global.bookmarkDatas.get(i).getKind() == 8) {
                    mAddBookmarks.add(Global.bookmarkDatas.get(i));
                }
            }
        }
        if (Global.bookmarkDatas.size() > 0) {
            mBookmarks.clear();
            mBookmarks.addAll(Global.bookmarkDatas);
        }

        // Header rows: a kind-1 row searches its title and any other row searches its URL with the
        // header flag set. Deleting a row passes its adapter position to removeHeaderKeyword,
        // which indexes mHeaderKeywords.
        mHeaderListAdapter = new KeywordRecyclerViewAdapter(this, mHeaderKeywords, SEARCH_URL);
        mHeaderListKeywordLv.setAdapter(mHeaderListAdapter);
        mHeaderListAdapter.setOnItemClickListener(new KeywordRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(KeywordRecyclerViewAdapter.OriginalViewHolder holder, KeywordData oData, int keywordKind) {
                if (oData.getKind() == SEARCH_KEYWORD) {
                    searchUrl(oData.getTitle());
                } else {
                    mIsHeaderListClick = true;
                    searchUrl(oData.getUrl());
                }
            }
        });
        mHeaderListAdapter.setOnDeleteListener(new KeywordRecyclerViewAdapter.OnDeleteListener() {
            @Override
            public void onDelete(KeywordData oData, int keywordPosition) {
                removeHeaderKeyword(keywordPosition);
            }
        });
        // Both adapters receive the live list objects, so later clear/addAll calls followed by
        // notifyDataSetChanged update them without new adapters.
        mKeywordAdapter = new KeywordRecyclerViewAdapter(this, mSearchKeywords, SEARCH_URL);
        mVisitKeywordAdapter = new KeywordRecyclerViewAdapter(this, mVisitKeywords, SEARCH_URL);
        mKeywordLv.setAdapter(mKeywordAdapter);
        mVisitKeywordLv.setAdapter(mVisitKeywordAdapter);
        // The text is placed in the URL field before searching, which fires afterTextChanged and a
        // keyword search while the overlay is still visible; searchUrl then hides the overlay.
        mKeywordAdapter.setOnItemClickListener(new KeywordRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(KeywordRecyclerViewAdapter.OriginalViewHolder holder, KeywordData oData, int keywordKind) {
                if (oData.getKind() == SEARCH_KEYWORD) {
                    mSearchUrlEt.setText(oData.getTitle());
                } else {
                    mSearchUrlEt.setText(oData.getUrl());
                }

                searchUrl(mSearchUrlEt.getText().toString());
            }
        });

        mVisitKeywordAdapter.setOnItemClickListener(new KeywordRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(KeywordRecyclerViewAdapter.OriginalViewHolder holder, KeywordData oData, int keywordKind) {
                mSearchUrlEt.setText(oData.getUrl());
                searchUrl(mSearchUrlEt.getText().toString());
            }
        });
        mKeywordAdapter.setOnDeleteListener(new KeywordRecyclerViewAdapter.OnDeleteListener() {
            @Override
            public void onDelete(KeywordData oData, int keywordPosition) {
                // The row may be a copy in the filtered, sorted list, so the stored search is found
                // by its own equals (a search by its title, a page by its URL), not by the row's index.
                keywordPosition = -1;
                // The search stops at the first equal entry, so only one duplicate is removed per
                // delete.
                for (int i = 0; i < Global.keywordDatas.size() && keywordPosition < 0; i++) {
                    if (Global.keywordDatas.get(i).equals(oData)) {
                        keywordPosition = i;
                    }
                }
                if (keywordPosition > -1) {
                    Global.keywordDatas.remove(keywordPosition);
                    SharedPreferencesUtil.setArrayToKeywordData(SearchActivity.this, "keyword", Global.keywordDatas);

                    // After a delete the list shows every stored keyword, not the earlier filtered
                    // and ranked matches.
                    mSearchKeywords.clear();
                    if (Global.keywordDatas.size() > 0) {
                        mSearchKeywords.addAll(Global.keywordDatas);
                    }
                    mKeywordAdapter.notifyDataSetChanged();
                }
            }
        });

        mVisitKeywordAdapter.setOnDeleteListener(new KeywordRecyclerViewAdapter.OnDeleteListener() {
            @Override
            public void onDelete(KeywordData oData, int keywordPosition) {
                // The adapter position indexes the global list directly, which holds because
                // mVisitKeywords is a full copy in the same order. The size check skips the
                // removal when the global list is empty.
                if (Global.visitKeywordDatas.size() > 0) {
                    Global.visitKeywordDatas.remove(keywordPosition);
                    SharedPreferencesUtil.setArrayToKeywordData(SearchActivity.this, "visit_keyword", Global.visitKeywordDatas);

                    mVisitKeywords.clear();
                    if (Global.visitKeywordDatas.size() > 0) {
                        mVisitKeywords.addAll(Global.visitKeywordDatas);
                    }
                    mVisitKeywordAdapter.notifyDataSetChanged();

                    if (mVisitKeywords.size() > 0) {
                        mVisitKeywordLv.setVisibility(View.VISIBLE);
                        mNoVisitKeywordTv.setVisibility(View.GONE);
                    }else{
                        mVisitKeywordLv.setVisibility(View.GONE);
                        mNoVisitKeywordTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mBookmarkAdapter = new SuggestBookmarkAdapter(this, mBookmarks);
        mBookmarkAdapter.setOnItemClickListener(new SuggestBookmarkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(KeywordData oData, int position) {
                // The bookmark adapter's item click removes the bookmark at that position, which
                // matches the global list because mBookmarks is a full copy in the same order,
                // then refreshes the copy and saves.
                Global.bookmarkDatas.remove(position);

                mBookmarks.clear();
                mBookmarks.addAll(Global.bookmarkDatas);
                mBookmarkAdapter.notifyDataSetChanged();

                saveDataBookmark();


            }
        });
        // Touching a bookmark opens its URL through the plain search path.
        mBookmarkAdapter.setOnTouchListener(new SuggestBookmarkAdapter.OnTouchListener() {
            @Override
            public void onItemTouch(KeywordData oData, int position) {
                searchUrl(oData.getUrl());
            }
        });
        mBookmarkRv.setAdapter(mBookmarkAdapter);

        // Grid position 0 is the new-tab cell, so tab positions are shifted down by one before
        // removal. Closing the only remaining tab deletes the stored open-tab and history files
        // instead.
        mOpenBrowserAdapter = new OpenBrowserAdapter(this, Global.openBrowserDatas, new ListViewCallback() {
            @Override
            public void callback(int position) {
                if (Global.openBrowserDatas.size() > 1) {
                    removeBrowser(position - 1);
                }else{
                    removeTabs("open_browser");
                    removeTabs("history");
                }
            }
        });
        mOpenBrowserGv.setAdapter(mOpenBrowserAdapter);
        // The first cell opens another instance of this activity in new-tab mode (kind 1). Other
        // cells bring MainActivity to the front on that tab (kind 2) and close the overlay.
        mOpenBrowserGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (position == 0) {
                    Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
                    intent.putExtra("kind", 1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                    intent.putExtra("kind", 2);
                    intent.putExtra("position", position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                    mHistoryData = new HistoryData();
                    hidedTab();
                }
            }
        });

        mSearchUrlEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // before 1 and count 0 means a single character was deleted. The header list is
                // reloaded first, and afterTextChanged then searches with the remaining text.
                if (before == 1 && count == 0) {
                    searchKeyword("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Edits update suggestions only while the overlay is visible, so programmatic
                    // setText calls on the main panel, as in onResume, do nothing here. The
                    // keyword tab is forced so that results are visible.
                    if (mSearchTopMainFl.getVisibility() == View.VISIBLE) {
                        if (mTabLayout != null) {
                            TabLayout.Tab tab = mTabLayout.getTabAt(1);
                            tab.select();
                        }
                        mOpenBrowserLl.setVisibility(View.GONE);
                        mKeywordLl.setVisibility(View.VISIBLE);
                        mBookmarkLl.setVisibility(View.GONE);

                        searchKeyword(mSearchUrlEt.getText().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the keyword list for the typed text. Empty text rebuilds the header list from stored
     * data. Text without any of the listed special characters or spaces goes to server
     * autocomplete, and the merge happens in the reply. Other text, such as a typed address with
     * dots, is matched against stored keywords only.
     */
    public void searchKeyword(final String charText) {
        try {
            mSearchKeywords.clear();

            mVisitKeywordAdapter.notifyDataSetChanged();
            if (charText.length() == 0) {
                mIsHost = false;
                keywordHeader();
                mKeywordAdapter.notifyDataSetChanged();
            } else {
                mIsHost = false;
                mHeaderKeywords.clear();
                mHeaderListAdapter.notifyDataSetChanged();
                // 특수문자가 없으면 서버 자동완성 사용
                Pattern pattern = Pattern.compile("[ !@#$%^&*(),.?`~/\":{}|<>]");
                // For example, "weather" has no listed character and is sent to the server, while
                // "a.com" or "two words" contains one and stays local.
                Matcher matcher = pattern.matcher(charText);
                if (!matcher.find()) {
                    ArrayList<NameValuePair> params = new ArrayList<>();
                    params.clear();
                    params.add(new BasicNameValuePair("keyword", charText));
                    mCobraHttpManager.keywordAutoComplete(params, new HttpCallback() {
                        @Override
                        public void callback(String value) {
                            // Every list is cleared at the start of each reply, so each reply
                            // fully replaces the earlier suggestions.
                            mSearchKeywords.clear();
                            mServerKeywords.clear();
                            mServerSearchKeywords.clear();
                            mServerTopSites.clear();

                            try {
                                JSONObject obj = new JSONObject(value);
                                int proc = obj.getInt("proc");
                                if (proc == 0) {

                                    // The server sends the literal string "null" for an empty
                                    // group, which must be checked before reading the array.
                                    if (!obj.getString("top_site").equals("null")) {
                                        JSONArray jArry = obj.getJSONArray("top_site");
                                        for (int i = 0; i < jArry.length(); i++) {
                                            String top = jArry.getString(i);
                                            KeywordData oData = new KeywordData(top, top, 8, 10);
                                            mServerTopSites.add(oData);
                                        }
                                    }

                                    if (!obj.getString("keyword").equals("null")) {
                                        JSONArray jArry = obj.getJSONArray("keyword");
                                        for (int i = 0; i < jArry.length(); i++) {
                                            String string = jArry.getString(i);
                                            KeywordData oData = new KeywordData(string, string, 8, 10);
                                            mServerKeywords.add(oData);
                                        }
                                    }

                                    if (!obj.getString("search_keyword").equals("null")) {
                                        JSONArray jArry = obj.getJSONArray("search_keyword");
                                        for (int i = 0; i < jArry.length(); i++) {
                                            String string = jArry.getString(i);
                                            KeywordData oData = new KeywordData(string, string, 8, 10);
                                            mServerSearchKeywords.add(oData);
                                        }
                                    }

                                    ArrayList<KeywordData> searchKeywordLocal = new ArrayList<>();
                                    for (int i = 0; i < Global.keywordDatas.size(); i++) {

                                        String keyword = HangulUtils.getHangulInitialSound(Global.keywordDatas.get(i).getTitle());

                                        // A stored entry matches when its title passed through
                                        // HangulUtils.getHangulInitialSound contains the text, or
                                        // its URL or plain title contains it. Matches are copied
                                        // with kind 8, keeping their counts.
                                        if (Global.keywordDatas.get(i).getTitle() != null
                                                &&Global.keywordDatas.get(i).getUrl() != null
                                                && (keyword.indexOf(charText) > -1
                                                || Global.keywordDatas.get(i).getUrl().contains(charText)
                                                || Global.keywordDatas.get(i).getTitle().contains(charText))
                                        ) {
                                            KeywordData rankData = new KeywordData(Global.keywordDatas.get(i).getTitle(), Global.keywordDatas.get(i).getUrl(), Global.keywordDatas.get(i).getCount(), 8);
                                            searchKeywordLocal.add(rankData);
                                        }
                                    }

                                    // Sorted by count, highest first; for counts 5, 9 and 2 the
                                    // order becomes 9, 5, 2.
                                    Collections.sort(searchKeywordLocal, new Comparator<KeywordData>() {
                                        @Override
                                        public int compare(KeywordData lhs, KeywordData rhs) {

                                            if (lhs.getCount() > rhs.getCount()) {
                                                return -1;
                                            } else if (lhs.getCount() < rhs.getCount()) {
                                                return 1;
                                            }
                                            return 0;
                                        }
                                    });

                                    // Final order: at most 4 local matches, then every top site,
                                    // then every server keyword, then enough search keywords to
                                    // bring server keywords plus search keywords up to 4. With 1
                                    // server keyword and 5 search keywords, the first 3 search
                                    // keywords are added.
                                    for (int i = 0; i < searchKeywordLocal.size(); i++) {
                                        if (i < 4) {
                                            mSearchKeywords.add(searchKeywordLocal.get(i));
                                        } else {
                                            break;
                                        }
                                    }

                                    if (mServerTopSites.size() > 0) {
                                        for (int i = 0; i < mServerTopSites.size(); i++) {
                                            mSearchKeywords.add(mServerTopSites.get(i));
                                        }
                                    }
                                    for (int i = 0; i < mServerKeywords.size(); i++) {
                                        mSearchKeywords.add(mServerKeywords.get(i));
                                    }
                                    if (mServerKeywords.size() < 4) {
                                        for (int i = 0; i < 4 - mServerKeywords.size(); i++) {
                                            if (mServerSearchKeywords.size() > 0 && i < mServerSearchKeywords.size()) {
                                                mSearchKeywords.add(mServerSearchKeywords.get(i));
                                            } else {
                                                break;
                                            }
                                        }
                                    }

                                    mKeywordAdapter.notifyDataSetChanged();
                                } else if (proc == -29) {
                                    Global.logout();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                } else {
                    for (int i = 0; i < Global.keywordDatas.size(); i++) {
                        try {
                            // Local-only path: the URL is lowercased before the contains test but
                            // the title is compared as typed, and at most 4 matches are added,
                            // each with count 10 and kind 8.
                            if ((Global.keywordDatas.get(i).getUrl().toLowerCase().contains(charText) || Global.keywordDatas.get(i).getTitle().contains(charText)) && mSearchKeywords.size() < 4) {
                                KeywordData oData = new KeywordData(Global.keywordDatas.get(i).getTitle(), Global.keywordDatas.get(i).getUrl(), 10, 8);
                                mSearchKeywords.add(oData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ArrayList<KeywordData> headerSearchKeywords = new ArrayList<>();
                    for (int i = 0; i < mHeaderKeywords.size(); i++) {
                        String keyword = HangulUtils.getHangulInitialSound(mHeaderKeywords.get(i).getTitle());
                        int count = keyword.indexOf(charText);
                        if (keyword.indexOf(charText) > -1) {
                            KeywordData oData = new KeywordData(mHeaderKeywords.get(i).getTitle(), mHeaderKeywords.get(i).getUrl(), count, 8);
                            headerSearchKeywords.add(oData);
                        }
                    }

                    Collections.sort(headerSearchKeywords, new Comparator<KeywordData>() {
                        @Override
                        public int compare(KeywordData lhs, KeywordData rhs) {

                            if (lhs.getCount() < rhs.getCount()) {
                                return -1;
                            } else if (lhs.getCount() > rhs.getCount()) {
                                return 1;
                            }
                            return 0;
                        }
                    });

                    for (int i = 0; i < headerSearchKeywords.size(); i++) {
                        if (i < 2) {
                            mSearchKeywords.add(headerSearchKeywords.get(i));
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    // ============ 검색어 ============ 끝

    private void removeBrowser(int _position) {
        // Removes the tab and the history entry at the same index when one exists, then updates
        // the tab counter. Remaining tabs are saved by a background task on the thread pool; when
        // none remain, the stored open-tab and history files are deleted instead.
        Global.openBrowserDatas.remove(_position);
        if (Global.historyDatas != null && _position < Global.historyDatas.size()) {
            Global.historyDatas.remove(_position);
        }
        mCustomTabTv.setText("" + Global.openBrowserDatas.size());
        if(Global.openBrowserDatas.size() > 0){
            mOpenBrowserAdapter.notifyDataSetChanged();
            SaveDataTask mSaveDataTask = new SaveDataTask(SearchActivity.this, "open_browser", new HttpCallback() {
                @Override
                public void callback(String value) {

                }
            });
            mSaveDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            removeTabs("open_browser");
            removeTabs("history");
        }

    }

    /**
     * Watches every touch before normal dispatch. A right-to-left swipe longer than MIN_DISTANCE
     * on the main panel brings MainActivity forward on the current tab. The event is still passed
     * on, so child views also receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = ev.getX();

                float deltaX = x1 - x2;
                if (deltaX > MIN_DISTANCE && mSearchMainLl.getVisibility() == View.VISIBLE) {

                    Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                    intent.putExtra("kind", 2);
                    intent.putExtra("position", Global.currentPosition);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }

                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    // 검색 화면 숨기기
    private void hidedTab() {
        // The null checks matter because searchUrl can run from openIncomingLink during init,
        // before initListView has bound mFabDelete.
        hideKeyboard();
        if (mSearchTopMainFl != null) {
            mSearchTopMainFl.setVisibility(View.GONE);
        }

        if (mSearchMainLl != null) {
            mSearchMainLl.setVisibility(View.VISIBLE);
        }

        if (mFabDelete != null) {
            mFabDelete.hide();
        }
    }

    /**
     * Runs KeywordHeaderTask on the thread pool with the shared header list and the current
     * mIsHost value. The header adapter is notified in the task's callback, and a notify failure
     * is only logged.
     */
    private void keywordHeader(){
        KeywordHeaderTask oTask = new KeywordHeaderTask(mHeaderKeywords,mIsHost, new HttpCallback() {
            @Override
            public void callback(String value) {
                try{
                    mHeaderListAdapter.notifyDataSetChanged();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        oTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1");
    }

    /**
     * Saves bookmarks on a thread-pool task. The callback is empty, so completion and failures are
     * not observed.
     */
    private void saveDataBookmark() {
        SaveDataTask mSaveDataTask = new SaveDataTask(this, "bookmark", new HttpCallback() {
            @Override
            public void callback(String value) {

            }
        });
        mSaveDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the whole asset "<name>.json" into a buffer sized by available() with a single read,
     * decoding it as UTF-8. On an IOException it returns null, and init's JSONObject constructor
     * then throws into its catch.
     */
    public static String getAssetJsonData(Context context, String _name) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(_name + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Saves the visit keyword list on a thread-pool task with an empty callback.
     */
    private void saveDataVisitKeyword() {
        SaveDataTask mSaveDataTask = new SaveDataTask(this, "visit_keyword", new HttpCallback() {
            @Override
            public void callback(String value) {

            }
        });
        mSaveDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Inflates tab 0's custom view and keeps its icon and text, which the tab listener recolours
     * and the overlay uses to show the open-tab count.
     */
    private View customTab() {
        View view = getLayoutInflater().inflate(R.layout.custom_tab, null);
        mCustomTabTv = view.findViewById(R.id.custom_tab_tv);
        mCustomTabIv = view.findViewById(R.id.custom_tab_iv);
        return view;
    }
}
