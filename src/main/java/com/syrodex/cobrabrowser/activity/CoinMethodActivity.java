/*
 * Shows the reward-method explanation fetched from the server and offers two ways to share the
 * user's invite code, Global.id. onCreate wires both share controls, then calls rewardMethodInfo
 * with an empty parameter list. The callback renders the returned HTML, or logs the user out on
 * proc -29. mIsShare stops the generic share chooser from being opened a second time until
 * onActivityResult reports back.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SharedUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class CoinMethodActivity extends AppCompatActivity implements View.OnClickListener{
    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;
    private TextView mRewardMethodInfoTv;
    private Button mCoinsShareBt;
    private LinearLayout mCoinsShareFl;
    private ImageButton mCoinsShareMoreIb;
    /**
     * Set to true when the share chooser is launched and cleared in onActivityResult, so extra
     * taps while the chooser is open are ignored.
     */
    private boolean mIsShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_method);

        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mCobraHttpManager = new CobraHttpManager(this);
        // Stays empty here, so the reward-method request carries no parameters.
        mParams = new ArrayList<NameValuePair>();

        mCoinsShareBt = findViewById(R.id.coins_share_bt);
        mCoinsShareBt.setOnClickListener(this);

        mCoinsShareFl = findViewById(R.id.coins_share_fl);

        mCoinsShareMoreIb = findViewById(R.id.coins_share_more_ib);
        mCoinsShareMoreIb.setOnClickListener(this);

        mRewardMethodInfoTv = findViewById(R.id.reward_method_info_tv);

        // Any parse failure, such as a non-JSON body or a missing key, is only printed, so the
        // info TextView keeps its layout default.
        mCobraHttpManager.rewardMethodInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try{
                    JSONObject object = new JSONObject(result);

                    int code = object.getInt("proc");

                    // proc 0 means success and reward_method holds HTML to render; -29 triggers
                    // Global.logout(); any other code leaves the screen unchanged.
                    if(code == 0){
                        mRewardMethodInfoTv.setText(Html.fromHtml(object.getString("reward_method")));
                    }else if(code == -29){
                        Global.logout();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        initToolbar();
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow closes this screen and returns to the caller.
        if (item.getItemId() == android.R.id.home) { // 메뉴 버튼 이벤트.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v == mCoinsShareBt){
            // Builds the share through SharedUtil's kakaoTalk method, passing a logo image URL and
            // the user's id as the invite code.
            SharedUtil sharedUtil = new SharedUtil(this, "https://share.example/kakao_link/kakao_link.php");
            sharedUtil.kakaoTalk("https://share.example/img/logo.png", Global.id);
        }else if(v == mCoinsShareMoreIb){
            // Ignores the tap while a chooser launched earlier has not yet returned a result.
            if(!mIsShare){
                mIsShare = true;
                String share = "설치하면 현금 5천원 적립\n초대코드 : " + Global.id;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, share);
                intent.putExtra(Intent.EXTRA_TEXT , "https://link.example/sns_link/sns_link.php?code=" + Global.id);
                // Request code 1234 is the one onActivityResult checks for.
                startActivityForResult(Intent.createChooser(intent, mUtil.getIdToString(R.string.share)), 1234);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both branches clear the flag, so any return re-enables the share button, whether the
            // result is OK, cancelled or for another request.
            if (requestCode == 1234 && resultCode == RESULT_OK) {
                mIsShare = false;

            }else{
                mIsShare = false;
            }
        } catch (Exception e) {
            mIsShare = false;
            e.printStackTrace();
        }
    }
}
