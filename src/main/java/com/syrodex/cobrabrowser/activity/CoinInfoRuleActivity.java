/*
 * Fetches the coin info rules from the server with an empty parameter list and shows them as HTML
 * in a single TextView. The "coin_info_rule" field of the reply is an array of string arrays. Each
 * string is followed by one <br>, and each group is followed by two more, so groups stand apart as
 * separate paragraphs. A proc of -29 calls Global.logout, and any other nonzero proc leaves the
 * text empty.
 */
package com.syrodex.cobrabrowser.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CoinInfoRuleActivity extends AppCompatActivity implements View.OnClickListener{

    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;

    private TextView mCoinInfoRuleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_info_rule);

        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);
        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();

        // The view must be found before the request is made, because the callback writes into it.
        mCoinInfoRuleTv = findViewById(R.id.coin_info_rule_tv);

        // mParams is sent empty; this request carries no parameters from this screen.
        mCobraHttpManager.getCoinInfoRule(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int proc = json.getInt("proc");
                    if (proc == 0) {
                        JSONArray array = json.getJSONArray("coin_info_rule");
                        StringBuilder builder = new StringBuilder();

                        for(int i=0; i<array.length(); i++){
                            JSONArray ar = array.getJSONArray(i);
                            for(int j=0; j<ar.length(); j++){
                                // Example: [["a","b"],["c"]] builds
                                // "a<br>b<br><br><br>c<br><br><br>", which shows as two lines, a
                                // gap, then "c".
                                builder.append(ar.getString(j) + "<br>");
                            }

                            builder.append("<br><br>");
                        }

                        // Html.fromHtml renders each <br> as a line break; any other markup in the
                        // strings is interpreted as HTML too.
                        mCoinInfoRuleTv.setText(Html.fromHtml(String.valueOf(builder)));
                        initLayout();

                    }else if (proc == -29) {
                        Global.logout();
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
        if (item.getItemId() == android.R.id.home){
            // finish() is followed by the superclass call, which returns its default result for
            // the item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initLayout(){
    }

    @Override
    public void onClick(View v) {
    }
}
