// Stand-in for MPAndroidChart's BarLineChartBase: the x axis and the two y axes of line and bar
// charts. It scales the data's x and y range to the area left by the axis labels, draws the grid,
// axis lines and labels (through the axes' formatters), then lets the subclass draw its series.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mPinchZoom;
    private boolean mDrawGridBackground;
    private boolean mDoubleTapToZoom = true;
    private float mVisibleXRangeMin;
    private float mVisibleXRangeMax;

    // The data range being drawn and the area it is scaled to, set at the start of drawData.
    protected float mMinX, mMaxX, mMinY, mMaxY;
    protected RectF mContent;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * This and the three setters below only store their value, and no touch, zoom, grid background
     * or visible-range limit is ever applied; in MPAndroidChart they change gestures, fill the
     * grid area and limit the viewport.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRangeMin = minXRange;
        mVisibleXRangeMax = maxXRange;
    }

    /** Lets a subclass widen the data range (bars need room around x and a zero line). */
    protected void adjustRange() {
    }

    protected abstract void drawSeries(Canvas canvas);

    protected float px(float x) {
        return mContent.left + (x - mMinX) / (mMaxX - mMinX) * mContent.width();
    }

    protected float py(float y) {
        return mContent.bottom - (y - mMinY) / (mMaxY - mMinY) * mContent.height();
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        mMinX = mMinY = Float.MAX_VALUE;
        mMaxX = mMaxY = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                mMinX = Math.min(mMinX, e.getX());
                mMaxX = Math.max(mMaxX, e.getX());
                mMinY = Math.min(mMinY, e.getY());
                mMaxY = Math.max(mMaxY, e.getY());
            }
        }
        if (mMinX > mMaxX) {
            mMinX = mMinY = 0f;
            mMaxX = mMaxY = 1f;
        }
        adjustRange();
        if (mMaxX == mMinX) {
            mMinX -= 0.5f;
            mMaxX += 0.5f;
        }
        float space = mMaxY == mMinY ? Math.max(1f, Math.abs(mMaxY) * 0.1f) : (mMaxY - mMinY) * 0.1f;
        mMinY -= space;
        mMaxY += space;

        float textHeight = mTextPaint.getTextSize();
        float pad = 4f * mDensity;
        mContent = new RectF(area.left + yLabelWidth(mAxisLeft), area.top + textHeight / 2,
                area.right - yLabelWidth(mAxisRight), area.bottom - textHeight / 2);
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        if (xLabels && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) mContent.bottom = area.bottom - textHeight - 2 * pad;
        else if (xLabels) mContent.top = area.top + textHeight + 2 * pad;
        if (mContent.width() <= 0 || mContent.height() <= 0) return;

        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        // Only the y axes get grid lines here, so the x axis grid setting has no effect;
        // MPAndroidChart draws vertical x grid lines by default.
        if (mXAxis.isEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mDensity);
            mPaint.setColor(mXAxis.getTextColor());
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float lineY = bottom ? mContent.bottom : mContent.top;
            if (mXAxis.isDrawAxisLineEnabled()) canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
            if (xLabels) {
                mTextPaint.setColor(mXAxis.getTextColor());
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                float step = mXAxis.getLabelStep(mMaxX - mMinX);
                float first = (float) Math.ceil(mMinX / step) * step;
                float baseline = bottom ? mContent.bottom + pad + textHeight : mContent.top - pad;
                for (float x = first; x <= mMaxX && step > 0; x += step) {
                    canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(x), px(x), baseline, mTextPaint);
                }
            }
        }
        drawSeries(canvas);
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
        float width = 0f;
        for (float y : yLabelValues(axis)) {
            width = Math.max(width, mTextPaint.measureText(axis.getValueFormatter().getFormattedValue(y)));
        }
        return width + 8f * mDensity;
    }

    private float[] yLabelValues(YAxis axis) {
        float step = axis.getLabelStep(mMaxY - mMinY);
        int count = Math.max(1, (int) ((mMaxY - mMinY) / step + 1e-3f) + 1);
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = mMinY + i * step;
        return values;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        float lineX = left ? mContent.left : mContent.right;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        // Axis line and grid both take the axis text colour, at alpha 90 for the grid, so the
        // library's separate grid colour and axis line colour are not used.
        mPaint.setColor(axis.getTextColor());
        if (axis.isDrawAxisLineEnabled()) canvas.drawLine(lineX, mContent.top, lineX, mContent.bottom, mPaint);
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float y : yLabelValues(axis)) {
            float yPx = py(y);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setPathEffect(axis.getGridDashPathEffect());
                mPaint.setAlpha(90);
                canvas.drawLine(mContent.left, yPx, mContent.right, yPx, mPaint);
                mPaint.setPathEffect(null);
                mPaint.setAlpha(255);
            }
            if (axis.isDrawLabelsEnabled()) {
                float x = left ? mContent.left - 4f * mDensity : mContent.right + 4f * mDensity;
                canvas.drawText(axis.getValueFormatter().getFormattedValue(y), x, yPx + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
    }
}
