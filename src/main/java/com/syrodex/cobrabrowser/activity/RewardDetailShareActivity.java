/*
 * Shows a reward sharing table whose header columns and rows come from the server, with further
 * pages loaded as the list is scrolled. onCreate sets up the views and toolbar, then calls
 * searchData once. That first response supplies the title HTML, the header labels in title_bar and
 * the first rows in coin_detail. addItem fetches later pages when the adapter's finish-scroll
 * callback fires and mLockGridView is false, and appends them to the shared mDatas list. The
 * mNextPg cursor and mLockGridView together make sure only one page request runs at a time and
 * that paging stops when no next page is reported.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.RewardDetailShareAdapter;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.RewardDetailShareData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SpacingItemDecoration;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RewardDetailShareActivity extends AppCompatActivity {

    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    private CobraHttpManager mCobraHttpManager;
    /**
     * Empty on the first request; addItem replaces its contents with a single next_pg pair.
     */
    private ArrayList<NameValuePair> mParams;

    private WebView mRewardDetailTitleWv;
    private LinearLayout mRewardDetailTableLl;

    private TextView mActivityTitleTv;
    /**
     * Header row container; searchData adds one TextView to it for each title_bar entry.
     */
    private LinearLayout mCoinDetailLl;
    private RecyclerView mRewardDetailShareRv;
    private RewardDetailShareAdapter mRewardDetailAdapter;
    /**
     * Rows shown by the adapter; addItem appends to this same list, so the adapter does not need
     * replacing.
     */
    private ArrayList<RewardDetailShareData> mDatas;
    /**
     * Cursor from the latest next_pg; a value of zero or below stops further requests.
     */
    private int mNextPg;
    /**
     * Set before each request and cleared only on a positive next_pg, so finish-scroll callbacks
     * cannot start overlapping requests.
     */
    boolean mLockGridView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail_share);

        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mCobraHttpManager = new CobraHttpManager(this);

        mParams = new ArrayList<>();
        mDatas = new ArrayList<>();

        mActivityTitleTv = findViewById(R.id.activity_title_tv);
        mRewardDetailTableLl = findViewById(R.id.reward_detail_table_ll);
        try {
            Intent i = getIntent();
            // Missing extras make getExtras() null, and the resulting exception is caught, so the
            // title text stays as laid out.
            mActivityTitleTv.setText(i.getExtras().getString("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRewardDetailTitleWv = findViewById(R.id.reward_detail_title_wv);
        mRewardDetailTitleWv.setVerticalScrollBarEnabled(false);
        mRewardDetailTitleWv.setHorizontalScrollBarEnabled(false);
        // 웹뷰 내부 스크롤(드래그)을 막는다.
        mRewardDetailTitleWv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true only for moves swallows drags while letting taps through to the
                // WebView.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        mCoinDetailLl = findViewById(R.id.coin_detail_ll);
        mRewardDetailShareRv = findViewById(R.id.reward_detail_share_rv);
        // A single span makes the rows stack in one column.
        mRewardDetailShareRv.setLayoutManager(new GridLayoutManager(this, 1));
        mRewardDetailShareRv.addItemDecoration(new SpacingItemDecoration(1, mNoticeUtil.getDpToPx(0), true));
        mRewardDetailShareRv.setHasFixedSize(true);

        initToolbar();

        // Here the toolbar is set up before the first request, which goes out with an empty
        // mParams.
        searchData();
    }

    /**
     * On proc 0 the response fills the title, builds the header cells, then the rows and adapter.
     * A non-zero proc or a parse error leaves the lock set, so nothing more loads.
     */
    private void searchData(){
        mLockGridView = true;
        mCobraHttpManager.rewardDetailShareInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String response) {
                try {
                    JSONObject rJson = new JSONObject(response);
                    if(rJson.getInt("proc") == 0) {

                        mNextPg = rJson.getInt("next_pg");

                        try {
                            // Loaded with no base URL; a failure here is caught locally so the
                            // header and rows are still built.
                            mRewardDetailTitleWv.loadDataWithBaseURL(null, rJson.getString("title"), "text/html", "utf-8", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A missing title_bar throws here, and the outer catch then skips both the
                        // header and the rows.
                        JSONArray titleBarArray = rJson.getJSONArray("title_bar");
                        // 4번째 이후 열은 직전 가중치를 그대로 사용한다.
                        float weight = 0;
                        // Each cell is bold, black, 14dp, right-aligned and limited to one line.
                        for(int i=0; i<titleBarArray.length(); i++){
                            TextView titleBarTv = new TextView(RewardDetailShareActivity.this);
                            titleBarTv.setTextColor(getResources().getColor(R.color.black));
                            titleBarTv.setTypeface(null, Typeface.BOLD);
                            titleBarTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            titleBarTv.setGravity(Gravity.END);
                            titleBarTv.setSingleLine();

                            // For four columns the weights 3.5, 1.5, 2.5 and 2.5 add to 10, so the
                            // first column gets 35% of the shared width, the second 15% and the
                            // last two 25% each.
                            switch(i){
                                case 0:
                                    weight = 3.5f;
                                    break;
                                case 1:
                                    weight = 1.5f;
                                    break;
                                case 2:
                                case 3:
                                    weight = 2.5f;
                                    break;
                            }
                            // A zero width with a weight makes the cell's width come from its
                            // weight share rather than its text.
                            LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
                            titleBarTv.setLayoutParams(linear);
                            titleBarTv.setText(titleBarArray.getString(i));
                            // Cells are appended, not replaced; since searchData runs only once
                            // from onCreate, the header is built once.
                            mCoinDetailLl.addView(titleBarTv);
                        }

                        // A JSON null here reads as "null", which skips the rows and adapter and
                        // keeps the lock set.
                        if(!rJson.getString("coin_detail").equals("null")){
                            JSONArray coinDetailArray = rJson.getJSONArray("coin_detail");
                            // An empty first page hides the table; any rows show it.
                            if(coinDetailArray.length() == 0){
                                mRewardDetailTableLl.setVisibility(View.GONE);
                            }else{
                                mRewardDetailTableLl.setVisibility(View.VISIBLE);
                            }

                            for(int i=0; i<coinDetailArray.length(); i++){
                                JSONObject object = (JSONObject) coinDetailArray.get(i);
                                mDatas.add(new RewardDetailShareData(object));
                            }

                            // Built over mDatas so later appends from addItem show up after the
                            // insert is reported.
                            mRewardDetailAdapter = new RewardDetailShareAdapter(RewardDetailShareActivity.this, mDatas);
                            mRewardDetailAdapter.setOnFinishScrollListener(new RewardDetailShareAdapter.OnFinishScrollListener() {
                                @Override
                                public void onFinishScroll(int position) {
                                    if(!mLockGridView) {
                                        addItem();
                                    }
                                }
                            });

                            mRewardDetailShareRv.setAdapter(mRewardDetailAdapter);

                            // 다음 페이지가 있을 때만 추가 로딩을 허용한다.
                            if(mNextPg > 0){
                                // Only a positive next_pg clears the lock, so a single-page result
                                // never triggers addItem.
                                mLockGridView = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the page at mNextPg and appends its rows. The header is not rebuilt for later pages.
     */
    private void addItem(){
        mLockGridView = true;
        // Clearing ensures only the current next_pg is sent, not one pair per earlier call.
        mParams.clear();
        mParams.add(new BasicNameValuePair("next_pg", String.valueOf(mNextPg)));

        mCobraHttpManager.rewardDetailShareInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String response) {
                ArrayList<RewardDetailShareData> addDatas = new ArrayList<>();

                try {
                    JSONObject rJson = new JSONObject(response);
                    // A non-zero proc falls through with nothing done, leaving the lock set and
                    // paging stopped.
                    if(rJson.getInt("proc") == 0) {
                        mNextPg = rJson.getInt("next_pg");
                        JSONArray coinDetailArray = rJson.getJSONArray("coin_detail");
                        for(int i=0; i<coinDetailArray.length(); i++){
                            JSONObject object = (JSONObject) coinDetailArray.get(i);
                            mDatas.add(new RewardDetailShareData(object));
                            // A second parse of each record goes into addDatas, used only for the
                            // count of new rows.
                            addDatas.add(new RewardDetailShareData(object));
                        }

                        // Covers a first load that had null coin_detail: the adapter is created
                        // over the full list, so no insert notice is needed.
                        if(mRewardDetailAdapter==null){
                            mRewardDetailAdapter = new RewardDetailShareAdapter(RewardDetailShareActivity.this, mDatas);
                            mRewardDetailShareRv.setAdapter(mRewardDetailAdapter);
                        }else{
                            // The new rows are reported as inserted after the old ones, e.g. 20
                            // old rows plus 10 new gives start 20 and a count of 10.
                            mRewardDetailAdapter.notifyItemRangeInserted(mDatas.size() - addDatas.size(), addDatas.size());
                        }

                        // Re-attached after each page, with the same lock check before addItem is
                        // called.
                        mRewardDetailAdapter.setOnFinishScrollListener(new RewardDetailShareAdapter.OnFinishScrollListener() {
                            @Override
                            public void onFinishScroll(int position) {
                                if(!mLockGridView) {
                                    addItem();
                                }
                            }
                        });

                        // For example, next_pg 2 clears the lock so the next finish-scroll
                        // requests page 2, while 0 ends paging.
                        if(mNextPg > 0){
                            mLockGridView = false;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar)); // 타이틀바로 사용한다.

        getSupportActionBar().setDisplayShowTitleEnabled(false); // Title 을 삭제한다.

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 뒤로가기(홈) 버튼을 활성화 한다.

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity; the item is still passed to the superclass, and its
        // result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
