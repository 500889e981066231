// Stand-in for the PinLockView library's PIN pad: a 3-column grid of digit buttons and a delete
// button that builds a 4-digit PIN, reports it to a PinLockListener and fills attached IndicatorDots.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

public class PinLockView extends GridLayout {

    /**
     * The PIN length is fixed at four here, where the library reads it from the view's pinLength
     * attribute.
     */
    static final int PIN_LENGTH = 4;
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "←"};

    private String mPin = "";
    private PinLockListener mListener;
    private IndicatorDots mIndicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (int i = 0; i < KEYS.length; i++) {
            final String key = i == KEYS.length - 1 ? null : KEYS[i];
            View cell;
            if ("".equals(key)) {
                cell = new View(context);
            } else {
                Button button = new Button(context);
                button.setText(KEYS[i]);
                // Delete reacts only to taps here; the library's delete button also clears the
                // whole PIN on a long press.
                button.setOnClickListener(v -> onKey(key));
                cell = button;
            }
            LayoutParams lp = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            lp.width = 0;
            addView(cell, lp);
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        mListener = listener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        mIndicatorDots = indicatorDots;
        updateDots();
    }

    public void resetPinLockView() {
        mPin = "";
        updateDots();
    }

    // A null key is the delete button.
    private void onKey(String digit) {
        if (digit == null) {
            if (mPin.isEmpty()) {
                return;
            }
            mPin = mPin.substring(0, mPin.length() - 1);
        } else {
            if (mPin.length() >= PIN_LENGTH) {
                return;
            }
            mPin += digit;
        }
        updateDots();
        String pin = mPin;
        if (mListener == null) {
            return;
        }
        mListener.onPinChange(pin.length(), pin);
        if (pin.isEmpty()) {
            mListener.onEmpty();
        } else if (pin.length() == PIN_LENGTH) {
            mListener.onComplete(pin);
        }
    }

    private void updateDots() {
        if (mIndicatorDots != null) {
            mIndicatorDots.setState(PIN_LENGTH, mPin.length());
        }
    }
}
