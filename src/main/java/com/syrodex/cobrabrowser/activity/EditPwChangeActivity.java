/*
 * Changes the account password. The save button sends the current password and the new one to the
 * server, and the server's JSON reply decides whether the screen closes. onCreate builds the HTTP
 * manager, the reused parameter list and the notice helpers that savePw and its callback depend
 * on. The toolbar's up arrow simply finishes the screen.
 */
package com.syrodex.cobrabrowser.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditPwChangeActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mPwPwEt;
    private EditText mPwPwCheckEt;
    private EditText mPwNowPwEt;
    private ImageView mPwSaveBottomBt;

    private CobraHttpManager mCobraHttpManager;
    /**
     * Reused for every save; savePw clears it before adding keys, so repeated taps never send
     * stale or duplicate pairs.
     */
    private ArrayList<NameValuePair> mParams;

    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pw_change);
        initToolbar();
        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();
        mUtil = new Util(this);
        mNoticeUtil = new NoticeUtil(this);
        mPwPwEt = findViewById(R.id.pw_pw_et);
        mPwNowPwEt = findViewById(R.id.pw_now_pw_et);
        mPwPwCheckEt = findViewById(R.id.pw_pwcheck_et);
        mPwSaveBottomBt = findViewById(R.id.pw_save_bottom_bt);
        mPwSaveBottomBt.setOnClickListener(this);

    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden and the up arrow shown; a tap on the arrow arrives in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen but still falls through to the superclass, whose return value is
        // passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == mPwSaveBottomBt) {
            savePw();
        }
    }

    /**
     * Sends a request only when the new password and its confirmation are exactly equal, so two
     * empty fields also count as a match. A mismatch shows the check_change_pw message and sends
     * nothing.
     */
    private void savePw() {

        if(mPwPwEt.getText().toString().equals(mPwPwCheckEt.getText().toString())){

            mParams.clear();
            // The server gets the current password as "pw" and the new one as "new_pw".
            mParams.add(new BasicNameValuePair("pw", mPwNowPwEt.getText().toString()));
            mParams.add(new BasicNameValuePair("new_pw", mPwPwEt.getText().toString()));

            mCobraHttpManager.memberChangePwApp(mParams, new HttpCallback() {
                @Override
                public void callback(String result) {
                    try {
                        JSONObject mJSONObject = new JSONObject(result);
                        // A proc of 0 shows the server's own "result" text and closes the screen.
                        // Any other proc shows the same field but keeps the screen open for
                        // another try.
                        if(mJSONObject.getInt("proc") == 0){
                            mNoticeUtil.showCustomToast(mJSONObject.getString("result"), Toast.LENGTH_SHORT);
                            finish();

                        }
                        else{
                            mNoticeUtil.showCustomToast(mJSONObject.getString("result"), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed, or that lacks "proc" or "result", lands
                        // here and shows the generic failure message instead.
                        e.printStackTrace();
                        mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.failed_infomation), Toast.LENGTH_SHORT);
                    }
                }
            });

        } else {
            mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.check_change_pw), Toast.LENGTH_SHORT);
        }

    }
}
