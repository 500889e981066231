/*
 * Shows the list the server returns for what=follower, fetched once in onCreate and rendered
 * through FollowListAdapter. Two tab labels switch between this list and the following list. Each
 * tab either reuses a view held in Global.viewMap under an activity-name key or, when no view is
 * stored, launches the matching activity and passes the same "mins" extra on.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class FollowActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<MemberData> mDatas;

    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;
    /**
     * Read from the launching Intent and only forwarded to whichever follow screen a tab opens
     * next.
     */
    private String mMins;

    private TextView mFollowingTabTv;
    private TextView mFollowTabTv;
    private ListView mFollowLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        mFollowingTabTv = findViewById(R.id.following_tab_tv);
        mFollowTabTv = findViewById(R.id.follow_tab_tv);
        mFollowLv = findViewById(R.id.follow_tab_lv);
        mFollowTabTv.setOnClickListener(this);
        mFollowingTabTv.setOnClickListener(this);
        // Expects the Intent to carry an extras bundle; the tab handlers in both follow screens
        // put "mins" on every Intent they start.
        mMins = this.getIntent().getExtras().getString("mins");
        mDatas = new ArrayList<MemberData>();
        mParams = new ArrayList<NameValuePair>();
        mCobraHttpManager = new CobraHttpManager(this);
        mParams.add(new BasicNameValuePair("what", "follower"));
        mCobraHttpManager.followListApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {

                // Cleared first so that a reply always replaces the list rather than appending to
                // it.
                mDatas.clear();
                JSONArray mJSONArray = null;
                JSONObject mJSONObject = null;
                JSONObject mJSONObjectBoardList = null;
                FollowListAdapter mFollowListAdapter = null;

                try {
                    mJSONObject = new JSONObject(result);

                    // Only a proc of 0 fills the list. Any other proc leaves it empty with no
                    // message, and parsing errors are only logged.
                    if(mJSONObject.getInt("proc") == 0){

                        mJSONArray = mJSONObject.getJSONArray("follow_member");

                        for(int i = 0; i < mJSONArray.length(); i++){
                            mJSONObjectBoardList = (JSONObject) mJSONArray.get(i);
                            mDatas.add(new MemberData(mJSONObjectBoardList));
                        }

                        // Mode 1 is passed here, while the following screen builds the same
                        // adapter with 2.
                        mFollowListAdapter = new FollowListAdapter(FollowActivity.this, mDatas, 1);
                        mFollowLv.setAdapter(mFollowListAdapter);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Following tab: if a following view is stored, the stored follow view is removed from the
        // parent of the content frame and the following view is laid over the content at full
        // size. If none is stored, FollowingActivity is started.
        if (v == mFollowingTabTv) {
            if (Global.viewMap.containsKey("FollowingActivity")) {
                ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content).getParent()).removeView(Global.viewMap.get("FollowActivity"));
                addContentView(Global.viewMap.get("FollowingActivity"), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                Intent intent = new Intent(FollowActivity.this, FollowingActivity.class);
                intent.putExtra("mins", mMins);
                startActivity(intent);
            }
        } else if (v == mFollowTabTv) {
            // Follow tab: a stored follow view replaces the whole content. Otherwise a fresh
            // FollowActivity is started on top of this one, carrying the same mins.
            if (Global.viewMap.containsKey("FollowActivity")) {
                setContentView(Global.viewMap.get("FollowActivity"));
            } else {
                Intent intent = new Intent(FollowActivity.this, FollowActivity.class);
                intent.putExtra("mins", mMins);
                startActivity(intent);
            }
        }

    }
}
