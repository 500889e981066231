/*
 * Fetches a title and a URL from the server through getYesterdayBestManageInfo and shows them, the
 * title in a TextView and the page in a WebView. The views are looked up before the request
 * starts, because the callback writes to them. The screen's only other role is a toolbar whose
 * home button closes it without an animation.
 */
package com.syrodex.cobrabrowser.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class SortInfoActivity extends AppCompatActivity {

    private TextView mSortInfoTitle;
    private WebView mSortInfoWv;

    private Util mUtil;
    private NoticeUtil mNoticeUtil;
    private CobraHttpManager mCobraHttpManager;

    private ArrayList<NameValuePair> mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_info);

        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mCobraHttpManager = new CobraHttpManager(this);

        // The list stays empty, so the request carries no parameters.
        mParams = new ArrayList<>();

        mSortInfoTitle = findViewById(R.id.sort_info_title_tv);
        mSortInfoWv = findViewById(R.id.sort_info_wv);

        mCobraHttpManager.getYesterdayBestManageInfo(mParams, new HttpCallback() {
            @Override
            public void callback(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // Only a "proc" of 0 updates the screen; any other value, or a response that
                    // does not parse, leaves it blank, and the exception is only printed.
                    if (jsonObject.getInt("proc") == 0) {
                        String title = "";
                        // The title is optional and defaults to an empty string.
                        if (jsonObject.has("title")) {
                            title = jsonObject.getString("title");
                        }

                        mSortInfoTitle.setText("" + title);
                        // "url" is required; if it is missing, getString throws after the title
                        // has already been set, and the catch below takes it.
                        mSortInfoWv.loadUrl(jsonObject.getString("url"));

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
        if(item.getItemId() == android.R.id.home){
            finish();
            // Calling overridePendingTransition(0,0) right after finish turns off the exit
            // animation.
            overridePendingTransition(0,0);
        }
        return super.onOptionsItemSelected(item);
    }

}
