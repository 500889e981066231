/*
 * Coin balance screen that loads data in two chained steps and routes the withdraw button
 * according to the server's answer. Unless an app update is required, onCreate calls
 * paymentGetWithdrawInfo. Only its success calls getCoinInfo, which stores the balances and the
 * withdraw routing value, writes several flags to the "cobra" preferences, animates the tickers,
 * fills the notice and comment lists and then reveals the content. onClick sends each control to
 * another activity or a dialog. Back and the Up arrow both go through ratingDialog, which may ask
 * for an app rating before closing. mParams is one list that every request reuses.
 */
package com.syrodex.cobrabrowser.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.DialogValueCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.PaymentData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SharedUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CoinsActivity extends AppCompatActivity implements View.OnClickListener {

    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;

    private ScrollView mCoinsMainLl;
    private TickerView tickerView;
    private TickerView mTotalTickerView;
    private Button mCoinsRewardBt;
    private Button mCoinsWithdrawBt;
    private TextView mCoinsRuleTv;
    private TextView mCoinsMethodTv;
    private LinearLayout mCoinsWithdrawLl;
    private LinearLayout mTotalCoinsWithdrawLl;
    private LinearLayout mCoinsNoticeLl;
    private LinearLayout mCoinsCommentLl;
    private LinearLayout mCoinProgressLl;
    private Button mCoinsShareBt;
    private LinearLayout mCoinsShareFl;

    private String mCoin;
    private String mTotalCoin;
    /**
     * Read from the withdraw-info response when the key is present; defaults to 0.
     */
    private int mPossibleCancel = 0;
    /**
     * Null when the server sent no usable withdraw_info; passed as the "data" extra to
     * PaymentCancelActivity.
     */
    private PaymentData mPaymentData;
    private ImageButton mCoinsShareMoreIb;
    private boolean mIsShare = false;

    /**
     * Stays null until getCoinInfo has succeeded; until then the withdraw button does nothing.
     */
    private String mWithdrawGoPage;
    /**
     * Filled only when withdraw_go_page is "stop"; checkCoin shows it as the dialog message.
     */
    private String mWithdrawButtonComment;
    /**
     * Cached from preferences; 0 means no profile password has been set, and onClick reads it
     * again before it is used.
     */
    private int mProfilePw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins);

        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);

        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<NameValuePair>();

        mCoinsRewardBt = findViewById(R.id.coins_reward_bt);
        mCoinsWithdrawBt = findViewById(R.id.coins_withdraw_bt);
        mCoinsRuleTv = findViewById(R.id.coins_rule_tv);
        mCoinsMethodTv = findViewById(R.id.coins_method_tv);
        mCoinsWithdrawLl = findViewById(R.id.coins_withdraw_ll);
        mTotalCoinsWithdrawLl = findViewById(R.id.total_coins_withdraw_ll);
        mCoinsNoticeLl = findViewById(R.id.coins_notice_ll);
        mCoinsCommentLl = findViewById(R.id.coins_comment_ll);
        mCoinProgressLl = findViewById(R.id.coin_progress_ll);
        mCoinsMainLl = findViewById(R.id.coins_main_ll);
        mCoinsShareBt = findViewById(R.id.coins_share_bt);
        mCoinsShareBt.setOnClickListener(this);

        mCoinsShareFl = findViewById(R.id.coins_share_fl);

        mCoinsShareMoreIb = findViewById(R.id.coins_share_more_ib);
        mCoinsShareMoreIb.setOnClickListener(this);

        mTotalCoinsWithdrawLl.setOnClickListener(this);
        mCoinsWithdrawLl.setOnClickListener(this);
        mCoinsWithdrawBt.setOnClickListener(this);
        mCoinsRewardBt.setOnClickListener(this);
        mCoinsRuleTv.setOnClickListener(this);
        mCoinsMethodTv.setOnClickListener(this);

        tickerView = findViewById(R.id.ticker_number);
        mTotalTickerView = findViewById(R.id.total_ticker_number);

        tickerView.setPreferredScrollingDirection(TickerView.ScrollingDirection.DOWN);
        mTotalTickerView.setPreferredScrollingDirection(TickerView.ScrollingDirection.DOWN);

        SharedPreferences prefs = getSharedPreferences("cobra", Context.MODE_PRIVATE);
        mProfilePw = prefs.getInt("profile_pw", 0);

        // When an update is required, no data is loaded at all; every dialog outcome finishes the
        // activity, and choice 1 also opens the market page for the app.
        if(Global.androidUpdateCheck == 1){
            mNoticeUtil.customDialog("적립내역을 확인 하시려면 최신버전으로 업데이트 하여야 합니다.", mUtil.getIdToString(R.string.cancel),"이동", new DialogCallback() {
                @Override
                public void callback(int flag, int selecet) {
                    switch (flag){
                        case 0:
                            finish();
                            break;
                        case 1:
                            finish();

                            // 마켓으로 이동
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syrodex.cobrabrowser"));
                            startActivity(intent);
                            break;
                        case 2:
                            finish();
                            break;
                    }
                }
            });
        }else{
            // Step one of the load. getCoinInfo runs only after this succeeds, so the progress
            // view stays up on any other result.
            mCobraHttpManager.paymentGetWithdrawInfo(mParams, new HttpCallback() {
                @Override
                public void callback(String result) {
                    try{
                        JSONObject object = new JSONObject(result);

                        int code = object.getInt("proc");

                        if (code == 0) {
                            // possible_cancel is optional, so mPossibleCancel keeps 0 when it is
                            // absent.
                            if(object.has("possible_cancel")){
                                mPossibleCancel = object.getInt("possible_cancel");
                            }

                            // optString gives "" for a missing key and "null" for a JSON null, so
                            // both cases, as well as an empty string, lead to mPaymentData = null
                            // instead of a parse attempt.
                            if (object.optString("withdraw_info") != null && !object.optString("withdraw_info").equals("null") && !object.optString("withdraw_info").equals("")) {
                                JSONObject json = new JSONObject(object.getString("withdraw_info"));
                                // possible_price and email must be present whenever withdraw_info
                                // is present; a missing one throws, which is caught below and
                                // skips getCoinInfo.
                                mPaymentData = new PaymentData(object.getString("possible_price"), object.getString("email"), json);
                            } else {
                                mPaymentData = null;
                            }

                            getCoinInfo();
                        }else if(code == -29){
                            Global.logout();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        initToolbar();
    }

    /**
     * Step two of the load. It needs mPaymentData to be settled first, because a later tap on the
     * withdraw button may pass it along.
     */
    private void getCoinInfo(){
        mCobraHttpManager.getCoinInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try{
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("proc");

                    if(code == 0){
                        // coin arrives as a display string that may contain thousands separators;
                        // it is kept as-is for the ticker.
                        mCoin = object.getString("coin");
                        try{
                            // Removes commas before parsing, so "12,345" becomes 12345. A value
                            // that still fails to parse leaves Global.rewardCoin unchanged and the
                            // rest of the load continues.
                            Global.rewardCoin = Integer.valueOf(mCoin.replaceAll(",", ""));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if(object.has("total_coin_k")){
                            Global.coinK = object.getString("total_coin_k");
                        }

                        // total_coin is required; if it is missing, the exception skips everything
                        // below, including the reveal of the content.
                        mTotalCoin = object.getString("total_coin");

                        if(object.has("withdraw_go_page")){
                            mWithdrawGoPage = object.getString("withdraw_go_page");
                        }

                        // withdraw_go_page may be missing; mWithdrawGoPage then stays null and the
                        // withdraw button does nothing.
                        if("stop".equals(mWithdrawGoPage)){
                            // In the "stop" case withdraw_button_comment is required; if it is
                            // absent, the rest of the load is abandoned.
                            mWithdrawButtonComment = object.getString("withdraw_button_comment");
                        }

                        SharedPreferences prefs = getSharedPreferences("cobra", Context.MODE_PRIVATE);

                        // Each flag is copied to preferences only when the server sends it, so
                        // values saved earlier survive a response without them.
                        if(object.has("sms_agree")){
                            prefs.edit().putInt("sms_agree", object.getInt("sms_agree")).apply();
                        }

                        if(object.has("reward_sex_birth")){
                            prefs.edit().putInt("sex_birth", object.getInt("reward_sex_birth")).apply();
                        }

                        if(object.has("payment_sex_birth")){
                            prefs.edit().putInt("payment_sex_birth", object.getInt("payment_sex_birth")).apply();
                        }

                        // Called before the lists are built, so the tickers' 500 ms delay and the
                        // reveal's 500 ms delay start at almost the same time.
                        initLayout();

                        // notice and comment must both be JSON arrays; each element is an HTML
                        // string that gets its own TextView.
                        JSONArray notice = object.getJSONArray("notice");

                        for(int i=0; i<notice.length(); i++){
                            TextView tv = new TextView(CoinsActivity.this);

                            tv.setTextColor(getResources().getColor(R.color.grey_40));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                            tv.setText(Html.fromHtml(notice.getString(i)));

                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            // setMargins takes pixels, so each entry gets 15 px below it whatever
                            // the screen density.
                            param.setMargins(0, 0, 0, 15);
                            tv.setLayoutParams(param);

                            mCoinsNoticeLl.addView(tv);
                        }

                        JSONArray comment = object.getJSONArray("comment");

                        for(int i=0; i<comment.length(); i++){
                            TextView tv = new TextView(CoinsActivity.this);

                            tv.setTextColor(getResources().getColor(R.color.grey_40));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                            tv.setText(Html.fromHtml(comment.getString(i)));

                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            param.setMargins(0, 0, 0, 15);
                            tv.setLayoutParams(param);

                            mCoinsCommentLl.addView(tv);
                        }

                        // The content becomes visible 500 ms after the lists are filled, which
                        // lines up with the ticker update scheduled in initLayout.
                        final Handler handler = new Handler();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCoinsMainLl.setVisibility(View.VISIBLE);
                                mCoinProgressLl.setVisibility(View.GONE);
                                mCoinsShareFl.setVisibility(View.VISIBLE);
                                // The handler is local to this callback, so this only clears
                                // whatever is still queued on it.
                                handler.removeCallbacksAndMessages(null);
                            }
                        },500);

                    }else if(code == -29){
                        Global.logout();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows 0 first and sets the real values 500 ms later, so each TickerView animates from 0 up
     * to the loaded balance.
     */
    private void initLayout() {
        tickerView.setText(String.valueOf(0));
        tickerView.setGravity(Gravity.END);

        mTotalTickerView.setText(String.valueOf(0));
        mTotalTickerView.setGravity(Gravity.END);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                tickerView.setText(mCoin);

                mTotalTickerView.setText(mTotalCoin);

                handler.removeCallbacksAndMessages(null);
            }
        }, 500);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) { // 메뉴 버튼 이벤트.
            // The Up arrow takes the same path as the back key, so it may also show the rating
            // prompt before closing.
            ratingDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v == mCoinsRuleTv){
            startActivity(new Intent(CoinsActivity.this, CoinInfoRuleActivity.class));
        } else if(v == mCoinsRewardBt || v == mCoinsWithdrawLl || v == mTotalCoinsWithdrawLl){
            Intent intent = new Intent(CoinsActivity.this, RewardActivity.class);
            startActivity(intent);
        } else if(v == mCoinsWithdrawBt){
            if(Global.androidUpdateCheck == 1){
                mNoticeUtil.customDialog(mUtil.getIdToString(R.string.update_new_version), mUtil.getIdToString(R.string.cancel),mUtil.getIdToString(R.string.update_move), new DialogCallback() {
                    @Override
                    public void callback(int flag, int selecet) {
                        switch (flag){
                            case 0:
                                break;
                            case 1:
                                // 마켓으로 이동
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syrodex.cobrabrowser"));
                                startActivity(intent);
                                break;
                        }
                    }
                });
            }else{
                // Read again from preferences because the password may have been set in
                // EditProfileActivity after this screen was created.
                mProfilePw = getSharedPreferences("cobra", Context.MODE_PRIVATE).getInt("profile_pw", 0);
                if(mProfilePw == 0){
                    // With no password set, the user is only asked to set one, and the withdraw
                    // routing is skipped.
                    checkPw();
                }else if(mWithdrawGoPage != null){
                    if(mWithdrawGoPage.equals("stop")){
                        checkCoin();
                    }else {
                        if(mWithdrawGoPage.equals("cancel")){
                            Intent intent = new Intent(CoinsActivity.this, PaymentCancelActivity.class);
                            intent.putExtra("data", mPaymentData);
                            startActivity(intent);
                        }else{
                            Intent intent1 = new Intent(CoinsActivity.this, ReferralActivity.class);
                            intent1.putExtra("act", "payment");
                            startActivity(intent1);
                        }
                    }
                }
            }
        } else if(v == mCoinsMethodTv){

            startActivity(new Intent(CoinsActivity.this, CoinMethodActivity.class));

        } else if(v == mCoinsShareBt){
            SharedUtil sharedUtil = new SharedUtil(this, "https://share.example/kakao_link/kakao_link.php");
            sharedUtil.kakaoTalk("https://share.example/img/logo.png", Global.id);
        } else if(v == mCoinsShareMoreIb){
            // Same single-launch guard as in CoinMethodActivity: taps are ignored until
            // onActivityResult clears mIsShare.
            if(!mIsShare){
                mIsShare = true;
                String share = "설치하면 현금 5천원 적립\n초대코드 : " + Global.id;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, share);
                intent.putExtra(Intent.EXTRA_TEXT , "https://link.example/sns_link/sns_link.php?code=" + Global.id);
                startActivityForResult(Intent.createChooser(intent, mUtil.getIdToString(R.string.share)), 1234);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every outcome clears the flag, so the share button works again after the chooser
            // closes, whatever the result.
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

    /**
     * Choice 1 opens EditProfileActivity so the user can set a password; cancel only closes the
     * dialog.
     */
    private void checkPw(){
        mNoticeUtil.customDialog("비밀번호를 먼저 설정해주세요.", mUtil.getIdToString(R.string.cancel),mUtil.getIdToString(R.string.ok), new DialogCallback() {
            @Override
            public void callback(int flag, int selecet) {
                switch (flag){
                    case 0:
                        break;
                    case 1:
                        Intent intent = new Intent(CoinsActivity.this, EditProfileActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void checkCoin(){
        // The dialog has an empty cancel label, and its callback does nothing, so it is
        // informational only.
        mNoticeUtil.customDialog(mWithdrawButtonComment,"",mUtil.getIdToString(R.string.ok), new DialogCallback() {
            @Override
            public void callback(int flag, int selecet) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        ratingDialog();
    }

    /**
     * Every path through this method ends in finish(), at once or after a dialog. The one
     * exception is a rating from 1 to 4 whose comment dialog is left without either of its
     * choices.
     */
    private void ratingDialog() {

        try{
            // The prompt is considered only while Global.rating is negative; a successful
            // ratingSaveApp sets it to the chosen score, which turns the prompt off.
            if(Global.rating < 0 ){
                SharedPreferences prefs = getSharedPreferences("cobra", Context.MODE_PRIVATE);
                // The default of 10 makes the first qualifying exit show the prompt. After that
                // the counter restarts at 0 and grows by one on each exit, so the prompt returns
                // on every 11th exit (0 through 9 finish silently, 10 shows it).
                int count = prefs.getInt("rating_notice_count", 10);
                if(count == 10){
                    prefs.edit().putInt("rating_notice_count", 0).apply();

                    mNoticeUtil.appraisalDialog(new DialogCallback() {
                        @Override
                        public void callback(int flag, final int selecet) {
                            switch (flag) {
                                case 0:
                                    finish();
                                    break;
                                case 1:

                                    if (selecet > 0) {
                                        // mParams is shared with the load requests, so it is
                                        // cleared before the rating is added.
                                        mParams.clear();
                                        mParams.add(new BasicNameValuePair("rating", "" + selecet));

                                        mCobraHttpManager.ratingSaveApp(mParams, new HttpCallback() {
                                            @Override
                                            public void callback(String result) {
                                                try{
                                                    JSONObject object = new JSONObject(result);

                                                    if(object.getInt("proc") == 0){
                                                        Global.rating = selecet;
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    // Scores above 4 open the market page and close the screen; 0
                                    // closes at once; scores 1 to 4 ask for a comment. The save
                                    // request above is sent for every positive score.
                                    if (selecet > 4) {

                                        mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.playstore_noti),Toast.LENGTH_SHORT);

                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syrodex.cobrabrowser"));
                                        startActivity(intent);

                                        finish();
                                    } else {
                                        if (selecet == 0) {
                                            finish();
                                        } else {
                                            mNoticeUtil.appraisalCommentDialog(new DialogValueCallback() {
                                                @Override
                                                public void callback(String value, int flag, Dialog dialog) {
                                                    switch (flag) {
                                                        case 0:
                                                            mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.thank), Toast.LENGTH_SHORT);
                                                            finish();
                                                            break;
                                                        case 1:
                                                            // The list is rebuilt with the comment and the
                                                            // score, since it still holds the earlier rating
                                                            // entry.
                                                            mParams.clear();
                                                            mParams.add(new BasicNameValuePair("comment", value));
                                                            mParams.add(new BasicNameValuePair("rating", "" + selecet));

                                                            // The response is ignored, and the activity finishes
                                                            // straight away without waiting for the request.
                                                            mCobraHttpManager.ratingCommentApp(mParams, new HttpCallback() {
                                                                @Override
                                                                public void callback(String result) {
                                                                }
                                                            });

                                                            mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.thank), Toast.LENGTH_SHORT);
                                                            finish();
                                                            break;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    break;
                            }
                        }
                    });
                }else{
                    prefs.edit().putInt("rating_notice_count", count+1).apply();
                    finish();
                }
            }else{
                finish();
            }

        }catch (Exception e){
            // Any exception during the prompt still closes the screen, so back never leaves the
            // user stuck.
            e.printStackTrace();
            finish();
        }
    }
}
