/*
 * Shows the list the server returns for what=following and loads further pages as the user scrolls
 * to its end. onCreate makes the first request, records next_pg and builds the adapter. The scroll
 * listener then calls addItem, which sends next_pg back and appends the reply to the same list.
 * mLockGridView keeps at most one page request in flight and stays set once the server reports no
 * further page. The tab labels switch to the follower list the same way FollowActivity switches to
 * this one.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.FollowListAdapter;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.MemberData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView mFollowingFollowLv;
    private TextView mFollowingFollowingTabTv;
    private TextView mFollowingFollowTabTv;

    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;
    private ArrayList<MemberData> mDatas;
    private String mMins;
    /**
     * Built by the first load; addItem only notifies it, so appended rows show up below the
     * existing ones.
     */
    private FollowListAdapter mFollowListAdapter;

    /**
     * Page value from the last successful reply, which addItem sends back as next_pg; a value of 0
     * or less ends paging.
     */
    private int mNextPg;
    /**
     * True while a page request is pending. It is also left true once paging is over or a request
     * fails, which blocks every later addItem call.
     */
    boolean mLockGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);
        mMins = this.getIntent().getExtras().getString("mins");
        mLockGridView = false;
        mFollowingFollowLv = findViewById(R.id.following_following_tab_lv);
        mFollowingFollowTabTv = findViewById(R.id.following_follow_tab_tv);
        mFollowingFollowingTabTv = findViewById(R.id.following_following_tab_tv);
        mFollowingFollowingTabTv.setOnClickListener(this);
        mFollowingFollowTabTv.setOnClickListener(this);
        mFollowingFollowLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True once the last row is on screen: with 20 rows and 6 visible, a first visible
                // index of 14 gives 14 >= 14.
                if(firstVisibleItem >= totalItemCount - visibleItemCount){
                    // Fetches only when the count is a multiple of 10, e.g. 10 or 20 rows; a count
                    // of 0 never triggers, so an empty list makes no request.
                    if(totalItemCount != 0 && (totalItemCount % 10) == 0){
                        if(!mLockGridView){
                            addItem();
                        }
                    }
                }
            }
        });
        mDatas = new ArrayList<MemberData>();
        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<NameValuePair>();
        // The first request sends only what=following, without any next_pg.
        mParams.add(new BasicNameValuePair("what", "following"));

        mCobraHttpManager.followListApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {

                mDatas.clear();
                JSONArray mJSONArray = null;
                JSONObject mJSONObject = null;
                JSONObject mJSONObjectBoardList = null;

                try {
                    mJSONObject = new JSONObject(result);

                    if(mJSONObject.getInt("proc") == 0){

                        // Stored here so the first addItem call has a page value to send back.
                        mNextPg = mJSONObject.getInt("next_pg");

                        mJSONArray = mJSONObject.getJSONArray("follow_member");

                        for(int i = 0; i < mJSONArray.length(); i++){
                            mJSONObjectBoardList = (JSONObject) mJSONArray.get(i);
                            mDatas.add(new MemberData(mJSONObjectBoardList));
                        }

                        // The adapter is set only on this first successful load. After a non-zero
                        // proc or a parse error the list has no adapter, its row count stays 0,
                        // and so no scroll fetch ever starts.
                        mFollowListAdapter = new FollowListAdapter(FollowingActivity.this, mDatas, 2);
                        mFollowingFollowLv.setAdapter(mFollowListAdapter);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the lock before sending, so scroll events arriving while the request runs do nothing.
     * mParams is rebuilt from scratch because it still holds the earlier request's pairs.
     */
    private void addItem() {
        mLockGridView = true;
        mParams.clear();
        mParams.add(new BasicNameValuePair("what", "following"));
        mParams.add(new BasicNameValuePair("next_pg", String.valueOf(mNextPg)));

        mCobraHttpManager.followListApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {

                JSONArray mJSONArray = null;
                JSONObject mJSONObject = null;
                JSONObject mJSONObjectBoardList = null;
                int proc;

                try {
                    mJSONObject = new JSONObject(result);
                    proc = mJSONObject.getInt("proc");
                    if(proc == 0){
                        mNextPg = mJSONObject.getInt("next_pg");

                        mJSONArray = mJSONObject.getJSONArray("follow_member");

                        for(int i = 0; i < mJSONArray.length(); i++){
                            mJSONObjectBoardList = (JSONObject) mJSONArray.get(i);
                            // Rows are appended without clearing, unlike in the first load, so
                            // earlier pages stay on screen.
                            mDatas.add(new MemberData(mJSONObjectBoardList));
                        }

                        mFollowListAdapter.notifyDataSetChanged();

                        // The lock is released only when the server names a further page; a
                        // next_pg of 0 leaves it set and stops paging for the rest of this
                        // screen's life.
                        if(mNextPg > 0) {
                            mLockGridView = false;
                        }


                    } else {
                        // A proc of -29 calls Global.logout(); any other failure only leaves the
                        // lock set.
                        if ( proc == -29) {
                            Global.logout();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Follow tab: if a follow view is stored, the stored following view is removed from the
        // content frame and the follow view is added over it at full size. Otherwise
        // FollowActivity is started with the same mins.
        if (v == mFollowingFollowTabTv) {
            if (Global.viewMap.containsKey("FollowActivity")) {
                ((ViewGroup) findViewById(android.R.id.content)).removeView(Global.viewMap.get("FollowingActivity"));

                addContentView(Global.viewMap.get("FollowActivity"), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                Intent intent = new Intent(FollowingActivity.this, FollowActivity.class);
                intent.putExtra("mins", mMins);
                startActivity(intent);
            }
        } else if (v == mFollowingFollowingTabTv) {
            // Following tab: a stored following view replaces the content; otherwise a new
            // FollowingActivity is started.
            if (Global.viewMap.containsKey("FollowingActivity")) {
                setContentView(Global.viewMap.get("FollowingActivity"));
            } else {
                Intent intent = new Intent(FollowingActivity.this, FollowingActivity.class);
                intent.putExtra("mins", mMins);
                startActivity(intent);
            }
        }

    }
}
