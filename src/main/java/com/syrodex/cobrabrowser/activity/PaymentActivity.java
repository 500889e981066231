/*
 * Lets the user withdraw reward coins to a bank account. onCreate shows Global.rewardCoin with
 * digit grouping, takes an optional phone extra, and asks paymentBankInfo for the bank and amount
 * choices, which fill two pairs of parallel name and code lists. Tapping the amount or bank field
 * opens a dialog over the names and stores the code at the picked index. The withdraw button
 * checks the form in a fixed order, disables itself, sends the form to paymentWithdraw, and is
 * enabled again once the reply has been handled or has failed to parse.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mCoinTv;
    private TextView mPaymentBankTv;
    private TextView mPriceTv;
    private EditText mPaymentEmailEt;
    private EditText mPaymentAccountEt;
    private EditText mPaymentNameEt;
    private Button mCoinWithdrawBt;
    private Button mCoinWithdrawCancelBt;

    private Util mUtil;
    private NoticeUtil mNoticeUtil;
    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;
    /**
     * mBankNames and mBankCodes are filled in the same loop, so index i of one matches index i of
     * the other; the same holds for mPriceNames and mPriceCodes.
     */
    private ArrayList<String> mBankCodes;
    private ArrayList<String> mBankNames;
    private ArrayList<String> mPriceCodes;
    private ArrayList<String> mPriceNames;

    /**
     * Amount code picked in the price dialog; 0 means nothing has been picked yet and blocks the
     * withdrawal.
     */
    private int mSelectCoin = 0;
    /**
     * Bank code picked in the bank dialog, sent as bank_code.
     */
    private String mSelectBank = "";
    /**
     * Sent as phone_no with the withdrawal request.
     */
    private String mPhoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();
        mBankCodes = new ArrayList<>();
        mBankNames = new ArrayList<>();
        mPriceCodes = new ArrayList<>();
        mPriceNames = new ArrayList<>();

        mCoinWithdrawBt = findViewById(R.id.coins_withdraw_bt);
        mCoinWithdrawBt.setOnClickListener(this);
        mCoinWithdrawCancelBt = findViewById(R.id.coins_withdraw_cancel_bt);
        mCoinWithdrawCancelBt.setOnClickListener(this);

        mPaymentNameEt = findViewById(R.id.payment_name_et);
        mPaymentAccountEt = findViewById(R.id.payment_account_number_et);
        mPaymentBankTv = findViewById(R.id.payment_bank_tv);
        mPaymentBankTv.setOnClickListener(this);
        mPaymentEmailEt = findViewById(R.id.payment_email_et);

        // The phone extra is optional; mPhoneNo falls back to an empty string so phone_no is
        // always sent.
        Intent intent = getIntent();
        if(intent.hasExtra("phone")) {
            Bundle extra = intent.getExtras();
            mPhoneNo = extra.getString("phone");
        } else {
            mPhoneNo = "";
        }

        mPriceTv = findViewById(R.id.price_tv);
        mPriceTv.setOnClickListener(this);

        mCoinWithdrawBt.setVisibility(View.VISIBLE);

        mCoinTv = findViewById(R.id.coin_tv);

        // Groups digits in threes, e.g. 1234567 shows as 1,234,567 where the default locale uses
        // commas.
        DecimalFormat format = new DecimalFormat("###,###,###,###");
        mCoinTv.setText(format.format((Global.rewardCoin)));

        // The reply arrives after onCreate returns, so until then both choice dialogs open over
        // empty lists.
        mCobraHttpManager.paymentBankInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    final JSONObject json = new JSONObject(result);

                    int proc = json.getInt("proc");
                    if (proc == 0) {
                        // bank_info is read as a string and parsed again; its keys are bank names
                        // shown to the user and its values are the codes sent later.
                        JSONObject bankInfo = new JSONObject(json.getString("bank_info"));
                        Iterator<?> keysBank = bankInfo.keys();
                        while(keysBank.hasNext()){
                            String key = keysBank.next().toString();
                            mBankNames.add(key);
                            mBankCodes.add(bankInfo.getString(key));
                        }

                        // price_info is keyed the other way round: keys are amount codes and
                        // values are the display names.
                        JSONObject priceInfo = new JSONObject(json.getString("price_info"));
                        Iterator<?> keysPrice = priceInfo.keys();
                        while(keysPrice.hasNext()){
                            String key = keysPrice.next().toString();
                            mPriceNames.add(priceInfo.getString(key));
                            mPriceCodes.add(key);
                        }

                        initLayout();
                    } else {
                        if(proc == -29) {
                            Global.logout();
                        }
                    }
                } catch (Exception e) {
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
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v == mPriceTv){
            getResources().getStringArray(R.array.real_payments);

            // The dialog lists mPriceNames, so the picked index is also a valid index into
            // mPriceCodes.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, mPriceNames);

            AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
            abuilder.setTitle("출금금액");
            abuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selectedText = adapter.getItem(which);
                    // Integer.valueOf needs the code to be a decimal integer string; the parsed
                    // number is the amount checked against the balance and sent as price.
                    mSelectCoin = Integer.valueOf(mPriceCodes.get(which));
                    mPriceTv.setText(selectedText);
                }
            });

            abuilder.show();
        } else if(v == mPaymentBankTv){
            getResources().getStringArray(R.array.banks);

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, mBankNames);

            AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
            abuilder.setTitle("은행");
            abuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selectedText = adapter.getItem(which);
                    // Only the code is stored here; the bank check below tests the label text, not
                    // this field.
                    mSelectBank = mBankCodes.get(which);
                    mPaymentBankTv.setText(selectedText);
                }
            });

            abuilder.show();
        } else if(v == mCoinWithdrawCancelBt){
            finish();
        } else if(v == mCoinWithdrawBt){
            // Checks run in order and the first failure shows its toast and stops: amount, holder
            // name, email present, email format, bank label, account number, then balance.
            if(mSelectCoin == 0){
                mNoticeUtil.showCustomToast("금액을 선택해주세요.", Toast.LENGTH_SHORT);
                return;
            }

            if(mPaymentNameEt.getText().toString().isEmpty() || mPaymentNameEt.getText().toString().equals("")){
                mNoticeUtil.showCustomToast("예금주 이름을 입력하세요.", Toast.LENGTH_SHORT);
                return;
            }

            if(mPaymentEmailEt.getText().toString().isEmpty() || mPaymentEmailEt.getText().toString().equals("")){
                mNoticeUtil.showCustomToast("이메일을 입력해주세요.", Toast.LENGTH_SHORT);
                return;
            }

            if(!isEmailValid(mPaymentEmailEt.getText().toString())){
                mNoticeUtil.showCustomToast("이메일 형식이 잘못되었습니다.", Toast.LENGTH_SHORT);
                return;
            }

            if(mPaymentBankTv.getText().toString().equals("")){
                mNoticeUtil.showCustomToast("은행을 입력선택해주세요.", Toast.LENGTH_SHORT);
                return;
            }

            if(mPaymentAccountEt.getText().toString().isEmpty() || mPaymentAccountEt.getText().toString().equals("")){
                mNoticeUtil.showCustomToast("계좌번호를 입력해주세요.", Toast.LENGTH_SHORT);
                return;
            }

            // E.g. a picked amount of 10000 with a balance of 8000 is refused here before any
            // request is sent.
            if(mSelectCoin > Global.rewardCoin){
                mNoticeUtil.showCustomToast("잔액이 부족합니다.", Toast.LENGTH_SHORT);
                return;
            }

            // Disabled so repeated taps cannot send a second request while this one is pending.
            mCoinWithdrawBt.setEnabled(false);

            // mParams is the same list passed to the bank-info request, so it is cleared before
            // the form fields are added.
            mParams.clear();
            mParams.add(new BasicNameValuePair("name", mPaymentNameEt.getText().toString()));
            mParams.add(new BasicNameValuePair("email", mPaymentEmailEt.getText().toString()));
            mParams.add(new BasicNameValuePair("bank_code", mSelectBank));
            mParams.add(new BasicNameValuePair("bank_serial_no", mPaymentAccountEt.getText().toString()));
            mParams.add(new BasicNameValuePair("price", String.valueOf(mSelectCoin)));
            mParams.add(new BasicNameValuePair("phone_no", mPhoneNo));

            mCobraHttpManager.paymentWithdraw(mParams, new HttpCallback() {
                @Override
                public void callback(String result) {
                    try {
                        final JSONObject json = new JSONObject(result);

                        int proc = json.getInt("proc");
                        if (proc == 0) {
                            // On success the server's result text is shown in a dialog; only
                            // button type 2 acts, opening CoinsActivity with CLEAR_TOP and
                            // NEW_TASK, while types 0 and 1 do nothing here.
                            mNoticeUtil.customDialog(json.getString("result"), "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                @Override
                                public void callback(int buttonType, int which) {
                                    switch (buttonType) {
                                        case 0: {
                                            break;
                                        }
                                        case 1: {
                                            break;
                                        }
                                        case 2: {
                                            Intent intent = new Intent(PaymentActivity.this, CoinsActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            break;
                                        }
                                    }
                                }
                            });
                        } else {
                            // -29 logs out; any other failure shows the server's result text as a
                            // toast.
                            if(proc == -29) {
                                Global.logout();
                            } else {
                                Toast.makeText(PaymentActivity.this, json.getString("result"), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Re-enabled on both reply paths and in the catch block, so the button
                        // becomes usable again after every reply this callback receives.
                        mCoinWithdrawBt.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mCoinWithdrawBt.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * True only when the whole string matches Patterns.EMAIL_ADDRESS, not just a part of it.
     */
    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void initLayout(){

    }

}
