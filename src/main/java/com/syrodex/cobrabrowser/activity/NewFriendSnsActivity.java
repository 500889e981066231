/*
 * Shows one member's profile page, chosen by the "mins" and "id" extras, with three tabs: that
 * member's captures in a RecyclerView, and their followings and followers in a ListView. Picking a
 * tab sets mPosition and calls getTimeline or getFollowingList, which clear the list, fetch the
 * first page through CobraHttpManager and rebuild the adapter. Scrolling near the end calls
 * addItem or addFollowItem, which fetch the page in mNextPg and append to it. mPosition, mNextPg,
 * the two lock flags and the reused mParams list are shared by all of these paths. Pull-to-refresh
 * does not reload in place; it restarts the activity on the same member and tab.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.CaptureAdapter;
import com.syrodex.cobrabrowser.adapter.CaptureListAdapter;
import com.syrodex.cobrabrowser.adapter.FollowListAdapter;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.model.MemberData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SpacingItemDecoration;
import com.syrodex.cobrabrowser.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendSnsActivity extends AppCompatActivity implements View.OnClickListener{
    private RecyclerView mGridView;
    private CaptureListAdapter mCaptureAdapter;
    private TabLayout mTabLayout;
    private FloatingActionButton mFabBrowserBt;
    private ImageButton mFriendEmptyIb;
    private LinearLayout mCallbackProgressLl;
    private LinearLayout mFriendEmptyLl;
    private TextView mFriendEmptyTv;
    private ListView mFriendFollowingLv;
    private SwipeRefreshLayout mFriendReloadSl;
    /**
     * Backing list of the capture adapter, changed in place: cleared by getTimeline and appended
     * to by addItem, with the adapter notified after each change.
     */
    private ArrayList<CaptureData> mFiles;
    private NoticeUtil mNoticeUtil;
    private SharedPreferences mSharedPreferences;
    private String mMins;
    private CobraHttpManager mCobraHttpManager;
    /**
     * One request parameter list reused by every request in this activity; each request method
     * clears it before adding its own pairs.
     */
    ArrayList<NameValuePair> mParams;
    /**
     * Next page number sent as "next_pg". The capture and follow lists share this single field, so
     * each first-page load overwrites the value the other tab last stored.
     */
    private int mNextPg;
    /**
     * Selects what is on screen: 3 is captures, 2 is followings and 1 is followers. It stays 0
     * until a tab or a recognised "kind" extra sets it; addItem and canChildScrollUp still have
     * branches for 0.
     */
    private int mPosition;
    private String mId;
    FollowListAdapter mFollowAdapter;
    private ArrayList<MemberData> mDatas;
    /**
     * Blocks follow-list paging while addFollowItem is waiting for a reply, and once the server
     * returns next_pg 0 or less; it is cleared when a tab is picked or when more pages are
     * reported.
     */
    boolean mLockListView;
    /**
     * Set while a capture page request is running, and when the server reports no further page
     * (next_pg 0 or less). It is cleared only when the server reports more pages (next_pg > 0).
     */
    boolean mLockGridView;
    private int mTotalCount;
    private Util mUtil;
    /**
     * The kind value for which getTimeline sends the "timeline" parameters instead of "pos" set to
     * "capture".
     */
    private static final int TIMELINE = 0;
    private int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_sns);
        mDatas = new ArrayList<MemberData>();
        mUtil = new Util(this);
        mNoticeUtil = new NoticeUtil(this);

        mGridView = findViewById(R.id.friend_picture_gv);
        // A grid with a span count of 1, so captures appear as a single column; the spacing
        // decoration adds 0 dp between items.
        mGridView.setLayoutManager(new GridLayoutManager(this, 1));
        mGridView.addItemDecoration(new SpacingItemDecoration(1, mNoticeUtil.getDpToPx(0), true));
        mGridView.setHasFixedSize(true);
        // With no item animator, the notifyDataSetChanged calls below redraw rows without change
        // animations.
        mGridView.setItemAnimator(null);
        mCallbackProgressLl = findViewById(R.id.callback_progress_ll);
        mFriendEmptyLl = findViewById(R.id.friend_empty_ll);
        mFriendEmptyIb = findViewById(R.id.friend_empty_ib);
        mFriendEmptyTv = findViewById(R.id.friend_empty_tv);
        mFriendEmptyIb.setOnClickListener(this);

        // The stored "current_position" defaults to 1 when the preference has never been written.
        mSharedPreferences = getSharedPreferences("cobra", Context.MODE_PRIVATE);
        mCurrentPosition = mSharedPreferences.getInt("current_position", 1);


        mFabBrowserBt = findViewById(R.id.fab_browser_bt);
        mFabBrowserBt.setOnClickListener(this);

        mFriendFollowingLv = findViewById(R.id.friend_following_lv);

        mLockGridView = false;
        mLockListView = false;

        mFiles = new ArrayList<CaptureData>();

        mFriendReloadSl = findViewById(R.id.friend_reload_sl);
        mFriendReloadSl.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // Pull-to-refresh may start only when the list now on screen is scrolled to its
                // top: the follow ListView for 1 and 2, the capture grid for 0, 3 and anything
                // else.
                if(mPosition == 0)
                    return mGridView.canScrollVertically(-1);
                else if(mPosition == 2 || mPosition == 1)
                    return mFriendFollowingLv.canScrollVertically(-1);
                else
                    return mGridView.canScrollVertically(-1);
            }
        });

        mFriendFollowingLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Near the end of the list: the first visible index has reached total minus
                // visible. For example, with 20 items and 8 visible, this fires once the first
                // visible index is 12 or more. A total of 0 keeps an empty list from paging.
                if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0 && !mLockListView) {
                    // mPosition is 1 or 2 on the follow tabs, so it is passed as the kind that
                    // picks "follower" or "following".
                    addFollowItem(mPosition);
                }
            }
        });

        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<NameValuePair>();

        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.addTab(mTabLayout.newTab().setText(mUtil.getIdToString(R.string.captures)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mUtil.getIdToString(R.string.followings)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mUtil.getIdToString(R.string.followers)));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab index to mPosition code: tab 0 gives captures (3), tab 1 gives followings
                // (2), tab 2 gives followers (1). The follow tabs reset mLockListView first, so
                // paging can resume after an earlier last page.
                int position = tab.getPosition();
                switch (position){
                    case 0:
                        mPosition = 3;
                        getTimeline(3);
                        mLockGridView = false;
                        break;
                    case 1:
                        mPosition = 2;
                        mLockListView = false;
                        getFollowingList(2);
                        break;
                    case 2:
                        mPosition = 1;
                        mLockListView = false;
                        getFollowingList(1);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Intent i = getIntent();
        // Both values fall back to the signed-in member in Global, so an intent without extras
        // opens the user's own page.
        if(i.hasExtra("mins")){
            mMins = i.getExtras().getString("mins");
        }else{
            mMins = Global.mins;
        }
        if(i.hasExtra("id")){
            mId = i.getExtras().getString("id");
        }else{
            mId = Global.id;
        }
        // Tab 0 is already selected by default, so select() on it does not fire onTabSelected.
        // That is why kind 3, and a start without "kind", call getTimeline directly.
        if(i.hasExtra("kind")){
            // The "kind" extra is compared with Global's constants. A kind matching none of the
            // three leaves mPosition at 0 and starts no request.
            if(i.getExtras().getInt("kind") == Global.FOLLOWER){
                mPosition = 1;
                mTabLayout.getTabAt(2).select();
            }else if(i.getExtras().getInt("kind") == Global.FOLLOWING){
                mPosition = 2;
                mTabLayout.getTabAt(1).select();
            }else if(i.getExtras().getInt("kind") == Global.CAPTURES){
                getTimeline(3);
                mPosition = 3;
                mTabLayout.getTabAt(0).select();
            }
        }else{
            mPosition = 3;
            getTimeline(3);
        }


        mFriendReloadSl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped, then this instance is replaced by a fresh one for the
                // same member, so every list is loaded again from its first page. Both transitions
                // are turned off so the swap is not animated.
                mFriendReloadSl.setRefreshing(false);
                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(NewFriendSnsActivity.this, NewFriendSnsActivity.class);
                intent.putExtra("mins", mMins);
                // The current mPosition is passed as "kind" and is read again in the new
                // instance's onCreate; with 0 no kind is sent and the new instance opens on
                // captures.
                if(mPosition != 0){
                    intent.putExtra("kind", mPosition);
                }
                intent.putExtra("id", mId);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });
        // Runs after mId is resolved from the intent, because the toolbar title is taken from it.
        initToolbar();
    }

    /**
     * Sets up the toolbar with the viewed member's id as its title and an up button that
     * onOptionsItemSelected handles.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(mId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the toolbar opens SnsActivity for the member shown here, not for the
                // signed-in user; SINGLE_TOP reuses an instance already on top.
                Intent intent = new Intent(NewFriendSnsActivity.this, SnsActivity.class);
                intent.putExtra("mins", mMins);
                intent.putExtra("id", mId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Fetches the next capture page and appends it. kind 0 comes from the adapter's finish-scroll
     * callback and kind 1 from its finish-check callback; kind 1 also calls setScrollY after the
     * refresh.
     */
    private void addItem(final int kind){
        // Locked before the request, so more finish-scroll events cannot start a second fetch of
        // the same page. A non-zero proc or a parse exception leaves the lock set, which stops
        // paging until a reload.
        mLockGridView = true;
        mParams.clear();
        mParams.add(new BasicNameValuePair("mins", mMins));

        // Only mPosition 0 sends the timeline pair and only 3 sends "capture"; on a follow tab (1
        // or 2) neither "pos" pair is sent.
        if(mPosition == 0) {
            mParams.add(new BasicNameValuePair("timeline", "1"));
            mParams.add(new BasicNameValuePair("pos", "timeline"));
        }else if(mPosition == 3) {
            mParams.add(new BasicNameValuePair("pos", "capture"));
        }

        // Unlike getTimeline, this request carries the page number that the previous reply stored
        // in mNextPg.
        mParams.add(new BasicNameValuePair("next_pg", String.valueOf(mNextPg)));

        mCobraHttpManager.captureListViewApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                // Holds only this page's items so their count is known; mFiles holds every page.
                ArrayList<CaptureData> data = new ArrayList<>();
                try {
                    final JSONObject jsonResult = new JSONObject(result);
                    if(jsonResult.getInt("proc") == 0){
                        mTotalCount = jsonResult.getInt("total_capture_count");
                        mNextPg = jsonResult.getInt("next_pg");
                        JSONArray array = jsonResult.getJSONArray("capture_list");
                        for(int i = 0; i < array.length(); i++){
                            JSONObject jsonObject = (JSONObject)array.get(i);
                            mFiles.add(new CaptureData(jsonObject));
                            data.add(new CaptureData(jsonObject));
                        }
                        // The adapter is built here only if getTimeline never built one, for
                        // example after an empty first page.
                        if(mCaptureAdapter == null) {
                            mCaptureAdapter = new CaptureListAdapter(NewFriendSnsActivity.this, mFiles);
                            mGridView.setAdapter(mCaptureAdapter);
                        }else {
                            if(kind == 0) {
                                mCaptureAdapter.notifyDataSetChanged();
                            }else {
                                mCaptureAdapter.notifyDataSetChanged();
                                // The value passed is the number of items held before this page.
                                // With 20 items already shown and 10 received, mFiles has 30 and
                                // data has 10, so setScrollY gets 20.
                                mGridView.setScrollY(mFiles.size() - data.size());
                            }
                        }
                        // The finish-scroll listener is set again after every page, always calling
                        // addItem(0) while the grid is unlocked.
                        mCaptureAdapter.setOnFinishScrollListener(new CaptureAdapter.OnFinishScrollListener() {
                            @Override
                            public void onFinishScroll(int position) {
                                if(!mLockGridView) {
                                    addItem(0);
                                }
                            }
                        });
                        // With next_pg 0 or less the lock set at the start stays on, so reaching
                        // the end no longer fetches.
                        if(mNextPg > 0){
                            mLockGridView = false;
                        }
                    }else{
                        // A non-zero proc shows the server's "result" text and keeps the items
                        // already loaded.
                        Toast.makeText(NewFriendSnsActivity.this, jsonResult.getString("result"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The empty-state button opens NewGlobalSnsActivity for the signed-in member in Global,
        // not the one shown here. It is only made visible when both are the same member.
        if(view == mFriendEmptyIb){
            Intent intent = new Intent(NewFriendSnsActivity.this, NewGlobalSnsActivity.class);
            intent.putExtra("mins", Global.mins);
            intent.putExtra("id", Global.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if (view == mFabBrowserBt) {
            // The floating button opens SearchActivity with kind 3; CLEAR_TOP removes activities
            // above an existing SearchActivity in the task.
            Intent intent = new Intent(this, SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("kind", 3);
            startActivity(intent);
        }
    }

    /**
     * Loads the first capture page and rebuilds the grid. It shows the grid and hides the follow
     * list at once, before the reply arrives.
     */
    private void getTimeline(final int kind){
        mGridView.setVisibility(View.VISIBLE);
        mFriendFollowingLv.setVisibility(View.GONE);
        mParams.clear();
        mParams.add(new BasicNameValuePair("mins", mMins));
        // kind 3 is the value every caller here passes and asks for "pos" set to "capture";
        // TIMELINE (0) asks for the timeline instead.
        if(kind == TIMELINE){
            mParams.add(new BasicNameValuePair("timeline", "1"));
            mParams.add(new BasicNameValuePair("pos", "timeline"));
        }else if(kind == 3){
            mParams.add(new BasicNameValuePair("pos", "capture"));
        }
        // No "next_pg" is sent, so the server returns the first page; the reply's next_pg then
        // drives addItem.
        mCobraHttpManager.captureListViewApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    // Cleared before parsing, so a failed response leaves the list empty rather
                    // than showing stale items; the adapter is told at once.
                    mFiles.clear();
                    if(mCaptureAdapter != null) mCaptureAdapter.notifyDataSetChanged();
                    final JSONObject jsonResult = new JSONObject(result);
                    if(jsonResult.getInt("proc") == 0){
                        mTotalCount = jsonResult.getInt("total_capture_count");
                        mNextPg = jsonResult.getInt("next_pg");
                        // Paging is armed only when another page exists: next_pg 2 clears the
                        // lock, while 0 or a negative value sets it.
                        mLockGridView = mNextPg <= 0;
                        // With no captures the grid is swapped for the empty layout, and the
                        // message is picked from mPosition.
                        if(mTotalCount == 0){
                            mFriendEmptyLl.setVisibility(View.VISIBLE);
                            mGridView.setVisibility(View.GONE);
                            // The empty-state button is offered only when the page shown belongs
                            // to the signed-in member, that is when Global.mins equals mMins.
                            if(Global.mins.equals(mMins)){
                                mFriendEmptyIb.setVisibility(View.VISIBLE);
                            }else{
                                mFriendEmptyIb.setVisibility(View.GONE);
                            }
                            switch (mPosition){
                                case 0:
                                    mFriendEmptyTv.setText(mUtil.getIdToString(R.string.no_following));
                                    break;
                                case 1:
                                    mFriendEmptyTv.setText(mUtil.getIdToString(R.string.no_follower));
                                    break;
                                case 2:
                                    mFriendEmptyTv.setText(mUtil.getIdToString(R.string.no_following));
                                    break;
                                // On the captures tab the button is hidden again, and only the
                                // text tells the own-page case apart from another member's: own
                                // captures give cobra_empty_capture, another member's give
                                // cobra_empty_other_capture.
                                case 3:
                                    mFriendEmptyIb.setVisibility(View.GONE);
                                    if(Global.mins.equals(mMins)){
                                        mFriendEmptyTv.setText(mUtil.getIdToString(R.string.cobra_empty_capture));
                                    }else{
                                        mFriendEmptyTv.setText(mUtil.getIdToString(R.string.cobra_empty_other_capture));
                                    }
                                    break;
                            }

                        }else{
                            mFriendEmptyLl.setVisibility(View.GONE);
                            mGridView.setVisibility(View.VISIBLE);
                            JSONArray array = jsonResult.getJSONArray("capture_list");
                            for(int i = 0; i < array.length(); i++){
                                JSONObject jsonObject = (JSONObject)array.get(i);
                                mFiles.add(new CaptureData(jsonObject));
                            }

                            // A new adapter is built on every non-empty first page, so the
                            // listeners set below are the ones attached when the grid first shows.
                            mCaptureAdapter = new CaptureListAdapter(NewFriendSnsActivity.this, mFiles);
                            mCaptureAdapter.setOnFinishScrollListener(new CaptureAdapter.OnFinishScrollListener() {
                                @Override
                                public void onFinishScroll(int position) {
                                    if(!mLockGridView) {
                                        addItem(0);
                                    }
                                }
                            });
                            // The finish-check callback pages with kind 1, which makes addItem
                            // also set the scroll offset after appending.
                            mCaptureAdapter.setOnFinishCheckListener(new CaptureAdapter.OnFinishCheckListener() {
                                @Override
                                public void onFinishCheck(int position) {
                                    if(!mLockGridView) {
                                        addItem(1);
                                    }
                                }
                            });
                            mGridView.setAdapter(mCaptureAdapter);
                        }
                        // Half a second after a successful reply, the refresh layout is shown and
                        // the progress layout hidden. The handler is local to this call, so
                        // clearing its messages touches only this post.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mFriendReloadSl.setVisibility(View.VISIBLE);
                                mCallbackProgressLl.setVisibility(View.GONE);
                                handler.removeCallbacksAndMessages(null);
                            }
                        }, 500);
                    }else{
                        // A non-zero proc shows the server's "result" text. Only a successful
                        // reply reaches the delayed swap above, so the progress layout stays
                        // visible.
                        Toast.makeText(NewFriendSnsActivity.this, jsonResult.getString("result"), Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the first page of followers (kind 1) or followings (kind 2) and rebuilds the ListView.
     * The grid is hidden and the list shown before the reply arrives.
     */
    private void getFollowingList(final int kind){
        mGridView.setVisibility(View.GONE);
        mFriendFollowingLv.setVisibility(View.VISIBLE);
        mParams.clear();

        // Any kind other than 1 or 2 sends no "what" pair.
        if(kind == 1){
            mParams.add(new BasicNameValuePair("what", "follower"));
        }else if(kind == 2){
            mParams.add(new BasicNameValuePair("what", "following"));
        }
        mParams.add(new BasicNameValuePair("mins", mMins));


        mCobraHttpManager.followListApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                // Cleared outside the try block, so even an unparsable response empties the list;
                // the adapter is told at once.
                mDatas.clear();
                if(mFollowAdapter != null) mFollowAdapter.notifyDataSetChanged();
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if(jsonResult.getInt("proc") == 0){
                        // The count key follows kind: "follower_count" for 1, and
                        // "following_count" for any other value.
                        int followCount = 0;
                        if(kind == 1){
                            followCount = jsonResult.getInt("follower_count");
                        }else{
                            followCount = jsonResult.getInt("following_count");
                        }
                        // This overwrites the page number the capture grid was using, and sets
                        // mLockListView from it: paging is allowed only when next_pg is above 0.
                        mNextPg = jsonResult.getInt("next_pg");
                        if(mNextPg > 0){
                            mLockListView = false;
                        }else{
                            mLockListView = true;
                        }
                        // A zero count shows the same empty layout as the capture tab, with
                        // no_follower for mPosition 1 and no_following for 0 or 2.
                        if(followCount == 0){
                            mFriendEmptyLl.setVisibility(View.VISIBLE);
                            mFriendFollowingLv.setVisibility(View.GONE);
                            if(Global.mins.equals(mMins)){
                                mFriendEmptyIb.setVisibility(View.VISIBLE);
                            }else{
                                mFriendEmptyIb.setVisibility(View.GONE);
                            }
                            switch (mPosition){
                                case 0:
                                    mFriendEmptyTv.setText(mUtil.getIdToString(R.string.no_following));
                                    break;
                                case 1:
                                    mFriendEmptyTv.setText(mUtil.getIdToString(R.string.no_follower));
                                    break;
                                case 2:
                                    mFriendEmptyTv.setText(mUtil.getIdToString(R.string.no_following));
                                    break;
                                case 3:
                                    mFriendEmptyIb.setVisibility(View.GONE);
                                    if(Global.mins.equals(mMins)){
                                        mFriendEmptyTv.setText(mUtil.getIdToString(R.string.cobra_empty_capture));
                                    }else{
                                        mFriendEmptyTv.setText(mUtil.getIdToString(R.string.cobra_empty_other_capture));
                                    }
                                    break;
                            }

                        }else{
                            mFriendEmptyLl.setVisibility(View.GONE);
                            mFriendFollowingLv.setVisibility(View.VISIBLE);
                            JSONArray array = jsonResult.getJSONArray("follow_member");
                            for(int i = 0; i < array.length(); i++){
                                JSONObject jsonObject = (JSONObject) array.get(i);
                                mDatas.add(new MemberData(jsonObject));
                            }

                            // A new adapter is built over mDatas each time; addFollowItem later
                            // appends to that same list and notifies this adapter.
                            mFollowAdapter = new FollowListAdapter(NewFriendSnsActivity.this, mDatas, 2, mMins);
                            mFriendFollowingLv.setAdapter(mFollowAdapter);
                        }
                        // Same delayed swap as getTimeline. A non-zero proc here shows no message
                        // and leaves the progress layout visible.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mFriendReloadSl.setVisibility(View.VISIBLE);
                                mCallbackProgressLl.setVisibility(View.GONE);
                                handler.removeCallbacksAndMessages(null);
                            }
                        }, 500);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the next follow page for kind 1 (followers) or 2 (followings) and appends it to
     * mDatas.
     */
    private void addFollowItem(int kind){
        // Locked before the request so onScroll, which fires often near the end of the list,
        // cannot queue the same page twice.
        mLockListView = true;
        mParams.clear();
        if(kind == 1) {
            mParams.add(new BasicNameValuePair("what", "follower"));
        }else if(kind == 2) {
            mParams.add(new BasicNameValuePair("what", "following"));
        }
        mParams.add(new BasicNameValuePair("mins", mMins));
        // The page number comes from the last follow reply, since getFollowingList overwrote
        // mNextPg when the tab loaded.
        mParams.add(new BasicNameValuePair("next_pg", String.valueOf(mNextPg)));

        mCobraHttpManager.followListApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    int proc = jsonResult.getInt("proc");
                    if(proc == 0){
                        mNextPg = jsonResult.getInt("next_pg");
                        JSONArray array = jsonResult.getJSONArray("follow_member");
                        for(int i = 0; i < array.length(); i++){
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            mDatas.add(new MemberData(jsonObject));
                        }
                        // The existing adapter is notified in place, so the list keeps its scroll
                        // position while rows are added below.
                        mFollowAdapter.notifyDataSetChanged();

                        // With next_pg 0 or less, the lock set at the start stays on and the end
                        // of the list no longer triggers loads.
                        if(mNextPg > 0){
                            mLockListView = false;
                        }
                    } else if(proc == -29) {
                        // A proc of -29 calls Global.logout; this and any other non-zero proc
                        // leave mLockListView set.
                        Global.logout();
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu comes from menu_timeline; returning true makes it show.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_timeline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this page. action_cobra opens SnsActivity for the signed-in
        // member in Global, unlike the toolbar tap, which opens the member shown.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }else if (item.getItemId() == R.id.action_cobra) {
            Intent intent = new Intent(this, SnsActivity.class);
            intent.putExtra("mins", Global.mins);
            intent.putExtra("id", Global.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        // Both handled items still fall through to the superclass, so its return value is what the
        // framework receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish is called and overridePendingTransition(0, 0)
        // turns off the exit animation, matching the unanimated restarts used elsewhere in this
        // activity.
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
