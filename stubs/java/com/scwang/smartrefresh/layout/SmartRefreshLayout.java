// Stand-in for SmartRefreshLayout: a layout around one child. Pulled down while the child is
// scrolled to its top, the child follows the finger; released past the threshold, it stays lowered
// with a "Refreshing..." text above it and the OnRefreshListener is called until finishRefresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Moves only the first child and draws its prompt text straight onto the canvas, while the library
 * uses separate header and footer views and can also load more on pull-up.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final float mThreshold;
    private final int mTouchSlop;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThreshold = 60f * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTextPaint.setTextSize(13f * density);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                moveChild(0f);
            }
        }, delayed);
        return this;
    }

    private View child() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void moveChild(float offset) {
        if (child() != null) child().setTranslationY(offset);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && child() != null
                && ev.getY() - mDownY > mTouchSlop && !child().canScrollVertically(-1)) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && (mDragging || ev.getY() - mDownY > mTouchSlop)) {
                    mDragging = true;
                    // The child follows at half the finger's distance.
                    moveChild(Math.max(0f, (ev.getY() - mDownY) / 2f));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && child() != null && child().getTranslationY() >= mThreshold
                        && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    moveChild(mThreshold);
                    if (mListener != null) mListener.onRefresh(this);
                } else if (!mRefreshing) {
                    moveChild(0f);
                }
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float offset = child() == null ? 0f : child().getTranslationY();
        if (offset > 0f) {
            String text = mRefreshing ? "Refreshing..." : offset >= mThreshold ? "Release to refresh" : "Pull down to refresh";
            canvas.drawText(text, getWidth() / 2f, offset / 2f + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
    }
}
