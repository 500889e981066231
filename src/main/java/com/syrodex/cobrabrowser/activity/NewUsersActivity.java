/*
 * Shows a pageable member list that CobraHttpManager.idSearchListApp fetches, either unfiltered or
 * filtered by an id keyword. onCreate wires the views and calls searchId for the unfiltered first
 * page. Pressing Go, or tapping the choice icon with text entered, runs search, which fills
 * mParams and calls layoutSearchId. Scrolling to the last row calls addIdItem to append the next
 * page. All three requests share mParams and mDatas, and mLockGridView gates paging: a page
 * request sets it, and only a successful reply with next_pg above zero clears it.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.FollowListAdapter;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.MemberData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.cielyang.android.clearableedittext.ClearableEditText;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewUsersActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener{

    private ClearableEditText mGlobalSearchEt;
    private FloatingActionButton mFabBrowserBt;
    private ImageView mChoiceIdIv;
    private ListView mGlobalSearchIdLv;
    private LinearLayout mCallbackProgressLl;
    private SwipeRefreshLayout mGlobalReloadSl;

    private Util mUtil;
    private NoticeUtil mNoticeUtil;
    private CobraHttpManager mCobraHttpManager;
    /**
     * Backing list for the adapter; the page and search replies refill or extend this same list
     * before setting or notifying the adapter.
     */
    private ArrayList<MemberData> mDatas;
    /**
     * Request parameters shared by all three list requests; searchId and search reset it, while
     * addIdItem only appends to it.
     */
    ArrayList<NameValuePair> mParams;
    private FollowListAdapter mFollowListAdapter;

    /**
     * Set from total_member_count in addIdItem replies.
     */
    private int mTotalCount;
    /**
     * Page number the server reported for the next request; addIdItem sends it, and a value of
     * zero or less leaves the paging lock as it was.
     */
    private int mNextIdPg;
    private int mNextPg;
    /**
     * True while a page request is pending or after a failed or final page; onScroll calls
     * addIdItem only while it is false. It starts false, and the non-zero item count check in
     * onScroll keeps paging from starting before rows exist.
     */
    boolean mLockGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_users);

        mUtil = new Util(this);
        mNoticeUtil = new NoticeUtil(this);
        mCobraHttpManager = new CobraHttpManager(this);
        mDatas = new ArrayList<>();
        mParams = new ArrayList<>();

        mGlobalSearchIdLv = findViewById(R.id.global_search_id_lv);
        mCallbackProgressLl = findViewById(R.id.callback_progress_ll);
        mGlobalSearchEt = findViewById(R.id.global_search_et);
        mGlobalSearchEt.setOnEditorActionListener(this);

        mFabBrowserBt = findViewById(R.id.fab_browser_bt);
        mFabBrowserBt.setOnClickListener(this);

        mChoiceIdIv = findViewById(R.id.choice_Id_iv);
        mChoiceIdIv.setOnClickListener(this);

        initToolbar();

        //리스트뷰를 스크롤할때 맨마지막이 보이면 추가로 데이터를 가져오도록 합니다.
        mGlobalSearchIdLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last rows are on screen: with 20 rows and 5 visible,
                // firstVisibleItem 15 gives 15 >= 20 - 5. The non-zero check stops an empty list,
                // where 0 >= 0 - 0, from requesting a page.
                if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0) {
                    if (!mLockGridView) {
                        addIdItem();
                    }
                }
            }
        });

        mGlobalReloadSl = findViewById(R.id.global_reload_sl);
        mGlobalReloadSl.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // Lets the swipe gesture start a refresh only when the list is at its top; while
                // the list can still scroll up, the drag scrolls the list instead.
                return mGlobalSearchIdLv.canScrollVertically(-1);
            }
        });

        mGlobalReloadSl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts the screen instead of reloading in place: the spinner is stopped, this
                // instance finishes, and a new instance runs onCreate and searchId again, so the
                // typed keyword and loaded pages are dropped.
                mGlobalReloadSl.setRefreshing(false);

                Intent intent = new Intent(NewUsersActivity.this, NewUsersActivity.class);
                finish();

                // Both overridePendingTransition(0, 0) calls and the NO_ANIMATION flag suppress
                // the close and open animations, so the restart looks like an in-place reload.
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // Loads the unfiltered first page; the list stays hidden behind the progress layout until
        // that reply succeeds.
        searchId();
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hides the toolbar title; the home arrow is handled in onOptionsItemSelected, which
        // finishes the activity.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void searchId(){
        // Clearing drops any keyword and next_pg pairs, so this asks for the unfiltered first
        // page.
        mParams.clear();
        mCobraHttpManager.idSearchListApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    final JSONObject json = new JSONObject(result);

                    int proc = json.getInt("proc");
                    if (proc == 0) {
                        mNextIdPg = json.getInt("next_pg");

                        JSONArray jsonArray = json.getJSONArray("member_list");
                        // Cleared only once a list has arrived; a failed reply keeps the rows shown.
                        mDatas.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject getList = (JSONObject) jsonArray.get(i);
                            mDatas.add(new MemberData(getList));
                        }

                        // A new adapter is set on every success, which also returns the list to
                        // its top.
                        mFollowListAdapter = new FollowListAdapter(NewUsersActivity.this, mDatas, 1);
                        mGlobalSearchIdLv.setAdapter(mFollowListAdapter);

                        // With next_pg zero or below the lock keeps its current value, so a lock
                        // left by an earlier final page stays on.
                        if (mNextIdPg > 0) {
                            mLockGridView = false;
                        }

                        // After 500 ms the list is shown and the progress layout hidden;
                        // removeCallbacksAndMessages(null) then empties this handler's queue. On a
                        // failed reply neither step runs, so on first load the progress layout
                        // stays up.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mGlobalReloadSl.setVisibility(View.VISIBLE);
                                mCallbackProgressLl.setVisibility(View.GONE);
                                handler.removeCallbacksAndMessages(null);
                            }
                        }, 500);

                    } else {
                        // Only -29 is acted on; other non-zero codes leave the screen unchanged
                        // without a message.
                        if(proc == -29) {
                            Global.logout();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addIdItem(){
        // Set before sending so further scroll events while the reply is pending do not request
        // the same page again.
        mLockGridView = true;

        // mParams is shared with the search calls and still holds the keyword of the last search,
        // so later pages stay filtered; the newest "next_pg" pair is the last one in the list.
        mParams.add(new BasicNameValuePair("next_pg", String.valueOf(mNextIdPg)));

        mCobraHttpManager.idSearchListApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    final JSONObject json = new JSONObject(result);

                    int proc = json.getInt("proc");
                    if (proc == 0) {
                        mTotalCount = json.getInt("total_member_count");
                        mNextIdPg = json.getInt("next_pg");

                        JSONArray jsonArray = json.getJSONArray("member_list");
                        // New rows are appended after the existing ones, so earlier pages stay in
                        // place.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject getList = (JSONObject) jsonArray.get(i);
                            mDatas.add(new MemberData(getList));
                        }

                        // The adapter is created here only if no earlier reply has set one;
                        // otherwise it already wraps mDatas and just needs notifying.
                        if(mFollowListAdapter == null) {
                            mFollowListAdapter = new FollowListAdapter(NewUsersActivity.this, mDatas, 1);
                            mGlobalSearchIdLv.setAdapter(mFollowListAdapter);
                        } else {
                            mFollowListAdapter.notifyDataSetChanged();
                        }

                        // If the reply fails or reports no further page the lock stays set, so
                        // scrolling stops requesting pages until a search reply clears it.
                        if (mNextIdPg > 0) {
                            mLockGridView = false;
                        }
                    } else {
                        if(proc == -29) {
                            Global.logout();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs the request for whatever mParams holds, normally the keyword and target set by search,
     * and replaces the current rows with the result.
     */
    public void layoutSearchId(){
        mCobraHttpManager.idSearchListApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    final JSONObject json = new JSONObject(result);

                    int proc = json.getInt("proc");
                    if (proc == 0) {
                        mNextIdPg = json.getInt("next_pg");

                        // A null member_list means no match: the current rows are kept and the
                        // not_search message is shown as a toast.
                        if (!json.isNull("member_list")) {
                            // Cleared in place so an existing adapter holding this same list can
                            // simply be notified.
                            mDatas.clear();

                            JSONArray jsonArray = json.getJSONArray("member_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject getList = (JSONObject) jsonArray.get(i);
                                mDatas.add(new MemberData(getList));
                            }

                            if(mFollowListAdapter == null) {
                                mFollowListAdapter = new FollowListAdapter(NewUsersActivity.this, mDatas, 1);
                                mGlobalSearchIdLv.setAdapter(mFollowListAdapter);
                            } else {
                                mFollowListAdapter.notifyDataSetChanged();
                            }

                            if(mNextIdPg  > 0) {
                                mLockGridView = false;
                            }
                        } else {
                            mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.not_search), Toast.LENGTH_SHORT);
                        }

                    } else {
                        if(proc == -29) {
                            Global.logout();
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a keyword search: the edit text's content and a search_target of "id" replace any
     * earlier parameters, including next_pg pairs left by paging.
     */
    private void search(){
        mParams.clear();
        mParams.add(new BasicNameValuePair("keyword", mGlobalSearchEt.getText().toString()));
        mParams.add(new BasicNameValuePair("search_target", "id"));
        layoutSearchId();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The action is consumed even when the text is empty, so the keyboard does nothing else in
        // that case.
        if (EditorInfo.IME_ACTION_GO == actionId) {
            if(!mGlobalSearchEt.getText().toString().isEmpty()) {
                search();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Opens SearchActivity with kind 3; CLEAR_TOP removes activities above an existing
        // SearchActivity instance in the task.
        if(v == mFabBrowserBt){
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("kind", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if(v == mChoiceIdIv){
            // Empty text falls back to the unfiltered list; otherwise the typed keyword is
            // searched.
            if(mGlobalSearchEt.getText().toString().isEmpty()) {
                searchId();
            }else {
                search();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_users, menu);

        // The sns icon is wrapped and tinted white, then set back on the item so the tinted
        // drawable is what the toolbar draws.
        Drawable sns = DrawableCompat.wrap(menu.findItem(R.id.action_sns).getIcon());
        DrawableCompat.setTint(sns, ContextCompat.getColor(this, R.color.white));
        menu.findItem(R.id.action_sns).setIcon(sns);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch still falls through to super.onOptionsItemSelected; the sns and global
        // items each open their screen with the Global mins and id values as extras.
        if(item.getItemId() == android.R.id.home) {
            finish();
        } else if(item.getItemId() == R.id.action_sns){
            Intent intent = new Intent(NewUsersActivity.this, SnsActivity.class);
            intent.putExtra("mins", Global.mins);
            intent.putExtra("id",Global.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if(item.getItemId() == R.id.action_global) {
            Intent intent = new Intent(NewUsersActivity.this, NewGlobalSnsActivity.class);
            intent.putExtra("mins", Global.mins);
            intent.putExtra("id",Global.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
