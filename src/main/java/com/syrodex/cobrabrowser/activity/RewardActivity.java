/*
 * Loads and shows the user's reward coin balance and history, and routes the withdraw, method and
 * share buttons. Three server requests run in a chain from onCreate: withdraw info on success
 * starts coin info, and coin info in turn starts coin detail. Each request gets the same empty
 * mParams list. Their results fill shared fields (mWithdrawPossible, mPaymentData,
 * mWithdrawGoPage, mWithdrawButtonComment) that onClick reads later to pick the withdraw screen.
 * The coin detail response builds the history table row by row, and coin info reveals the content
 * after a short delay. A "proc" of -29 in any response logs the user out.
 */
package com.syrodex.cobrabrowser.activity;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.PaymentData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SharedUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the withdraw, method, Kakao share and share-more buttons in one onClick,
 * telling them apart by view identity.
 */
public class RewardActivity extends AppCompatActivity implements View.OnClickListener {
    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;
    private TextView mRewardCoinTv;
    private LinearLayout mRewardTableLl;
    private Button mRewardWithdrawBt;
    private Button mRewardMethodBt;
    private ScrollView mMainSl;
    private LinearLayout mCallbackProgressLl;
    /**
     * Set from "possible_cancel". When it is 1, a withdraw tap opens PaymentCancelActivity
     * directly and skips the password and go-page checks.
     */
    private int mWithdrawPossible = 0;
    /**
     * A value of 0 means no profile password is set yet. onClick reads it again from preferences
     * on each withdraw tap.
     */
    private int mProfilePw;
    /**
     * Routes the withdraw tap: "stop" shows mWithdrawButtonComment, "cancel" opens the cancel
     * screen, and any other non-null value opens ReferralActivity.
     */
    private String mWithdrawGoPage;
    private String mWithdrawButtonComment;
    private String mCoin;
    private PaymentData mPaymentData;

    private Button mCoinsShareBt;
    private LinearLayout mCoinsShareFl;
    private ImageButton mCoinsShareMoreIb;

    /**
     * Set while the system share chooser is open, so repeated taps on the more button don't stack
     * choosers. onActivityResult clears it.
     */
    private boolean mIsShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mCobraHttpManager = new CobraHttpManager(this);
        // The list stays empty in this class, so all three requests go out without extra
        // parameters.
        mParams = new ArrayList<>();

        mRewardCoinTv = findViewById(R.id.reward_coin_tv);
        mRewardTableLl = findViewById(R.id.reward_table_ll);
        mRewardWithdrawBt = findViewById(R.id.reward_withdraw_bt);
        mRewardWithdrawBt.setOnClickListener(this);

        mRewardMethodBt = findViewById(R.id.reward_method_bt);
        mRewardMethodBt.setOnClickListener(this);

        mCoinsShareBt = findViewById(R.id.coins_share_bt);
        mCoinsShareBt.setOnClickListener(this);

        mCoinsShareFl = findViewById(R.id.coins_share_fl);

        mCoinsShareMoreIb = findViewById(R.id.coins_share_more_ib);
        mCoinsShareMoreIb.setOnClickListener(this);

        mMainSl = findViewById(R.id.main_sl);
        mCallbackProgressLl = findViewById(R.id.callback_progress_ll);
        SharedPreferences sharedPreferences = getSharedPreferences("cobra", Context.MODE_PRIVATE);
        mProfilePw = sharedPreferences.getInt("profile_pw", 0);

        // First link of the request chain. getCoinInfo runs only when this response has proc 0, so
        // a failed or logged-out response leaves the progress view showing.
        mCobraHttpManager.paymentGetWithdrawInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only 0 (success) and -29 (logout) are handled. Any other proc value is
                    // ignored and leaves the screen as it was.
                    int proc = jsonObject.getInt("proc");
                    if(proc == 0){
                        if(jsonObject.has("possible_cancel"))
                            mWithdrawPossible = jsonObject.getInt("possible_cancel");
                        // The server may leave the key out or send the literal string "null" or an
                        // empty string here. Each one leaves mPaymentData null, and that null is
                        // what gets passed on to PaymentCancelActivity.
                        if(jsonObject.optString("withdraw_info") != null && !jsonObject.optString("withdraw_info").equals("null") && !jsonObject.optString("withdraw_info").equals("")){
                            JSONObject withdraw_info = new JSONObject(jsonObject.getString("withdraw_info"));
                            // "possible_price" and "email" are read with getString, so if either
                            // is missing the catch runs and getCoinInfo is never called.
                            mPaymentData = new PaymentData(jsonObject.getString("possible_price"), jsonObject.getString("email"), withdraw_info);
                        }else{
                            mPaymentData = null;
                        }
                        getCoinInfo();
                    }else if(proc == -29){
                        Global.logout();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        initToolbar();
    }

    private void getCoinInfo(){
        mCobraHttpManager.getCoinInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String response) {
                // The detail fetch starts before this response is parsed, so the table still loads
                // when this call fails, throws or returns -29.
                getCoinDetailInfo();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int proc = jsonObject.getInt("proc");
                    if(proc == 0){
                        // If "withdraw_go_page" is absent, mWithdrawGoPage keeps its earlier
                        // value, null on the first load, and the withdraw tap then does nothing.
                        if(jsonObject.has("withdraw_go_page")){
                            mWithdrawGoPage = jsonObject.getString("withdraw_go_page");
                        }
                        // "withdraw_button_comment" is read only for "stop". If that key is
                        // missing, getString throws and the catch skips the preference writes and
                        // the reveal below.
                        if("stop".equals(mWithdrawGoPage)){
                            mWithdrawButtonComment = jsonObject.getString("withdraw_button_comment");
                        }
                        // Each flag is written only when its key is present, so an absent key
                        // keeps whatever value is already stored under that name.
                        SharedPreferences sharedPreferences = getSharedPreferences("cobra", Context.MODE_PRIVATE);
                        if(jsonObject.has("sms_agree"))
                            sharedPreferences.edit().putInt("sms_agree", jsonObject.getInt("sms_agree")).apply();
                        if(jsonObject.has("reward_sex_birth"))
                            sharedPreferences.edit().putInt("sex_birth", jsonObject.getInt("reward_sex_birth")).apply();
                        if(jsonObject.has("payment_sex_birth"))
                            sharedPreferences.edit().putInt("payment_sex_birth", jsonObject.getInt("payment_sex_birth")).apply();
                        // Waits 500 ms before swapping the progress view for the content and share
                        // bar. removeCallbacksAndMessages(null) then clears anything left queued
                        // on this one handler.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mMainSl.setVisibility(View.VISIBLE);
                                mCallbackProgressLl.setVisibility(View.GONE);

                                // 코인 공유하기
                                mCoinsShareFl.setVisibility(View.VISIBLE);

                                handler.removeCallbacksAndMessages(null);
                            }
                        }, 500);
                    }else if(proc == -29){
                        Global.logout();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    private void getCoinDetailInfo(){
        mCobraHttpManager.getCoinDetailInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int proc = jsonObject.getInt("proc");
                    if(proc == 0){
                        // The balance text is shown exactly as the server sends it, with no
                        // formatting.
                        mCoin = jsonObject.getString("coin");
                        mRewardCoinTv.setText(mCoin);
                        initLayout();
                        JSONArray coin_detail = jsonObject.getJSONArray("coin_detail");
                        // Each entry becomes one row in mRewardTableLl. The rows are added to the
                        // existing children.
                        for(int i = 0; i < coin_detail.length(); i++){
                            JSONObject obj = (JSONObject) coin_detail.get(i);
                            // A missing "coin", "date", "comment" or "url" key becomes an empty
                            // string, so each row can still be built. The date is read but never
                            // shown.
                            String coin = "";
                            if(obj.has("coin"))
                                coin = obj.getString("coin");
                            String date = "";
                            if(obj.has("date"))
                                date = obj.getString("date");
                            String comment = "";
                            if(obj.has("comment"))
                                comment = obj.getString("comment");
                            String url = "";
                            if(obj.has("url"))
                                url=obj.getString("url");

                            if(coin.equals(""))
                                coin = "";
                            if(date.equals(""))
                                date = "";
                            if(comment.equals(""))
                                comment = "";
                            if(url.equals(""))
                                url = "";

                            LinearLayout linearLayout = new LinearLayout(RewardActivity.this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            // Gives each row 10 dp of space above and below.
                            layoutParams.setMargins(0, mUtil.getDpToPx(10), 0, mUtil.getDpToPx(10));
                            linearLayout.setLayoutParams(layoutParams);

                            TextView coinTv = new TextView(RewardActivity.this);
                            coinTv.setTextColor(getResources().getColor(R.color.black));
                            coinTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            coinTv.setGravity(Gravity.END);
                            coinTv.setSingleLine();
                            // With zero width, the weights 3 and 7 split the row 30/70 between the
                            // amount and the comment.
                            coinTv.setLayoutParams(new LinearLayout.LayoutParams(0 ,ViewGroup.LayoutParams.WRAP_CONTENT, 3));
                            // Adds the 원 unit after the amount. An empty coin shows only the unit.
                            coinTv.setText(coin + "원");

                            TextView titleTv = new TextView(RewardActivity.this);
                            titleTv.setTextColor(getResources().getColor(R.color.black));
                            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            titleTv.setGravity(Gravity.START);
                            titleTv.setSingleLine();
                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0 ,ViewGroup.LayoutParams.WRAP_CONTENT, 7);
                            titleTv.setPadding(mUtil.getDpToPx(10), 0,0, 0);
                            titleTv.setLayoutParams(layoutParams1);
                            // The comment is parsed as HTML, so markup from the server is rendered
                            // as styled text.
                            titleTv.setText(Html.fromHtml(comment));

                            View view = new View(RewardActivity.this);
                            view.setBackgroundColor(getResources().getColor(R.color.grey_40));
                            // A 2 px grey divider. It is added only between rows.
                            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

                            // Only rows with a non-empty url get the app colour and a click
                            // listener. The rest stay black and do not react to taps.
                            if(!url.equals("")){
                                titleTv.setTextColor(getResources().getColor(R.color.app_color));
                                coinTv.setTextColor(getResources().getColor(R.color.app_color));

                                final String finalUrl = url;
                                final String finalComment = comment;
                                linearLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only "reward", "share" and "payment" map to a detail
                                        // screen, each given the row comment as its "title" extra.
                                        // Any other url value makes the tap do nothing.
                                        if(finalUrl.equals("reward")){
                                            Intent intent = new Intent(RewardActivity.this, RewardDetailActivity.class);
                                            intent.putExtra("title", finalComment);
                                            startActivity(intent);
                                        }else if(finalUrl.equals("share")){
                                            Intent intent = new Intent(RewardActivity.this, RewardDetailShareActivity.class);
                                            intent.putExtra("title", finalComment);
                                            startActivity(intent);
                                        }else if(finalUrl.equals("payment")){
                                            Intent intent = new Intent(RewardActivity.this, RewardDetailPaymentActivity.class);
                                            intent.putExtra("title", finalComment);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }

                            linearLayout.addView(coinTv);
                            linearLayout.addView(titleTv);
                            mRewardTableLl.addView(linearLayout);
                            // Adds the divider after every row except the last. For 3 entries,
                            // dividers follow i = 0 and 1 (2 > 0, 2 > 1) but not i = 2.
                            if(coin_detail.length()-1 > i){
                                mRewardTableLl.addView(view);
                            }
                        }
                    }else if(proc == -29){
                        Global.logout();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hides the default title and shows the up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Finishes the activity on the up arrow, then still passes the item to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initLayout(){

    }

    /**
     * Shows the server's withdraw_button_comment with only an OK button. The empty callback means
     * the dialog only informs and leads nowhere.
     */
    private void checkCoin(){
        mNoticeUtil.customDialog(mWithdrawButtonComment, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
            @Override
            public void callback(int selectValue, int index) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == mRewardWithdrawBt){
            // A pending app update takes priority over all withdraw routing, including
            // mWithdrawPossible.
            if(Global.androidUpdateCheck == 1){
                mNoticeUtil.customDialog(mUtil.getIdToString(R.string.update_new_version), mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.update_move), new DialogCallback() {
                    @Override
                    public void callback(int selectValue, int index) {
                        if(selectValue == 0){

                        }else if(selectValue == 1){
                            // Choice 1 opens this app's store page. Choice 0 only closes the
                            // dialog.
                            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.syrodex.cobrabrowser"));
                            startActivity(intent);
                        }
                    }
                });
            }else{
                if(mWithdrawPossible == 1){
                    Intent intent = new Intent(this, PaymentCancelActivity.class);
                    intent.putExtra("data", mPaymentData);
                    startActivity(intent);
                }else{
                    // Read again because the user may have set a password in EditProfileActivity
                    // since onCreate.
                    mProfilePw = getSharedPreferences("cobra", Context.MODE_PRIVATE).getInt("profile_pw", 0);
                    if(mProfilePw == 0){
                        mNoticeUtil.customDialog("비밀번호를 먼저 설정해주세요.", mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
                            @Override
                            public void callback(int selectValue, int index) {
                                if(selectValue == 0){

                                }else if(selectValue == 1){
                                    Intent intent = new Intent(RewardActivity.this, EditProfileActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                    }else{
                        try {
                            if(mWithdrawGoPage.equals("stop")){
                                checkCoin();
                            }else if(mWithdrawGoPage.equals("cancel")){
                                Intent intent = new Intent(this, PaymentCancelActivity.class);
                                intent.putExtra("data", mPaymentData);
                                startActivity(intent);
                            }else{
                                // Every go-page value other than "stop" and "cancel" lands here,
                                // with act "payment".
                                Intent intent = new Intent(this, ReferralActivity.class);
                                intent.putExtra("act", "payment");
                                startActivity(intent);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }else if(v == mRewardMethodBt){
            Intent intent = new Intent(this, CoinMethodActivity.class);
            startActivity(intent);
        }else if(v == mCoinsShareBt){
            // Sends a Kakao share that carries Global.id as the invite code.
            SharedUtil sharedUtil = new SharedUtil(RewardActivity.this, "https://service.example/kakao_link/kakao_link.php");
            sharedUtil.kakaoTalk("https://service.example/img/logo.png", Global.id);
        }else if(v == mCoinsShareMoreIb){
            if(mIsShare == false){
                mIsShare = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The subject holds the invite text with Global.id as the code, and the body holds
                // a link with the same code.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "설치하면 현금 5천원 적립\n초대코드 : " + Global.id);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://short.example/sns_link/sns_link.php?code=" + Global.id);

                Intent shareIntent = Intent.createChooser(sendIntent, mUtil.getIdToString(R.string.share));
                // Request code 1234 opens the chooser. The flag is cleared when any result comes
                // back.
                startActivityForResult(shareIntent, 1234);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // Both branches and the catch clear mIsShare, so any result, cancelled or not, lets
            // the chooser open again.
            if(requestCode == 1234 && resultCode == RESULT_OK){
                mIsShare = false;
            }else{
                mIsShare = false;
            }
        }catch (Exception e){
            mIsShare = false;
            e.printStackTrace();
        }
    }
}
