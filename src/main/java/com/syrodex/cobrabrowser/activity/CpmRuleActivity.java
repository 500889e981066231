package com.syrodex.cobrabrowser.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;

/**
 * CPM 공유 규칙: shows the rule the share screen hands over in the "rule" extra, as HTML.
 */
public class CpmRuleActivity extends AppCompatActivity {

    private TextView mCpmRuleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpm_rule);

        mCpmRuleTv = findViewById(R.id.cpm_rule_tv);

        String rule = getIntent().getStringExtra("rule");
        if (rule != null) {
            mCpmRuleTv.setText(Html.fromHtml(rule));
        }

        initToolbar();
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
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }
}
