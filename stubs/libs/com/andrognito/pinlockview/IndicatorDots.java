// Stand-in for the PinLockView library's IndicatorDots: a row of dots, filled for each digit
// entered so far in the PinLockView it is attached to.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotSize;
    private final float mGap;
    private int mDotCount = PinLockView.PIN_LENGTH;
    private int mFilled;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Dot size, gap and colour are fixed here, while the library reads diameter, spacing and
        // dot backgrounds from the view's attributes.
        mDotSize = 14 * density;
        mGap = 12 * density;
        mPaint.setColor(0xFF444444);
        mPaint.setStrokeWidth(2 * density);
    }

    void setState(int dotCount, int filled) {
        mDotCount = dotCount;
        mFilled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (mDotCount * mDotSize + (mDotCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int h = (int) mDotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = mDotCount * mDotSize + (mDotCount - 1) * mGap;
        float x = (getWidth() - total) / 2 + mDotSize / 2;
        float y = getHeight() / 2f;
        float radius = mDotSize / 2 - mPaint.getStrokeWidth();
        for (int i = 0; i < mDotCount; i++) {
            mPaint.setStyle(i < mFilled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, mPaint);
            x += mDotSize + mGap;
        }
    }
}
