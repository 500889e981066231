/*
 * Shows a one-column list of members for the short URL passed in the launching intent, loading it
 * from the server one page at a time. onCreate sends the first request with url_short, fills
 * mDatas, attaches the adapter over that list and registers a scroll-end listener. Each time the
 * adapter reports the end, addItem asks for the page held in mNextPg, appends the rows to the same
 * mDatas and reports them as inserted. mLockGridView gates the listener so that a new page is
 * requested only after the previous response has unlocked it. A response whose proc is not 0, or
 * that fails to parse, leaves the lock as it was.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.CaptureMemberListAdapter;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.MemberData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SpacingItemDecoration;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewGlobalMemberActivity extends AppCompatActivity {

    private CobraHttpManager mCobraHttpManager;
    /**
     * Passed to the adapter when it is created; addItem appends to this same list before notifying
     * the inserted range.
     */
    private ArrayList<MemberData> mDatas;
    /**
     * Reused for every request; addItem clears it before adding next_pg and url_short again.
     */
    private ArrayList<NameValuePair> mParams;
    private RecyclerView mGlobalMemberRv;
    private CaptureMemberListAdapter mCaptureMemberListAdapter;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    private String mUrlHost;
    /**
     * Page number from the last response's next_pg; a value above 0 means another page can be
     * requested.
     */
    private int mNextPg;
    // true while a page request is in flight or no further page exists
    boolean mLockGridView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_global_member);
        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();
        mDatas = new ArrayList<>();
        mGlobalMemberRv = findViewById(R.id.global_member_rv);
        // One span makes the grid a single-column list.
        mGlobalMemberRv.setLayoutManager(new GridLayoutManager(this, 1));
        mGlobalMemberRv.addItemDecoration(new SpacingItemDecoration(1, mNoticeUtil.getDpToPx(0.0), true));
        mGlobalMemberRv.setHasFixedSize(true);
        // With no item animator, inserted rows appear without animation.
        mGlobalMemberRv.setItemAnimator(null);
        mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.member_info), Toast.LENGTH_SHORT, Global.TOP);
        Intent intent = getIntent();
        // Without this extra no request is sent and the list stays empty.
        if (intent.hasExtra("url_host")) {
            mUrlHost = intent.getExtras().getString("url_host");
            // The first request carries only url_short, with no next_pg.
            mParams.add(new BasicNameValuePair("url_short", mUrlHost));
            mCobraHttpManager.captureUrlShortListApp(mParams, new HttpCallback() {
                @Override
                public void callback(String jsonString) {
                    // mDatas is emptied, so this response replaces any rows already held.
                    mDatas.clear();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(jsonString);
                        if (jsonObject.getInt("proc") == 0) {
                            int capture_member_count = jsonObject.getInt("capture_member_count");
                            mNextPg = jsonObject.getInt("next_pg");
                            // The lock follows next_pg, so a last page of 0 keeps scroll-end
                            // events from calling addItem.
                            if (mNextPg > 0) {
                                mLockGridView = false;
                            } else {
                                mLockGridView = true;
                            }
                            // When the count is 0 no adapter or listener is attached, so scrolling
                            // cannot trigger addItem from here.
                            if (capture_member_count != 0) {
                                JSONArray array = jsonObject.getJSONArray("capture_member_list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = (JSONObject) array.get(i);
                                    mDatas.add(new MemberData(obj));
                                }
                                mCaptureMemberListAdapter = new CaptureMemberListAdapter(NewGlobalMemberActivity.this, mDatas);
                                mGlobalMemberRv.setAdapter(mCaptureMemberListAdapter);
                                mCaptureMemberListAdapter.setOnFinishScrollListener(new CaptureMemberListAdapter.OnFinishScrollListener() {
                                    @Override
                                    public void onFinishScroll(int showCount) {
                                        if (!mLockGridView) {
                                            addItem();
                                        }
                                    }
                                });
                            }
                            if (mNextPg > 0) {
                                mLockGridView = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden and the up arrow is shown; its press is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void addItem() {
        // Locking before the request keeps repeated scroll-end events from starting duplicate
        // requests for the same page.
        mLockGridView = true;
        mParams.clear();
        // For example, if the last response gave next_pg 3, this request asks for page 3 of the
        // same url_short.
        mParams.add(new BasicNameValuePair("next_pg", String.valueOf(mNextPg)));
        mParams.add(new BasicNameValuePair("url_short", mUrlHost));
        mCobraHttpManager.captureUrlShortListApp(mParams, new HttpCallback() {
            @Override
            public void callback(String jsonString) {
                // Holds only this page's rows, so its size gives the count of inserted rows.
                ArrayList<MemberData> newDatas = new ArrayList<>();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonString);
                    if (jsonObject.getInt("proc") == 0) {
                        int capture_member_count = jsonObject.getInt("capture_member_count");
                        // Overwritten before the rows are added, so the next call asks for the
                        // page after this one.
                        mNextPg = jsonObject.getInt("next_pg");
                        if (capture_member_count != 0) {
                            JSONArray array = jsonObject.getJSONArray("capture_member_list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = (JSONObject) array.get(i);
                                mDatas.add(new MemberData(obj));
                                newDatas.add(new MemberData(obj));
                            }
                            // The adapter is null when no earlier response produced rows; it is
                            // then created over the whole list instead of being notified.
                            if (mCaptureMemberListAdapter == null) {
                                mCaptureMemberListAdapter = new CaptureMemberListAdapter(NewGlobalMemberActivity.this, mDatas);
                                mGlobalMemberRv.setAdapter(mCaptureMemberListAdapter);
                            } else {
                                // The new rows are reported as inserted after the old ones. For
                                // example, with 14 items already shown and 10 arriving, mDatas
                                // holds 24, so rows 14 to 23 are inserted.
                                mCaptureMemberListAdapter.notifyItemRangeInserted(mDatas.size() - newDatas.size(), newDatas.size());
                            }
                            // The listener is registered again after each page that has rows; it
                            // still calls addItem only while the lock is clear.
                            mCaptureMemberListAdapter.setOnFinishScrollListener(new CaptureMemberListAdapter.OnFinishScrollListener() {
                                @Override
                                public void onFinishScroll(int showCount) {
                                    if (!mLockGridView) {
                                        addItem();
                                    }
                                }
                            });
                        }
                        // The lock is cleared only when another page exists; with next_pg 0 it
                        // stays set, so no further pages are requested.
                        if (mNextPg > 0) {
                            mLockGridView = false;
                        }

                    }
                } catch (Exception e) {
                    // A parse failure is only printed, and the lock set at the start of addItem
                    // stays set.
                    e.printStackTrace();
                }
            }
        });
    }
}
