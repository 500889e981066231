/*
 * Shows the privacy policy layout under a toolbar that has no title text and only an up arrow;
 * pressing that arrow closes the screen.
 */
package com.syrodex.cobrabrowser.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syrodex.cobrabrowser.R;

/**
 * 개인정보 취급방침: the text the privacy consent box of ReferralActivity refers to.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The layout is expected to carry its own heading, so the action bar's title text is
        // hidden; setSupportActionBar just above makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing on the up arrow returns to whichever screen opened this one, without starting
        // a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
