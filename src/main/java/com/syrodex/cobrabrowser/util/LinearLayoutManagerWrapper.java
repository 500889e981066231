package com.syrodex.cobrabrowser.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager without predictive item animations. The keyword and bookmark lists
 * are changed in place and redrawn with notifyDataSetChanged, which predictive layouts do not
 * follow.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
