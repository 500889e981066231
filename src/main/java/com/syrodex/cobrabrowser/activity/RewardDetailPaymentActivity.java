/*
 * Shows a paged list of reward payment records fetched from the server. onCreate sets up the views
 * and calls searchData once for the first page. Later pages come from addItem, which runs when the
 * adapter's finish-scroll callback fires and mLockGridView is false. Both requests share mParams,
 * mDatas and the mNextPg cursor. mLockGridView is set before each request and cleared only when
 * the server reports a positive next page, so at most one page request runs at a time.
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

public class RewardDetailPaymentActivity extends AppCompatActivity {

    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    private CobraHttpManager mCobraHttpManager;
    /**
     * Request parameters used by both requests: empty for the first page, then holding just one
     * next_pg pair set by addItem.
     */
    private ArrayList<NameValuePair> mParams;
    private String mUrl;

    private WebView mRewardDetailTitleWv;
    private LinearLayout mRewardDetailTableLl;

    private TextView mActivityTitleTv;
    private RecyclerView mRewardDetailRv;
    private RewardDetailAdapter mRewardDetailAdapter;
    private ArrayList<RewardDetailData> mDatas;
    /**
     * Page cursor taken from the last response's next_pg and sent back by addItem; zero or below
     * means no further page is requested.
     */
    private int mNextPg;
    /**
     * True while a request is pending or no next page remains; both finish-scroll listeners check
     * it before calling addItem.
     */
    boolean mLockGridView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail_payment);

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
        // 웹뷰 내부 스크롤(드래그)을 막는다.
        mRewardDetailTitleWv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only move events are consumed by returning true, so taps and other touches still
                // reach the WebView.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        // With no extras getExtras() returns null, and the resulting exception is caught here,
        // leaving the title text as laid out.
        try {
            Intent i = getIntent();
            mActivityTitleTv.setText(i.getExtras().getString("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRewardDetailRv = findViewById(R.id.reward_detail_rv);
        // One span makes the grid lay the rows out as a single column.
        mRewardDetailRv.setLayoutManager(new GridLayoutManager(this, 1));
        mRewardDetailRv.addItemDecoration(new SpacingItemDecoration(1, mNoticeUtil.getDpToPx(0), true));
        mRewardDetailRv.setHasFixedSize(true);

        // The first page is requested with the still-empty mParams, so no next_pg is sent.
        searchData();

        initToolbar();
    }

    /**
     * On proc 0 the response fills the title WebView, the row list and a new adapter. Any other
     * proc, or a parse error, leaves mLockGridView true, so no further page loads.
     */
    private void searchData(){
        mLockGridView = true;
        mCobraHttpManager.rewardDetailPaymentInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String response) {
                try {
                    JSONObject rJson = new JSONObject(response);
                    if(rJson.getInt("proc") == 0) {

                        mNextPg = rJson.getInt("next_pg");
                        try {
                            // The title is HTML from the response, loaded with no base URL; its
                            // own try keeps a bad title from stopping the row parsing below.
                            mRewardDetailTitleWv.loadDataWithBaseURL(null, rJson.getString("title"), "text/html", "utf-8", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A JSON null in coin_detail reads as the string "null", so the table and
                        // adapter are skipped and the lock stays set.
                        if(!rJson.getString("coin_detail").equals("null")){
                            JSONArray coinDetailArray = rJson.getJSONArray("coin_detail");
                            // An empty first page hides the table layout; any rows show it.
                            if(coinDetailArray.length() == 0){
                                mRewardDetailTableLl.setVisibility(View.GONE);
                            }else{
                                mRewardDetailTableLl.setVisibility(View.VISIBLE);
                            }

                            for(int i=0; i<coinDetailArray.length(); i++){
                                JSONObject object = (JSONObject) coinDetailArray.get(i);
                                mDatas.add(new RewardDetailData(object));
                            }

                            // The adapter is given mDatas itself, so rows that addItem appends
                            // later appear once the insert is reported.
                            mRewardDetailAdapter = new RewardDetailAdapter(RewardDetailPaymentActivity.this, mDatas);
                            mRewardDetailAdapter.setOnFinishScrollListener(new RewardDetailAdapter.OnFinishScrollListener() {
                                @Override
                                public void onFinishScroll(int position) {
                                    if(!mLockGridView) {
                                        addItem();
                                    }
                                }
                            });

                            mRewardDetailRv.setAdapter(mRewardDetailAdapter);

                            // 다음 페이지가 있을 때만 추가 로딩을 허용한다.
                            if(mNextPg > 0){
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
     * Requests the page at mNextPg. The lock is set first, so finish-scroll callbacks that arrive
     * during the request do nothing.
     */
    private void addItem(){
        mLockGridView = true;
        // Clearing keeps exactly one next_pg pair; otherwise each call would add another.
        mParams.clear();
        mParams.add(new BasicNameValuePair("next_pg", String.valueOf(mNextPg)));

        mCobraHttpManager.rewardDetailPaymentInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String response) {
                ArrayList<RewardDetailData> addDatas = new ArrayList<>();

                try {
                    JSONObject rJson = new JSONObject(response);
                    int proc = rJson.getInt("proc");
                    if(proc == 0) {
                        mNextPg = rJson.getInt("next_pg");
                        JSONArray coinDetailArray = rJson.getJSONArray("coin_detail");
                        for(int i=0; i<coinDetailArray.length(); i++){
                            JSONObject object = (JSONObject) coinDetailArray.get(i);
                            mDatas.add(new RewardDetailData(object));
                            // Each record is parsed a second time into addDatas, which serves only
                            // to count the new rows for the insert notice.
                            addDatas.add(new RewardDetailData(object));
                        }

                        // If the first load built no adapter because coin_detail was null, one is
                        // built now over the whole mDatas, so no insert notice is needed.
                        if(mRewardDetailAdapter==null){
                            mRewardDetailAdapter = new RewardDetailAdapter(RewardDetailPaymentActivity.this, mDatas);
                            mRewardDetailRv.setAdapter(mRewardDetailAdapter);
                        }else{
                            // The new rows are reported as inserted after the old ones, e.g. 20
                            // old rows plus 10 new gives start 20 and a count of 10.
                            mRewardDetailAdapter.notifyItemRangeInserted(mDatas.size() - addDatas.size(), addDatas.size());
                        }

                        // The listener is attached again after each page with the same lock check.
                        mRewardDetailAdapter.setOnFinishScrollListener(new RewardDetailAdapter.OnFinishScrollListener() {
                            @Override
                            public void onFinishScroll(int position) {
                                if(!mLockGridView) {
                                    addItem();
                                }
                            }
                        });

                        // For example, next_pg 3 clears the lock and the next finish-scroll asks
                        // for page 3; next_pg 0 keeps the lock set and paging ends.
                        if(mNextPg > 0){
                            mLockGridView = false;
                        }

                    }else if(proc == -29){
                        // A proc of -29 calls Global.logout(); other non-zero codes do nothing and
                        // leave the lock set.
                        Global.logout();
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
        // The up arrow closes the activity, but every item, home included, still goes to the
        // superclass, whose result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
