/*
 * Handles a numeric PIN in three modes, chosen by the "kind" extra. Mode 0 sets a new PIN by
 * asking for it twice, mode 1 removes the stored PIN once it is entered correctly, and LOCKING
 * only checks the PIN before letting the caller continue. The PIN is kept in the "cobra" shared
 * preferences under "lpw" as the output of KeyStoreUtil.encrypt, and entries are compared against
 * KeyStoreUtil.decrypt of it. Every completed entry goes through mPinLockListener. For modes 0 and
 * 1 a success also records the new state in Global.checkLock and returns a "lock" result. The back
 * key either returns that result or, in LOCKING mode, sends the user to the home screen.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.util.KeyStoreUtil;
import com.syrodex.cobrabrowser.util.Util;

public class LockActivity extends AppCompatActivity {

    private TextView mLockTv;
    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    private Util mUtil;
    private TextView mLockTitleTv;

    private SharedPreferences mSharedPreferences;

    private Animation mShake;

    /**
     * 0 sets a new PIN, 1 removes it and LOCKING verifies it; onCreate decides which applies.
     */
    private int mKind;

    /**
     * First entry while setting a PIN. It is kept after a mismatch, so each later entry is checked
     * against it.
     */
    private String mFirstPw;
    /**
     * Stored encrypted PIN, or null when none has been set.
     */
    private String mPw;

    private static final int LOCKING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        mShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        mUtil = new Util(this);
        mLockTv = findViewById(R.id.lock_tv);
        mPinLockView = findViewById(R.id.pin_lock_view);
        mPinLockView.setPinLockListener(mPinLockListener);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mLockTitleTv = findViewById(R.id.lock_title_tv);

        Intent intent = getIntent();
        // Without extras the screen acts as a lock gate.
        if (intent.getExtras() != null) {
            mKind = intent.getExtras().getInt("kind");
        } else {
            mKind = LOCKING;
        }

        mSharedPreferences = getSharedPreferences("cobra", 0);
        mPw = mSharedPreferences.getString("lpw", null);

        // With no stored PIN there is nothing to verify or remove, so any requested mode falls
        // back to setting one, and the title is hidden.
        if (mPw == null) {
            mKind = 0;
            mLockTitleTv.setVisibility(View.INVISIBLE);
            mLockTv.setText(mUtil.getIdToString(R.string.input_passcode));
        } else {
            mLockTitleTv.setVisibility(View.VISIBLE);
        }

    }

    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            // Cleared straight away so that the next entry starts from empty dots, whatever the
            // outcome.
            mPinLockView.resetPinLockView();

            if (mKind == 0) {
                // Shown after every entry in this mode, including the first, asking for the PIN
                // again.
                mLockTv.setText(mUtil.getIdToString(R.string.one_more_pw));

                if (mFirstPw == null) {
                    mFirstPw = pin;
                } else {
                    // Example: entries 1234 then 1243 shake the dots and keep 1234; a third entry
                    // of 1234 then saves it.
                    if (mFirstPw.equals(pin)) {
                        SharedPreferences.Editor editor;
                        try {
                            editor = mSharedPreferences.edit();
                            editor.putString("lpw", KeyStoreUtil.encrypt(LockActivity.this, pin));
                            editor.apply();

                            // Set to 1 to record that a PIN now exists, matching the "lock" value
                            // of 1 returned to the caller.
                            Global.checkLock = 1;

                            Intent intent = new Intent();
                            intent.putExtra("lock", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            // If encrypting throws, nothing is saved and the screen stays open for
                            // another entry.
                            e.printStackTrace();
                        }
                    } else {
                        mIndicatorDots.startAnimation(mShake);
                    }
                }
            } else if (mKind == 1) {
                try {
                    // Only a correct PIN removes "lpw" and reports lock 0; a wrong one just shakes
                    // the dots.
                    if (pin.equals(KeyStoreUtil.decrypt(mPw))) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.remove("lpw");
                        editor.apply();

                        Global.checkLock = 0;

                        Intent intent = new Intent();
                        intent.putExtra("lock", 0);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        mIndicatorDots.startAnimation(mShake);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stored PIN cannot be read (e.g. the key store lost its key): say so.
                    mLockTv.setText(mUtil.getIdToString(R.string.lock_pw_unreadable));
                }
            } else if (mKind == LOCKING) {
                try {
                    // A correct PIN closes the gate with RESULT_OK and no extras; the code sets no
                    // limit on wrong attempts.
                    if (pin.equals(KeyStoreUtil.decrypt(mPw))) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        mIndicatorDots.startAnimation(mShake);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stored PIN cannot be read (e.g. the key store lost its key): say so.
                    mLockTv.setText(mUtil.getIdToString(R.string.lock_pw_unreadable));
                }
            }
        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
        }
    };

    @Override
    public void onBackPressed() {
        // Leaving set or remove mode reports the unchanged state. Back during mode 0 returns lock
        // 0 (no PIN set), and back during mode 1 returns lock 1 (PIN kept).
        if (mKind != LOCKING) {
            Intent intent = new Intent();
            intent.putExtra("lock", mKind);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // In LOCKING mode the gate is not finished; the home screen is opened instead, so the
            // lock screen is still in place when the app comes back.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        }
    }

}
