/*
 * Shows a captured page image together with its share URL, and lets the user copy the URL, share
 * it through a chooser, reopen it in MainActivity, or open CpmRuleActivity with the CPM rule text.
 * The image source depends on the "kind" extra: 0 means a local file that is decoded and then
 * deleted, and any other value means a path or URI loaded through Universal Image Loader. Rule
 * HTML from the "rule" extra goes into a WebView whose section is shown only for Korea, which
 * first fills the Global locale fields if they are unset. mIsShare blocks repeated chooser
 * launches until the chooser returns a result.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Locale;

/**
 * 페이지 캡쳐 공유
 */
public class CaptureShareActivity extends AppCompatActivity implements View.OnClickListener {

    private NoticeUtil mNoticeUtil;
    private ImageLoader mImageLoader;
    private Util mUtil;

    private Button mActivityCaptureCopyBt, mActivityCaptureShareBt, mActivityCaptureShareRuleBt;
    private TextView mActivityCaptureContentTv, mActivityCaptureUrlTv;
    private CircleImageView mActivityCaptureImgIv;
    private String mShareUrl, mBitmapPath, mCpmRuleContent;
    private WebView mActivityCaptureRuleWv;
    private LinearLayout mActivityCaptureRuleLl;

    /**
     * True from the moment the chooser is launched until onActivityResult runs; while it is set,
     * further share taps do nothing.
     */
    private boolean mIsShare = false;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_share);

        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mImageLoader = ImageLoader.getInstance();

        mActivityCaptureCopyBt = findViewById(R.id.activity_capture_copy_bt);
        mActivityCaptureShareBt = findViewById(R.id.activity_capture_share_bt);

        mActivityCaptureContentTv = findViewById(R.id.activity_capture_content_tv);
        mActivityCaptureUrlTv = findViewById(R.id.activity_capture_url_tv);
        mActivityCaptureUrlTv.setOnClickListener(this);

        mActivityCaptureCopyBt.setOnClickListener(this);
        mActivityCaptureShareBt.setOnClickListener(this);

        mActivityCaptureImgIv = findViewById(R.id.activity_capture_img_iv);
        mActivityCaptureImgIv.setOnClickListener(this);

        mActivityCaptureRuleWv = findViewById(R.id.activity_capture_rule_wv);
        mActivityCaptureRuleLl = findViewById(R.id.activity_capture_rule_ll);
        mActivityCaptureShareRuleBt = findViewById(R.id.activity_capture_share_rule_bt);
        mActivityCaptureShareRuleBt.setOnClickListener(this);

        Intent intent = getIntent();
        mShareUrl = intent.getExtras().getString("share_url");
        mBitmapPath = intent.getExtras().getString("bitmap");
        mCpmRuleContent = intent.getExtras().getString("cpm_rule");

        try {
            // The null base URL loads the rule HTML without an origin. Errors from a missing extra
            // are only logged, and the rest of onCreate continues.
            mActivityCaptureRuleWv.loadDataWithBaseURL(null ,intent.getExtras().getString("rule"), "text/html", "utf-8", null);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (Global.city == null || Global.lang == null) {
            try {
                // This block runs only when city or lang is unset, and it fills deviceId,
                // appVersion, lang and city all together. If something fails part way, the fields
                // set before the failure keep their new values.
                Global.deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                Global.appVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;

                Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
                Global.lang = systemLocale.getLanguage();
                Global.city = systemLocale.getCountry();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rules are shown only when the country is "KR".
        if("KR".equals(Global.city)){
            // With city still null after a failed lookup, the equals check is false and the rule
            // section stays hidden.
            mActivityCaptureRuleLl.setVisibility(View.VISIBLE);
        }else{
            mActivityCaptureRuleLl.setVisibility(View.GONE);
        }

        mActivityCaptureUrlTv.setText(mShareUrl);

        if(intent.getExtras().getInt("kind") == 0){ //일반 캡쳐

            // decodeFile returns null for an unreadable file, which leaves the image view empty
            // without any error.
            Bitmap bitmap = BitmapFactory.decodeFile(mBitmapPath);

            mActivityCaptureImgIv.setImageBitmap(bitmap);
            try {
                // The file is removed right after decoding; the image view keeps the decoded
                // bitmap, so the capture is shown only from this one decode.
                new File(mBitmapPath).delete();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            //불러오기
            try {
                mImageLoader.loadImage(mBitmapPath, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only the success callback is handled, so a failed load leaves the image
                        // view blank.
                        mActivityCaptureImgIv.setImageBitmap(loadedImage);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        initToolbar();
    }

    private void shareCapture()
    {
        if(!mIsShare) {
            mIsShare = true;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, mShareUrl);

            // Request code 1234 is the value onActivityResult checks for this chooser.
            startActivityForResult(Intent.createChooser(sendIntent, mUtil.getIdToString(R.string.share)), 1234);
        }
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
            // Passing zero for both animations makes the close instant, matching onBackPressed.
            overridePendingTransition(0,0);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        try {
            // Both branches and the catch clear the flag, so any return from the chooser, whether
            // shared or cancelled, allows sharing again.
            if(requestCode == 1234 && resultCode == RESULT_OK) { //공유하기 성공시
                mIsShare = false;
            }else{
                mIsShare = false;
            }
        }catch (Exception e){
            mIsShare = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mActivityCaptureCopyBt){ //url 복사
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("share_url", mShareUrl);
            // setPrimaryClip replaces whatever the clipboard held before with the share URL under
            // the label "share_url".
            clipboard.setPrimaryClip(clip);
            mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.success_copy), Toast.LENGTH_LONG);
        }else if(v == mActivityCaptureShareBt){ //url 공유하기
            shareCapture();
        }else if(v == mActivityCaptureUrlTv || v == mActivityCaptureImgIv){
            // Tapping either the URL text or the image opens the URL in MainActivity as a search
            // keyword with kind 0 and the current Global.currentPosition.
            Intent intent = new Intent(CaptureShareActivity.this, MainActivity.class);
            intent.putExtra("search_keyword", mShareUrl);
            intent.putExtra("kind", 0);
            intent.putExtra("position", Global.currentPosition);
            startActivity(intent);
        }else if(v == mActivityCaptureShareRuleBt){
            Intent intent = new Intent(CaptureShareActivity.this, CpmRuleActivity.class);
            intent.putExtra("rule", mCpmRuleContent);
            startActivity(intent);
        }
    }
}
