/*
 * Shows the details of one payment withdrawal and lets the user cancel it after confirming.
 * onCreate reads a PaymentData object from the "data" intent extra, fills the text views from it
 * and sets up the toolbar's up button. A press on the cancel button opens a confirmation dialog.
 * Confirming sends paymentWithdrawCancel, whose JSON reply is routed by its "proc" code: 0 shows a
 * result dialog that can lead on to CoinsActivity, -29 logs the user out, and any other code shows
 * the server's "result" text as a toast.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.PaymentData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PaymentCancelActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mPaymentWithdrawCancelBt;
    private TextView mPriceTv;
    private TextView mPaymentNameTv;
    private TextView mPaymentBankTv;
    private TextView mPaymentAccountTv;
    private TextView mPaymentEmailTv;


    private CobraHttpManager mCobraHttpManager;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    /**
     * Parameter list handed to paymentWithdrawCancel as the request parameters; it is created once
     * in onCreate and reused for every press.
     */
    private ArrayList<NameValuePair> mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_cancel);

        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();

        Intent intent = getIntent();
        // The cast throws if the extra holds another type; if the extra is missing, paymentData is
        // null and the setText calls below fail inside the try.
        PaymentData paymentData = (PaymentData) intent.getSerializableExtra("data");

        mPaymentWithdrawCancelBt = findViewById(R.id.payment_withdraw_cancel_bt);
        mPaymentWithdrawCancelBt.setOnClickListener(this);

        mPriceTv = findViewById(R.id.price_tv);
        mPaymentNameTv = findViewById(R.id.payment_name_tv);
        mPaymentBankTv = findViewById(R.id.payment_bank_tv);
        mPaymentAccountTv = findViewById(R.id.payment_account_number_tv);
        mPaymentEmailTv = findViewById(R.id.payment_email_tv);

        // Any exception from the getters, including a NullPointerException for a missing extra, is
        // only printed, so the text views keep whatever the layout gave them and the screen still
        // opens.
        try {
            mPriceTv.setText(paymentData.getPossiblePrice());
            mPaymentNameTv.setText(paymentData.getName());
            mPaymentBankTv.setText(paymentData.getBankName());
            mPaymentAccountTv.setText(paymentData.getBankSerialNo());
            mPaymentEmailTv.setText(paymentData.getEmail());
        }catch (Exception e){
            e.printStackTrace();
        }

        initToolbar();
    }


    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar was just given the toolbar, so getSupportActionBar returns it here;
        // the title is hidden and the up arrow shown, and onOptionsItemSelected handles its press.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; the event is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initLayout(){

    }

    @Override
    public void onClick(View view) {
        if(view == mPaymentWithdrawCancelBt){
            // The dialog reports the chosen button as a reply code: 1 sends the cancel request, 0
            // does nothing, and any other value falls through the switch with no effect.
            mNoticeUtil.customDialog("출금취소를 하시겠습니까?", mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
                @Override
                public void callback(int reply, int position) {
                    switch (reply) {
                        case 0:
                            break;
                        case 1:

                            mCobraHttpManager.paymentWithdrawCancel(mParams, new HttpCallback() {
                                @Override
                                public void callback(String output) {
                                    try {
                                        JSONObject js = new JSONObject(output);
                                        // A reply that is not JSON or has no integer "proc" throws
                                        // here and is only printed by the catch below, so the user
                                        // sees nothing.
                                        int proc = js.getInt("proc");

                                        switch (proc){
                                            case 0:
                                                // On success the server's "result" text is shown
                                                // with only an OK label; of its reply codes, only 2
                                                // opens CoinsActivity.
                                                mNoticeUtil.customDialog(js.getString("result"), "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                    @Override
                                                    public void callback(int reply, int position) {
                                                        switch (reply){
                                                            case 0:
                                                                break;
                                                            case 2:
                                                                Intent intent = new Intent(PaymentCancelActivity.this, CoinsActivity.class);
                                                                // CLEAR_TOP removes the activities above an existing
                                                                // CoinsActivity in the task, so back does not return
                                                                // to this screen.
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });
                                                break;
                                            case -29:
                                                // Code -29 is handled by Global.logout alone, with
                                                // no message shown here.
                                                Global.logout();
                                                break;
                                            default:
                                                Toast.makeText(PaymentCancelActivity.this, js.getString("result"), Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                            break;
                    }
                }
            });
        }
    }
}
