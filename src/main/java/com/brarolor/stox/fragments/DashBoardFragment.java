/*
 * Drives the portfolio dashboard: it loads the portfolio, its summary graph and the per-stock
 * graphs in parallel, then fills a balance header, a line chart, market indexes and a sortable,
 * searchable holdings list. A reload nulls the cached lists first, so callbacks can tell that a
 * reload is in flight. The portfolio answer then resets both tab rows to their first tab with
 * their listeners detached, and rebuilds the list in the spinner's order. The chart period tabs
 * and the list period tabs cache their lists in fields and call the server only while a cache is
 * null. Pull-to-refresh, error-dialog buttons, successful deletions and some event-bus messages
 * all start that same reload.
 */
package com.brarolor.stox.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.brarolor.stox.DepositWithdrawActivity;
import com.brarolor.stox.FundDetailActivity;
import com.brarolor.stox.R;
import com.brarolor.stox.StockDetailActivity;
import com.brarolor.stox.adapters.DashBoardStockAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.PortfolioClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.MainScreenToolbarView;
import com.brarolor.stox.components.MarketsLayoutView;
import com.brarolor.stox.eventBus.AnalyticsFragmentListener;
import com.brarolor.stox.eventBus.DashBoardFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.TransactionDeleteListener;
import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.ChartDataDto;
import com.brarolor.stox.model.DashBoard;
import com.brarolor.stox.model.DashBoardStockGraphs;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.HistoricalValue;
import com.brarolor.stox.model.MarketIndex;
import com.brarolor.stox.model.PortfolioBalance;
import com.brarolor.stox.model.PortfolioItem;
import com.brarolor.stox.model.StockGraphInformation;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen fragment whose view fields are bound in onCreateView; most methods assume that binding
 * has already happened.
 */
public class DashBoardFragment extends Fragment {

    MarketsLayoutView marketsLayoutView;

    LineChart mChart;

    EditText searchEditText;

    LinearLayout pageLayout;

    ShimmerFrameLayout shimmerContainer;

    LinearLayout shimmerLayout;

    MainScreenToolbarView mainScreenToolbarView;

    TextView cancelSearchTextView;

    LinearLayout balanceAndGraphLayout;

    TabLayout periodValueTab;

    /**
     * Set when the search box is touched and cleared by the cancel button.
     */
    boolean isFocusSearch = false;

    /**
     * When the server marks its graph as identical for all periods, the one list from the
     * portfolio answer fills all four chart caches, so chart tab switches never fetch.
     */
    boolean graphIsSameAllPeriod = true;

    /**
     * Masks the balance, the current-value rows and the chart's left-axis labels. The adapter
     * receives it only at construction, so a list must be rebuilt to pick up a change.
     */
    boolean isHide = false;

    TextView balanceTextView;
    ImageView hidePortfolioBalanceImageView;

    TextView portfolioPercentageTextView;

    ImageView diffIconImageView;

    TextView currencySymbolTextView;

    LinearLayout recyclerViewShimmer;

    Spinner spinner, shimmerSpinner;

    DashBoardStockAdapter stockAdapter;

    /**
     * Replaced by each successful portfolio answer and read by the header method to draw balance
     * and profit percentage.
     */
    PortfolioBalance portfolioBalance;

    /**
     * Current holdings from the last portfolio answer, sorted in place by the spinner. It is null
     * while a reload is in flight, and several callbacks test for null to drop results that belong
     * to an older load.
     */
    List<PortfolioItem> portfolioItemList;

    /**
     * Chart caches per period: null means not fetched since the last reload, an empty list means
     * fetched with nothing to draw.
     */
    List<GraphData> oneWeekGraphDataList;

    List<GraphData> oneMonthGraphDataList;

    List<GraphData> threeMonthGraphDataList;

    List<GraphData> oneYearGraphDataList;

    /**
     * List caches for the period tabs, built by prepareDashboardPeriodicalData; null makes the tab
     * handler fetch, and every reload clears them.
     */
    private List<PortfolioItem> historicalValuesWeek;

    private List<PortfolioItem> historicalValuesMonth;

    private List<PortfolioItem> historicalValuesThreeMonth;

    private List<PortfolioItem> historicalValuesYear;

    RecyclerView recyclerView;

    private Context mContext;

    TabLayout chartTab;

    SmartRefreshLayout mSwipeRefreshLayout;

    /**
     * Kept in a field so the portfolio answer can detach it while it reselects the first chart
     * tab.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener;

    TabLayout.OnTabSelectedListener periodTabSelectedListener;

    /**
     * Shown during a deletion and dismissed by the portfolio answer of the reload that follows.
     */
    ProgressDialog progressDialog;

    /**
     * Registers with the global bus as soon as the object exists, before any view is bound;
     * onDestroy unregisters it.
     */
    public DashBoardFragment() {
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    LinearLayout emptyLayout;

    TextView emptyLayoutTitle;

    TextView emptyLayoutDescription;

    ShimmerFrameLayout graphShimmerContainer;

    /**
     * Last per-stock graphs answer, kept so that a portfolio answer arriving after it can still
     * attach the graphs to its new items.
     */
    DashBoardStockGraphs globalStockGraphs;

    /**
     * Reloads only when the message reports the dashboard as open.
     */
    @Subscribe
    public void onEvent(DashBoardFragmentListener listener){
        if(listener.isOpen()) {
            getDashBoardDataAndPrepareUi();
        }
    }

    /**
     * Reloads only when the deletion event carries a transaction id.
     */
    @Subscribe
    public void onEvent(TransactionDeleteListener event) {
        if (event.getTransactionId() != null) {
            getDashBoardDataAndPrepareUi();
        }
    }

    /**
     * Sets the greeting again on each return to the screen, so a changed first name shows without
     * rebuilding the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        mainScreenToolbarView.setTitleToToolBar(getString(R.string.hello) + ", " + Helper.getLocalUserFirstName() +" " + Constants.wavingHandEmoji());
    }

    /**
     * Order matters here: views are bound first because every listener below reads those fields.
     * The first request is queued before the tab listeners exist, but Retrofit delivers its
     * callbacks on the main thread after this method returns, so the listener fields are set by
     * the time the answer detaches and re-adds them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        mContext = getContext();
        initializeUiComponents(fragmentView);
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                getDashBoardDataAndPrepareUi();
            }
        });

        // Returning false lets the EditText still handle the touch itself, placing the cursor and
        // opening the keyboard.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                isFocusSearch = true;
                searchEditText.requestFocus();
                keyboardStateChangeAndUpdateUi(true);
                return false;
            }
        });

        // Clearing the text fires the search watcher with an empty query, which restores the
        // unfiltered list before the header expands again.
        cancelSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isFocusSearch = false;
                searchEditText.setText("");
                Helper.hideSoftKeyboard(getActivity());
                searchEditText.clearFocus();
                keyboardStateChangeAndUpdateUi(false);
            }
        });

        mainScreenToolbarView.setTitleToToolBar(getString(R.string.hello) + ", " + Helper.getLocalUserFirstName() + " " + Constants.wavingHandEmoji());

        // The full-page shimmer runs until the first successful portfolio answer stops it and
        // swaps in the page layout.
        shimmerContainer.startShimmer();
        getDashBoardDataAndPrepareUi();
        // Selecting the default sort here fires the spinner listener after layout; the list is
        // still null then, so the sort is applied when the portfolio answer arrives.
        initializeAndSetSpinner(spinner);
        prepareChartTab();
        preparePeriodTabListener();

        // Toggling rebuilds the current-values list, once a reload has brought it, so rows pick up
        // the new hide flag; a period tab keeps its change rows, which do not use the flag. It also
        // swaps the chart's left-axis labels.
        hidePortfolioBalanceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isHide){

                    isHide = false;
                    prepareAndSetBalanceTextAndPercentageToUi();
                    if(periodValueTab.getSelectedTabPosition() == 0 && portfolioItemList != null)
                        preparePortfolioRecyclerView(portfolioItemList, Constants.DASHBOARD_PAGE);
                    // A null formatter puts the left axis back on the chart's default number
                    // labels.
                    mChart.getAxisLeft().setValueFormatter(null);
                    mChart.invalidate();
                }
                else {

                    isHide = true;
                    prepareAndSetBalanceTextAndPercentageToUi();
                    if(periodValueTab.getSelectedTabPosition() == 0 && portfolioItemList != null)
                        preparePortfolioRecyclerView(portfolioItemList, Constants.DASHBOARD_PAGE);
                    mChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value) {
                            // Every axis label becomes the same mask while the balance is hidden.
                            return "****";
                        }
                    });

                    mChart.invalidate();
                }
            }
        });

        return fragmentView;
    }

    /**
     * Binds every view the fragment uses and sets the fixed texts. The PAINT_INFO paint is the one
     * MPAndroidChart uses for its no-data message, shown whenever the chart's data is set to null.
     * The progress dialog is created once here and reused by each deletion.
     */
    private void initializeUiComponents(View fragmentView) {

        marketsLayoutView = fragmentView.findViewById(R.id.marketsLayout);
        mChart = fragmentView.findViewById(R.id.dashBoardChart);
        spinner = fragmentView.findViewById(R.id.dashBoardSpinner);
        recyclerView = fragmentView.findViewById(R.id.recyclerView);
        searchEditText = fragmentView.findViewById(R.id.searchEditText);
        pageLayout = fragmentView.findViewById(R.id.dashBoardPageLayout);
        shimmerLayout = fragmentView.findViewById(R.id.dashboardShimmerLayout);
        shimmerContainer = fragmentView.findViewById(R.id.shimmer_view_container);
        balanceTextView = fragmentView.findViewById(R.id.balanceTextView);
        portfolioPercentageTextView = fragmentView.findViewById(R.id.portfolioPercentageTextView);
        chartTab = fragmentView.findViewById(R.id.chartTabs);
        diffIconImageView = fragmentView.findViewById(R.id.diffIconImageView);
        currencySymbolTextView = fragmentView.findViewById(R.id.currencySymbolTextView);
        shimmerSpinner = fragmentView.findViewById(R.id.spinnerShimmer);
        mainScreenToolbarView = fragmentView.findViewById(R.id.mainScreenToolBar);
        cancelSearchTextView = fragmentView.findViewById(R.id.cancelSearchTextView);
        balanceAndGraphLayout = fragmentView.findViewById(R.id.balanceAndGraphLayout);
        hidePortfolioBalanceImageView = fragmentView.findViewById(R.id.hidePortfolioBalanceImageView);
        periodValueTab = fragmentView.findViewById(R.id.periodValueTabs);
        recyclerViewShimmer = fragmentView.findViewById(R.id.recyclerViewShimmer);
        emptyLayout = fragmentView.findViewById(R.id.emptyLayout);
        emptyLayoutTitle = fragmentView.findViewById(R.id.emptyLayoutTitle);
        emptyLayoutDescription = fragmentView.findViewById(R.id.emptyLayoutDescription);
        emptyLayoutTitle.setText(R.string.dashboard_empty_title);
        emptyLayoutDescription.setText(R.string.dashboard_empty_description);

        // The bold style is derived from the bundled regular font so the no-data text keeps the
        // app's font family.
        Typeface typeface = ResourcesCompat.getFont(mContext, R.font.sf_text_regular);
        Paint paint = mChart.getPaint(Chart.PAINT_INFO);
        paint.setTextSize(28f);
        paint.setColor(mContext.getColor(R.color.darkBlue));
        paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));

        mSwipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayout);
        graphShimmerContainer = fragmentView.findViewById(R.id.graph_shimmer_container);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.delete_portfolio_item));
        progressDialog.setCancelable(false);
    }

    /**
     * While searching, the balance and graph block collapses and the cancel button is shown;
     * closing reverses both.
     */
    private void keyboardStateChangeAndUpdateUi(boolean isOpen) {

        if(isOpen)
        {
            Helper.collapseLayoutWithAnimation(balanceAndGraphLayout);
            cancelSearchTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            Helper.expandLayoutWithAnimation(balanceAndGraphLayout);
            cancelSearchTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a watcher that passes the lowercased query to the adapter's filter; the matching rules
     * live in the adapter. It runs on every list rebuild and calls the filter on whatever adapter
     * the field holds at that moment.
     */
    public void prepareSearchBarFilter(){

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Lowercasing here means the adapter receives only lowercase queries.
                stockAdapter.getFilter().filter(s.toString().toLowerCase());
            }
        });
    }

    /**
     * Starts a full reload. The list and the period caches are cleared before the two requests go
     * out, so period tabs fetch again and late answers from the previous load see null. The chart
     * caches are cleared only once the portfolio answer succeeds, so a failed reload keeps the old
     * chart data.
     */
    public void getDashBoardDataAndPrepareUi(){

        historicalValuesWeek = null;
        historicalValuesMonth = null;
        historicalValuesThreeMonth = null;
        historicalValuesYear = null;
        portfolioItemList = null;
        globalStockGraphs = null;
        // Both calls come from one client but run in parallel; either may finish first, which is
        // why the per-stock graphs are also kept in a field.
        PortfolioClient client = ServiceGenerator.createService(PortfolioClient.class);
        Call<DashBoard> call = client.getPortfolio();

        call.enqueue(new Callback<DashBoard>() {

            @Override
            public void onResponse(Call<DashBoard> call, Response<DashBoard> response) {

                // Closes the progress dialog that a deletion may have opened, whatever the outcome
                // of this answer.
                progressDialog.dismiss();

                if(response.isSuccessful()) {

                    // Clearing these makes the month, three-month and year tabs fetch again,
                    // unless the same-for-all-periods flag fills them below.
                    oneWeekGraphDataList = null;
                    oneMonthGraphDataList = null;
                    threeMonthGraphDataList = null;
                    oneYearGraphDataList = null;

                    // The listener is removed while tab 0 is selected so the reset itself starts
                    // no chart redraw or fetch; it is attached again right after.
                    TabLayout.Tab tab = chartTab.getTabAt(0);
                    chartTab.removeOnTabSelectedListener(tabSelectedListener);
                    tab.select();
                    chartTab.addOnTabSelectedListener(tabSelectedListener);

                    // Same reset for the list period tabs, so the list returns to current values
                    // without its handler running.
                    TabLayout.Tab tabPeriodValue = periodValueTab.getTabAt(0);
                    periodValueTab.removeOnTabSelectedListener(periodTabSelectedListener);
                    tabPeriodValue.select();
                    periodValueTab.addOnTabSelectedListener(periodTabSelectedListener);

                    DashBoard dashBoard = response.body();
                    portfolioItemList = dashBoard.getPortfolioData().getPortfolioList();
                    if(portfolioItemList != null && portfolioItemList.size() > 0){

                        // Built in the order the spinner shows, also after a reload
                        sortPortfolioList(spinner.getSelectedItemPosition());

                        // The week chart comes directly from the portfolio answer. It is sorted by
                        // date because chart x positions are list indexes, so the list order is
                        // the drawing order.
                        oneWeekGraphDataList = dashBoard.getGraph().getGraphDataList();

                        Collections.sort(oneWeekGraphDataList, new DashBoardFragment.DateComparator());

                        graphIsSameAllPeriod = dashBoard.getGraph().isSameAllPeriod();

                        initializeAndSetChartData(oneWeekGraphDataList);
                        // In this case all four caches point to the same sorted list object.
                        if(graphIsSameAllPeriod) {

                            oneMonthGraphDataList = dashBoard.getGraph().getGraphDataList();
                            threeMonthGraphDataList = dashBoard.getGraph().getGraphDataList();
                            oneYearGraphDataList = dashBoard.getGraph().getGraphDataList();
                        }

                        // The portfolio call and the stock-graphs call run in parallel and may
                        // finish in either order. If the graphs arrived first they are only
                        // stored, and this loop attaches them to the freshly built items by
                        // matching code, sorted by date as the graphs callback does.
                        if(globalStockGraphs != null){

                            for(StockGraphInformation stockGraphInformation : globalStockGraphs.getGraphInformations()){

                                Collections.sort(stockGraphInformation.getGraphDataList(), new DashBoardFragment.DateComparator());

                                for(PortfolioItem item : portfolioItemList){

                                    if(item.getCode() != null && item.getCode().equals(stockGraphInformation.getCode())) {
                                        item.setGraphDataList(stockGraphInformation.getGraphDataList());
                                    }
                                }
                            }
                        }

                        // A non-empty portfolio shows the list and hides the empty-state layout.
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    else {

                        // An empty portfolio shows the empty state, and clearing the chart shows
                        // its no-data message; the week cache stays null, so the week tab draws
                        // nothing.
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        mChart.setData(null);
                        mChart.invalidate();
                    }

                    // Market indexes are refreshed whether or not the portfolio has holdings.
                    prepareMarketIndexes(dashBoard.getMarketIndex());

                    portfolioBalance = dashBoard.getPortfolioData().getPortfolioBalance();

                    prepareAndSetBalanceTextAndPercentageToUi();
                    currencySymbolTextView.setText(dashBoard.getPortfolioData().getPortfolioBalance().getCurrencySymbol());

                    shimmerContainer.stopShimmer();
                    // A period request that failed or was dropped may have left the list shimmer up
                    recyclerViewShimmer.setVisibility(View.GONE);
                    // Ends the pull-to-refresh indicator with a delay of zero milliseconds.
                    mSwipeRefreshLayout.finishRefresh(0);
                    shimmerLayout.setVisibility(View.GONE);
                    pageLayout.setVisibility(View.VISIBLE);
                } else {

                    // An unsuccessful portfolio answer leaves the shimmer up; the error dialog's
                    // buttons start the next reload.
                    showErrorDialogAndAfterRefresh();
                }
            }

            @Override
            public void onFailure(Call<DashBoard> call, Throwable t) {

                progressDialog.dismiss();
                showErrorDialogAndAfterRefresh();
            }
        });

        // A failed graphs call is ignored, and rows simply have no graph attached until a later
        // reload.
        Call<DashBoardStockGraphs> graphsCall = client.getDashboardStocksGraph();
        graphsCall.enqueue(new Callback<DashBoardStockGraphs>() {

            @Override
            public void onResponse(Call<DashBoardStockGraphs> call, Response<DashBoardStockGraphs> response) {

                if(response.isSuccessful()) {

                    DashBoardStockGraphs dashBoardStockGraphs = response.body();
                    // Stored even when the list is not ready yet, so the portfolio answer can
                    // attach it later.
                    globalStockGraphs = dashBoardStockGraphs;
                    // Only when the portfolio list has already arrived are the graphs attached
                    // here; otherwise the portfolio answer does it.
                    if(portfolioItemList != null && portfolioItemList.size() > 0){

                        for(StockGraphInformation stockGraphInformation : dashBoardStockGraphs.getGraphInformations()){

                            // Sorted by date for the same reason as the summary chart, since a row
                            // graph draws its points in list order.
                            Collections.sort(stockGraphInformation.getGraphDataList(), new DashBoardFragment.DateComparator());
                            for(PortfolioItem item : portfolioItemList){

                                // Items without a code never match and keep whatever graph list
                                // they had.
                                if(item.getCode() != null && item.getCode().equals(stockGraphInformation.getCode())) {
                                    item.setGraphDataList(stockGraphInformation.getGraphDataList());
                                }
                            }
                        }

                        // Redraws the rows of the current adapter so newly attached graphs appear.
                        stockAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<DashBoardStockGraphs> call, Throwable t) {

            }
        });
    }

    /**
     * Deletes a holding by its code. On success it tells the analytics screen through the bus,
     * then reloads; that reload's portfolio answer closes the progress dialog. On an error answer
     * or failure, the error dialog offers a reload instead.
     */
    public void deletePortfolio(PortfolioItem portfolioItem) {

        progressDialog.show();
        PortfolioClient client = ServiceGenerator.createService(PortfolioClient.class);
        Call<BaseResponse> call = client.deletePortfolioItem(portfolioItem.getCode());

        call.enqueue(new Callback<BaseResponse>() {

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                if(response.isSuccessful()) {

                    GlobalBus.getBus().post(new AnalyticsFragmentListener(true));
                    getDashBoardDataAndPrepareUi();
                } else {

                    showErrorDialogAndAfterRefresh();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

                showErrorDialogAndAfterRefresh();
            }
        });
    }

    /**
     * Fetches one chart period while a shimmer covers the chart. A successful answer is stored in
     * the matching cache, even when empty, so the next switch to that tab uses the cache instead
     * of fetching. Failures store nothing, so selecting the tab again retries.
     */
    private void getGraphDataByPeriod(String period) {

        graphShimmerContainer.startShimmer();
        graphShimmerContainer.setVisibility(View.VISIBLE);
        mChart.setVisibility(View.GONE);

        PortfolioClient client = ServiceGenerator.createService(PortfolioClient.class);
        Call<List<GraphData>> call = client.getGraphByPeriod(period);

        call.enqueue(new Callback<List<GraphData>>() {

            @Override
            public void onResponse(Call<List<GraphData>> call, Response<List<GraphData>> response) {

                if(response.isSuccessful()) {

                    List<GraphData> graphData = response.body();
                    if(graphData != null){
                        // Sorted by date because entries are placed by index; the null check only
                        // guards the sort.
                        Collections.sort(graphData, new DashBoardFragment.DateComparator());
                    }

                    if(Constants.ONE_WEEK_PERIOD_CODE.equals(period)) {

                        oneWeekGraphDataList = graphData;
                        if(oneWeekGraphDataList.size() > 0) {

                            initializeAndSetChartData(oneWeekGraphDataList);
                        } else {

                            mChart.setData(null);
                            mChart.invalidate();
                        }
                    }
                    else if(Constants.ONE_MONTH_PERIOD_CODE.equals(period)) {

                        oneMonthGraphDataList = graphData;
                        if(oneMonthGraphDataList.size() > 0) {

                            initializeAndSetChartData(oneMonthGraphDataList);
                        } else {

                            mChart.setData(null);
                            mChart.invalidate();
                        }
                    } else if(Constants.THREE_MONTH_PERIOD_CODE.equals(period)) {

                        threeMonthGraphDataList = graphData;
                        if(threeMonthGraphDataList.size() > 0) {

                            initializeAndSetChartData(threeMonthGraphDataList);
                        } else {

                            mChart.setData(null);
                            mChart.invalidate();
                        }
                    } else {

                        oneYearGraphDataList = graphData;
                        if(oneYearGraphDataList.size() > 0) {

                            initializeAndSetChartData(oneYearGraphDataList);
                        } else {

                            mChart.setData(null);
                            mChart.invalidate();
                        }
                    }
                } else {

                    mChart.setData(null);
                    mChart.invalidate();
                }
                // The chart comes back into view in every branch, drawn or empty.
                graphShimmerContainer.stopShimmer();
                graphShimmerContainer.setVisibility(View.GONE);
                mChart.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<List<GraphData>> call, Throwable t) {

                mChart.setData(null);
                mChart.invalidate();
                graphShimmerContainer.stopShimmer();
                graphShimmerContainer.setVisibility(View.GONE);
                mChart.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Both dialog buttons close the dialog and start a full reload, so any error leads back to a
     * fresh load.
     */
    private void showErrorDialogAndAfterRefresh() {

        // A request that ends after the fragment has left its activity has nowhere to show it
        if (!isAdded()) return;
        // The error dialog shows fixed error texts and has no secondary label, unlike the delete
        // confirmation.
        GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, getString(R.string.error), getString(R.string.something_went_wrong), getString(R.string.okey), null);
        alertDialog.show(getActivity().getSupportFragmentManager(), "CustomDialog");
        alertDialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {

                alertDialog.dismiss();
                getDashBoardDataAndPrepareUi();
            }

            @Override
            public void secondaryButtonCallBack() {

                alertDialog.dismiss();
                getDashBoardDataAndPrepareUi();
            }
        });
    }

    /**
     * Bolds the selected chart tab and builds the chart tab listener. It reaches into the
     * TabLayout's children, expecting its first child to hold one view per tab with the label at
     * index 1; both listeners here depend on that structure.
     */
    private void prepareChartTab() {

        ViewGroup vg = (ViewGroup) chartTab.getChildAt(0);
        ViewGroup vgTab = (ViewGroup) vg.getChildAt(chartTab.getSelectedTabPosition());
        TextView tabTextView = (TextView) vgTab.getChildAt(1);
        tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

        tabSelectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                ViewGroup vgTab = (ViewGroup) vg.getChildAt(tab.getPosition());
                TextView tabTextView = (TextView) vgTab.getChildAt(1);
                tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

                // Week draws from its cache only, which is null before the first portfolio answer
                // or after an empty one, so it never fetches. For example, opening the three-month
                // tab once fetches it; returning later draws the stored list, or clears the chart
                // if it was empty.
                switch (tab.getPosition()){

                    case 0:
                        if(oneWeekGraphDataList != null) {
                            initializeAndSetChartData(oneWeekGraphDataList);
                        }
                        break;

                    case 1:
                        if(oneMonthGraphDataList != null) {

                            if(oneMonthGraphDataList.size() > 0) {

                                initializeAndSetChartData(oneMonthGraphDataList);
                            } else {

                                mChart.setData(null);
                                mChart.invalidate();
                            }
                        }
                        else {

                            getGraphDataByPeriod(Constants.ONE_MONTH_PERIOD_CODE);
                        }
                        break;

                    case 2:
                        if(threeMonthGraphDataList != null) {

                            if(threeMonthGraphDataList.size() > 0) {

                                initializeAndSetChartData(threeMonthGraphDataList);
                            } else {

                                mChart.setData(null);
                                mChart.invalidate();
                            }
                        }
                        else {

                            getGraphDataByPeriod(Constants.THREE_MONTH_PERIOD_CODE);
                        }
                        break;

                    case 3:
                        if(oneYearGraphDataList != null) {

                            if(oneYearGraphDataList.size() > 0) {

                                initializeAndSetChartData(oneYearGraphDataList);
                            } else {

                                mChart.setData(null);
                                mChart.invalidate();
                            }
                        }
                        else {

                            getGraphDataByPeriod(Constants.ONE_YEAR_PERIOD_CODE);
                        }
                        break;
                }
            }

            // Typeface.create with NORMAL keeps the label's family and drops the bold that
            // onTabSelected added.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                ViewGroup vgTab = (ViewGroup) vg.getChildAt(tab.getPosition());
                TextView tabTextView = (TextView) vgTab.getChildAt(1);
                Typeface typeface = Typeface.create(tabTextView.getTypeface(), Typeface.NORMAL);
                tabTextView.setTypeface(typeface);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }
        };

        chartTab.addOnTabSelectedListener(tabSelectedListener);

    }

    /**
     * Builds a fresh layout manager and adapter on each call instead of updating the old one. The
     * mode tells the adapter which kind of row to draw, and isHide is fixed at construction. Click
     * and delete listeners are attached to each new adapter, and a search watcher is added again.
     */
    public void preparePortfolioRecyclerView(List<PortfolioItem> dataList, int mode) {

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        stockAdapter = new DashBoardStockAdapter(mContext, dataList, mode, isHide);
        recyclerView.setAdapter(stockAdapter);

        stockAdapter.setOnItemListener(new DashBoardStockAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(PortfolioItem item) {

                // Funds open the fund detail screen. Other items go by the holder-currency flag: 0
                // opens stock detail with the stock code, and any other value opens deposit and
                // withdraw with the item code as the currency.
                if(item.getStockType().equals("fund")) {

                    Intent i = new Intent(getActivity(), FundDetailActivity.class);
                    i.putExtra("stockCode", item.getCode());
                    startActivity(i);
                } else {

                    if(item.getIsHolderCurrency() == 0){

                        Intent i = new Intent(getActivity(), StockDetailActivity.class);
                        i.putExtra("stockCode", item.getCode());
                        startActivity(i);
                    }
                    else {

                        Intent i = new Intent(getActivity(), DepositWithdrawActivity.class);
                        i.putExtra("currencyCode", item.getCode());
                        startActivity(i);
                    }
                }
            }
        });

        stockAdapter.setOnDeleteListener(new DashBoardStockAdapter.OnDeleteClickListener() {

            @Override
            public void onItemClick(PortfolioItem item) {

                // Deletion asks first; only the primary button calls deletePortfolio, and the
                // secondary one just closes the dialog.
                String message = item.getCode() + " " + getString(R.string.portfolio_delete_message);
                GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ACTION_ALERT_DIALOG,
                        getString(R.string.warning),
                        message,
                        getString(R.string.okey),
                        getString(R.string.cancel_dialog));
                alertDialog.show(getActivity().getSupportFragmentManager(), "CustomDialog");
                alertDialog.setCallBack(new GenericDialogCallBack() {
                    @Override
                    public void primaryButtonCallBack() {

                        alertDialog.dismiss();
                        deletePortfolio(item);
                    }

                    @Override
                    public void secondaryButtonCallBack() {

                        alertDialog.dismiss();
                    }
                });
            }
        });
        prepareSearchBarFilter();
    }

    /**
     * Draws the header from portfolioBalance and isHide. Everything before the last dot is
     * enlarged by 1.33 and bolded, so a value string of "1234.56" gets "1234" large and bold and
     * ".56" plain; the mask "***.**" styles "***" the same way. A negative profit is red with a
     * down icon, while zero or more is green with an up icon. The percentage is not masked.
     */
    public void prepareAndSetBalanceTextAndPercentageToUi() {

        String valueString;
        if(isHide) {

            valueString = "***.**";
        }
        else {

            valueString = Helper.getMoneyStringFromDouble(portfolioBalance.getTotalPortfolioAmount());
        }

        SpannableString styledBalanceString = new SpannableString(valueString);

        int indexOfLastDot = valueString.lastIndexOf(".");
        styledBalanceString.setSpan(new RelativeSizeSpan(1.33f), 0, indexOfLastDot,0);
        styledBalanceString.setSpan(new StyleSpan(Typeface.BOLD), 0, indexOfLastDot, 0);
        balanceTextView.setText(styledBalanceString);

        if(portfolioBalance.getTotalProfitPercentage() < 0) {

            portfolioPercentageTextView.setTextColor(mContext.getColor(R.color.lostRed));
            diffIconImageView.setImageResource(R.drawable.down_icon);
        }
        else {

            portfolioPercentageTextView.setTextColor(mContext.getColor(R.color.gainGreen));
            diffIconImageView.setImageResource(R.drawable.up_icon);
        }

        portfolioPercentageTextView.setText(Helper.getMoneyStringFromDouble(portfolioBalance.getTotalProfitPercentage()) + " %");
    }

    /**
     * Positions 1 to 5 match the sort types handled by sortPortfolioList. Position 0 is a prompt:
     * it is grey in the dropdown and disabled, so it cannot be picked from the list. The default
     * selection is 2, highest holdings.
     */
    public void initializeAndSetSpinner(Spinner spinner) {

        String[] sortOptions = new String[] {
                getString(R.string.spinner_please_select), getString(R.string.spinner_alphabetical), getString(R.string.spinner_highest_holdings),
                getString(R.string.spinner_lowest_holdings), getString(R.string.spinner_highest_price), getString(R.string.spinner_lowest_price) };

        List<String> sortOptionsList = new ArrayList<String>(Arrays.asList(sortOptions));
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_text_item, sortOptionsList) {
            @Override
            public View getDropDownView(int position, View convertView,  ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0) {

                    tv.setTextColor(mContext.getColor(R.color.lightGray));
                }
                else {

                    tv.setTextColor(mContext.getColor(R.color.darkBlue));
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {

                if(position == 0) {

                    return false;
                }

                return true;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_text_inside_dropdown);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedItemText = (String) parent.getItemAtPosition(position);

                // Sorting waits until the list has arrived, and the prompt position never sorts.
                if(position > 0 && portfolioItemList != null && portfolioItemList.size() > 0) {

                    sortPortfolioList(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.spinner.setSelection(2);
    }

    /**
     * Same bold-label handling as the chart tabs. Tab 0 shows current values; tabs 1 to 4 show
     * week, month, three-month and year changes, each built once per load and then taken from its
     * cache.
     */
    private void preparePeriodTabListener() {

        ViewGroup vg = (ViewGroup) periodValueTab.getChildAt(0);
        ViewGroup vgTab = (ViewGroup) vg.getChildAt(periodValueTab.getSelectedTabPosition());
        TextView tabTextView = (TextView) vgTab.getChildAt(1);
        tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

        periodTabSelectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                ViewGroup vgTab = (ViewGroup) vg.getChildAt(tab.getPosition());
                TextView tabTextView = (TextView) vgTab.getChildAt(1);
                tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

                switch (tab.getPosition()){

                    case 0:
                        // During a reload the list is null until its answer shows it
                        if(portfolioItemList != null)
                            preparePortfolioRecyclerView(portfolioItemList, Constants.DASHBOARD_PAGE);
                        break;

                    case 1:
                        if(historicalValuesWeek == null) {

                            getHistoricalDataWithPeriod(Constants.ONE_WEEK_PERIOD_CODE);
                        }
                        else {

                            preparePortfolioRecyclerView(historicalValuesWeek, Constants.DASHBOARD_PERIOD);
                        }
                        break;

                    case 2:
                        if(historicalValuesMonth == null) {

                            getHistoricalDataWithPeriod(Constants.ONE_MONTH_PERIOD_CODE);
                        }
                        else {

                            preparePortfolioRecyclerView(historicalValuesMonth, Constants.DASHBOARD_PERIOD);
                        }
                        break;

                    case 3:
                        if(historicalValuesThreeMonth == null) {

                            getHistoricalDataWithPeriod(Constants.THREE_MONTH_PERIOD_CODE);
                        }
                        else {

                            preparePortfolioRecyclerView(historicalValuesThreeMonth, Constants.DASHBOARD_PERIOD);
                        }
                        break;

                    case 4:
                        if(historicalValuesYear == null) {

                            getHistoricalDataWithPeriod(Constants.ONE_YEAR_PERIOD_CODE);
                        }
                        else {

                            preparePortfolioRecyclerView(historicalValuesYear, Constants.DASHBOARD_PERIOD);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                ViewGroup vgTab = (ViewGroup) vg.getChildAt(tab.getPosition());
                TextView tabTextView = (TextView) vgTab.getChildAt(1);
                Typeface typeface = Typeface.create(tabTextView.getTypeface(), Typeface.NORMAL);
                tabTextView.setTypeface(typeface);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }
        };

        periodValueTab.addOnTabSelectedListener(periodTabSelectedListener);
    }

    /**
     * Builds rows for a period view by walking the holdings in their current order and pairing
     * each with the historical values that have the same code. Holder-currency items are reused
     * unchanged. The others become new items whose change is current minus past value, with the
     * percentage taken against the past value: a current value of 120 against a past 100 gives 20
     * and 20 %. Holdings without a match are left out, and only the fields listed are copied, so
     * period rows carry no graph list.
     */
    private List<PortfolioItem> prepareDashboardPeriodicalData(List<HistoricalValue> historicalValues) {

        List<PortfolioItem> itemList = new ArrayList<>();

        for(PortfolioItem item : portfolioItemList){

            for(HistoricalValue value : historicalValues){

                if(value.getCode().equals(item.getCode())){

                    if(item.getIsHolderCurrency() == 1) {

                        itemList.add(item);
                    } else {

                        PortfolioItem newItem = new PortfolioItem();
                        newItem.setStockType(item.getStockType());
                        newItem.setCode(item.getCode());
                        newItem.setName(item.getName());
                        newItem.setValue(item.getValue());
                        newItem.setDiffValue(item.getValue() - value.getValue());
                        newItem.setDiffPercentage((newItem.getDiffValue() / value.getValue()) * 100);
                        newItem.setIsMarketOpen(item.getIsMarketOpen());
                        newItem.setStockImageUrl(item.getStockImageUrl());
                        newItem.setCurrencySymbol(item.getCurrencySymbol());
                        newItem.setCurrency(item.getCurrency());
                        itemList.add(newItem);
                    }
                }
            }
        }

        return  itemList;
    }

    /**
     * Loads past portfolio values for one period while a shimmer replaces the list. A non-empty
     * answer is turned into rows, cached for its tab and shown. An empty answer shows the error
     * dialog and still reveals the list, while an unsuccessful answer or a failure shows only the
     * dialog.
     */
    private void getHistoricalDataWithPeriod(String period) {

        recyclerViewShimmer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        PortfolioClient client = ServiceGenerator.createService(PortfolioClient.class);
        Call<List<HistoricalValue>> call = client.getHistoricalValuesByPeriod(period, "portfolio");

        call.enqueue(new Callback<List<HistoricalValue>>() {

            @Override
            public void onResponse(Call<List<HistoricalValue>> call, Response<List<HistoricalValue>> response) {

                // A reload started since has cleared portfolioItemList; its own answer selects the
                // first period tab again and shows the list
                if(portfolioItemList == null) return;
                if(response.isSuccessful()) {

                    List<HistoricalValue> historicalValues = response.body();
                    if(historicalValues != null && historicalValues.size() > 0) {

                        if(Constants.ONE_WEEK_PERIOD_CODE.equals(period)) {

                            historicalValuesWeek = prepareDashboardPeriodicalData(historicalValues);
                            preparePortfolioRecyclerView(historicalValuesWeek, Constants.DASHBOARD_PERIOD);
                        } else if(Constants.ONE_MONTH_PERIOD_CODE.equals(period)) {

                            historicalValuesMonth = prepareDashboardPeriodicalData(historicalValues);
                            preparePortfolioRecyclerView(historicalValuesMonth, Constants.DASHBOARD_PERIOD);
                        } else if(Constants.THREE_MONTH_PERIOD_CODE.equals(period)) {

                            historicalValuesThreeMonth = prepareDashboardPeriodicalData(historicalValues);
                            preparePortfolioRecyclerView(historicalValuesThreeMonth, Constants.DASHBOARD_PERIOD);
                        } else if(Constants.ONE_YEAR_PERIOD_CODE.equals(period)) {

                            historicalValuesYear = prepareDashboardPeriodicalData(historicalValues);
                            preparePortfolioRecyclerView(historicalValuesYear, Constants.DASHBOARD_PERIOD);
                        }
                    } else {

                        showErrorDialogAndAfterRefresh();
                    }

                    recyclerViewShimmer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {

                    showErrorDialogAndAfterRefresh();
                }
            }

            @Override
            public void onFailure(Call<List<HistoricalValue>> call, Throwable t) {

                showErrorDialogAndAfterRefresh();
            }
        });
    }

    /**
     * Sorts the holdings in place; type 0 or any unknown value keeps the order. Afterwards the
     * current-values view is always shown: if a period tab is selected, selecting tab 0 lets its
     * listener rebuild the list, otherwise the list is rebuilt here. Cached period lists keep the
     * order they were built with.
     */
    private void sortPortfolioList(int sortType) {

        if(sortType == 1) {

            Collections.sort(portfolioItemList, new DashBoardFragment.AlphabeticalComparator());
        }
        else if(sortType == 2)
        {
            Collections.sort(portfolioItemList, new DashBoardFragment.HighestHoldingsComparator());
        }
        else if(sortType == 3)
        {
            Collections.sort(portfolioItemList, new DashBoardFragment.LowestHoldingsComparator());
        }
        else if(sortType == 4)
        {
            Collections.sort(portfolioItemList, new DashBoardFragment.HighestPriceComparator());
        }
        else if(sortType == 5)
        {
            Collections.sort(portfolioItemList, new DashBoardFragment.LowestPriceComparator());
        }

        // Selecting tab 0 goes through periodTabSelectedListener, which also rebuilds the list.
        if(periodValueTab.getSelectedTabPosition() != 0) {

            TabLayout.Tab tab = periodValueTab.getTabAt(0);
            tab.select();
        }
        else {

            preparePortfolioRecyclerView(portfolioItemList, Constants.DASHBOARD_PAGE);
        }
    }

    /**
     * Turns graph points into chart entries whose x is the list position and y the value as a
     * float, so three points sit at x 0, 1 and 2 whatever their dates. No points clears the chart
     * to its no-data message.
     */
    public void initializeAndSetChartData(List<GraphData> graphDataList) {

        ArrayList<Entry> values = new ArrayList<>();
        int index = 0;

        for(GraphData data : graphDataList) {

            values.add(new Entry(index, (float) data.getValue()));
            index++;
        }

        if(values.size() == 0) {

            mChart.setData(null);
            mChart.invalidate();
        }
        else {

            List<ChartDataDto> chartDataList = new ArrayList<>();
            // The first argument is the line color that SetDataToChart parses with
            // Color.parseColor and also passes to the fill helper.
            chartDataList.add(new ChartDataDto(values, "#23C0D2", "Chart Data"));
            SetDataToChart(chartDataList);
        }
    }

    /**
     * Hands the index list and context to the markets view, which draws them.
     */
    public void prepareMarketIndexes(List<MarketIndex> marketIndexList) {

        marketsLayoutView.setDataToMarketLayout(marketIndexList, mContext);
    }

    /**
     * Restyles the chart on each call, then makes one line data set per item with a gradient fill,
     * and replaces the chart data. Because this always resets the left-axis color but not its
     * formatter, the masked labels from the hide toggle survive a redraw.
     */
    public void SetDataToChart(List<ChartDataDto> chartDataList) {

        // Animates the x axis over 200 milliseconds each time new data is set.
        mChart.animateX(200);

        // VISUALIZATION PREPARATION
        XAxis xAxis = mChart.getXAxis();
        // X labels are hidden because the x values are only positions, not dates.
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);
        mChart.getAxisRight().setEnabled(false);

        YAxis yAxis = mChart.getAxisLeft();
        // Dashed grid with 5 pixel dashes and 35 pixel gaps, starting 25 pixels into the pattern.
        yAxis.enableGridDashedLine(5f, 35f, 25f);
        yAxis.setDrawAxisLine(false);

        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);

        mChart.getAxisLeft().setTextColor(mContext.getColor(R.color.lightGray));

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        for (ChartDataDto chartData : chartDataList) {
            LineDataSet set = new LineDataSet(chartData.getValues(), chartData.getLabel());

            set.setDrawIcons(false);
            set.setColor(Color.parseColor(chartData.getHexChartColor()));
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setDrawHorizontalHighlightIndicator(false);
            set.setDrawVerticalHighlightIndicator(false);
            set.setDrawFilled(true);
            set.setLineWidth(2f);
            set.setMode(LineDataSet.Mode.LINEAR);

            // fill fades out to fully transparent white at the bottom
            int[] gradientColors = {Helper.ChangePercentageTransparentColor(chartData.getHexChartColor()), 0x00FFFFFF};
            Drawable gradientFillDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
            set.setFillDrawable(gradientFillDrawable);
            dataSets.add(set);
        }

        LineData data = new LineData(dataSets);
        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Orders graph points by the natural order of their dates, oldest first.
     */
    public class DateComparator implements Comparator<GraphData> {

        @Override
        public int compare(GraphData a, GraphData b) {

            return a.getDate().compareTo(b.getDate());
        }
    }

    /**
     * Orders holdings by code using the code type's own compareTo.
     */
    public class AlphabeticalComparator implements Comparator<PortfolioItem> {

        @Override
        public int compare(PortfolioItem a, PortfolioItem b) {

            return a.getCode().compareTo(b.getCode());
        }
    }

    /**
     * Orders by holding share from largest to smallest, for example 40, 25, 10; ties return 0, and
     * since Collections.sort is stable they keep their previous order.
     */
    public class HighestHoldingsComparator implements Comparator<PortfolioItem> {

        @Override
        public int compare(PortfolioItem a, PortfolioItem b) {

            return a.getItemProgressValue() > (b.getItemProgressValue()) ? -1 : a.getItemProgressValue() < b.getItemProgressValue() ? 1 : 0;
        }
    }

    /**
     * Mirror of the highest-holdings order: smallest share first, ties keep their order.
     */
    public class LowestHoldingsComparator implements Comparator<PortfolioItem> {

        @Override
        public int compare(PortfolioItem a, PortfolioItem b) {

            return a.getItemProgressValue() < (b.getItemProgressValue()) ? -1 : a.getItemProgressValue() > b.getItemProgressValue() ? 1 : 0;
        }
    }

    /**
     * Orders by current value from highest to lowest, with ties kept in place.
     */
    public class HighestPriceComparator implements Comparator<PortfolioItem> {

        @Override
        public int compare(PortfolioItem a, PortfolioItem b) {

            return a.getValue() > (b.getValue()) ? -1 : a.getValue() < b.getValue() ? 1 : 0;
        }
    }

    /**
     * Orders by current value from lowest to highest, with ties kept in place.
     */
    public class LowestPriceComparator implements Comparator<PortfolioItem> {

        @Override
        public int compare(PortfolioItem a, PortfolioItem b) {

            return a.getValue() < (b.getValue()) ? -1 : a.getValue() > b.getValue() ? 1 : 0;
        }
    }
}
