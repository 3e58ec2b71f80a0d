// Stand-in for MPAndroidChart's PieChart: draws the data set's entries as slices of a circle sized
// by value, with the optional hole, entry labels and values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {
    /**
     * Stored but never read by drawData, so slices always have straight ends here, unlike the
     * library, which rounds them when this is enabled.
     */
    private boolean mDrawRoundedSlices;
    private boolean mDrawHole = true;
    private float mTransparentCircleRadius = 55f;
    private float mHoleRadius = 50f;
    private int mHoleColor = Color.WHITE;
    private boolean mUsePercentValues;
    private boolean mDrawEntryLabels = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawRoundedSlices(boolean enabled) {
        mDrawRoundedSlices = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        PieDataSet set = mData.getDataSets().get(0);
        List<PieEntry> entries = set.getEntries();
        float sum = mData.getYValueSum();
        float cx = area.centerX(), cy = area.centerY();
        float radius = Math.min(area.width(), area.height()) / 2f - 4f * mDensity;
        if (radius <= 0 || sum <= 0) return;
        RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.FILL);
        float angle = -90f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getY() / sum * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(circle, angle, sweep, true, mPaint);
            angle += sweep;
        }
        float inner = mDrawHole ? radius * mHoleRadius / 100f : 0f;
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            mPaint.setAlpha(100);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, inner, mPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
        float labelRadius = (radius + inner) / 2f;
        angle = -90f;
        for (PieEntry e : entries) {
            float sweep = e.getY() / sum * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * labelRadius, y = cy + (float) Math.sin(mid) * labelRadius;
            if (mDrawEntryLabels && e.getLabel() != null) canvas.drawText(e.getLabel(), x, y, mTextPaint);
            if (set.isDrawValuesEnabled()) {
                String value = mUsePercentValues ? mDefaultFormatter.getFormattedValue(e.getY() / sum * 100f) + " %"
                        : mDefaultFormatter.getFormattedValue(e.getY());
                canvas.drawText(value, x, y + mTextPaint.getTextSize() * 1.2f, mTextPaint);
            }
            angle += sweep;
        }
    }
}
