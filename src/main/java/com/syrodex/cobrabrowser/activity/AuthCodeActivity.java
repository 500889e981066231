/*
 * Collects the SMS certification code for a phone number passed in by the launching intent and
 * sends it to one of three server calls, chosen by the "act" extra: payment certification, member
 * certification for profile editing, or reward accrual for any other value. Each request carries
 * mins, phone_no and certify_no, and the reward request also adds reward_id. Each reply is parsed
 * as JSON, where a proc of 0 moves on to the next screen and any other value shows the server's
 * "result" text as a toast. The OK button's look and clickability follow whether the code field
 * holds any text.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.cielyang.android.clearableedittext.ClearableEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 휴대폰 인증 번호 입력
 */
public class AuthCodeActivity extends AppCompatActivity implements View.OnClickListener {

    private CobraHttpManager mCobraHttpManager;
    /**
     * Reused for every submit; it is cleared at the start of each tap, so parameters never build
     * up across retries.
     */
    private ArrayList<NameValuePair> mParams;
    private NoticeUtil mNoticeUtil;

    private Button mAuthCodePreviousBt, mAuthCodeOkBt;
    /**
     * mAct and mRewardId are never null after onCreate: a missing extra becomes "", which keeps
     * the equals checks in onClick from throwing.
     */
    private String mPhoneNo, mAct, mRewardId;
    private TextView mPhoneNumberTv;
    private ClearableEditText mAuthCodeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_code);

        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(this);

        mPhoneNumberTv = findViewById(R.id.phone_number_tv);
        mAuthCodeEt = findViewById(R.id.auth_code_et);

        mAuthCodePreviousBt = findViewById(R.id.auth_code_previous_bt);
        mAuthCodeOkBt = findViewById(R.id.auth_code_ok_bt);

        mAuthCodePreviousBt.setOnClickListener(this);
        mAuthCodeOkBt.setOnClickListener(this);

        Intent intent = getIntent();
        // The "phone" extra is required: getExtras() is dereferenced directly, so launching
        // without extras throws here.
        mPhoneNo = intent.getExtras().getString("phone");

        if(intent.hasExtra("reward_id")){
            mRewardId = intent.getExtras().getString("reward_id");
        }else{
            mRewardId = "";
        }

        if(intent.hasExtra("act")){
            mAct = intent.getExtras().getString("act");
        }else{
            // An empty act matches neither "payment" nor "profile", so it routes the submit to the
            // reward branch.
            mAct = "";
        }

        mPhoneNumberTv.setText(intent.getExtras().getString("phone"));


        mAuthCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty input enables the button; the length and format of the code are
                // left to the server to check.
                if (s.length() > 0) {
                    mAuthCodeOkBt.setBackground(getResources().getDrawable(R.drawable.button_click_blue_style));
                    mAuthCodeOkBt.setClickable(true);
                } else {
                    mAuthCodeOkBt.setBackground(getResources().getDrawable(R.drawable.button_click_style_lightgray));
                    mAuthCodeOkBt.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mAuthCodeOkBt){
            mParams.clear();
            mParams.add(new BasicNameValuePair("mins", Global.mins));
            mParams.add(new BasicNameValuePair("phone_no", mPhoneNo));
            // The code is sent as typed, with no trimming, so surrounding spaces reach the server.
            mParams.add(new BasicNameValuePair("certify_no", mAuthCodeEt.getText().toString()));

            if(mAct.equals("payment")){
                mCobraHttpManager.paymentSmsCertify(mParams, new HttpCallback() {
                    @Override
                    public void callback(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int proc = json.getInt("proc");
                            // On success this screen is finished before PaymentActivity starts, so
                            // Back from payment does not return here.
                            if(proc == 0){
                                finish();
                                Intent intent = new Intent(AuthCodeActivity.this, PaymentActivity.class);
                                intent.putExtra("phone", mPhoneNo);
                                // CLEAR_TOP together with NEW_TASK removes any activities above an
                                // existing PaymentActivity instead of stacking a new copy on top
                                // of them.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }else{
                                mNoticeUtil.showCustomToast(json.getString("result"), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }else if(mAct.equals("profile")){
                mCobraHttpManager.memberSmsCertifyProc(mParams, new HttpCallback() {
                    @Override
                    public void callback(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int proc = json.getInt("proc");
                            if(proc == 0){
                                // Unlike the other two branches, success here shows the server's
                                // own "result" text and does not call finish().
                                Toast.makeText(AuthCodeActivity.this, json.getString("result"), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AuthCodeActivity.this, EditProfileActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }else{
                                mNoticeUtil.showCustomToast(json.getString("result"), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else{ //리워드 적립
                // Added after the three shared parameters, so the reward request holds four pairs;
                // when no reward_id extra was given, an empty value is sent.
                mParams.add(new BasicNameValuePair("reward_id", mRewardId));

                mCobraHttpManager.reward(mParams, new HttpCallback() {
                    @Override
                    public void callback(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int proc = json.getInt("proc");
                            if(proc == 0){
                                mNoticeUtil.showCustomToast("포인트가 적립되었습니다.", Toast.LENGTH_SHORT);
                                Intent intent = new Intent(AuthCodeActivity.this, SearchActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // Called after SearchActivity starts, so the Global dialog is
                                // closed once the success toast and the navigation are already
                                // queued.
                                Global.dialogFinish();
                            }else{
                                mNoticeUtil.showCustomToast(json.getString("result"), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else if(v == mAuthCodePreviousBt){
            finish();
        }
    }
}
