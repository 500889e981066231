/*
 * Logs a user in with an ID and a password. onClick checks that both fields are filled, login
 * posts them as "id" and "pw", and the "result" text from the JSON reply is shown in a dialog.
 * Only a reply with proc 0, followed by a dialog callback with position 2, moves on by starting
 * SearchActivity with CLEAR_TOP and NEW_TASK. Every other outcome of login leaves the form open.
 * The toolbar's up arrow finishes the screen.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.cielyang.android.clearableedittext.ClearableEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 로그인 창
public class LoginActivity extends AppCompatActivity
        implements View.OnClickListener {

    private ClearableEditText mLoginIdEt;
    private EditText mLoginPwEt;
    private Button mLoginBt;

    private CobraHttpManager mCobraHttpManager;
    /**
     * Shared by every login attempt and cleared first each time, so only the latest ID and
     * password are sent.
     */
    private ArrayList<NameValuePair> mParams;

    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    private int mFinishCheck ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar();
        Intent intent = getIntent();
        if (intent.hasExtra("finish")) {
            mFinishCheck = intent.getExtras().getInt("finish");
        } else {
            mFinishCheck = 0;
        }
        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();
        mUtil = new Util(this);
        mNoticeUtil = new NoticeUtil(this);
        ImageView iv = findViewById(R.id.title_iv);
        // SRC_IN keeps the logo's shape from its alpha and paints it solid white.
        iv.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        mLoginIdEt = findViewById(R.id.login_id_et);
        mLoginPwEt = findViewById(R.id.login_pw_et);
        mLoginBt = findViewById(R.id.login_bt);
        mLoginBt.setOnClickListener(this);

    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, then the call still reaches the superclass, whose result is
        // returned.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default :
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginBt) {

            // The checks run in order, so an empty ID is reported before the password is looked
            // at. A request is sent only when both fields are non-empty.
            if (mLoginIdEt.getText().toString().isEmpty()) {
                mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.not_search), Toast.LENGTH_SHORT);
            } else if (mLoginPwEt.getText().toString().isEmpty()) {
                mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.input_pw), Toast.LENGTH_SHORT);
            } else {
                login();
            }
        }
    }

    private void login() {

        mParams.clear();
        // Values are sent exactly as typed, with no trimming.
        mParams.add(new BasicNameValuePair("id", mLoginIdEt.getText().toString()));
        mParams.add(new BasicNameValuePair("pw", mLoginPwEt.getText().toString()));
        mCobraHttpManager.memberLoginApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject mJSONObject = new JSONObject(result);
                    // Both branches show the server's "result" text with an OK label; they differ
                    // only in what the dialog callback does.
                    if(mJSONObject.getInt("proc") == 0){
                        mNoticeUtil.customDialog(mJSONObject.getString("result"), "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                            @Override
                            public void callback(int clickedPosition, int checkedItem) {
                                // Only position 2 acts. It opens SearchActivity with CLEAR_TOP,
                                // which closes activities stacked above an existing SearchActivity
                                // in the task, and with NEW_TASK. This screen itself is not
                                // finished here.
                                switch(clickedPosition) {
                                    case 0:
                                        break;
                                    case 1:
                                        break;
                                    case 2:
                                        Intent intent = new Intent(LoginActivity.this, SearchActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    else{
                        mNoticeUtil.customDialog(mJSONObject.getString("result"), "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                            @Override
                            public void callback(int clickedPosition, int checkedItem) {
                                // On failure every position is ignored, leaving the user on the
                                // form to try again.
                                switch(clickedPosition) {
                                    case 0:
                                        break;
                                    case 1:
                                        break;
                                    case 2:
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // A reply that is not JSON, or that lacks "proc" or "result", shows the
                    // generic failure toast instead of a dialog.
                    e.printStackTrace();
                    mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.failed_infomation), Toast.LENGTH_SHORT);
                }
            }
        });

    }

}
