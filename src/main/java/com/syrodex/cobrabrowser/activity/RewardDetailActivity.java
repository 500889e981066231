/*
 * Shows the reward history for one category as an HTML title above a list that pages in more rows
 * from the server. searchData loads the first page, fills mDatas and attaches the adapter. The
 * adapter's end-of-scroll callback calls addItem, which asks for the page in mNextPg and appends
 * its rows to the same list. The mLockGridView flag is true while a request is running and after
 * the last page, so only one page request is active at a time.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.RewardDetailAdapter;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.RewardDetailData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SpacingItemDecoration;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RewardDetailActivity extends AppCompatActivity {
    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;

    private RewardDetailAdapter mRewardDetailAdapter;
    private RecyclerView mRewardDetailRv;
    /**
     * The adapter is given this list, so appending here followed by notifyItemRangeInserted is
     * enough to show new rows.
     */
    private ArrayList<RewardDetailData> mDatas;
    private WebView mRewardDetailTitleWv;
    private TextView mActivityTitleTv;
    private LinearLayout mRewardDetailTableLl;

    /**
     * The page cursor from "next_pg". Paging continues only while it is above 0.
     */
    private int mNextPg;
    private String mUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);
        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();
        mDatas = new ArrayList<>();

        mRewardDetailTitleWv = findViewById(R.id.reward_detail_title_wv);
        mActivityTitleTv = findViewById(R.id.activity_title_tv);
        mRewardDetailTableLl = findViewById(R.id.reward_detail_table_ll);
        mRewardDetailTitleWv.setVerticalScrollBarEnabled(false);
        mRewardDetailTitleWv.setHorizontalScrollBarEnabled(false);
        // Returning true for ACTION_MOVE consumes drag gestures, so the title WebView doesn't
        // scroll. Other touch events still reach it.
        mRewardDetailTitleWv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        try{
            Intent intent = getIntent();
            // Sets the title passed by RewardActivity. If the extras are missing, the exception is
            // caught and the title view keeps its layout text.
            mActivityTitleTv.setText(intent.getExtras().getString("title"));
        }catch (Exception e){
            e.printStackTrace();
        }

        mRewardDetailRv = findViewById(R.id.reward_detail_rv);
        // A span count of 1 lays the grid out as a single column list.
        mRewardDetailRv.setLayoutManager(new GridLayoutManager(this, 1));
        mRewardDetailRv.addItemDecoration(new SpacingItemDecoration(1, mNoticeUtil.getDpToPx(0), true));
        mRewardDetailRv.setHasFixedSize(true);
        searchData();
        initToolbar();
    }

    private void searchData(){
        // Locks paging until the first page has been handled. The flag is cleared only if more
        // pages exist.
        mLockGridView = true;
        mCobraHttpManager.rewardDetailRewardInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int proc = jsonObject.getInt("proc");
                    if(proc == 0){
                        mNextPg = jsonObject.getInt("next_pg");
                        try{
                            // The title arrives as HTML and loads with no base URL. A failure here
                            // is caught so the list still loads.
                            mRewardDetailTitleWv.loadDataWithBaseURL(null, jsonObject.getString("title"), "text/html", "utf-8", null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // When "coin_detail" is the string "null", no adapter is attached and the
                        // lock stays set, so no further pages are requested.
                        if(!jsonObject.getString("coin_detail").equals("null")){
                            JSONArray coin_detail = jsonObject.getJSONArray("coin_detail");
                            // An empty first page hides the table section but still attaches an
                            // empty adapter.
                            if(coin_detail.length() == 0){
                                mRewardDetailTableLl.setVisibility(View.GONE);
                            }else{
                                mRewardDetailTableLl.setVisibility(View.VISIBLE);
                            }
                            for(int i = 0; i < coin_detail.length(); i++){
                                JSONObject obj = (JSONObject) coin_detail.get(i);
                                mDatas.add(new RewardDetailData(obj));
                            }

                            mRewardDetailAdapter = new RewardDetailAdapter(RewardDetailActivity.this, mDatas);

                            mRewardDetailAdapter.setOnFinishScrollListener(new RewardDetailAdapter.OnFinishScrollListener() {
                                @Override
                                public void onFinishScroll(int position) {
                                    // The adapter calls this when the end of the list is reached.
                                    // The lock stops a second request while one is running.
                                    if (mLockGridView == false) addItem();
                                }
                            });

                            mRewardDetailRv.setAdapter(mRewardDetailAdapter);
                            // Unlocks paging only when the server reports another page.
                            if (mNextPg > 0) mLockGridView = false;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Declared after its first use, but as a field it is in place before onCreate runs.
     */
    boolean mLockGridView = false;

    private void addItem() {
        mLockGridView = true;
        // Replaces the parameters with just next_pg. The list keeps that value afterwards, since
        // nothing else clears it.
        mParams.clear();
        mParams.add(new BasicNameValuePair("next_pg", String.valueOf(mNextPg)));
        mCobraHttpManager.rewardDetailRewardInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String response) {
                ArrayList<RewardDetailData> addDatas = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int proc = jsonObject.getInt("proc");
                    if (proc == 0) {
                        // The cursor moves forward before the rows are parsed, so an exception
                        // later in this block still leaves it at the new page.
                        mNextPg = jsonObject.getInt("next_pg");
                        JSONArray coin_detail = jsonObject.getJSONArray("coin_detail");
                        for(int i = 0; i < coin_detail.length(); i++){
                            JSONObject obj = (JSONObject) coin_detail.get(i);
                            mDatas.add(new RewardDetailData(obj));
                            // addDatas is used only to count the new rows for the insert
                            // notification.
                            addDatas.add(new RewardDetailData(obj));
                        }
                        if (mRewardDetailAdapter == null) {
                            mRewardDetailAdapter = new RewardDetailAdapter(RewardDetailActivity.this, mDatas);
                            mRewardDetailRv.setAdapter(mRewardDetailAdapter);
                        }else {
                            // The new rows are reported as inserted after the old ones. For
                            // example, 20 rows with 10 new gives start 20 - 10 = 10 and count 10.
                            mRewardDetailAdapter.notifyItemRangeInserted(mDatas.size() - addDatas.size(), addDatas.size());
                        }

                        // Sets the same listener again on each page, so the callback keeps calling
                        // addItem.
                        mRewardDetailAdapter.setOnFinishScrollListener(new RewardDetailAdapter.OnFinishScrollListener() {
                            @Override
                            public void onFinishScroll(int position) {
                                if (mLockGridView == false) addItem();
                            }
                        });

                        // When next_pg is 0 or lower, or after an error or a -29 logout, the lock
                        // stays set and no more pages load.
                        if (mNextPg > 0) mLockGridView = false;
                    }else if(proc == -29){
                        Global.logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hides the toolbar title, since the activity title view shows the passed title, and shows
        // the up arrow.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The up arrow finishes this screen, then the item still goes to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
