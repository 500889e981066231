package com.syrodex.cobrabrowser.activity;

import androidx.appcompat.app.AppCompatActivity;

public class CpmRuleActivity extends AppCompatActivity {
}
