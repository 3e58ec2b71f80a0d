// Stand-in for MPAndroidChart's Chart: a View that keeps its data and settings and draws them on a
// Canvas: the data in the area left by the legend, or the no-data text when there is no data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    public static final int PAINT_INFO = 7;

    protected T mData;
    protected final float mDensity;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final ValueFormatter mDefaultFormatter = new ValueFormatter();
    protected int mMaxVisibleCount = 100;
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mNoDataText = "No chart data available.";
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private float mExtraTopOffset;
    private boolean mTouchEnabled = true;
    private boolean mDrawMarkers = true;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * mDensity);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mTextPaint.setTextSize(10f * mDensity);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /**
     * The description is kept but never drawn; MPAndroidChart draws its text at the bottom right
     * when it is enabled.
     */
    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * Only PAINT_INFO gives a paint here, so the description paint constant of MPAndroidChart
     * gives null in this stub.
     */
    public Paint getPaint(int which) {
        return which == PAINT_INFO ? mInfoPaint : null;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    // The stand-in draws the final state at once; animations just redraw.
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /**
     * Touch and marker flags are only stored, and the view handles no gestures or highlight
     * markers as MPAndroidChart does.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public void setExtraTopOffset(float offsetDp) {
        mExtraTopOffset = offsetDp;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** The chart as drawn, at its laid-out size, or at the view-port size (300 x 200 if none) before layout. */
    public Bitmap getChartBitmap() {
        int w = getWidth() > 0 ? getWidth() : (int) mViewPortHandler.getChartWidth();
        int h = getHeight() > 0 ? getHeight() : (int) mViewPortHandler.getChartHeight();
        if (w <= 0 || h <= 0) {
            w = 300;
            h = 200;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getBackground() != null) {
            getBackground().setBounds(0, 0, w, h);
            getBackground().draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        drawChart(canvas, w, h);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas, getWidth(), getHeight());
    }

    private void drawChart(Canvas canvas, int w, int h) {
        if (mData == null) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                canvas.drawText(mNoDataText, w / 2f, h / 2f, mInfoPaint);
            }
            return;
        }
        RectF area = new RectF(getPaddingLeft(), getPaddingTop() + mExtraTopOffset * mDensity,
                w - getPaddingRight(), h - getPaddingBottom());
        if (mLegend.isEnabled()) area.bottom = drawLegend(canvas, area);
        drawData(canvas, area);
    }

    /** Draws the legend on the bottom line of the area and returns the top of that line. */
    private float drawLegend(Canvas canvas, RectF area) {
        List<LegendEntry> entries = mLegend.getCustomEntries();
        if (entries == null) {
            entries = new ArrayList<>();
            for (IDataSet<?> set : mData.getDataSets()) {
                if (set.getLabel() != null && set.getLabel().length() > 0) {
                    // Every data set gets a line form here, whatever form the legend is set to;
                    // MPAndroidChart's default legend form is a square.
                    entries.add(new LegendEntry(set.getLabel(), Legend.LegendForm.LINE, Float.NaN, Float.NaN, null, set.getColor()));
                }
            }
        }
        if (entries.isEmpty()) return area.bottom;
        float form = 8f * mDensity;
        float gap = 6f * mDensity;
        float total = 0f;
        for (LegendEntry e : entries) total += form + gap + mTextPaint.measureText(label(e)) + 2 * gap;
        // Only left or right alignment on the bottom line is honoured; the legend never wraps, so
        // wide entries run past the area.
        float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? area.right - total : area.left;
        float lineHeight = mTextPaint.getTextSize() * 1.6f;
        float baseline = area.bottom - lineHeight * 0.3f;
        mTextPaint.setColor(mLegend.getTextColor());
        for (LegendEntry e : entries) {
            float size = Float.isNaN(e.formSize) ? form : e.formSize * mDensity;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Float.isNaN(e.formLineWidth) ? 3f * mDensity : e.formLineWidth * mDensity);
            mPaint.setPathEffect(e.formLineDashEffect);
            mPaint.setColor(e.formColor);
            float y = baseline - mTextPaint.getTextSize() / 3f;
            canvas.drawLine(x, y, x + size, y, mPaint);
            mPaint.setPathEffect(null);
            x += size + gap;
            canvas.drawText(label(e), x, baseline, mTextPaint);
            x += mTextPaint.measureText(label(e)) + 2 * gap;
        }
        return area.bottom - lineHeight;
    }

    private static String label(LegendEntry e) {
        return e.label == null ? "" : e.label;
    }

    /** Draws the data (never null here) inside the given area. */
    protected abstract void drawData(Canvas canvas, RectF area);
}
