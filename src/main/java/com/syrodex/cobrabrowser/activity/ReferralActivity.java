/*
 * Collects and checks a phone number, plus sex and year of birth when needed, then asks the server
 * to send an SMS code and opens AuthCodeActivity on success. The "act" extra chooses one of three
 * flows: "profile", "payment", or any other value, which is the reward flow. The matching stored
 * flag in the "cobra" preferences decides whether the sex and year fields are shown. onClick
 * checks the inputs in a fixed order, fills the shared mParams list and calls one of three
 * CobraHttpManager send methods. Each reply with "proc" 0 moves on; any other code shows the
 * server's "result" text.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.cielyang.android.clearableedittext.ClearableEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReferralActivity extends AppCompatActivity implements View.OnClickListener{
    private Button     mPreviousBt;
    private Button     mRequestBt;
    private TextView   mSexTv;
    private TextView   mYearOfBirthTv;

    private ClearableEditText mPhoneNumberEt;
    private CheckBox mCheckSnsCb;
    private CheckBox mCheckPrivacyCb;
    private TextView mCheckPrivacyTv;

    private CobraHttpManager mCobraHttpManager;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    private ArrayList<NameValuePair> mParams;
    /**
     * Stored flag for the reward flow; 0 means sex and birth year must still be collected, so
     * their views are shown and sent.
     */
    private int    mSexBirth;
    /**
     * Same flag for the payment flow, read from "payment_sex_birth".
     */
    private int    mPaymentSexBirth;
    /**
     * Passed on to AuthCodeActivity in the reward flow only; a single space when the extra is
     * missing.
     */
    private String mRewardId;
    /**
     * Flow selector; it defaults to a single space, so the equals checks never see null and a
     * missing extra takes the reward flow.
     */
    private String mAct;
    /**
     * "m" or "f" once chosen in the sex picker, null until then.
     */
    private String mSelectSex;
    /**
     * Chosen birth year as a decimal string, null until picked; it is also parsed back to seed the
     * picker.
     */
    private String mSelectYearOfBirth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        mPhoneNumberEt = findViewById(R.id.phone_number_et);
        mPreviousBt = findViewById(R.id.previous_bt);
        mRequestBt = findViewById(R.id.request_bt);
        mCheckSnsCb = findViewById(R.id.check_sns_cb);
        mCheckPrivacyCb = findViewById(R.id.check_privacy_cb);
        mCheckPrivacyTv = findViewById(R.id.check_privacy_tv);
        mCheckPrivacyTv.setOnClickListener(this);
        mSexTv = findViewById(R.id.sex_tv);
        mSexTv.setOnClickListener(this);
        mYearOfBirthTv = findViewById(R.id.year_of_birth_tv);
        mYearOfBirthTv.setOnClickListener(this);

        mCobraHttpManager = new CobraHttpManager(this);
        mParams             = new ArrayList<>();
        mNoticeUtil         = new NoticeUtil(this);
        mUtil               = new Util(this);

        // Any nonzero "sms_agree" pre-checks both consent boxes; 0, which is also the default when
        // the key is absent, leaves both unchecked.
        SharedPreferences sp = this.getSharedPreferences("cobra", Context.MODE_PRIVATE);
        int smsAgree = sp.getInt("sms_agree", 0);
        mSexBirth = sp.getInt("sex_birth", 0);
        mPaymentSexBirth = sp.getInt("payment_sex_birth", 0);

        Intent intent = getIntent();
        if (intent.hasExtra("reward_id")){
            mRewardId = intent.getExtras().getString("reward_id");
        }else{
            mRewardId = " ";
        }

        if (intent.hasExtra("act")){
            mAct = intent.getExtras().getString("act");
        }else{
            mAct = " ";
        }

        if (smsAgree != 0){
            mCheckPrivacyCb.setChecked(true);
            mCheckSnsCb.setChecked(true);
        }else{
            mCheckPrivacyCb.setChecked(false);
            mCheckSnsCb.setChecked(false);
        }

        // The sex and year views are shown or hidden together, so the check in onClick can test
        // only mSexTv's visibility for both. Profile always hides them, and the other flows hide
        // them once their stored flag is nonzero.
        if (mAct.equals("profile")){
            mSexTv.setVisibility(View.GONE);
            mYearOfBirthTv.setVisibility(View.GONE);

        }else if(mAct.equals("payment")){
            if (mPaymentSexBirth == 0){
                mSexTv.setVisibility(View.VISIBLE);
                mYearOfBirthTv.setVisibility(View.VISIBLE);
            }else{
                mSexTv.setVisibility(View.GONE);
                mYearOfBirthTv.setVisibility(View.GONE);
            }

        }else{
            if (mSexBirth == 0){
                mSexTv.setVisibility(View.VISIBLE);
                mYearOfBirthTv.setVisibility(View.VISIBLE);
            }else{
                mSexTv.setVisibility(View.GONE);
                mYearOfBirthTv.setVisibility(View.GONE);
            }
        }

        mPhoneNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Colours the request button and toggles clickable from the field's length: blue
                // for one or more characters, light gray when empty.
                if (s.length() > 0) {
                    mRequestBt.setBackground(getResources().getDrawable(R.drawable.button_click_blue_style));
                    mRequestBt.setClickable(true);
                }else {
                    mRequestBt.setBackground(getResources().getDrawable(R.drawable.button_click_style_lightgray));
                    mRequestBt.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPreviousBt.setOnClickListener(this);
        mRequestBt.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        // Only the first failing check shows its dialog, in this order: sex, birth year, SMS
        // consent, privacy consent, then phone format.
        if (view == mRequestBt) {
            // The sex and year checks apply only while the fields are visible and outside the
            // profile flow, so a hidden field never blocks the request.
            if( mSelectSex == null && mSexTv.getVisibility() == View.VISIBLE && !mAct.equals("profile")){
                mNoticeUtil.customDialog("성별을 선택해주세요.", "", "확인", new DialogCallback() {
                    @Override
                    public void callback(int reply, int position) {

                    }
                });
            }else if ( mSelectYearOfBirth == null && mSexTv.getVisibility() == View.VISIBLE && !mAct.equals("profile")){
                mNoticeUtil.customDialog("출생년도를 선택해주세요.", "", "확인", new DialogCallback() {
                    @Override
                    public void callback(int reply, int position) {

                    }
                });
            }else if (!mCheckSnsCb.isChecked()){
                mNoticeUtil.customDialog("문자수신동의를 체크해주세요.", "", "확인", new DialogCallback() {
                    @Override
                    public void callback(int reply, int position) {

                    }
                });
            }else if (!mCheckPrivacyCb.isChecked()){
                mNoticeUtil.customDialog("개인정보 취급방침 동의를 체크해주세요.", "", "확인", new DialogCallback() {
                    @Override
                    public void callback(int reply, int position) {

                    }
                });
            }else {
                // Spaces are removed before matching and sending, so "010 1234 5678" becomes
                // "01012345678"; hyphens are kept and make the match fail.
                String phone_no = mPhoneNumberEt.getText().toString().replaceAll(" ", "");

                // The pattern needs 01, then 0, 1 or 6 to 9, then three or four digits, then four
                // digits: "01012345678" (11 digits) and "0111234567" (10 digits) pass, but
                // "01212345678" fails on its third digit.
                if (Pattern.matches("^01(?:0|1|[6-9])(?:\\d{3}|\\d{4})\\d{4}$", phone_no)) {

                    // The shared mParams list is cleared first, so a second press sends only the
                    // current entries.
                    mParams.clear();
                    mParams.add(new BasicNameValuePair("phone_no", phone_no));

                    // The sex and birth entries are added only when the flow's flag is 0. In that
                    // case the fields were visible and the checks above forced both selections, so
                    // they are not null when concatenated.
                    if (mAct.equals("payment")) {
                        if (mPaymentSexBirth == 0) {
                            mParams.add(new BasicNameValuePair("sex", "" + mSelectSex));
                            mParams.add(new BasicNameValuePair("birth", "" + mSelectYearOfBirth));
                        }

                        mParams.add(new BasicNameValuePair("agree", "1"));
                        mCobraHttpManager.paymentSmsCertifyNoSend(mParams, new HttpCallback() {
                            @Override
                            public void callback(String output) {
                                try {
                                    JSONObject js = new JSONObject(output);
                                    int proc = js.getInt("proc");
                                    if (proc == 0) {
                                        Intent intent = new Intent(ReferralActivity.this, AuthCodeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        intent.putExtra("act", mAct);
                                        // The phone extra is the field's raw text, spaces
                                        // included, not the stripped phone_no that was sent.
                                        intent.putExtra("phone", mPhoneNumberEt.getText().toString());
                                        startActivity(intent);
                                    } else {
                                        mNoticeUtil.showCustomToast(js.getString("result"), Toast.LENGTH_SHORT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else if (mAct.equals("profile")) {

                        // The profile flow sends only the phone number and the consent flag, never
                        // sex or birth.
                        mParams.add(new BasicNameValuePair("agree", "1"));
                        mCobraHttpManager.memberSmsCertifyNoSend(mParams, new HttpCallback() {
                            @Override
                            public void callback(String output) {

                                try {
                                    JSONObject js = new JSONObject(output);
                                    int proc = js.getInt("proc");

                                    if(proc == 0) {
                                        Intent intent = new Intent(ReferralActivity.this, AuthCodeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        intent.putExtra("act", mAct);
                                        intent.putExtra("phone", mPhoneNumberEt.getText().toString());
                                        startActivity(intent);
                                    }else{
                                        mNoticeUtil.showCustomToast(js.getString("result"), Toast.LENGTH_SHORT);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // This reward branch also handles a missing or unknown act value. Its
                        // success intent carries reward_id instead of act.
                        if (mSexBirth == 0) {
                            mParams.add(new BasicNameValuePair("sex", "" + mSelectSex));
                            mParams.add(new BasicNameValuePair("birth", "" + mSelectYearOfBirth));
                        }
                        mParams.add(new BasicNameValuePair("agree", "1"));
                        mCobraHttpManager.rewardSmsCertifyNoSend(mParams, new HttpCallback() {
                            @Override
                            public void callback(String output) {
                                try {
                                    JSONObject js = new JSONObject(output);
                                    int proc = js.getInt("proc");

                                    if(proc == 0) {

                                        Intent intent = new Intent(ReferralActivity.this, AuthCodeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        intent.putExtra("reward_id", mRewardId);
                                        intent.putExtra("phone", mPhoneNumberEt.getText().toString());
                                        startActivity(intent);
                                    }else{
                                        mNoticeUtil.showCustomToast(js.getString("result"), Toast.LENGTH_SHORT);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    // Shown when the stripped number fails the pattern; nothing is sent.
                    mNoticeUtil.customDialog("올바른 핸드폰번호를 입력해주세요", "", "확인", new DialogCallback() {
                        @Override
                        public void callback(int reply, int position) {

                        }
                    });
                }
            }
        }else if(view == mPreviousBt){
            finish();
        }else if(view == mCheckPrivacyTv){
            // The privacy text opens the policy screen on top of this one, so returning keeps the
            // form's input.
            Intent intent = new Intent(this, PrivacyActivity.class);
            startActivity(intent);
        }else if(view == mSexTv){
            String [] sexs = getResources().getStringArray(R.array.sex);
            new ArrayAdapter<>(this, R.layout.spinner_item, sexs);
            final NumberPicker numberPicker;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.sex));
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.numberpicker, null);
            numberPicker = v.findViewById(R.id.numberpicker_np);
            // Picker positions 0 and 1 map to "m" and "f" in the OK handler. setDisplayedValues
            // needs the sex array to have at least two entries, or it throws.
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(1);
            numberPicker.setDisplayedValues(sexs);

            // Blocking descendant focus stops the picker's inner text field from taking focus and
            // opening the keyboard.
            numberPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

            // Reopening the picker starts at the previous choice: "m" maps to 0 and anything else
            // to 1; with no choice yet it stays at its default.
            if(mSelectSex != null){
                if(mSelectSex.equals("m")){
                    numberPicker.setValue(0);
                }else{
                    numberPicker.setValue(1);
                }
            }
            builder.setView(v);
            builder.setPositiveButton(mUtil.getIdToString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    switch (numberPicker.getValue()){
                        case 0:
                            mSelectSex = "m";
                            break;
                        case 1:
                            mSelectSex = "f";
                            break;
                    }
                    // The label shows the array entry at the chosen position, while mSelectSex
                    // keeps the code that is sent.
                    mSexTv.setText(sexs[numberPicker.getValue()]);
                }
            });
            builder.setNegativeButton(mUtil.getIdToString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();


        }else if(view == mYearOfBirthTv){
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.numberpicker, null);
            final NumberPicker numberPicker = v.findViewById(R.id.numberpicker_np);
            // The range runs from 90 to 11 years before the current year, 80 values in all, so a
            // picked year is always in it.
            numberPicker.setMaxValue(year-11);
            numberPicker.setMinValue(year-90);

            if(mSelectYearOfBirth != null){

                // A previously picked year is parsed back from its string; it came from this
                // picker, so it lies within the range.
                numberPicker.setValue(Integer.valueOf(mSelectYearOfBirth));
            }else{
                // With no earlier pick, the picker starts at the most recent allowed year.
                numberPicker.setValue(year-11);
            }
            builder.setView(v);
            builder.setTitle(getResources().getString(R.string.year_of_birth));
            builder.setPositiveButton(mUtil.getIdToString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The year is stored only on OK; cancelling leaves the earlier value, or null,
                    // as it was.
                    mSelectYearOfBirth = String.valueOf(numberPicker.getValue());
                    mYearOfBirthTv.setText(mSelectYearOfBirth);
                }
            });
            builder.setNegativeButton(mUtil.getIdToString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.show();
        }
    }
}
