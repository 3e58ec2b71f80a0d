package com.brarolor.stox.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brarolor.stox.R;

/**
 * A row of three dots in the theme's main colour, lit one after another while the view is shown.
 * Screens show it in place of a button while a request runs.
 */
public class HorizontalDottedProgress extends View {

    private static final int DOT_COUNT = 3;
    private static final int STEP_MILLIS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private int activeDot = 0;

    private final Runnable nextDotRunnable = new Runnable() {
        @Override
        public void run() {
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public HorizontalDottedProgress(Context context) {
        this(context, null);
    }

    public HorizontalDottedProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = 4 * getResources().getDisplayMetrics().density;
        TypedValue mainColor = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.mainColor, mainColor, true);
        paint.setColor(mainColor.data);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a cell three radii wide, so the lit (larger) dot never touches its neighbours
        int width = (int) (DOT_COUNT * 3 * dotRadius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (3 * dotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = 3 * dotRadius;
        float startX = (getWidth() - DOT_COUNT * cellWidth) / 2 + cellWidth / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            boolean isActive = i == activeDot;
            paint.setAlpha(isActive ? 255 : 90);
            canvas.drawCircle(startX + i * cellWidth, centerY, isActive ? dotRadius * 1.4f : dotRadius, paint);
        }
    }

    /**
     * Called when this view, a parent or the window is shown or hidden, and on attach and detach,
     * so the dots only run while they can be seen.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        removeCallbacks(nextDotRunnable);
        if (isVisible) {
            postDelayed(nextDotRunnable, STEP_MILLIS);
        }
    }
}
