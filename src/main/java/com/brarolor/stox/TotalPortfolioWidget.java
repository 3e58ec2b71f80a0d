/*
 * Home-screen widget showing total portfolio balance, profit percentage and a line chart.
 * updateAppWidget first pushes a bare layout with only the refresh button bound. It then fetches
 * the portfolio asynchronously and, on success, replaces that layout with a filled one. The chart
 * is drawn offscreen and pushed as a bitmap two seconds later in a further update. Tapping refresh
 * broadcasts ACTION_WIDGET_REFRESH back to this provider, whose onReceive reruns onUpdate for
 * every instance.
 */
package com.brarolor.stox;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.PortfolioClient;
import com.brarolor.stox.model.ChartDataDto;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.PortfolioBalance;
import com.brarolor.stox.model.PortfolioWidget;
import com.brarolor.stox.utils.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementation of App Widget functionality.
 */
public class TotalPortfolioWidget extends AppWidgetProvider {

    /**
     * The action string that onReceive matches to tell a refresh tap from other broadcasts.
     */
    public static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh";

    /**
     * The enqueue returns at once, so the bare update at the end of this method reaches the host
     * before any response arrives. A successful response then overwrites it; a failure, an
     * unsuccessful status or a missing graph leaves the bare layout in place.
     */
    static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,final int appWidgetId) {

        PortfolioClient portfolioClient = ServiceGenerator.createService(PortfolioClient.class);

        portfolioClient.getPortfolioWidget().enqueue(new Callback<PortfolioWidget>() {
            @Override
            public void onResponse(Call<PortfolioWidget> call, Response<PortfolioWidget> response) {

                if (response.isSuccessful()) {

                    PortfolioWidget portfolioWidget = response.body();
                    // Only the body and its graph are checked here; the portfolio data and balance
                    // are read without a check.
                    if (portfolioWidget != null && portfolioWidget.getGraph() != null) {

                        // Sorts the list in place by date, so chart x indices 0, 1, 2 follow time
                        // order.
                        Collections.sort(portfolioWidget.getGraph().getGraphDataList(), new DateComparator());

                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.total_portfolio_widget);
                        PortfolioBalance portfolioBalance = portfolioWidget.getPortfolioData().getPortfolioBalance();

                        remoteViews.setTextViewText(R.id.portfolioPercentageTextView, Helper.getMoneyStringFromDouble(portfolioBalance.getTotalProfitPercentage()) + " %");

                        String totalBalance = Helper.getMoneyStringFromDouble(portfolioBalance.getTotalPortfolioAmount());

                        SpannableString spannableString = new SpannableString(totalBalance);
                        int spanFlags = 0;
                        // Bold and 1.33x size cover the text before the last ".". For a string
                        // like "1234.56" the span covers "1234" and leaves ".56" at normal size.
                        int endSpan = totalBalance.lastIndexOf(".");
                        spannableString.setSpan(new RelativeSizeSpan(1.33f), 0, endSpan, spanFlags);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, endSpan, spanFlags);

                        remoteViews.setTextViewText(R.id.balanceTextView, spannableString);
                        remoteViews.setTextViewText(R.id.currencySymbolTextView, portfolioBalance.getCurrencySymbol());

                        // When the dark-theme flag is false the layout's own colours and drawables
                        // stay; when true only title, symbol, balance, logo and background change.
                        boolean theme = Helper.getBooleanValueFromCommonPreferenceByKey("app_theme_key");
                        if (theme) {
                            remoteViews.setTextColor(R.id.titleTextView, context.getColor(R.color.white));
                            remoteViews.setTextColor(R.id.currencySymbolTextView, context.getColor(R.color.white));
                            remoteViews.setTextColor(R.id.balanceTextView, context.getColor(R.color.white));
                            remoteViews.setInt(R.id.logoView, "setImageResource", R.drawable.light_logo);
                            remoteViews.setInt(R.id.rootLayout,"setBackgroundResource",R.drawable.widget_dark_background);
                        }

                        // A zero percentage counts as a gain and gets the up icon and green text.
                        if (portfolioBalance.getTotalProfitPercentage() < 0.0) {
                            remoteViews.setImageViewResource(R.id.diffIconImageView, R.drawable.down_icon);
                            remoteViews.setTextColor(R.id.portfolioPercentageTextView, context.getColor(R.color.lostRed));
                        } else {
                            remoteViews.setImageViewResource(R.id.diffIconImageView, R.drawable.up_icon);
                            remoteViews.setTextColor(R.id.portfolioPercentageTextView, context.getColor(R.color.gainGreen));
                        }

                        // The refresh button is bound here too: the host rebuilds the widget from the
                        // last RemoteViews it got (e.g. on rotation), and that is this one.
                        Intent intentClick = new Intent(context, TotalPortfolioWidget.class);
                        intentClick.setAction(ACTION_WIDGET_REFRESH);
                        remoteViews.setOnClickPendingIntent(R.id.refreshButton, PendingIntent.getBroadcast(context, 0, intentClick, 0));

                        // getChartBitmap only schedules the bitmap. The update on the next line
                        // pushes the texts without a chart, and the delayed task pushes this same
                        // RemoteViews again with the image.
                        getChartBitmap(context, portfolioWidget.getGraph().getGraphDataList(), appWidgetManager, appWidgetId, remoteViews);
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                    }

                }
            }

            @Override
            public void onFailure(Call<PortfolioWidget> call, Throwable t) {

            }
        });

        RemoteViews remoteViews;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.total_portfolio_widget);

        Intent intentClick = new Intent(context, TotalPortfolioWidget.class);
        intentClick.setAction(ACTION_WIDGET_REFRESH);
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, intentClick, 0);
        remoteViews.setOnClickPendingIntent(R.id.refreshButton, intent);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // A refresh reloads every instance of this widget, not only the tapped one, and shows a
        // toast. All other broadcasts go to the superclass, which dispatches the normal widget
        // callbacks.
        if (intent.getAction().equals(ACTION_WIDGET_REFRESH)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName name = new ComponentName(context.getPackageName(), TotalPortfolioWidget.class.getName());
            int[] ids = appWidgetManager.getAppWidgetIds(name);
            onUpdate(context, appWidgetManager, ids);
            Toast.makeText(context, context.getString(R.string.refresh_widget), Toast.LENGTH_LONG).show();
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Builds an offscreen LineChart with one entry per point: x is the running index, y is the
     * value as a float. For an empty list the chart is cleared and nothing further happens, so no
     * bitmap is set on the RemoteViews.
     */
    private static void getChartBitmap(Context context, List<GraphData> graphDataList, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews) {
        LineChart chart = new LineChart(context);
        chart.setLayoutParams(new ViewGroup.LayoutParams(300, 200));
        chart.setMinimumWidth(300);
        chart.setMinimumHeight(200);
        chart.getViewPortHandler().setChartDimens(300, 200);

        ArrayList<Entry> chartEntryList = new ArrayList<Entry>();
        int i = 0;
        for (GraphData graphData : graphDataList) {
            // Example: three points sorted by date with values 10, 12 and 11 become entries
            // (0,10), (1,12) and (2,11).
            chartEntryList.add(new Entry(i++, (float) graphData.getValue()));
        }

        ChartDataDto data = null;
        if (chartEntryList.size() == 0) {
            chart.setData(null);
            chart.invalidate();
        } else {
            data = new ChartDataDto(chartEntryList, "#23C0D2", "Chart Data");
            SetDataToChart(data, chart, context, appWidgetManager, appWidgetId, remoteViews);
        }
    }

    /**
     * Hides axes, labels, grid lines, legend and description, so only the filled line is drawn;
     * the dark theme also sets a background. The chart is never attached to a window, so it is
     * measured and laid out by hand before the delayed bitmap capture.
     */
    public static void SetDataToChart(ChartDataDto data, final LineChart mChart, Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final RemoteViews remoteViews) {

        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);

        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisLeft().setDrawAxisLine(false);
        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.getAxisLeft().setEnabled(false);

        boolean theme = Helper.getBooleanValueFromCommonPreferenceByKey("app_theme_key");
        if (theme){
            mChart.setBackgroundColor(context.getColor(R.color.darkBackgroundColor));
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        LineDataSet set1 = new LineDataSet(data.getValues(), data.getLabel());
        set1.setDrawIcons(false);
        set1.setColor(Color.parseColor(data.getHexChartColor()));
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawVerticalHighlightIndicator(false);
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);
        set1.setMode(LineDataSet.Mode.LINEAR);

        // fade the fill from the line color down to fully transparent white
        int[] colors = new int[]{Helper.ChangePercentageTransparentColor(data.getHexChartColor()), 0x00FFFFFF};
        // The gradient runs top to bottom between the two colours.
        set1.setFillDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));

        dataSets.add(set1);
        LineData lineData = new LineData(dataSets);
        mChart.setData(lineData);
        mChart.invalidate();

        // Without measure and layout the unattached view would have no size to draw into. It is
        // measured at exactly 600x200 pixels and placed at the origin.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        mChart.measure(widthSpec, heightSpec);
        mChart.layout(0, 0, mChart.getMeasuredWidth(), mChart.getMeasuredHeight());

        // The delayed capture pushes the same RemoteViews, now holding the bitmap, to the same
        // widget id.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = mChart.getChartBitmap();
                remoteViews.setImageViewBitmap(R.id.chartImageView, bitmap);

                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }, 2000);

    }

    /**
     * Orders points by ascending date using the date's own compareTo.
     */
    public static class DateComparator implements Comparator<GraphData> {
        @Override
        public int compare(GraphData o1, GraphData o2) {
            return o1.getDate().compareTo(o2.getDate());
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id starts its own network request and its own chart rendering.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }
}
