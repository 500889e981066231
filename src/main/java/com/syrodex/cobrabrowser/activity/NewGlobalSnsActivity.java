/*
 * Shows a vertically scrolling list of capture entries fetched from the server, either unfiltered
 * or filtered by a keyword typed into the search field, and loads further pages as the user
 * reaches the end of the list. The three loaders each fill the shared mParams list, send it
 * through captureListViewApp, and parse the JSON reply into mFiles, mDetailFiles and mNowDatas.
 * searchCapture loads the unfiltered first page, search with layoutSearchCapture loads a keyword's
 * first page, and addItem loads later pages. The first-page loaders replace the adapter, while
 * addItem appends to the same lists and notifies the existing adapter. While a request is pending,
 * mLockGridView stops the adapter's scroll and check callbacks from starting another, and paging
 * stops once the server's next_pg cursor is not positive.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.CaptureGlobalListAdapter;
import com.syrodex.cobrabrowser.adapter.FollowListAdapter;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.model.MemberData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SpacingItemDecoration;
import com.syrodex.cobrabrowser.util.Util;
import com.cielyang.android.clearableedittext.ClearableEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listener interfaces itself, so the hashtag, sort-info and title views and the Go
 * action of the search field all report to this activity.
 */
public class NewGlobalSnsActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private ImageView mSortInfoIv;
    private SharedPreferences mSharedPreferences;
    /**
     * Read once from the "cobra" preferences under current_position, defaulting to 1.
     */
    private int mCurrentPosition;
    private RecyclerView mGridView;
    private int mTotalCount;
    /**
     * Request parameter list shared by every loader. Each loader clears or extends it before
     * calling captureListViewApp, so layoutSearchCapture depends on search having filled it first.
     */
    ArrayList<NameValuePair> mParams;
    private ArrayList<MemberData> mDatas;
    /**
     * Every parsed row in display order. Positions in this list are the keys of mNowDatas and the
     * select_position used in onActivityResult.
     */
    private ArrayList<CaptureData> mFiles;
    /**
     * Subset of the parsed rows whose cin value is not an empty string, passed to the adapter next
     * to mFiles.
     */
    private ArrayList<CaptureData> mDetailFiles;
    private CaptureGlobalListAdapter mCaptureAdapter;
    private FollowListAdapter mFollowListAdapter;
    private TextView mGlobalTitleTv;
    private ImageView mChoiceHashIv;

    private LinearLayout mCallbackProgressLl;
    private SwipeRefreshLayout mGlobalReloadSl;

    private NoticeUtil mNoticeUtil;

    private ClearableEditText mGlobalSearchEt;

    /**
     * Selects the search target. With 0, addItem sends search_target hashtag, and search sends an
     * empty search_target and starts the request. Only 0 is ever assigned in this class.
     */
    private int mSearchPosition;

    /**
     * Paging cursor copied from each reply's next_pg and sent back by addItem. A value of zero or
     * below leaves mLockGridView set, which ends paging.
     */
    private int mNextPg;
    private int mNextIdPg;

    private String mMins;

    private String mProfileId;

    /**
     * When true, addItem adds the current search text as keyword, so later pages continue the
     * keyword search instead of the unfiltered list.
     */
    private boolean mIsSearch;

    private CobraHttpManager mCobraHttpManager;

    /**
     * Set before each list request and cleared only after a successful reply with a positive
     * next_pg. While set, the adapter callbacks do not call addItem, and a failed or rejected
     * reply leaves it set.
     */
    boolean mLockGridView = false;

    private LinearLayoutManager mLayoutManager;

    /**
     * Maps a row position in mFiles to the no value of a url-type row, or to an empty string when
     * that row has no no. addItem checks the values here to skip url rows already listed.
     */
    private HashMap<Integer, String> mNowDatas;
    private HashMap<Integer, String> mNewDatas;

    private Util mUtil;

    private boolean mIsHostSearch;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_global_sns);
        // Starts in unfiltered mode with the hashtag target; a keyword extra below switches to
        // search.
        mSearchPosition = 0;
        mIsSearch = false;
        mIsHostSearch = false;

        mUtil = new Util(this);
        mNoticeUtil = new NoticeUtil(this);

        mNowDatas = new HashMap<>();
        mNewDatas = new HashMap<>();

        mGlobalTitleTv = findViewById(R.id.global_title_tv);
        mGlobalTitleTv.setOnClickListener(this);

        mGridView = findViewById(R.id.global_picture_gv);
        // A one-column grid, so rows stack vertically, and the zero-dp spacing decoration keeps
        // them flush.
        mGridView.setLayoutManager(new GridLayoutManager(this, 1));
        mGridView.addItemDecoration(new SpacingItemDecoration(1, mNoticeUtil.getDpToPx(0.0), true));
        mGridView.setHasFixedSize(true);
        // With no item animator, the range insertions made by addItem appear without animation.
        mGridView.setItemAnimator(null);

        mSortInfoIv = findViewById(R.id.sort_info_iv);
        mSortInfoIv.setOnClickListener(this);

        mChoiceHashIv = findViewById(R.id.choice_hash_iv);
        mChoiceHashIv.setOnClickListener(this);

        mSharedPreferences = getSharedPreferences("cobra", MODE_PRIVATE);
        mCurrentPosition = mSharedPreferences.getInt("current_position", 1);
        mCallbackProgressLl = findViewById(R.id.callback_progress_ll);
        mCobraHttpManager = new CobraHttpManager(this);
        mDatas = new ArrayList<>();

        mParams = new ArrayList<>();
        mFiles = new ArrayList<>();
        mDetailFiles = new ArrayList<>();

        mGlobalSearchEt = findViewById(R.id.global_search_et);
        mGlobalSearchEt.setOnEditorActionListener(this);

        Intent it = getIntent();
        // Extras override the global defaults, so a restarted screen keeps its mins and profile.
        // Without them, Global.mins and Global.id are used.
        if (it.hasExtra("mins")) {
            mMins = it.getExtras().getString("mins");
        } else {
            mMins = Global.mins;
        }

        if (it.hasExtra("profile_id")) {
            mProfileId = it.getExtras().getString("profile_id");
        } else {
            mProfileId = Global.id;
        }

        // With a keyword extra, the text goes into the search field with the cursor at its end and
        // a keyword search starts. Otherwise the unfiltered first page is loaded.
        if (it.hasExtra("keyword")) {
            mGlobalSearchEt.setText(it.getExtras().getString("keyword"));
            mGlobalSearchEt.setSelection(mGlobalSearchEt.length());
            mIsSearch = true;
            search();
        } else {
            searchCapture();
            mIsSearch = false;
        }

        mGlobalReloadSl = findViewById(R.id.global_reload_sl);

        // Returns whether the list can still scroll upward, so the pull-to-refresh gesture can
        // only begin when the list is at its top.
        mGlobalReloadSl.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp (SwipeRefreshLayout parent, View child)
            {
                if (mSearchPosition == 0) {
                    return mGridView.canScrollVertically(-1);
                } else {
                    return mGridView.canScrollVertically(-1);
                }
            }
        });

        // Refresh does not reload in place. It closes this screen without animation and starts a
        // new instance carrying the same mins and profile_id, whose onCreate loads the unfiltered
        // list again. The search text is not passed on, so a keyword search is dropped.
        mGlobalReloadSl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh ()
            {
                mIsSearch = false;
                mGlobalReloadSl.setRefreshing(false);
                finish();
                overridePendingTransition(0, 0);

                Intent it = new Intent(NewGlobalSnsActivity.this, NewGlobalSnsActivity.class);
                it.putExtra("mins", mMins);
                it.putExtra("profile_id", mProfileId);

                if (mSearchPosition == 1) {
                    it.putExtra("id", "id");
                }
                it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
                overridePendingTransition(0, 0);
            }
        });

        mLayoutManager = new LinearLayoutManager(this);

        initToolbar();
    }

    /**
     * Uses the layout's toolbar as the action bar with no title and an up arrow. Pressing the
     * arrow reaches android.R.id.home in onOptionsItemSelected, which finishes the screen.
     */
    private void initToolbar ()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_global_sns, menu);
        // The icon is wrapped with DrawableCompat so the white tint can be applied across platform
        // versions, then the wrapped drawable is set back on the item.
        Drawable regular = DrawableCompat.wrap(menu.findItem(R.id.action_cobra).getIcon());
        DrawableCompat.setTint(regular, ContextCompat.getColor(this, R.color.white));
        menu.findItem(R.id.action_cobra).setIcon(regular);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // Up finishes the screen. action_cobra opens SearchActivity with kind 3 and CLEAR_TOP.
        // action_sns opens SnsActivity. action_search opens NewUsersActivity with this screen's
        // mins, and its profile id under the key id. The super result is returned in every case.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_cobra) {
            Intent it = new Intent(this, SearchActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("kind", 3);
            startActivity(it);
        } else if (item.getItemId() == R.id.action_sns) {
            Intent it = new Intent(this, SnsActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(it);
        } else if (item.getItemId() == R.id.action_search) {
            Intent it = new Intent(this, NewUsersActivity.class);
            it.putExtra("mins", mMins);
            it.putExtra("id", mProfileId);
            it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onStart ()
    {
        super.onStart();
    }

    /**
     * Loads the first unfiltered page. The reply rebuilds the lists, replaces the adapter and
     * unlocks paging if next_pg is positive. proc -29 is passed to Global.logout, and any other
     * non-zero code shows the server's result text. A parse failure still shows the list layout
     * and hides the progress view.
     */
    private  void searchCapture () {
        mLockGridView = true;
        // Clearing the lists and notifying the old adapter before the request makes the stale rows
        // vanish at once.
        mFiles.clear();
        mDetailFiles.clear();
        if (mCaptureAdapter != null) mCaptureAdapter.notifyDataSetChanged();
        mParams.clear();
        // Only pos is sent, with no keyword or next_pg, which requests the first page of the
        // unfiltered list.
        mParams.add(new BasicNameValuePair("pos", "list"));

        mCobraHttpManager.captureListViewApp(mParams, new HttpCallback() {
            @Override
            public void callback (String result)
            {
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject jsonObject = null;

                    int proc = jo.getInt("proc");

                    if (proc == 0) {
                        // Cleared again here so that this reply alone defines the lists, whatever
                        // changed them while the request was pending.
                        mFiles.clear();
                        mDetailFiles.clear();
                        mNowDatas.clear();

                        int followButtonView = 0;
                        mTotalCount = jo.getInt("total_capture_count");
                        mNextPg = jo.getInt("next_pg");

                        // Header data for the adapter, built from the profile fields of the reply.
                        // A missing field makes getString throw, which sends the whole reply into
                        // the catch.
                        CaptureData captureData = new CaptureData();
                        captureData.setData(jo.getString("profile_id"),
                                jo.getString("profile_profile"),
                                jo.getString("profile_img"),
                                jo.getString("profile_latest_capture_memo"));

                        JSONArray jArr = jo.getJSONArray("capture_list");

                        for (int i = 0; i < jArr.length(); i++) {
                            jsonObject = (JSONObject) jArr.get(i);

                            // Every row goes into mFiles; only rows whose cin value is not an
                            // empty string also go into mDetailFiles.
                            mFiles.add(new CaptureData(jsonObject));

                            if (!jsonObject.get("cin").equals("") || jsonObject.get("cin") == null) {
                                mDetailFiles.add(new CaptureData(jsonObject));
                            }

                            // A url row records its no under its index i, so on a first page the
                            // keys of mNowDatas match positions in mFiles. Example: a url row at
                            // index 3 with no 120 is stored as 3 -> "120".
                            if (jsonObject.getString("property").equals("url")) {
                                if (jsonObject.has("no")) {
                                    mNowDatas.put(i, jsonObject.getString("no"));
                                } else {
                                    mNowDatas.put(i, "");
                                }
                            }
                        }
                        if (jo.has("follow_button_view")) {
                            followButtonView = jo.getInt("follow_button_view");
                        }

                        mCaptureAdapter = new CaptureGlobalListAdapter(NewGlobalSnsActivity.this, mFiles, mDetailFiles, captureData, followButtonView);
                        // The scroll-end callback pages with kind 0 and the check callback with
                        // kind 1. Both do nothing while a request holds mLockGridView.
                        mCaptureAdapter.setOnFinishScrollListener(new CaptureGlobalListAdapter.OnFinishScrollListener() {
                            @Override
                            public void onFinishScroll (int position)
                            {
                                if (!mLockGridView) {
                                    addItem(0);
                                }
                            }
                        });

                        mCaptureAdapter.setOnFinishCheckListener(new CaptureGlobalListAdapter.OnFinishCheckListener() {
                            @Override
                            public void onFinishCheck (int position)
                            {
                                if (!mLockGridView) {
                                    addItem(1);
                                }
                            }
                        });
                        mGridView.setAdapter(mCaptureAdapter);

                        // A next_pg of zero or below leaves the lock set, so no further page is
                        // requested.
                        if (mNextPg > 0) {
                            mLockGridView = false;
                        }

                        mGlobalReloadSl.setVisibility(View.VISIBLE);
                        mCallbackProgressLl.setVisibility(View.GONE);
                    } else if (proc == -29) {
                        Global.logout();
                    } else {
                        Toast.makeText(NewGlobalSnsActivity.this, jo.getString("result"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mGlobalReloadSl.setVisibility(View.VISIBLE);
                    mCallbackProgressLl.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the page named by mNextPg and appends it to the current lists. kind 0 comes from the
     * scroll-end callback and reports a range insertion; kind 1 comes from the check callback and
     * redraws the whole list. The keyword, and for search position 0 the hashtag target, are added
     * only during a keyword search, so paging follows whichever list is shown.
     */
    private void addItem (final int kind)
    {
        // Locking first stops the adapter callbacks from queuing a second request for the same
        // page.
        mLockGridView = true;
        mParams.clear();
        if (mIsSearch) {
            mParams.add(new BasicNameValuePair("keyword", mGlobalSearchEt.getText().toString()));
            if (mSearchPosition == 0) {
                mParams.add(new BasicNameValuePair("search_target", "hashtag"));
            }
        }

        mParams.add(new BasicNameValuePair("next_pg", String.valueOf(mNextPg)));
        mParams.add(new BasicNameValuePair("pos", "list"));

        mCobraHttpManager.captureListViewApp(mParams, new HttpCallback() {
            @Override
            public void callback (String result)
            {
                // Collects only the rows this reply adds, so their count gives the inserted range
                // below.
                ArrayList<CaptureData> arrNewData = new ArrayList<>();
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject jsonObject = null;

                    int proc = jo.getInt("proc");
                    if (proc == 0) {
                        int followButtonView = 0;
                        mTotalCount = jo.getInt("total_capture_count");
                        mNextPg = jo.getInt("next_pg");

                        CaptureData captureData = new CaptureData();
                        captureData.setData(jo.getString("profile_id"),
                                jo.getString("profile_profile"),
                                jo.getString("profile_img"),
                                jo.getString("profile_latest_capture_memo"));

                        if (jo.has("follow_button_view")) {
                            followButtonView = jo.getInt("follow_button_view");
                        }

                        JSONArray jArr = jo.getJSONArray("capture_list");

                        for (int i = 0; i < jArr.length(); i++) {
                            jsonObject = (JSONObject) jArr.get(i);

                            // Duplicates are checked only for url rows that have a no: such a row
                            // is skipped when its no is already a value in mNowDatas. Otherwise
                            // the row is appended and its no is keyed by its new position.
                            // Example: with 20 rows listed and a new no 88, the entry 20 -> "88"
                            // is stored before the row becomes index 20. Rows of other types, and
                            // url rows without a no, are always appended.
                            if (jsonObject.getString("property").equals("url")) {
                                if (jsonObject.has("no")) {
                                    if (!mNowDatas.containsValue(jsonObject.getString("no"))) {
                                        mNowDatas.put(mFiles.size(), jsonObject.getString("no"));
                                        mFiles.add(new CaptureData(jsonObject));
                                        arrNewData.add(new CaptureData(jsonObject));

                                        if (!jsonObject.get("cin").equals("") || jsonObject.get("cin") == null) {
                                            mDetailFiles.add(new CaptureData(jsonObject));
                                        }
                                    }
                                } else {
                                    mFiles.add(new CaptureData(jsonObject));
                                    arrNewData.add(new CaptureData(jsonObject));
                                    if (!jsonObject.get("cin").equals("") || jsonObject.get("cin") == null) {
                                        mDetailFiles.add(new CaptureData(jsonObject));
                                    }
                                }
                            } else {
                                mFiles.add(new CaptureData(jsonObject));
                                arrNewData.add(new CaptureData(jsonObject));
                                if (!jsonObject.get("cin").equals("") || jsonObject.get("cin") == null) {
                                    mDetailFiles.add(new CaptureData(jsonObject));
                                }
                            }
                        }

                        // When no adapter exists yet, a new adapter is created here, and this path
                        // sets no check listener on it.
                        if (mCaptureAdapter == null) {
                            //mDetailFiles 는 리스트에 표시하기 위한 데이터이므로 빈 문서는 삭제한다.
                            mCaptureAdapter = new CaptureGlobalListAdapter(NewGlobalSnsActivity.this, mFiles, mDetailFiles, captureData, followButtonView);
                            mGridView.setAdapter(mCaptureAdapter);
                        } else {
                            if (kind == 0) {
                                // With kind 0 the appended rows are reported as inserted after the
                                // header row. Example: 20 items after adding 5 gives rows 16 to 20.
                                mCaptureAdapter.notifyItemRangeInserted(mFiles.size() - arrNewData.size() + 1, arrNewData.size());
                            } else {
                                // kind 1 redraws the whole list and then scrolls by mFiles.size()
                                // minus the new rows, measured in pixels. Example: with 15 old
                                // rows and 5 new ones, the grid moves down 15 pixels.
                                mCaptureAdapter.notifyDataSetChanged();
                                mGridView.scrollBy(0, mFiles.size() - arrNewData.size());
                            }
                            mCaptureAdapter.updateData();
                        }

                        // The scroll listener is set again on every page, even when the adapter
                        // was kept; the check listener is left as it was.
                        mCaptureAdapter.setOnFinishScrollListener(new CaptureGlobalListAdapter.OnFinishScrollListener() {
                            @Override
                            public void onFinishScroll (int position)
                            {
                                if (!mLockGridView) {
                                    addItem(0);
                                }
                            }
                        });

                        // As in the first-page loaders, a non-positive next_pg keeps paging
                        // stopped. An error code other than -29 is ignored here without a message
                        // and also leaves the lock set.
                        if (mNextPg > 0) {
                            mLockGridView = false;
                        }
                    } else if (proc == -29) {
                        Global.logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick (View v)
    {
        // The hashtag button forces search position 0. It then reloads the unfiltered list or the
        // keyword results, depending on whether the field holds text, and closes the keyboard.
        if (v == mChoiceHashIv) {
            mSearchPosition = 0;
            if (mGlobalSearchEt.getText().toString().isEmpty()) {
                searchCapture();
                mIsSearch = false;
            } else {
                search();
                mIsSearch = true;
            }
            hideKeyboard();
            mGridView.setVisibility(View.VISIBLE);
        } else if (v == mSortInfoIv || v == mGlobalTitleTv) {
            Intent intent = new Intent(this, SortInfoActivity.class);
            //FLAG_ACTIVITY_NO_ANIMATION : Activity가 전환되려 할 때 animation을 사용하지 않습니다.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    @Override
    public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
    {
        // Only the Go action is handled. With an empty field the action is still consumed by
        // returning true, but nothing loads. Other actions return false and fall to the default
        // handling.
        if (EditorInfo.IME_ACTION_GO == actionId) {
            if (!mGlobalSearchEt.getText().toString().isEmpty()) {
                search();
                mIsSearch = true;
                hideKeyboard();
            }
            return true;
        }
        return false;
    }

    /**
     * Starts a keyword search by refilling mParams with the field text. The request is sent, with
     * an empty search_target, through layoutSearchCapture only when the search position is 0; for
     * any other position the parameters are built but nothing is sent.
     */
    private void search ()
    {
        mParams.clear();
        mParams.add(new BasicNameValuePair("keyword", mGlobalSearchEt.getText().toString()));
        if (mSearchPosition == 0) {
            mParams.add(new BasicNameValuePair("search_target", ""));
            layoutSearchCapture();
        }
    }

    /**
     * Sends the parameters that search placed in mParams after adding pos, so it must run right
     * after search; called on its own, it would resend whatever the last loader left there. The
     * reply replaces the lists and the adapter as in searchCapture, but a parse failure leaves the
     * progress view as it was.
     */
    public void layoutSearchCapture ()
    {
        mLockGridView = true;
        mParams.add(new BasicNameValuePair("pos", "list"));

        mCobraHttpManager.captureListViewApp(mParams, new HttpCallback() {
            @Override
            public void callback (String result)
            {
                ArrayList<CaptureData> arrNewData = new ArrayList<>();

                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject jsonObject = null;

                    int proc = jo.getInt("proc");

                    if (proc == 0) {
                        int followButtonView = 0;
                        mTotalCount = jo.getInt("total_capture_count");
                        mNextPg = jo.getInt("next_pg");

                        // The lists are cleared only once proc is 0, so a rejected search keeps
                        // the previous results on screen.
                        mFiles.clear();
                        mDetailFiles.clear();
                        mNowDatas.clear();

                        CaptureData captureData = new CaptureData();
                        captureData.setData(jo.getString("profile_id"),
                                jo.getString("profile_profile"),
                                jo.getString("profile_img"),
                                jo.getString("profile_latest_capture_memo"));

                        if (jo.has("follow_button_view")) {
                            followButtonView = jo.getInt("follow_button_view");
                        }

                        // isNull is true both when the key is missing and when it holds JSON null.
                        // In either case the adapter is built over the emptied lists and shows no
                        // rows.
                        if (!jo.isNull("capture_list")) {
                            JSONArray jArr = jo.getJSONArray("capture_list");

                            for (int i = 0; i < jArr.length(); i++) {
                                jsonObject = (JSONObject) jArr.get(i);

                                mFiles.add(new CaptureData(jsonObject));
                                arrNewData.add(new CaptureData(jsonObject));
                                if (!jsonObject.get("cin").equals("") || jsonObject.get("cin") == null) {
                                    mDetailFiles.add(new CaptureData(jsonObject));
                                }

                                if (jsonObject.getString("property").equals("url")) {
                                    if (jsonObject.has("no")) {
                                        // The keys are indexes within this reply, and they equal
                                        // positions in mFiles because the lists were just cleared.
                                        mNowDatas.put(i, jsonObject.getString("no"));
                                    } else {
                                        mNowDatas.put(i, "");
                                    }
                                }
                            }

                            mCaptureAdapter = new CaptureGlobalListAdapter(NewGlobalSnsActivity.this, mFiles, mDetailFiles, captureData, followButtonView);
                            mGridView.setAdapter(mCaptureAdapter);
                        } else {
                            mCaptureAdapter = new CaptureGlobalListAdapter(NewGlobalSnsActivity.this, mFiles, mDetailFiles, captureData, followButtonView);
                            mGridView.setAdapter(mCaptureAdapter);
                        }

                        mCaptureAdapter.setOnFinishScrollListener(new CaptureGlobalListAdapter.OnFinishScrollListener() {
                            @Override
                            public void onFinishScroll (int position)
                            {
                                if (!mLockGridView) {
                                    addItem(0);
                                }
                            }
                        });

                        if (mNextPg > 0) {
                            mLockGridView = false;
                        }

                        mGlobalReloadSl.setVisibility(View.VISIBLE);
                        mCallbackProgressLl.setVisibility(View.GONE);
                    } else if (proc == -29) {
                        Global.logout();
                    } else {
                        Toast.makeText(NewGlobalSnsActivity.this, jo.getString("result"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed ()
    {
        // finish and the zero transition run after super, so the screen closes without a closing
        // animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
    }

    private void hideKeyboard ()
    {
        // Hides the soft keyboard through the search field's window token; flag 0 adds no extra
        // conditions.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mGlobalSearchEt.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // For request code 5959, the returned no and score are sent as no and sc to
        // browserUrlHotScoreSave. A proc 0 reply carrying bar stores that value on the row at
        // select_position and redraws the list. Other request codes go straight to super.
        if (requestCode == 5959) {
            try {
                // A null data intent throws here and is caught below, so nothing is sent. A
                // missing score is sent as 0.
                final int score = data.getIntExtra("score", 0);
                // select_position defaults to -1, and mFiles.get(-1) then throws inside the
                // callback, whose catch skips the update.
                final int position = data.getIntExtra("select_position", -1);
                String no = data.getStringExtra("no");
                ArrayList<NameValuePair> nvp = new ArrayList<>();
                nvp.add(new BasicNameValuePair("no", no));
                nvp.add(new BasicNameValuePair("sc", String.valueOf(score)));

                mCobraHttpManager.browserUrlHotScoreSave(nvp, new HttpCallback() {
                    @Override
                    public void callback (String result)
                    {
                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo.getInt("proc") == 0 && jo.has("bar")) {
                                CaptureData captureData = mFiles.get(position);
                                captureData.setBar(jo.getInt("bar"));
                                mFiles.set(position, captureData);
                                mCaptureAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
