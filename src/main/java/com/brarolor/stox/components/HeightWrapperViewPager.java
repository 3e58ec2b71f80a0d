/*
 * Lets a ViewPager wrap its content height. When the parent does not fix the height, it measures
 * each non-decor page with an unbounded height and keeps the tallest. It then adds top and bottom
 * decor views and the padding, and hands the total to ViewPager's own measuring as an exact
 * height.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class HeightWrapperViewPager extends ViewPager {

    /**
     * Cached tallest page height. It is computed only while it is 0, so pages added or resized
     * later do not change it.
     */
    private int height = 0;
    private int decorHeight = 0;
    private int widthMeasuredSpec;

    public HeightWrapperViewPager(Context context) {
        super(context);
    }

    public HeightWrapperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Saved for measureViewHeight, which measures each page against this width minus
        // horizontal padding.
        widthMeasuredSpec = widthMeasureSpec;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Only wrap the content height when the height is not fixed.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {

            if (height == 0) {
                decorHeight = 0;
                // if height is 0, we need to calculate it
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);

                    ViewPager.LayoutParams viewPagerLayoutParams = (ViewPager.LayoutParams) child.getLayoutParams();

                    if (viewPagerLayoutParams != null) {
                        if (viewPagerLayoutParams.isDecor) {
                            int vgrav = viewPagerLayoutParams.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                            // Only decor views pinned to the top or bottom take vertical space;
                            // side ones add nothing.
                            boolean consumeVertical = vgrav == Gravity.TOP || vgrav == Gravity.BOTTOM;
                            if (consumeVertical) {
                                decorHeight += child.getMeasuredHeight();
                            }
                        } else {
                            int h = measureViewHeight(child);
                            height = Math.max(height, h);
                        }
                    }
                }
            }

            // Example: pages 200 and 350 px tall, a 48 px top decor strip and 8 px top and bottom
            // padding give an exact height of 350 + 48 + 16 = 414.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + decorHeight + getPaddingBottom() + getPaddingTop(), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int measureViewHeight(View view) {
        view.measure(getChildMeasureSpec(widthMeasuredSpec, getPaddingLeft() + getPaddingRight(), view.getLayoutParams().width), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
