/*
 * Shows the portfolio analytics screen. One Retrofit request fills a holdings list, a
 * top-performers strip for the "proStox" package, three pie charts with custom legends, the
 * balance and profit text, and a line chart with its lowest and highest values. Reloads come from
 * the event bus subscriptions registered in the constructor, from pull-to-refresh, from the error
 * dialog and from view creation, and each success replaces what the previous one drew. Chart data
 * for the four periods lives in four fields shared by the full load and the tab listener. The full
 * load resets them and seeds the one-week entry, while the other tabs fetch their period lazily
 * unless the server marks the graph as the same for all periods.
 */
package com.brarolor.stox.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.brarolor.stox.DepositWithdrawActivity;
import com.brarolor.stox.FundDetailActivity;
import com.brarolor.stox.MainActivity;
import com.brarolor.stox.R;
import com.brarolor.stox.StockDetailActivity;
import com.brarolor.stox.adapters.DashBoardStockAdapter;
import com.brarolor.stox.adapters.PurchaseBottomSheet;
import com.brarolor.stox.adapters.TopPerformersAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.AnalyticsClient;
import com.brarolor.stox.components.CustomPieChartLegendView;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.MainScreenToolbarView;
import com.brarolor.stox.eventBus.AnalyticsFragmentListener;
import com.brarolor.stox.eventBus.DashBoardFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.PurchaseListener;
import com.brarolor.stox.eventBus.TransactionDeleteListener;
import com.brarolor.stox.model.Analytics;
import com.brarolor.stox.model.AnalyticsGraphByPeriod;
import com.brarolor.stox.model.ChartData;
import com.brarolor.stox.model.ChartDataDto;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.PortfolioBalance;
import com.brarolor.stox.model.PortfolioItem;
import com.brarolor.stox.model.TopPerformersItem;
import com.brarolor.stox.model.YesterdayPnlData;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnalyticFragment extends Fragment {
    PieChart pieChart;
    PieChart countryPieChart;
    PieChart industryPieChart;
    LineChart portfolioChart;
    RecyclerView recyclerView;
    SmartRefreshLayout mSwipeRefreshLayout;
    DashBoardStockAdapter stockAdapter;
    TextView balanceTextView, portfolioPercentageTextView, leftValueTextView, rightValueTextView, currencySymbolTextView, highValueDateTextView, lowValueDateTextView, leftValueCurrencySymbol, rightValueCurrencySymbol, pnlTitleTextView, pnlAmountTextView;
    ImageView diffIconImageView, topPerformersBlurImage;
    CustomPieChartLegendView customLegendViewCountry, customLegendViewIndustry;
    /**
     * Per-period chart caches read by the tab listener. Null means the period has not been fetched
     * since the last successful full load, which sets all four back to null. When the server
     * reports the graph as the same for all periods, all four hold one shared object, so no tab
     * starts a fetch.
     */
    AnalyticsGraphByPeriod oneWeekGraphData, oneMonthGraphData, threeMonthGraphData, oneYearGraphData;
    ShimmerFrameLayout shimmerContainer, graphShimmerContainer;
    LinearLayout pageLayout, shimmerLayout, emptyLayout;
    TextView emptyLayoutTitle, emptyLayoutDescription;
    /**
     * Starts as the constant color list and is replaced in onCreateView by the list Helper builds
     * for the activity. Every pie data set takes its slice colors from it in index order.
     */
    int[] graphColorArray = Constants.GRAPH_COLORS_RGB;
    TabLayout chartTab;
    /**
     * Resolved from the theme's homeBackgroundColor attribute and used as the hole color of each
     * pie, so the hole matches the page background.
     */
    int homePageBackgroundColor;
    MainScreenToolbarView mainScreenToolbarView;
    /**
     * Taken from the portfolio balance on each successful full load. The balance, the PnL amount
     * and both min/max labels read it, so it stays null until the first success.
     */
    String currencySymbol;
    TabLayout.OnTabSelectedListener tabSelectedListener;
    RecyclerView topPerformersRecyclerView;
    Button topPerformerUpgradeButton;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

    private Context mContext;
    /**
     * Defaults to "free" until onCreateView reads the subscription value from preferences; only
     * the exact value "proStox" shows the top performers list.
     */
    String packageType = "free";
    /**
     * Copied from the graph data of each successful full load; true makes the one-week data serve
     * every period tab.
     */
    boolean graphIsSameAllPeriod = true;


    /**
     * Registers at construction and unregisters only in onDestroy, so the subscribers below
     * receive events across the whole fragment lifetime, including while its view does not exist.
     */
    public AnalyticFragment() {
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * A dashboard event that reports the page as open triggers a full reload; a closed one is
     * ignored.
     */
    @Subscribe
    public void onEvent(DashBoardFragmentListener event) {
        if (event.isOpen()) {
            getAnalyticsDataAndPrepareUi();
        }
    }

    /**
     * Reloads only when the event asks for a refresh.
     */
    @Subscribe
    public void onEvent(AnalyticsFragmentListener event) {
        if (event.isRefresh())
            getAnalyticsDataAndPrepareUi();
    }

    /**
     * A deleted transaction changes holdings and balances, so any event carrying a non-null id
     * triggers a full reload.
     */
    @Subscribe
    public void onEvent(TransactionDeleteListener event) {
        if (event.getTransactionId() != null) {
            getAnalyticsDataAndPrepareUi();
        }
    }

    /**
     * After a purchase that leaves the stored subscription value other than "free", a new
     * MainActivity is started and the hosting activity is finished, so the current screen is
     * replaced rather than patched in place.
     */
    @Subscribe
    public void onEvent(PurchaseListener event) {
        if (event.isPurchased() && !"free".equals(Helper.getSubscribeValueFromPref())) {
            Intent myIntent = new Intent(getActivity(), MainActivity.class);
            startActivity(myIntent);
            getActivity().finish();
        }
    }

    /**
     * Order matters: initializeUiComponents binds the views that the shimmer start, the tab setup
     * and the first load use. prepareChartTab runs before the first load, so its listener is in
     * place when the load selects the first tab. A request is sent on every view creation, with
     * the page shimmer running until it succeeds.
     */
    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics, container, false);
        mContext = getContext();
        TypedValue backgroundColorValue = new TypedValue();
        // With resolveRefs set to true, the TypedValue holds the final color value, which data
        // then carries.
        getActivity().getTheme().resolveAttribute(R.attr.homeBackgroundColor, backgroundColorValue, true);
        homePageBackgroundColor = backgroundColorValue.data;
        packageType = Helper.getSubscribeValueFromPref();
        initializeUiComponents(view);
        graphColorArray = Helper.getGraphRgbColorList(getActivity());
        shimmerContainer.startShimmer();

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // A pull gesture runs the same full load; the success path ends the refresh indicator.
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getAnalyticsDataAndPrepareUi();
            }
        });

        prepareChartTab();
        getAnalyticsDataAndPrepareUi();
        return view;
    }

    /**
     * Binds every view field from the inflated layout, sets the empty-state texts and the toolbar
     * title, and styles the line chart's info paint; all later methods rely on these fields being
     * set.
     */
    private void initializeUiComponents(View view) {
        pieChart = view.findViewById(R.id.currentStocksPieChart);
        countryPieChart = view.findViewById(R.id.countryPieChart);
        industryPieChart = view.findViewById(R.id.industryPieChart);
        balanceTextView = view.findViewById(R.id.balanceTextView);
        leftValueTextView = view.findViewById(R.id.leftValueTextView);
        rightValueTextView = view.findViewById(R.id.rightValueTextView);
        portfolioChart = view.findViewById(R.id.analyticsLineChart);
        recyclerView = view.findViewById(R.id.recyclerView);
        customLegendViewCountry = view.findViewById(R.id.legendLayoutViewCountry);
        customLegendViewIndustry = view.findViewById(R.id.legendLayoutViewIndustry);
        diffIconImageView = view.findViewById(R.id.diffIconImageView);
        portfolioPercentageTextView = view.findViewById(R.id.portfolioPercentageTextView);
        currencySymbolTextView = view.findViewById(R.id.currencySymbolTextView);
        pageLayout = view.findViewById(R.id.analyticsPageLayout);
        shimmerLayout = view.findViewById(R.id.analyticsShimmerLayout);
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);
        mainScreenToolbarView = view.findViewById(R.id.mainScreenToolBar);
        chartTab = view.findViewById(R.id.chartTabs);
        highValueDateTextView = view.findViewById(R.id.highValueDateTextView);
        lowValueDateTextView = view.findViewById(R.id.lowValueDateTextView);
        leftValueCurrencySymbol = view.findViewById(R.id.leftValueCurrencySymbol);
        rightValueCurrencySymbol = view.findViewById(R.id.rightValueCurrencySymbol);
        topPerformersRecyclerView = view.findViewById(R.id.topPerformersRecyclerView);
        pnlTitleTextView = view.findViewById(R.id.pnlTitleTextView);
        pnlAmountTextView = view.findViewById(R.id.pnlAmountTextView);
        topPerformerUpgradeButton = view.findViewById(R.id.topPerformerUpgradeButton);
        topPerformersBlurImage = view.findViewById(R.id.topPerformersBlurImage);
        graphShimmerContainer = view.findViewById(R.id.graph_shimmer_container);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        emptyLayoutTitle = view.findViewById(R.id.emptyLayoutTitle);
        emptyLayoutDescription = view.findViewById(R.id.emptyLayoutDescription);

        emptyLayoutTitle.setText(R.string.analytics_empty_title);
        emptyLayoutDescription.setText(R.string.analytics_empty_description);

        mainScreenToolbarView.setTitleToToolBar(getString(R.string.analytics));
        Typeface sfRegular = ResourcesCompat.getFont(mContext, R.font.sf_text_regular);
        // Chart.PAINT_INFO is the paint the chart uses for its no-data text, which appears
        // whenever the code below sets the chart's data to null.
        Paint p = portfolioChart.getPaint(Chart.PAINT_INFO);
        p.setTextSize(28f);
        p.setColor(mContext.getColor(R.color.darkBlue));
        p.setTypeface(Typeface.create(sfRegular, Typeface.BOLD));

        topPerformerUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase sheet for the "proStox" package; the PurchaseListener
                // subscriber above reacts to purchase events.
                PurchaseBottomSheet bottomSheet = PurchaseBottomSheet.newInstance("proStox");
                bottomSheet.show(getActivity().getSupportFragmentManager(), "bottom_sheet");
            }
        });
    }

    /**
     * Reaches into the TabLayout's own view tree. Child 0 is the tab strip, each of its children
     * is a tab view, and child 1 of a tab view is taken as its text. The tab selected at setup
     * time is bolded here because adding the listener does not fire a selection event for it.
     */
    private void prepareChartTab() {
        TextView firstTab = (TextView) ((LinearLayout) ((ViewGroup) chartTab.getChildAt(0))
                .getChildAt(chartTab.getSelectedTabPosition())).getChildAt(1);
        firstTab.setTypeface(firstTab.getTypeface(), Typeface.BOLD);

        // Selection bolds the tab's text and unselection sets it back to normal, so only one tab
        // appears bold at a time.
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tabTextView = (TextView) ((LinearLayout) ((ViewGroup) chartTab.getChildAt(0))
                        .getChildAt(tab.getPosition())).getChildAt(1);
                tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

                // Positions 0 to 3 stand for one week, one month, three months and one year. For
                // positions 1 to 3, a null cache starts a fetch, a cached empty list clears the
                // chart to its no-data text, and a non-empty list is drawn from the cache; three
                // months shares the monthly label format. Position 0 never fetches: its data comes
                // only from the full load, and while that is null the chart is left as it was.
                switch (tab.getPosition()) {
                    case 0:
                        if (oneWeekGraphData != null) {
                            preparePortfolioGraphAndLowAndHighestValues(oneWeekGraphData, Helper.WeeklyChartLabelFormat);
                        }
                        break;
                    case 1:
                        if (oneMonthGraphData != null) {
                            if (oneMonthGraphData.getGraphDataList() != null && oneMonthGraphData.getGraphDataList().size() > 0) {
                                preparePortfolioGraphAndLowAndHighestValues(oneMonthGraphData, Helper.MonthlyChartLabelFormat);
                            } else {
                                portfolioChart.setData(null);
                                portfolioChart.invalidate();
                            }
                        } else {
                            getGraphDataByPeriod(Constants.ONE_MONTH_PERIOD_CODE);
                        }
                        break;
                    case 2:
                        if (threeMonthGraphData != null) {
                            if (threeMonthGraphData.getGraphDataList() != null && threeMonthGraphData.getGraphDataList().size() > 0) {
                                preparePortfolioGraphAndLowAndHighestValues(threeMonthGraphData, Helper.MonthlyChartLabelFormat);
                            } else {
                                portfolioChart.setData(null);
                                portfolioChart.invalidate();
                            }
                        } else {
                            getGraphDataByPeriod(Constants.THREE_MONTH_PERIOD_CODE);
                        }
                        break;
                    case 3:
                        if (oneYearGraphData != null) {
                            if (oneYearGraphData.getGraphDataList() != null && oneYearGraphData.getGraphDataList().size() > 0) {
                                preparePortfolioGraphAndLowAndHighestValues(oneYearGraphData, Helper.YearlyChartLabelFormat);
                            } else {
                                portfolioChart.setData(null);
                                portfolioChart.invalidate();
                            }
                        } else {
                            getGraphDataByPeriod(Constants.ONE_YEAR_PERIOD_CODE);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTextView = (TextView) ((LinearLayout) ((ViewGroup) chartTab.getChildAt(0))
                        .getChildAt(tab.getPosition())).getChildAt(1);
                tabTextView.setTypeface(Typeface.create(tabTextView.getTypeface(), Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        chartTab.addOnTabSelectedListener(tabSelectedListener);
    }


    /**
     * Full reload. On success it clears the four period caches, fills every section from the one
     * response and re-seeds the one-week cache. A non-success status or a failed call only shows
     * the retry dialog, leaving the caches and views from the previous load in place.
     */
    private void getAnalyticsDataAndPrepareUi() {
        ServiceGenerator.createService(AnalyticsClient.class).getAnalytics().enqueue(new Callback<Analytics>() {
            @Override
            public void onResponse(Call<Analytics> call, Response<Analytics> response) {
                if (response.isSuccessful()) {
                    // Cleared before the body is read, so a period fetched under the previous data
                    // is never shown next to new balances.
                    oneWeekGraphData = null;
                    oneMonthGraphData = null;
                    threeMonthGraphData = null;
                    oneYearGraphData = null;
                    Analytics analytics = response.body();
                    // Set first because the balance text and the min/max labels drawn below read
                    // this field.
                    currencySymbol = analytics.getPortfolioData().getPortfolioBalance().getCurrencySymbol();
                    List<PortfolioItem> portfolioItemList = analytics.getPortfolioData().getPortfolioList();

                    // An empty or null holdings list shows the empty layout and skips every chart,
                    // so the period caches stay null and graphIsSameAllPeriod keeps its earlier
                    // value.
                    if (portfolioItemList != null && portfolioItemList.size() > 0) {
                        prepareAnalyticsRecyclerView(portfolioItemList);

                        // Only "proStox" hides the upgrade button and fills the top performers
                        // list, which stays unfilled when the response has none. Any other package
                        // hides the list and shows the blurred image.
                        if ("proStox".equals(packageType)) {
                            topPerformerUpgradeButton.setVisibility(View.GONE);
                            if (analytics.getTopPerformersList() != null) {
                                prepareTopPerformersRecyclerView(analytics.getTopPerformersList());
                            }
                        } else {
                            topPerformersRecyclerView.setVisibility(View.GONE);
                            topPerformersBlurImage.setVisibility(View.VISIBLE);
                        }


                        preparePortfolioPieChartAndUpdateUi(analytics.getPieChartData().getMainChartData());
                        prepareCountryAndIndustryPieChartAndUpdateUi(analytics.getPieChartData().getCountryChartData(), analytics.getPieChartData().getSectorChartData());
                        prepareAndSetBalanceTextAndPercentageToUi(analytics.getPortfolioData().getPortfolioBalance(), analytics.getYesterdayPnlData());
                        // Sorts the response's own list in place, oldest date first, because the
                        // line chart uses list position as the x value; the one-week cache then
                        // holds this same sorted list.
                        Collections.sort(analytics.getGraphData().getGraphDataList(), new DateComparator());
                        oneWeekGraphData = new AnalyticsGraphByPeriod();
                        oneWeekGraphData.setGraphDataList(analytics.getGraphData().getGraphDataList());
                        oneWeekGraphData.setMinMaxInformation(analytics.getMinMaxInformation());
                        graphIsSameAllPeriod = analytics.getGraphData().isSameAllPeriod();

                        // All four fields then reference one object, so switching tabs redraws it
                        // with each tab's label format instead of fetching.
                        if (graphIsSameAllPeriod) {
                            oneMonthGraphData = oneWeekGraphData;
                            threeMonthGraphData = oneWeekGraphData;
                            oneYearGraphData = oneWeekGraphData;
                        }

                        // After each reload the chart shows the one-week data with weekly labels,
                        // so the 1W tab is selected again.
                        chartTab.getTabAt(0).select();
                        // Drawn explicitly because select() on an already selected tab only
                        // reaches onTabReselected, which does nothing. When the tab was not
                        // selected, the listener has already drawn the same data once.
                        preparePortfolioGraphAndLowAndHighestValues(oneWeekGraphData, Helper.WeeklyChartLabelFormat);

                        // The page and empty layouts swap only here, so a later failed reload
                        // keeps whichever one was shown.
                        pageLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        pageLayout.setVisibility(View.GONE);
                    }

                    // Runs after both the filled and the empty branch; finishRefresh(0) ends the
                    // pull-to-refresh indicator with no delay.
                    shimmerContainer.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    mSwipeRefreshLayout.finishRefresh(0);
                } else {
                    showErrorDialogAndAfterRefresh();
                }
            }

            @Override
            public void onFailure(Call<Analytics> call, Throwable t) {
                showErrorDialogAndAfterRefresh();
            }
        });
    }


    /**
     * Builds the holdings pie from the main chart data, one slice per item in list order, with
     * labels from preparePieChartEntries. Values are hidden, the library legend is disabled, and a
     * two-second animation on both axes plays on each reload.
     */
    private void preparePortfolioPieChartAndUpdateUi(List<ChartData> chartDataList) {
        PieDataSet dataSet = new PieDataSet(preparePieChartEntries(chartDataList), "");
        // The library gives each slice the color at its index and starts over from the first color
        // when slices outnumber colors.
        dataSet.setColors(graphColorArray);
        PieData pieData = new PieData(dataSet);
        pieChart.setHoleColor(homePageBackgroundColor);
        pieChart.setData(pieData);
        pieChart.setDrawRoundedSlices(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setTransparentCircleRadius(30f);
        pieChart.setHoleRadius(50);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setUsePercentValues(false);
        pieChart.getData().setDrawValues(false);
        pieChart.animateXY(2000, 2000);
        pieChart.invalidate();
        pieChart.setDrawEntryLabels(true);
    }

    /**
     * Lowest and highest values come from the period's min/max information rather than from its
     * graph list, so that information must hold both points. Each is shown with the currency
     * symbol and its date. The line is then drawn with the label format passed in, a parameter
     * that shadows the static dateFormat field.
     */
    private void preparePortfolioGraphAndLowAndHighestValues(AnalyticsGraphByPeriod period, SimpleDateFormat dateFormat) {
        leftValueTextView.setText(prepareLeftAndRightValueAndSetTextToUi(period.getMinMaxInformation().getLowestData().getValue()));
        rightValueTextView.setText(prepareLeftAndRightValueAndSetTextToUi(period.getMinMaxInformation().getHighestData().getValue()));
        leftValueCurrencySymbol.setText(currencySymbol);
        rightValueCurrencySymbol.setText(currencySymbol);
        lowValueDateTextView.setText(Helper.analitycsDateFormat.format(period.getMinMaxInformation().getLowestData().getDate()));
        highValueDateTextView.setText(Helper.analitycsDateFormat.format(period.getMinMaxInformation().getHighestData().getDate()));
        initializeAndSetPortfolioChartData(period.getGraphDataList(), dateFormat);
    }

    /**
     * Builds the country and industry pies with the same settings as the holdings pie, and feeds
     * each custom legend the raw list together with the pie's value sum.
     */
    private void prepareCountryAndIndustryPieChartAndUpdateUi(List<ChartData> countryChartData, List<ChartData> industryChartData) {
        //Prepare Country Pie Chart
        PieDataSet dataSet = new PieDataSet(preparePieChartEntries(countryChartData), "");
        dataSet.setColors(graphColorArray);
        PieData pieData = new PieData(dataSet);
        countryPieChart.setHoleColor(homePageBackgroundColor);
        countryPieChart.setData(pieData);
        countryPieChart.setDrawRoundedSlices(true);
        countryPieChart.setDrawHoleEnabled(true);
        countryPieChart.setTransparentCircleRadius(30f);
        countryPieChart.setHoleRadius(50);
        countryPieChart.getDescription().setEnabled(false);
        countryPieChart.getLegend().setEnabled(false);
        countryPieChart.setDrawEntryLabels(true);

        // Read after setData, so getYValueSum is the sum of this chart's slice values, which
        // equals getTotalCount of the same list.
        customLegendViewCountry.setDataToPieChartLegend(countryChartData, countryPieChart.getData().getYValueSum(), false);

        countryPieChart.setUsePercentValues(false);
        countryPieChart.getData().setDrawValues(false);

        countryPieChart.setUsePercentValues(false);
        countryPieChart.animateXY(2000, 2000);
        countryPieChart.invalidate();

        //Prepare Industry Pie Chart
        PieDataSet dataSetIndustry = new PieDataSet(preparePieChartEntries(industryChartData), "");
        dataSetIndustry.setColors(graphColorArray);
        PieData pieDataIndustry = new PieData(dataSetIndustry);
        industryPieChart.setHoleColor(homePageBackgroundColor);
        industryPieChart.setData(pieDataIndustry);
        industryPieChart.setDrawRoundedSlices(true);
        industryPieChart.setDrawHoleEnabled(true);
        industryPieChart.setTransparentCircleRadius(30f);
        industryPieChart.setHoleRadius(50);
        industryPieChart.getDescription().setEnabled(false);
        industryPieChart.getLegend().setEnabled(false);
        industryPieChart.setDrawEntryLabels(true);

        customLegendViewIndustry.setDataToPieChartLegend(industryChartData, industryPieChart.getData().getYValueSum(), false);

        industryPieChart.setUsePercentValues(false);
        industryPieChart.getData().setDrawValues(false);
        industryPieChart.animateXY(2000, 2000);
        industryPieChart.invalidate();
    }

    /**
     * Returns one entry per item in list order, so slice colors and legend rows line up by index.
     * Example: counts 50, 30 and 5 give a total of 85. Since 5 / 85 * 100 is about 5.9, that slice
     * gets an empty label, while 50 / 85 gives about 58.8 and keeps its name. A name longer than
     * five characters becomes its first four plus a dot, so "Technology" shows as "Tech." while
     * "Banks" stays whole. If every count is zero the ratio is NaN, which is not above 6, so no
     * slice is labelled.
     */
    private ArrayList preparePieChartEntries(List<ChartData> chartDataList) {
        // Slices above 6% get a label, shortened when the name is longer than 5 characters
        Float totalCount = getTotalCount(chartDataList);
        // Reassigned on every pass, so no label carries over from the previous item.
        String label = "";
        ArrayList entries = new ArrayList<>();
        for (ChartData item : chartDataList) {
            if ((item.getCount() / totalCount) * 100 > 6)
                label = ((item.getName().length() > 5) ? ((item.getName()).substring(0, 4) + ".") : (item.getName()));
            else {
                label = "";
            }
            entries.add(new PieEntry(item.getCount(), label));
        }

        return entries;
    }

    /**
     * Sums the counts as a float; an empty list gives 0.
     */
    private float getTotalCount(List<ChartData> chartData) {
        float totalCount = 0;
        for (ChartData item : chartData) {
            totalCount += item.getCount();
        }
        return totalCount;
    }

    /**
     * Builds a fresh vertical adapter on each successful load with holdings, replacing the
     * previous list contents.
     */
    private void prepareAnalyticsRecyclerView(List<PortfolioItem> portfolioData) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        stockAdapter = new DashBoardStockAdapter(mContext, portfolioData, Constants.ANALYTIC_PAGE, false);
        recyclerView.setAdapter(stockAdapter);
        stockAdapter.setOnItemListener(new DashBoardStockAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PortfolioItem portfolioItem) {
                // Items with a holder-currency flag of 0 open the stock detail by code (funds the
                // fund detail, as on the dashboard). Any other value opens the deposit and
                // withdraw screen for that currency code.
                if (portfolioItem.getIsHolderCurrency() == 0) {
                    // Funds and other stock types differ only in the activity opened; both get the
                    // item code under the "stockCode" extra.
                    Intent myIntent = new Intent(getActivity(), "fund".equals(portfolioItem.getStockType()) ? FundDetailActivity.class : StockDetailActivity.class);
                    myIntent.putExtra("stockCode", portfolioItem.getCode());
                    startActivity(myIntent);
                } else {
                    Intent myIntent = new Intent(getActivity(), DepositWithdrawActivity.class);
                    myIntent.putExtra("currencyCode", portfolioItem.getCode());
                    startActivity(myIntent);
                }


            }
        });
    }

    /**
     * Horizontal list, rebuilt on each "proStox" load. A tap opens the stock detail screen by code
     * whatever the item type, unlike the holdings list, which sends funds elsewhere.
     */
    private void prepareTopPerformersRecyclerView(List<TopPerformersItem> topPerformersItemList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        topPerformersRecyclerView.setLayoutManager(layoutManager);
        TopPerformersAdapter adapter = new TopPerformersAdapter(mContext, topPerformersItemList);
        topPerformersRecyclerView.setAdapter(adapter);
        adapter.setOnItemListener(new TopPerformersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TopPerformersItem item) {
                Intent myIntent = new Intent(getActivity(), StockDetailActivity.class);
                myIntent.putExtra("stockCode", item.getCode());
                startActivity(myIntent);
            }
        });
    }

    /**
     * Formats the total balance so the part before the last dot is 1.33 times larger and bold,
     * while the decimals keep normal size. For example, a formatted "12,345.67" enlarges "12,345".
     * The text Helper produces is expected to contain a dot.
     */
    public void prepareAndSetBalanceTextAndPercentageToUi(PortfolioBalance portfolioBalance, YesterdayPnlData yesterdayPnlData) {
        String balanceText = Helper.getMoneyStringFromDouble(portfolioBalance.getTotalPortfolioAmount());
        SpannableString styledBalanceString = new SpannableString(balanceText);
        int dotIndex = balanceText.lastIndexOf(".");

        styledBalanceString.setSpan(new RelativeSizeSpan(1.33f), 0, dotIndex, 0);
        styledBalanceString.setSpan(new StyleSpan(Typeface.BOLD), 0, dotIndex, 0);
        balanceTextView.setText(styledBalanceString);
        currencySymbolTextView.setText(currencySymbol);

        //With yesterday's PNL data, shows the daily difference and PNL amount
        //Otherwise, shows the total profit percentage of the portfolio
        if (yesterdayPnlData != null) {
            pnlAmountTextView.setVisibility(View.VISIBLE);
            pnlTitleTextView.setVisibility(View.VISIBLE);
            // Only a negative difference turns the row red with the down icon; zero counts as a
            // gain. The color is chosen from the amount, while the percentage shown beside it
            // comes from getDifferencePercentage.
            if (yesterdayPnlData.getDifferenceAmount() < 0) {
                portfolioPercentageTextView.setTextColor(mContext.getColor(R.color.lostRed));
                diffIconImageView.setImageResource(R.drawable.down_icon);
                pnlAmountTextView.setTextColor(mContext.getColor(R.color.lostRed));
            } else {
                portfolioPercentageTextView.setTextColor(mContext.getColor(R.color.gainGreen));
                diffIconImageView.setImageResource(R.drawable.up_icon);
                pnlAmountTextView.setTextColor(mContext.getColor(R.color.gainGreen));
            }
            portfolioPercentageTextView.setText(Helper.getMoneyStringFromDouble(yesterdayPnlData.getDifferencePercentage()) + " %");
            // Currency symbol first, then the formatted amount as Helper renders it.
            pnlAmountTextView.setText(currencySymbol + Helper.getMoneyStringFromDouble(yesterdayPnlData.getDifferenceAmount()));
        } else {
            pnlAmountTextView.setVisibility(View.GONE);
            pnlTitleTextView.setVisibility(View.GONE);
            // Same sign rule applied to the total profit percentage: below zero is red, zero or
            // more is green.
            if (portfolioBalance.getTotalProfitPercentage() < 0) {
                portfolioPercentageTextView.setTextColor(mContext.getColor(R.color.lostRed));
                diffIconImageView.setImageResource(R.drawable.down_icon);
            } else {
                portfolioPercentageTextView.setTextColor(mContext.getColor(R.color.gainGreen));
                diffIconImageView.setImageResource(R.drawable.up_icon);
            }
            portfolioPercentageTextView.setText(Helper.getMoneyStringFromDouble(portfolioBalance.getTotalProfitPercentage()) + " %");
        }
    }

    /**
     * Applies the balance styling to a min or max value and returns it without setting any view;
     * the caller puts it into the left or right text. The same dot precondition holds.
     */
    private SpannableString prepareLeftAndRightValueAndSetTextToUi(double value) {
        String moneyText = Helper.getMoneyStringFromDouble(value);
        SpannableString styledBalanceString = new SpannableString(moneyText);
        int dotIndex = moneyText.lastIndexOf(".");
        styledBalanceString.setSpan(new RelativeSizeSpan(1.33f), 0, dotIndex, 0);
        styledBalanceString.setSpan(new StyleSpan(Typeface.BOLD), 0, dotIndex, 0);
        return styledBalanceString;
    }

    /**
     * Each point's x is its position in the list and its label is the date formatted with the
     * given pattern, so the two lists stay parallel. For example, three dated points become x 0, 1
     * and 2 with three labels. The list must already be sorted by date for the line to run left to
     * right in time.
     */
    public void initializeAndSetPortfolioChartData(List<GraphData> graphDataList, SimpleDateFormat dateFormat) {
        ArrayList<Entry> values = new ArrayList<Entry>();

        ArrayList<String> chartLabels = new ArrayList<String>();

        int index = 0;
        for (GraphData item : graphDataList) {
            values.add(new Entry(index, (float) item.getValue()));
            chartLabels.add(dateFormat.format(item.getDate()));
            index++;
        }

        // If graph data size is 0 then empty state result
        if (values.size() == 0) {
            // With null data the chart draws its no-data text using the info paint styled in
            // initializeUiComponents.
            portfolioChart.setData(null);
            portfolioChart.invalidate();
        } else {
            List<ChartDataDto> chartObjectList = new ArrayList<ChartDataDto>();

            // A single series with a fixed line color; the same hex string seeds the gradient
            // fill.
            ChartDataDto allData = new ChartDataDto(values, chartLabels, "#23C0D2", "Chart Data");
            chartObjectList.add(allData);

            SetDataToChart(chartObjectList, portfolioChart);
        }
    }

    /**
     * Configures the axes on every call, then builds one line data set per DTO and replaces the
     * chart's data.
     */
    public void SetDataToChart(List<ChartDataDto> chartObjectList, LineChart chart) {

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(mContext.getColor(R.color.lightGray));
        xAxis.setDrawAxisLine(false);

        // Only the left axis shows values, with four labels and dashed grid lines; the x grid
        // lines and both axis lines are hidden.
        chart.getAxisRight().setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        // Dash length 5, gap 35 and phase 25.
        leftAxis.enableGridDashedLine(5f, 35f, 25f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setLabelCount(4);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.getAxisLeft().setTextColor(mContext.getColor(R.color.lightGray));

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        for (ChartDataDto chartObject : chartObjectList) {
            LineDataSet lineDataSet1 = new LineDataSet(chartObject.getValues(), chartObject.getLabel());
            lineDataSet1.setDrawIcons(false);
            lineDataSet1.setColor(Color.parseColor(chartObject.getHexChartColor()));
            lineDataSet1.setDrawValues(false);
            lineDataSet1.setDrawCircles(false);
            lineDataSet1.setDrawHorizontalHighlightIndicator(false);
            lineDataSet1.setDrawVerticalHighlightIndicator(false);

            // Fill gradient
            lineDataSet1.setDrawFilled(true);
            lineDataSet1.setLineWidth(2f);
            final int startColor = Helper.ChangePercentageTransparentColor(chartObject.getHexChartColor());
            // As an ARGB int this has alpha 0, so the fill fades from the start color to fully
            // transparent at the bottom.
            final int endColor = 0xFFFFFF;

            lineDataSet1.setMode(LineDataSet.Mode.LINEAR);
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
            lineDataSet1.setFillDrawable(drawable);

            // Granularity 1 keeps x labels on whole indices, which are the only values the index
            // formatter maps to a date label.
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            // IndexAxisValueFormatter returns the label at the rounded x index, so it relies on
            // the labels list being parallel to the entries; with several DTOs, the last one set
            // is the one used.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(chartObject.getChartLabels()));

            dataSets.add(lineDataSet1);
        }

        LineData data = new LineData(dataSets);

        chart.setData(data);
        chart.invalidate();
    }

    /**
     * Both dialog callbacks dismiss it and start the full load again, so each retry that fails
     * shows a new dialog.
     */
    private void showErrorDialogAndAfterRefresh() {
        // A request that ends after the fragment has left its activity has nowhere to show it
        if (!isAdded()) return;
        GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, getString(R.string.error),
                getString(R.string.something_went_wrong), getString(R.string.okey), null);
        alertDialog.show(getActivity().getSupportFragmentManager(), "CustomDialog");
        alertDialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {
                alertDialog.dismiss();
                getAnalyticsDataAndPrepareUi();
            }

            @Override
            public void secondaryButtonCallBack() {
                alertDialog.dismiss();
                getAnalyticsDataAndPrepareUi();
            }
        });
    }

    /**
     * Fetches one period's graph. The page stays visible while only the chart area swaps to its
     * own shimmer.
     */
    private void getGraphDataByPeriod(String periodCode) {
        graphShimmerContainer.startShimmer();
        graphShimmerContainer.setVisibility(View.VISIBLE);
        portfolioChart.setVisibility(View.GONE);
        // Captured before the request so the callback can compare it with the tab selected when
        // the answer arrives.
        int tabPosition = chartTab.getSelectedTabPosition();

        ServiceGenerator.createService(AnalyticsClient.class).getPortfolioGraphByPeriod(periodCode).enqueue(new Callback<AnalyticsGraphByPeriod>() {
            @Override
            public void onResponse(Call<AnalyticsGraphByPeriod> call, Response<AnalyticsGraphByPeriod> response) {
                if (chartTab.getSelectedTabPosition() != tabPosition) {
                    // Another tab was chosen meanwhile: this period is neither cached nor drawn
                    // under it, and the next visit to its tab fetches it again
                } else if (response.isSuccessful()) {
                    AnalyticsGraphByPeriod data = response.body();
                    if (data.getGraphDataList() != null) {
                        // Sorted oldest first, like the full load's list, because x values are
                        // list positions.
                        Collections.sort(data.getGraphDataList(), new DateComparator());
                    }

                    // The period code picks which cache field receives the body, and any code
                    // other than the three named ones lands in the one-year field. Each field is
                    // then drawn when its list has points and cleared to the no-data text
                    // otherwise.
                    if (Constants.ONE_WEEK_PERIOD_CODE.equals(periodCode)) {
                        oneWeekGraphData = data;
                        if (oneWeekGraphData.getGraphDataList() != null && oneWeekGraphData.getGraphDataList().size() > 0) {
                            preparePortfolioGraphAndLowAndHighestValues(oneWeekGraphData, Helper.WeeklyChartLabelFormat);
                        } else {
                            portfolioChart.setData(null);
                            portfolioChart.invalidate();
                        }
                    } else if (Constants.ONE_MONTH_PERIOD_CODE.equals(periodCode)) {
                        oneMonthGraphData = data;
                        if (oneMonthGraphData.getGraphDataList() != null && oneMonthGraphData.getGraphDataList().size() > 0) {
                            preparePortfolioGraphAndLowAndHighestValues(oneMonthGraphData, Helper.MonthlyChartLabelFormat);
                        } else {
                            portfolioChart.setData(null);
                            portfolioChart.invalidate();
                        }
                    } else if (Constants.THREE_MONTH_PERIOD_CODE.equals(periodCode)) {
                        threeMonthGraphData = data;
                        if (threeMonthGraphData.getGraphDataList() != null && threeMonthGraphData.getGraphDataList().size() > 0) {
                            preparePortfolioGraphAndLowAndHighestValues(threeMonthGraphData, Helper.MonthlyChartLabelFormat);
                        } else {
                            portfolioChart.setData(null);
                            portfolioChart.invalidate();
                        }
                    } else {
                        oneYearGraphData = data;
                        if (oneYearGraphData.getGraphDataList() != null && oneYearGraphData.getGraphDataList().size() > 0) {
                            preparePortfolioGraphAndLowAndHighestValues(oneYearGraphData, Helper.YearlyChartLabelFormat);
                        } else {
                            portfolioChart.setData(null);
                            portfolioChart.invalidate();
                        }
                    }
                } else {
                    portfolioChart.setData(null);
                    portfolioChart.invalidate();
                }

                // Reached on every onResponse path, including the stale one, so the chart area
                // leaves its shimmer after any answer.
                graphShimmerContainer.stopShimmer();
                graphShimmerContainer.setVisibility(View.GONE);
                portfolioChart.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<AnalyticsGraphByPeriod> call, Throwable t) {
                // A failed call is neither cached nor checked against the selected tab. The chart
                // is cleared and shown again, and the period field stays null, so the next visit
                // to its tab retries.
                portfolioChart.setData(null);
                portfolioChart.invalidate();
                graphShimmerContainer.stopShimmer();
                graphShimmerContainer.setVisibility(View.GONE);
                portfolioChart.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Orders graph points by date ascending. The full load and the period fetch both sort with it
     * before drawing.
     */
    public class DateComparator implements Comparator<GraphData> {

        @Override
        public int compare(GraphData g1, GraphData g2) {
            return g1.getDate().compareTo(g2.getDate());
        }

    }

}
