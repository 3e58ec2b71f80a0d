package com.brarolor.stox.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A row with two children: child 0 is the layer behind (e.g. the delete button), child 1 the main
 * layer on top. Dragging the main layer to the left reveals the layer behind at the right edge.
 * The layer behind is as wide as its content needs, and that width is how far the main layer
 * slides. Taps, and moves that are not horizontal drags, go to the children as usual.
 */
public class SwipeRevealLayout extends ViewGroup {

    private View secondaryView, mainView;
    private ViewDragHelper dragHelper;
    // How far the main layer is slid from its closed place: 0 closed, minus the reveal width open
    private int mainOffset = 0;
    private boolean isDragLocked = false;
    private int minFlingVelocity;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        secondaryView = getChildAt(0);
        mainView = getChildAt(1);
        // Hidden while closed, so it neither shows through the main layer nor takes its touches
        secondaryView.setVisibility(INVISIBLE);
    }

    /**
     * true stops the row from being dragged open.
     */
    public void dragLock(boolean drag) {
        isDragLocked = drag;
    }

    /**
     * Slides the main layer back over the layer behind, animated or at once.
     */
    public void close(boolean animation) {
        if (animation) {
            if (dragHelper.smoothSlideViewTo(mainView, getPaddingLeft(), mainView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            dragHelper.abort();
            mainView.offsetLeftAndRight(-mainOffset);
            mainOffset = 0;
            secondaryView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mainView, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(mainView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mainView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The layer behind gets the main layer's height and only the width its content needs
        secondaryView.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(mainView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int secondaryRight = right - left - getPaddingRight();
        secondaryView.layout(secondaryRight - secondaryView.getMeasuredWidth(), getPaddingTop(),
                secondaryRight, getPaddingTop() + secondaryView.getMeasuredHeight());
        // A new layout keeps the main layer where it was dragged to
        mainView.layout(getPaddingLeft() + mainOffset, getPaddingTop(),
                getPaddingLeft() + mainOffset + mainView.getMeasuredWidth(), getPaddingTop() + mainView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDragLocked)
            return false;
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDragLocked)
            return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mainView && !isDragLocked;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return secondaryView.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(getPaddingLeft() - secondaryView.getWidth(), Math.min(getPaddingLeft(), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mainOffset = left - getPaddingLeft();
            secondaryView.setVisibility(mainOffset == 0 ? INVISIBLE : VISIBLE);
            // Once the row is being dragged the list must not take the gesture over for scrolling
            if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        /**
         * A fling, or a drag past half the reveal width, settles open; anything else closes.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open = xvel < -minFlingVelocity
                    || (xvel <= minFlingVelocity && -mainOffset > secondaryView.getWidth() / 2);
            int finalLeft = open ? getPaddingLeft() - secondaryView.getWidth() : getPaddingLeft();
            dragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }
    };
}
