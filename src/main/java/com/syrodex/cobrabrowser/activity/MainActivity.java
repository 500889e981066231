package com.syrodex.cobrabrowser.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrodex.cobrabrowser.AdBlocker;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DownloadTask;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.control.OpenBrowserTask;
import com.syrodex.cobrabrowser.control.SaveDataTask;
import com.syrodex.cobrabrowser.control.SaveHistoryTask;
import com.syrodex.cobrabrowser.control.SaveHostTask;
import com.syrodex.cobrabrowser.control.SaveKeywordTask;
import com.syrodex.cobrabrowser.control.SaveVisitKeywordTask;
import com.syrodex.cobrabrowser.model.HistoryData;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.HttpUtil;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 브라우저 화면: 탭마다 주소와 방문 기록을 두고 한 WebView 로 보여준다.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Search prefixes by engine code (Global.searchBrowserKind), in SettingsActivity's order.
     */
    private static final String[] SEARCH_URLS = {
            "https://www.google.com/search?q=",
            "https://m.search.naver.com/search.naver?query=",
            "https://m.search.daum.net/search?q=",
            "https://www.bing.com/search?q=",
            "https://yandex.ru/search/?text=",
            "https://search.yahoo.com/search?p=",
            "https://www.baidu.com/s?ie=utf-8&wd=",
            "https://m.so.com/s?ie=utf-8&q="};

    private int SEARCH_KEYWORD = 1, SEARCH_URL = 0;

    private WebView mMainWv;
    private Button mMainCaptureBt;

    private SharedPreferences mSharedPreferences;
    private CobraHttpManager mCobraHttpManager;
    private NoticeUtil mNoticeUtil;

    /**
     * 1-based tab number, as Global.currentPosition and the pref current_position.
     */
    private int mPosition = 1;
    private int mWhere;
    private boolean mIsHeader;
    private boolean mIsFinish;
    private String mSc;

    /**
     * Typed text or URL still to be recorded by SaveKeywordTask, with its kind; -1 when none.
     */
    private String mSearchKeyword;
    private int mKeywordKind = -1;

    /**
     * Request 5959: the item to echo back and when the page was opened.
     */
    private String mNo;
    private int mSelectPosition;
    private long mStartTime;

    private String[] mPendingDownload;

    private HttpCallback mNoCallback = new HttpCallback() {
        @Override
        public void callback(String result) {
        }
    };

    /** A keyword list saved under key, or an empty one. */
    private ArrayList<KeywordData> savedKeywords(String key) {
        ArrayList<KeywordData> list = SharedPreferencesUtil.getKeywordDataToArray(this, key);
        return list == null ? new ArrayList<KeywordData>() : list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mSharedPreferences = getSharedPreferences("cobra", Activity.MODE_PRIVATE);
        mCobraHttpManager = new CobraHttpManager(this);
        mNoticeUtil = new NoticeUtil(this);

        // The browser may be the first screen after the process was restarted.
        if (Global.city == null || Global.lang == null || Global.deviceId == null) {
            try {
                Global.deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                Global.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                Locale systemLocale = getResources().getConfiguration().locale;
                Global.lang = systemLocale.getLanguage();
                Global.city = systemLocale.getCountry();
                Global.deviceWidth = getResources().getDisplayMetrics().widthPixels;
                Global.homeUrl = mSharedPreferences.getString("home_url", "https://www.google.com");
                Global.searchBrowserKind = mSharedPreferences.getInt("search_browser", Global.searchBrowserKind);
                Global.currentPosition = mSharedPreferences.getInt("current_position", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Global.keywordDatas == null) {
            Global.keywordDatas = savedKeywords("keyword");
        }
        if (Global.visitKeywordDatas == null) {
            Global.visitKeywordDatas = savedKeywords("visit_keyword");
        }
        if (Global.hostDatas == null) {
            Global.hostDatas = savedKeywords("host");
        }
        if (Global.bookmarkDatas == null) {
            Global.bookmarkDatas = savedKeywords("bookmark");
        }
        if (Global.openBrowserDatas == null) {
            Global.openBrowserDatas = SharedPreferencesUtil.getModelToArray(this, "open_browser");
            if (Global.openBrowserDatas == null) {
                Global.openBrowserDatas = new ArrayList<>();
            }
        }
        if (Global.historyDatas == null) {
            Global.historyDatas = SharedPreferencesUtil.getArrayToHistory(this, "history");
            if (Global.historyDatas == null) {
                Global.historyDatas = new ArrayList<>();
            }
        }

        AdBlocker.init(this);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMainCaptureBt = findViewById(R.id.main_capture_bt);
        mMainCaptureBt.setOnClickListener(this);

        mMainWv = findViewById(R.id.main_wv);
        WebSettings settings = mMainWv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        mMainWv.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // 광고 차단
                if (mSharedPreferences.getBoolean("ad", true) && AdBlocker.isAd(request.getUrl().toString())) {
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                saveVisit(url, view.getTitle());
            }
        });

        mMainWv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                mPendingDownload = new String[]{url, userAgent, URLUtil.guessFileName(url, contentDisposition, mimetype), mimetype};
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            }
        });

        applySettings();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applySettings();
    }

    /**
     * SettingsActivity's switches: popup (block pop-up windows) and trace (block tracking); ad is
     * read per request.
     */
    private void applySettings() {
        mMainWv.getSettings().setJavaScriptCanOpenWindowsAutomatically(!mSharedPreferences.getBoolean("popup", true));
        CookieManager.getInstance().setAcceptThirdPartyCookies(mMainWv, !mSharedPreferences.getBoolean("trace", false));
    }

    private void handleIntent(Intent intent) {
        int kind = intent.getIntExtra("kind", 0);
        String keyword = intent.getStringExtra("search_keyword");
        mIsFinish = intent.getBooleanExtra("finish", false);
        mIsHeader = intent.getIntExtra("header", 0) == 1;
        mSc = intent.getBooleanExtra("self_ad", false) ? intent.getStringExtra("sc") : null;
        mNo = intent.getStringExtra("no");
        mSelectPosition = intent.getIntExtra("select_position", -1);
        mStartTime = SystemClock.elapsedRealtime();

        if (keyword == null || keyword.isEmpty()) {
            // kind 2, or no extras at all: show the tab as it is
            showTab(intent.getIntExtra("position", Global.currentPosition));
            return;
        }

        // A new tab for kind 1 and for links from other apps (history), so the current tab is kept
        if (kind == 1 || intent.getBooleanExtra("history", false) || Global.openBrowserDatas.size() == 0) {
            setPosition(Global.openBrowserDatas.size() + 1);
        } else {
            setPosition(Math.min(intent.getIntExtra("position", Global.currentPosition), Global.openBrowserDatas.size()));
        }
        mWhere = intent.getIntExtra("where", mPosition <= Global.openBrowserDatas.size() ? Global.openBrowserDatas.get(mPosition - 1).getWhere() : 0);

        boolean isUrl = intent.getIntExtra("dir", 0) == 1 || isUrl(keyword);
        // Server ranking chips are not the user's own keywords.
        if (intent.getIntExtra("server", 0) == 1) {
            mKeywordKind = -1;
        } else {
            mSearchKeyword = keyword;
            mKeywordKind = isUrl ? SEARCH_URL : SEARCH_KEYWORD;
        }
        loadUrl(isUrl ? toUrl(keyword) : searchUrl(keyword));
    }

    private void showTab(int position) {
        if (Global.openBrowserDatas.size() == 0) {
            setPosition(1);
            mWhere = 0;
            loadUrl(Global.homeUrl);
            return;
        }
        setPosition(Math.min(Math.max(position, 1), Global.openBrowserDatas.size()));
        String url = Global.openBrowserDatas.get(mPosition - 1).getUrl();
        mWhere = Global.openBrowserDatas.get(mPosition - 1).getWhere();
        if (url != null && !url.equals(mMainWv.getUrl())) {
            loadUrl(url);
        }
    }

    private void setPosition(int position) {
        mPosition = Math.max(position, 1);
        Global.currentPosition = mPosition;
        mSharedPreferences.edit().putInt("current_position", mPosition).apply();
    }

    private void loadUrl(String url) {
        if (url == null) {
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        // 추적 방지
        if (mSharedPreferences.getBoolean("trace", false)) {
            headers.put("DNT", "1");
        }
        mMainWv.loadUrl(url, headers);
    }

    static boolean isUrl(String text) {
        return URLUtil.isNetworkUrl(text) || (!text.trim().contains(" ") && Patterns.WEB_URL.matcher(text.trim()).matches());
    }

    static String toUrl(String text) {
        text = text.trim();
        return text.contains("://") ? text : "http://" + text;
    }

    /**
     * The engine the user chose in Settings; otherwise the server's search URL when it sent one.
     */
    private String searchUrl(String text) {
        String prefix = SEARCH_URLS[Math.min(Math.max(Global.searchBrowserKind, 0), SEARCH_URLS.length - 1)];
        if (!mSharedPreferences.contains("search_browser") && Global.serverSearchUrl != null && !Global.serverSearchUrl.isEmpty()) {
            prefix = Global.serverSearchUrl;
        }
        try {
            return prefix + URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return prefix + text;
        }
    }

    /**
     * Records a finished page: the tab's snapshot and history, the visit, the host and the keyword
     * that opened it.
     */
    private void saveVisit(String url, String title) {
        if (url == null || !URLUtil.isNetworkUrl(url)) {
            return;
        }
        if (title == null || title.isEmpty()) {
            title = url;
        }
        getSupportActionBar().setTitle(title);
        final int position = mPosition - 1;
        long now = System.currentTimeMillis();

        new OpenBrowserTask(position, url, title, snapshot(), false, mWhere, new HttpCallback() {
            @Override
            public void callback(String result) {
                new SaveDataTask(MainActivity.this, "open_browser", mNoCallback).execute();
            }
        }).execute(url);

        while (Global.historyDatas.size() <= position) {
            HistoryData data = new HistoryData();
            data.setData(Global.historyDatas.size(), new ArrayList<String>());
            Global.historyDatas.add(data);
        }
        HistoryData historyData = Global.historyDatas.get(position);
        ArrayList<String> history = historyData.getHistory() != null ? historyData.getHistory() : new ArrayList<String>();
        new SaveHistoryTask(position, history, historyData, url, new HttpCallback() {
            @Override
            public void callback(String result) {
                new SaveDataTask(MainActivity.this, "history", mNoCallback).execute();
            }
        }).execute(url);

        new SaveVisitKeywordTask(this, url, title, SEARCH_URL, now, mNoCallback).execute();
        new SaveHostTask(this, url, title, mIsHeader, mNoCallback).execute();
        mIsHeader = false;

        if (mKeywordKind != -1) {
            new SaveKeywordTask(this, mKeywordKind, mSearchKeyword, url, title, now, mNoCallback).execute();
            mKeywordKind = -1;
        }

        // 공유 링크 방문
        if (mSc != null) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("sc", mSc));
            mCobraHttpManager.saveAdSelfVisit(params, mNoCallback);
            mSc = null;
        }
    }

    private Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mMainWv.getWidth(), 1), Math.max(mMainWv.getHeight(), 1), Bitmap.Config.RGB_565);
        mMainWv.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void startDownload() {
        int notifyId = (int) (System.currentTimeMillis() & 0x7fffffff);
        DownloadTask task = new DownloadTask(this, mPendingDownload[0], mPendingDownload[2], mPendingDownload[1], mPendingDownload[3], notifyId);
        Global.downloadTasks.put(notifyId, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mNoticeUtil.showCustomToast(getString(R.string.download_start), Toast.LENGTH_SHORT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mPendingDownload != null) {
            startDownload();
        }
    }

    /**
     * 페이지 캡처: 화면을 파일로 저장해 올리고 공유 화면을 연다.
     */
    private void capture() {
        try {
            final File file = new File(getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
            Bitmap bitmap = snapshot();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            bitmap.recycle();

            Charset utf8 = Charset.forName("UTF-8");
            MultipartEntity params = HttpUtil.defaultParts(utf8);
            params.addPart("url", new StringBody(String.valueOf(mMainWv.getUrl()), utf8));
            params.addPart("title", new StringBody(String.valueOf(mMainWv.getTitle()), utf8));
            params.addPart("capture_file", new FileBody(file, "image/jpeg"));
            mCobraHttpManager.cobraCaptureShare(params, new HttpCallback() {
                @Override
                public void callback(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("proc") == 0) {
                            Intent intent = new Intent(MainActivity.this, CaptureShareActivity.class);
                            intent.putExtra("share_url", jsonObject.getString("share_url"));
                            intent.putExtra("bitmap", file.getPath());
                            intent.putExtra("kind", 0);
                            intent.putExtra("rule", jsonObject.optString("rule_table"));
                            intent.putExtra("cpm_rule", jsonObject.optString("rule"));
                            startActivity(intent);
                            return;
                        }
                        mNoticeUtil.showCustomToast(jsonObject.getString("result"), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    file.delete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mMainCaptureBt) {
            capture();
        }
    }

    @Override
    public void onBackPressed() {
        // 탭 안의 이전 페이지
        if (mPosition <= Global.historyDatas.size()) {
            ArrayList<String> history = Global.historyDatas.get(mPosition - 1).getHistory();
            if (history != null && history.size() > 1) {
                history.remove(history.size() - 1);
                loadUrl(history.get(history.size() - 1));
                new SaveDataTask(this, "history", mNoCallback).execute();
                return;
            }
        }
        goHome();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves the browser: back to the screen that asked for a score (5959), out of the app in
     * finish mode (9997), otherwise to the home screen.
     */
    private void goHome() {
        if (mNo != null) {
            Intent data = new Intent();
            data.putExtra("score", (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000));
            data.putExtra("select_position", mSelectPosition);
            data.putExtra("no", mNo);
            setResult(RESULT_OK, data);
            finish();
        } else if (mIsFinish) {
            finish();
        } else {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("kind", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }
}
