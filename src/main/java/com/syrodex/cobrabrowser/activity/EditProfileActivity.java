package com.syrodex.cobrabrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.ProfileData;
import com.syrodex.cobrabrowser.util.HttpUtil;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 마이 프로필: 프로필 사진, 아이디, 소개글, 비밀번호(아직 없을 때) 저장, 홍보 링크 추가, 휴대폰 본인인증,
 * 비밀번호 변경, 다른 계정으로 로그인, 회원 탈퇴
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int PICK_PHOTO = 1;
    private static final int PICK_PROMOTION_IMAGE = 2;

    private ImageView mProfilePhotoIv;
    private ImageView mPromotionImageIv;
    private EditText mPromotionSubjectEt;
    private EditText mPromotionUrlEt;
    private EditText mPromotionCommentEt;
    private Button mPromotionAddBt;
    private File mPromotionImage;
    private EditText mProfileIdEt;
    private EditText mProfileProfileEt;
    private EditText mProfilePwEt;
    private TextView mProfilePhoneTv;
    private Button mProfileSaveBt;
    private LinearLayout mProfilePhoneLl;
    private LinearLayout mProfilePwChangeLl;
    private LinearLayout mProfileLoginLl;
    private LinearLayout mProfileDeleteLl;

    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;
    private SharedPreferences mSharedPreferences;

    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initToolbar();
        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();
        mSharedPreferences = getSharedPreferences("cobra", Context.MODE_PRIVATE);
        mUtil = new Util(this);
        mNoticeUtil = new NoticeUtil(this);
        mProfileIdEt = findViewById(R.id.profile_id_et);
        mProfileProfileEt = findViewById(R.id.profile_profile_et);
        mProfilePwEt = findViewById(R.id.profile_pw_et);
        mProfilePhoneTv = findViewById(R.id.profile_phone_tv);
        mProfileSaveBt = findViewById(R.id.profile_save_bt);
        mProfilePhoneLl = findViewById(R.id.profile_phone_ll);
        mProfilePwChangeLl = findViewById(R.id.profile_pw_change_ll);
        mProfileLoginLl = findViewById(R.id.profile_login_ll);
        mProfileDeleteLl = findViewById(R.id.profile_delete_ll);
        mProfilePhotoIv = findViewById(R.id.profile_photo_iv);
        mPromotionImageIv = findViewById(R.id.promotion_image_iv);
        mPromotionSubjectEt = findViewById(R.id.promotion_subject_et);
        mPromotionUrlEt = findViewById(R.id.promotion_url_et);
        mPromotionCommentEt = findViewById(R.id.promotion_comment_et);
        mPromotionAddBt = findViewById(R.id.promotion_add_bt);
        mProfilePhotoIv.setOnClickListener(this);
        mPromotionImageIv.setOnClickListener(this);
        mPromotionAddBt.setOnClickListener(this);
        mProfileSaveBt.setOnClickListener(this);
        mProfilePhoneLl.setOnClickListener(this);
        mProfilePwChangeLl.setOnClickListener(this);
        mProfileLoginLl.setOnClickListener(this);
        mProfileDeleteLl.setOnClickListener(this);

        showPw(mSharedPreferences.getInt("profile_pw", 0));
        getProfile();
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // 비밀번호가 없으면 입력칸을, 있으면 비밀번호 변경 메뉴를 보여준다
    private void showPw(int isPw) {
        mSharedPreferences.edit().putInt("profile_pw", isPw).apply();
        mProfilePwEt.setVisibility(isPw == 0 ? View.VISIBLE : View.GONE);
        mProfilePwChangeLl.setVisibility(isPw == 0 ? View.GONE : View.VISIBLE);
    }

    private void getProfile() {
        mParams.clear();
        mCobraHttpManager.memberGetProfileApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("proc") == 0) {
                        mProfileIdEt.setText(json.getString("id"));
                        mProfileProfileEt.setText(json.getString("profile"));
                        mProfilePhoneTv.setText(json.getString("phone"));
                        showPw(json.getInt("is_pw"));
                        showPhoto(json.getString("profile_img"));
                    } else {
                        mNoticeUtil.showCustomToast(json.getString("result"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPhoto(String url) {
        if (!url.isEmpty()) {
            Glide.with(this).load(url).dontAnimate().into(mProfilePhotoIv);
        }
    }

    // 시스템 선택기로 이미지를 고른다
    private void pickImage(int request) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            File file = new File(getCacheDir(), "pick_" + requestCode + ".jpg");
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            if (requestCode == PICK_PHOTO) {
                uploadPhoto(file);
            } else {
                mPromotionImage = file;
                mPromotionImageIv.setImageURI(Uri.fromFile(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadPhoto(File file) throws Exception {
        MultipartEntity params = HttpUtil.defaultParts(Charset.forName("UTF-8"));
        params.addPart("profile_file", new FileBody(file, "image/jpeg"));
        mCobraHttpManager.memberPhotoUploadApp(params, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    mNoticeUtil.showCustomToast(json.getString("result"), Toast.LENGTH_SHORT);
                    if (json.getInt("proc") == 0) {
                        showPhoto(json.getString("profile_img"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addPromotion() {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            MultipartEntity params = HttpUtil.defaultParts(utf8);
            params.addPart("subject", new StringBody(mPromotionSubjectEt.getText().toString(), utf8));
            params.addPart("url", new StringBody(mPromotionUrlEt.getText().toString(), utf8));
            params.addPart("comment", new StringBody(mPromotionCommentEt.getText().toString(), utf8));
            if (mPromotionImage != null) {
                params.addPart("promotion_file", new FileBody(mPromotionImage, "image/jpeg"));
            }
            mCobraHttpManager.memberPromotionLinkSaveApp(params, new HttpCallback() {
                @Override
                public void callback(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        mNoticeUtil.showCustomToast(json.getString("result"), Toast.LENGTH_SHORT);
                        if (json.getInt("proc") == 0) {
                            mPromotionSubjectEt.setText("");
                            mPromotionUrlEt.setText("");
                            mPromotionCommentEt.setText("");
                            mPromotionImage = null;
                            mPromotionImageIv.setImageResource(R.drawable.ic_pick_image);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveProfile() {
        final ProfileData data = new ProfileData(mProfileIdEt.getText().toString(), mProfileProfileEt.getText().toString(),
                mProfilePwEt.getText().toString(), null);
        mParams.clear();
        mParams.add(new BasicNameValuePair("id", data.getId()));
        mParams.add(new BasicNameValuePair("profile", data.getProfile()));
        if (mProfilePwEt.getVisibility() == View.VISIBLE && !data.getPw().isEmpty()) {
            mParams.add(new BasicNameValuePair("pw", data.getPw()));
        }
        mCobraHttpManager.memberEditProfileApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    mNoticeUtil.showCustomToast(json.getString("result"), Toast.LENGTH_SHORT);
                    if (json.getInt("proc") == 0) {
                        Global.id = data.getId();
                        mProfilePwEt.setText("");
                        showPw(json.getInt("is_pw"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 휴대폰 본인인증: 번호 입력(ReferralActivity) -> 인증번호 확인(AuthCodeActivity) -> 이 화면
    private void certifyPhone() {
        mParams.clear();
        mCobraHttpManager.getMemberSmsCertifyInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("proc") == 0) {
                        Intent intent = new Intent(EditProfileActivity.this, ReferralActivity.class);
                        intent.putExtra("act", "profile");
                        startActivity(intent);
                    } else {
                        mNoticeUtil.showCustomToast(json.getString("result"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void deleteMember() {
        mNoticeUtil.customDialog("회원 탈퇴하시겠습니까?", mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
            @Override
            public void callback(int flag, int which) {
                if (flag != 1) {
                    return;
                }
                mParams.clear();
                mCobraHttpManager.memberDelete(mParams, new HttpCallback() {
                    @Override
                    public void callback(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            mNoticeUtil.showCustomToast(json.getString("result"), Toast.LENGTH_SHORT);
                            if (json.getInt("proc") == 0) {
                                // 새로 시작하는 start_app 이 이 기기의 새 회원 정보를 받는다
                                Intent intent = new Intent(EditProfileActivity.this, SearchActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mProfilePhotoIv) {
            pickImage(PICK_PHOTO);
        } else if (v == mPromotionImageIv) {
            pickImage(PICK_PROMOTION_IMAGE);
        } else if (v == mPromotionAddBt) {
            addPromotion();
        } else if (v == mProfileSaveBt) {
            saveProfile();
        } else if (v == mProfilePhoneLl) {
            certifyPhone();
        } else if (v == mProfilePwChangeLl) {
            startActivity(new Intent(this, EditPwChangeActivity.class));
        } else if (v == mProfileLoginLl) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (v == mProfileDeleteLl) {
            deleteMember();
        }
    }
}
