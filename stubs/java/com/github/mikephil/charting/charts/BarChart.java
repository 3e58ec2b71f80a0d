// Stand-in for MPAndroidChart's BarChart: draws each bar entry as a bar from the zero line to its
// value, coloured by the entry's index in the data set's colours.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow;
    private boolean mFitBars;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is stored but never read, so no shadow is drawn; MPAndroidChart draws a shadow
     * behind each bar when it is on.
     */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    /**
     * Pads x by half a unit whether or not fit-bars was set; the library widens x by half the bar
     * width only with fit-bars on.
     */
    @Override
    protected void adjustRange() {
        mMinX -= 0.5f;
        mMaxX += 0.5f;
        mMinY = Math.min(mMinY, 0f);
        mMaxY = Math.max(mMaxY, 0f);
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        // Fixed at 0.85, which is the library's default bar width, so any other bar width is not
        // used here.
        float halfWidth = 0.85f / 2f;
        float zero = py(0f);
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (IBarDataSet set : mData.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            boolean values = set.isDrawValuesEnabled() && entries.size() < mMaxVisibleCount;
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float top = py(e.getY());
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(px(e.getX() - halfWidth), Math.min(top, zero), px(e.getX() + halfWidth), Math.max(top, zero), mPaint);
                if (values) {
                    mTextPaint.setColor(set.getColor(i));
                    float y = e.getY() >= 0 ? top - 4f * mDensity : top + mTextPaint.getTextSize() + 2f * mDensity;
                    canvas.drawText(mDefaultFormatter.getFormattedValue(e.getY()), px(e.getX()), y, mTextPaint);
                }
            }
        }
    }
}
