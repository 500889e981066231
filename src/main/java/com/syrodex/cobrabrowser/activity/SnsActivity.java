/*
 * Loads one member's page from captureListViewApp in pages and shows it under a header of profile,
 * id and promotion links. Each first load replaces the list and both adapters; later pages append
 * to the same list. A list adapter and a three-column grid adapter both wrap that single list, and
 * the grid or list switch only swaps which one the RecyclerView shows. mLockGridView gates every
 * paging trigger, so at most one page request runs at a time and none runs after the last page.
 * mParams is rebuilt before each request.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.dialog.ShareDialog;
import com.syrodex.cobrabrowser.adapter.CaptureAdapter;
import com.syrodex.cobrabrowser.adapter.CaptureSnsListAdapter;
import com.syrodex.cobrabrowser.adapter.PromotionListAdapter;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.model.PromotionLinkData;
import com.syrodex.cobrabrowser.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SNS page of one member (extras "mins" and "id"; without them the signed-in member's own page).
 * The own page shows the timeline, one's own captures and those of followed members; another
 * member's page shows that member's captures. They are shown as a list (CaptureSnsListAdapter) or a
 * three-column grid (CaptureAdapter) over the same list, under the member's promotion links
 * (PromotionListAdapter, deletable on one's own page). The header leads to the member's captures,
 * followings and followers (NewFriendSnsActivity).
 */
public class SnsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shows either mListAdapter or mGridAdapter, picked by mIsGrid in showCaptures.
     */
    private RecyclerView mCaptureRv;
    private RecyclerView mPromotionRv;
    private CircleImageView mSnsProfileIv;
    private TextView mSnsIdTv, mSnsProfileTv, mSnsEmptyTv;
    private TextView mSnsCapturesTv, mSnsFollowingsTv, mSnsFollowersTv;
    private ImageView mSnsListIv, mSnsGridIv;
    private LinearLayout mCallbackProgressLl;
    private SwipeRefreshLayout mSnsReloadSl;
    private CaptureSnsListAdapter mListAdapter;
    private CaptureAdapter mGridAdapter;
    /**
     * The single list behind both adapters: getTimeline clears and refills it, and addItem appends
     * to it.
     */
    private ArrayList<CaptureData> mFiles;
    private CobraHttpManager mCobraHttpManager;
    /**
     * Reused for every request and cleared by addPageParams before each one.
     */
    private ArrayList<NameValuePair> mParams;
    private Util mUtil;
    private String mMins;
    private String mId;
    /**
     * Page number the server sent for the next request; zero or less means there are no more
     * pages.
     */
    private int mNextPg;
    /**
     * Set while a page request is running or when no pages remain.
     */
    boolean mLockGridView;
    /**
     * False by default, so the first load shows the list view.
     */
    private boolean mIsGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns);
        mUtil = new Util(this);
        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<NameValuePair>();
        mFiles = new ArrayList<CaptureData>();

        mCaptureRv = findViewById(R.id.sns_capture_rv);
        // With no item animator, the full redraws from notifyDataSetChanged after each page appear
        // without change animations.
        mCaptureRv.setItemAnimator(null);
        mPromotionRv = findViewById(R.id.sns_promotion_rv);
        mPromotionRv.setLayoutManager(new LinearLayoutManager(this));
        mSnsProfileIv = findViewById(R.id.sns_profile_iv);
        mSnsIdTv = findViewById(R.id.sns_id_tv);
        mSnsProfileTv = findViewById(R.id.sns_profile_tv);
        mSnsEmptyTv = findViewById(R.id.sns_empty_tv);
        mSnsCapturesTv = findViewById(R.id.sns_captures_tv);
        mSnsFollowingsTv = findViewById(R.id.sns_followings_tv);
        mSnsFollowersTv = findViewById(R.id.sns_followers_tv);
        mSnsListIv = findViewById(R.id.sns_list_iv);
        mSnsGridIv = findViewById(R.id.sns_grid_iv);
        mCallbackProgressLl = findViewById(R.id.callback_progress_ll);
        mSnsReloadSl = findViewById(R.id.sns_reload_sl);

        mSnsCapturesTv.setOnClickListener(this);
        mSnsFollowingsTv.setOnClickListener(this);
        mSnsFollowersTv.setOnClickListener(this);
        mSnsListIv.setOnClickListener(this);
        mSnsGridIv.setOnClickListener(this);
        mSnsReloadSl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; getTimeline then reloads the first page
                // and replaces the list and adapters.
                mSnsReloadSl.setRefreshing(false);
                getTimeline();
            }
        });

        initToolbar();
        // Runs after initToolbar, because setMember sets the action bar title.
        setMember(getIntent());
    }

    /**
     * A start with SINGLE_TOP while this screen is on top shows the newly asked member.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the member now shown.
        setIntent(intent);
        setMember(intent);
    }

    private void setMember(Intent i) {
        mMins = i.getStringExtra("mins");
        mId = i.getStringExtra("id");
        // With no "mins" extra this is the signed-in member's own page, and the id comes from
        // Global as well.
        if (mMins == null) {
            mMins = Global.mins;
            mId = Global.id;
        }
        // An empty title is shown until the response's profile_id replaces it.
        if (mId == null) {
            mId = "";
        }
        getSupportActionBar().setTitle(mId);
        getTimeline();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private boolean isMine() {
        return mMins.equals(Global.mins);
    }

    /**
     * Own page: mins, timeline=1, pos=timeline; another member: mins, pos=capture. addItem appends
     * next_pg after this.
     */
    private void addPageParams() {
        mParams.clear();
        mParams.add(new BasicNameValuePair("mins", mMins));
        if (isMine()) {
            mParams.add(new BasicNameValuePair("timeline", "1"));
            mParams.add(new BasicNameValuePair("pos", "timeline"));
        } else {
            mParams.add(new BasicNameValuePair("pos", "capture"));
        }
    }

    /**
     * Loads the first page, the header and both adapters over a fresh list.
     */
    private void getTimeline() {
        // Set before the request so that no paging trigger fires while the first page is loading.
        mLockGridView = true;
        addPageParams();
        mCobraHttpManager.captureListViewApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    int proc = jsonResult.getInt("proc");
                    // proc 0 is success, -29 signs the member out, and any other code shows the
                    // server's "result" text. On any non-zero code, or an exception from a missing
                    // key or bad JSON, mLockGridView stays set, so no more pages are requested
                    // until a reload.
                    if (proc == 0) {
                        mNextPg = jsonResult.getInt("next_pg");
                        // The server's profile_id replaces the id taken from the extras or Global,
                        // and the share text uses it.
                        mId = jsonResult.getString("profile_id");
                        getSupportActionBar().setTitle(mId);
                        mSnsIdTv.setText(mId);
                        mSnsProfileTv.setText(jsonResult.getString("profile_profile"));
                        Glide.with(SnsActivity.this).load(jsonResult.getString("profile_img")).dontAnimate().into(mSnsProfileIv);
                        ArrayList<PromotionLinkData> links = new ArrayList<PromotionLinkData>();
                        JSONArray promotions = jsonResult.getJSONArray("promotion_list");
                        for (int i = 0; i < promotions.length(); i++) {
                            links.add(new PromotionLinkData(promotions.getJSONObject(i)));
                        }
                        mPromotionRv.setAdapter(new PromotionListAdapter(SnsActivity.this, links, mId));

                        // Clearing before refilling makes a reload replace the list rather than
                        // append to it.
                        mFiles.clear();
                        JSONArray array = jsonResult.getJSONArray("capture_list");
                        for (int i = 0; i < array.length(); i++) {
                            mFiles.add(new CaptureData(array.getJSONObject(i)));
                        }
                        // The empty message depends on the server's total count, not on the size
                        // of this page.
                        if (jsonResult.getInt("total_capture_count") == 0) {
                            mSnsEmptyTv.setVisibility(View.VISIBLE);
                            mSnsEmptyTv.setText(mUtil.getIdToString(isMine() ? R.string.cobra_empty_capture : R.string.cobra_empty_other_capture));
                        } else {
                            mSnsEmptyTv.setVisibility(View.GONE);
                        }

                        // Fresh adapters over the same mFiles; setPaging must attach listeners to
                        // them before showCaptures puts one on screen.
                        mListAdapter = new CaptureSnsListAdapter(SnsActivity.this, mFiles, mFiles, mId);
                        mGridAdapter = new CaptureAdapter(SnsActivity.this, mFiles, mId);
                        setPaging();
                        showCaptures();
                        // For example, next_pg 2 unlocks paging, while next_pg 0 keeps it locked
                        // and hides the list's "more" footer.
                        if (mNextPg > 0) {
                            mLockGridView = false;
                        } else {
                            mListAdapter.hideMore();
                        }
                        mSnsReloadSl.setVisibility(View.VISIBLE);
                        mCallbackProgressLl.setVisibility(View.GONE);
                    } else if (proc == -29) {
                        Global.logout();
                    } else {
                        Toast.makeText(SnsActivity.this, jsonResult.getString("result"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both adapters page in the same way: the list's "more" footer, the grid's "more" cell, the
     * end of either list and the end of the detail pager.
     */
    private void setPaging() {
        // All three triggers call addItem only while unlocked, so repeated scroll-end or tap
        // events during a request are dropped.
        CaptureAdapter.OnItemClickListener more = new CaptureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CaptureData obj, int position) {
                if (!mLockGridView) {
                    addItem();
                }
            }
        };
        CaptureAdapter.OnFinishScrollListener end = new CaptureAdapter.OnFinishScrollListener() {
            @Override
            public void onFinishScroll(int position) {
                if (!mLockGridView) {
                    addItem();
                }
            }
        };
        CaptureAdapter.OnFinishCheckListener pagerEnd = new CaptureAdapter.OnFinishCheckListener() {
            @Override
            public void onFinishCheck(int position) {
                if (!mLockGridView) {
                    addItem();
                }
            }
        };
        mListAdapter.setOnItemClickListener(more);
        mListAdapter.setOnFinishScrollListener(end);
        mListAdapter.setOnFinishCheckListener(pagerEnd);
        mGridAdapter.setOnItemClickListener(more);
        mGridAdapter.setOnFinishScrollListener(end);
        mGridAdapter.setOnFinishCheckListener(pagerEnd);
    }

    private void showCaptures() {
        if (mIsGrid) {
            // A new layout manager is set each time, because a RecyclerView cannot switch between
            // linear and grid layouts with the same manager.
            mCaptureRv.setLayoutManager(new GridLayoutManager(this, 3));
            mCaptureRv.setAdapter(mGridAdapter);
        } else {
            mCaptureRv.setLayoutManager(new LinearLayoutManager(this));
            mCaptureRv.setAdapter(mListAdapter);
        }
    }

    /**
     * Appends the next page to the shared list.
     */
    private void addItem() {
        // Locked before the request and unlocked only when the server reports another page.
        mLockGridView = true;
        addPageParams();
        // Sends the page number from the previous response; the other parameters match the first
        // load.
        mParams.add(new BasicNameValuePair("next_pg", String.valueOf(mNextPg)));
        mCobraHttpManager.captureListViewApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    int proc = jsonResult.getInt("proc");
                    if (proc == 0) {
                        mNextPg = jsonResult.getInt("next_pg");
                        JSONArray array = jsonResult.getJSONArray("capture_list");
                        for (int i = 0; i < array.length(); i++) {
                            mFiles.add(new CaptureData(array.getJSONObject(i)));
                        }
                        // Both adapters share mFiles, so both are notified even though only one is
                        // on screen.
                        mListAdapter.notifyDataSetChanged();
                        mGridAdapter.notifyDataSetChanged();
                        mListAdapter.updateData();
                        mGridAdapter.updateData();
                        // Once next_pg drops to zero or less, the lock stays set and the list's
                        // "more" footer is hidden.
                        if (mNextPg > 0) {
                            mLockGridView = false;
                        } else {
                            mListAdapter.hideMore();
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
    public void onClick(View view) {
        // Before the first successful load mListAdapter is null; the choice is only stored here,
        // and getTimeline's showCaptures applies it.
        if (view == mSnsListIv || view == mSnsGridIv) {
            mIsGrid = view == mSnsGridIv;
            if (mListAdapter != null) {
                showCaptures();
            }
        } else if (isMine() && view != mSnsCapturesTv) {
            // 내 팔로잉 / 팔로워 목록
            startActivity(new Intent(this, view == mSnsFollowingsTv ? FollowingActivity.class : FollowActivity.class)
                    .putExtra("mins", mMins));
        } else {
            Intent intent = new Intent(this, NewFriendSnsActivity.class);
            intent.putExtra("mins", mMins);
            intent.putExtra("id", mId);
            // The final branch can only be the followers count, because these five views are the
            // only ones with this listener.
            if (view == mSnsCapturesTv) {
                intent.putExtra("kind", Global.CAPTURES);
            } else if (view == mSnsFollowingsTv) {
                intent.putExtra("kind", Global.FOLLOWING);
            } else {
                intent.putExtra("kind", Global.FOLLOWER);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sns, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_global) {
            Intent intent = new Intent(this, NewGlobalSnsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_share) {
            // The share text is the sns_share_text format string filled with the member's id.
            new ShareDialog(this, String.format(mUtil.getIdToString(R.string.sns_share_text), mId), mId, false).show();
        }
        // Returns the super result for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }
}
