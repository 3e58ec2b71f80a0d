/*
 * Shows the watchlist screen: a list of watched stocks and funds, index summaries for three market
 * regions, and a line chart of three index series for a chosen region and period. One watchlist
 * request fills everything at first. Later tab changes draw from per-region and per-period caches
 * held in fields, or fetch only the missing piece. Chart tabs choose the period, market tabs
 * choose the region and redraw the chart for the last chart tab, and period tabs switch the list
 * between current values and changes against a historical value. A reload can come from
 * pull-to-refresh, an open event on the bus, or the error dialog; it nulls the list caches, and
 * late list answers check for that null to drop themselves.
 */
package com.brarolor.stox.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.common.util.Strings;
import com.google.android.material.tabs.TabLayout;
import com.brarolor.stox.FundDetailActivity;
import com.brarolor.stox.R;
import com.brarolor.stox.StockDetailActivity;
import com.brarolor.stox.adapters.WatchListAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.PortfolioClient;
import com.brarolor.stox.api.clients.WatchListClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.MainScreenToolbarView;
import com.brarolor.stox.components.MarketsLayoutView;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.WatchListDeleteListener;
import com.brarolor.stox.eventBus.WatchListFragmentListener;
import com.brarolor.stox.model.ChartDataDto;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.HistoricalValue;
import com.brarolor.stox.model.IndexesGraphData;
import com.brarolor.stox.model.IndexesGraphDataByPeriod;
import com.brarolor.stox.model.MarketIndexList;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.model.WatchList;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.brarolor.stox.utils.Constants.GRAPH_COUNTRY_CODE_ASIA;
import static com.brarolor.stox.utils.Constants.GRAPH_COUNTRY_CODE_EUROPE;
import static com.brarolor.stox.utils.Constants.GRAPH_COUNTRY_CODE_US;
import static com.brarolor.stox.utils.Constants.ONE_MONTH_PERIOD_CODE;
import static com.brarolor.stox.utils.Constants.ONE_WEEK_PERIOD_CODE;
import static com.brarolor.stox.utils.Constants.ONE_YEAR_PERIOD_CODE;
import static com.brarolor.stox.utils.Constants.THREE_MONTH_PERIOD_CODE;

/**
 * Registration on the global event bus happens in the constructor, before onCreateView has bound
 * any view, and lasts until onDestroy. Bus events can therefore arrive while the fragment has no
 * view yet.
 */
public class WatchListFragment extends Fragment {

    MainScreenToolbarView mainScreenToolbarView;
    Spinner spinner;
    EditText searchEditText;
    WatchListAdapter watchListAdapter;
    LinearLayout pageLayout;
    LinearLayout shimmerLayout;
    ShimmerFrameLayout shimmerContainer;
    Spinner shimmerSpinner;
    MarketsLayoutView marketsLayoutView;
    LineChart mChart;
    RecyclerView recyclerView;
    TextView cancelSearchTextView;
    /**
     * Captured in onCreateView and used for colors, fonts, the adapters and the market layout; it
     * is not set before the view is created.
     */
    private Context mContext;
    SmartRefreshLayout mSwipeRefreshLayout;
    LinearLayout marketsAndChartLayout;
    TabLayout chartTab;
    TabLayout.OnTabSelectedListener chartTabSelectedListener;
    TabLayout marketsTab;
    TabLayout.OnTabSelectedListener marketTabSelectedListener;
    /**
     * Region code whose indexes and chart are shown. Each successful reload sets it to the US
     * code, and the market tabs change it. Graph responses compare against it to decide whether
     * they still apply.
     */
    String currentCountry;
    TabLayout periodValueTab;
    TabLayout.OnTabSelectedListener periodTabSelectedListener;
    LinearLayout recyclerViewShimmer;
    ShimmerFrameLayout graphShimmerContainer;
    /**
     * Index summaries for all three regions from the last watchlist response, so a market tab
     * switch shows its region without a request.
     */
    MarketIndexList globalMarketObjectList;
    LinearLayout emptyLayout;
    TextView emptyLayoutTitle;
    TextView emptyLayoutDescription;

    /**
     * Set to true when the search box is touched and to false when the search is cancelled.
     */
    boolean isFocusSearch = false;

    /**
     * Index of the last chart tab handled: 0 one week, 1 one month, 2 three months, 3 one year. A
     * market switch reselects this tab so the new region shows the same period.
     */
    int lastChartTabPosition = 0;

    /**
     * Per-region chart caches, each holding at most one IndexesGraphData per period; a null period
     * entry means that period has not been fetched for that region. A successful reload replaces
     * all three with new objects, which drops every cached chart.
     */
    IndexesGraphDataByPeriod usGraphData = new IndexesGraphDataByPeriod();
    IndexesGraphDataByPeriod europeGraphData = new IndexesGraphDataByPeriod();
    IndexesGraphDataByPeriod asiaGraphData = new IndexesGraphDataByPeriod();

    /**
     * Per-period lists built by prepareWatchListPeriodicalData. Null means the period has not been
     * built since the last reload, so its period tab fetches it; otherwise the tab reuses the
     * list.
     */
    private List<Stock> historicalValuesWeek;
    private List<Stock> historicalValuesMonth;
    private List<Stock> historicalValuesThreeMonth;
    private List<Stock> historicalValuesYear;
    /**
     * Current-value stocks from the last reload, and the base from which every period list is
     * built. It is null while a reload is in flight and an empty list when the watchlist is empty.
     */
    private List<Stock> watchListData;

    public WatchListFragment() {
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus before the superclass teardown, so no event handler runs on a
        // destroyed fragment.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(WatchListFragmentListener changeFragmentListener) {

        if (changeFragmentListener.isOpen()) {

            getWatchListDataAndPrepareUi();

        }

    }

    @Subscribe
    public void onEvent(WatchListDeleteListener watchListDeleteListener) {

        if (!Strings.isEmptyOrWhitespace(watchListDeleteListener.getDeletedStockCode())) {

            if (watchListData != null) {

                watchListData.removeIf(stock -> watchListDeleteListener.getDeletedStockCode().equals(stock.getCode()));

            }

            if (historicalValuesWeek != null) {

                historicalValuesWeek.removeIf(stock -> watchListDeleteListener.getDeletedStockCode().equals(stock.getCode()));

            }

            if (historicalValuesMonth != null) {

                historicalValuesMonth.removeIf(stock -> watchListDeleteListener.getDeletedStockCode().equals(stock.getCode()));

            }

            if (historicalValuesThreeMonth != null) {

                historicalValuesThreeMonth.removeIf(stock -> watchListDeleteListener.getDeletedStockCode().equals(stock.getCode()));

            }

            if (historicalValuesYear != null) {

                historicalValuesYear.removeIf(stock -> watchListDeleteListener.getDeletedStockCode().equals(stock.getCode()));

            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_watch_list, container, false);
        mContext = getContext();

        marketsLayoutView = view.findViewById(R.id.marketsLayout);
        mChart = view.findViewById(R.id.watchListLineChart);
        spinner = view.findViewById(R.id.watchListSpinner);
        recyclerView = view.findViewById(R.id.recyclerView);
        searchEditText = view.findViewById(R.id.searchEditText);
        pageLayout = view.findViewById(R.id.watchListPageLayout);
        shimmerLayout = view.findViewById(R.id.watchlistShimmerLayout);
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);
        shimmerSpinner = view.findViewById(R.id.shimmerWatchListSpinner);

        mainScreenToolbarView = view.findViewById(R.id.mainScreenToolBar);
        marketsAndChartLayout = view.findViewById(R.id.marketsAndChartLayout);
        cancelSearchTextView = view.findViewById(R.id.cancelSearchTextView);
        periodValueTab = view.findViewById(R.id.periodValueTabs);
        recyclerViewShimmer = view.findViewById(R.id.recyclerViewShimmer);
        graphShimmerContainer = view.findViewById(R.id.graph_shimmer_container);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        emptyLayoutTitle = view.findViewById(R.id.emptyLayoutTitle);
        emptyLayoutDescription = view.findViewById(R.id.emptyLayoutDescription);
        emptyLayoutTitle.setText(R.string.watchlist_empty_title);
        emptyLayoutDescription.setText(R.string.watchlist_empty_description);

        // PAINT_INFO is the paint the chart uses for its no-data text, which appears whenever the
        // chart data is set to null. Here it becomes 28-pixel bold text in the regular font,
        // colored dark blue.
        Typeface tf = ResourcesCompat.getFont(mContext, R.font.sf_text_regular);
        Paint p = mChart.getPaint(Chart.PAINT_INFO);
        p.setTextSize(28f);
        p.setColor(mContext.getColor(R.color.darkBlue));
        p.setTypeface(Typeface.create(tf, Typeface.BOLD));


        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh runs the same full reload as the open event; the success path then ends
        // the refresh animation.
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

               getWatchListDataAndPrepareUi();

            }
        });

        mainScreenToolbarView.setTitleToToolBar(getString(R.string.watchlist));

        // Marks the search as focused and collapses the markets and chart area. Returning false
        // leaves the touch to the EditText, so it still places the cursor and opens the keyboard.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                isFocusSearch = true;
                searchEditText.requestFocus();

                keyboardStateChangeAndUpdateUi(true);

                return false;
            }
        });

        // Clearing the text fires the search watchers with an empty string, which lifts the list
        // filter. After that the keyboard is hidden, focus is dropped and the markets and chart
        // area expands again.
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

        // The page shimmer keeps running until the first successful watchlist response hides the
        // shimmer layout and shows the page.
        shimmerContainer.startShimmer();

        marketsTab = view.findViewById(R.id.marketTabs);
        chartTab = view.findViewById(R.id.chartTabs);

        prepareChartTabListener();
        prepareMarketTabListener();
        preparePeriodTabListener();

        getWatchListDataAndPrepareUi();
        initializeAndSetSpinner(spinner);

        return view;
    }

    /**
     * True collapses the markets and chart area to give the list more room and shows the cancel
     * text; false expands the area and hides the cancel text.
     */
    private void keyboardStateChangeAndUpdateUi(boolean isFocus) {

        if (isFocus) {

            cancelSearchTextView.setVisibility(View.VISIBLE);
            Helper.collapseLayoutWithAnimation(marketsAndChartLayout);

        } else {

            Helper.expandLayoutWithAnimation(marketsAndChartLayout);
            cancelSearchTextView.setVisibility(View.GONE);

        }


    }

    /**
     * Clearing the caches first matters for two reasons. Period tabs then fetch again instead of
     * showing lists built from old data, and getHistoricalDataWithPeriod answers that land before
     * this response find watchListData null and are dropped. Every call builds a new client and
     * call, and no earlier request is cancelled.
     */
    public void getWatchListDataAndPrepareUi() {
        historicalValuesWeek = null;
        historicalValuesMonth = null;
        historicalValuesThreeMonth = null;
        historicalValuesYear = null;
        watchListData = null;
        WatchListClient watchListClient = ServiceGenerator.createService(WatchListClient.class);
        Call<WatchList> call = watchListClient.getWatchListData();
        call.enqueue(new Callback<WatchList>() {
            @Override
            public void onResponse(Call<WatchList> call, Response<WatchList> response) {
                if (response.isSuccessful()) {

                    WatchList watchlistDto = response.body();

                    usGraphData = new IndexesGraphDataByPeriod();
                    europeGraphData = new IndexesGraphDataByPeriod();
                    asiaGraphData = new IndexesGraphDataByPeriod();
                    // Goes back to the US region to match the market tab that is reselected below
                    // and the US summaries set by prepareMarketIndexes.
                    currentCountry = GRAPH_COUNTRY_CODE_US;

                    globalMarketObjectList = watchlistDto.getMarketIndexes();

                    prepareMarketIndexes();

                    // A null or empty watchlist shows the empty layout, with an empty
                    // watchListData for the period tabs and the search box.
                    if (watchlistDto.getWatchlistData() != null && watchlistDto.getWatchlistData().size() > 0) {

                        prepareWatchListRecyclerView(watchlistDto.getWatchlistData());
                        watchListData = watchlistDto.getWatchlistData();
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                    } else {

                        watchListData = new ArrayList<>();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);

                    }

                    // Sorts each series by date, ascending and in place. initializeAndSetChartData
                    // gives x positions in list order, so this sort makes x follow time.
                    Collections.sort(watchlistDto.getIndexesGraphData().getFirstData(), new DateComparator());
                    Collections.sort(watchlistDto.getIndexesGraphData().getSecondData(), new DateComparator());
                    Collections.sort(watchlistDto.getIndexesGraphData().getThirdData(), new DateComparator());

                    // The watchlist response carries one-week data for the US only. It is cached
                    // as the US weekly entry, so the week tab draws the US without a request,
                    // while every other region and period is fetched when first asked for.
                    usGraphData.setWeeklyData(watchlistDto.getIndexesGraphData());
                    if (usGraphData != null) {
                        initializeAndSetChartData(usGraphData.getWeeklyData().getFirstData(), usGraphData.getWeeklyData().getSecondData(), usGraphData.getWeeklyData().getThirdData(), Helper.WeeklyChartLabelFormat);
                    } else {

                        mChart.setData(null);
                        mChart.invalidate();
                    }

                    // The listener is removed around select so chartTabCasePrepare does not run
                    // and redraw or fetch the chart just drawn. It is added back right after so
                    // later user taps work.
                    TabLayout.Tab tab = chartTab.getTabAt(0);
                    chartTab.removeOnTabSelectedListener(chartTabSelectedListener);
                    tab.select();
                    // Kept in step with the tab, so a market switch redraws the one-week chart
                    lastChartTabPosition = 0;
                    chartTab.addOnTabSelectedListener(chartTabSelectedListener);

                    // Same for the market tab: without its listener, reselecting the US does not
                    // reselect a chart tab. The US summaries are already shown by
                    // prepareMarketIndexes.
                    TabLayout.Tab tabMarkets = marketsTab.getTabAt(0);
                    marketsTab.removeOnTabSelectedListener(marketTabSelectedListener);
                    tabMarkets.select();
                    marketsTab.addOnTabSelectedListener(marketTabSelectedListener);

                    // The list was just built from the new watchlist, so period tab 0 is selected
                    // without its listener, which would only rebuild the same list.
                    TabLayout.Tab tabPeriodValue = periodValueTab.getTabAt(0);
                    periodValueTab.removeOnTabSelectedListener(periodTabSelectedListener);
                    tabPeriodValue.select();
                    periodValueTab.addOnTabSelectedListener(periodTabSelectedListener);

                    shimmerContainer.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    // A period request dropped during the reload may have left the list shimmer up
                    recyclerViewShimmer.setVisibility(View.GONE);
                    pageLayout.setVisibility(View.VISIBLE);

                    // Ends the pull-to-refresh animation without delay.
                    mSwipeRefreshLayout.finishRefresh(0);

                } else {

                    showErrorDialogAndAfterRefresh();

                }
            }

            @Override
            public void onFailure(Call<WatchList> call, Throwable t) {

                showErrorDialogAndAfterRefresh();

            }
        });

    }

    /**
     * Shows a generic error dialog with an OK button. Both dialog buttons dismiss it and run a
     * full reload, so a failed watchlist request and a failed or empty historical request are all
     * retried by reloading everything.
     */
    private void showErrorDialogAndAfterRefresh() {
        // A request that ends after the fragment has left its activity has nowhere to show it
        if (!isAdded()) return;
        final GenericAlertDialog dialog =  new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, getString(R.string.error), getString(R.string.something_went_wrong), getString(R.string.okey), null);
        dialog.show(getActivity().getSupportFragmentManager(), "CustomDialog");
        dialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {
                dialog.dismiss();
                getWatchListDataAndPrepareUi();
            }

            @Override
            public void secondaryButtonCallBack() {
                dialog.dismiss();
                getWatchListDataAndPrepareUi();
            }
        });
    }

    /**
     * Shows the US summaries. Each reload calls it so that the summaries match the market tab 0
     * that the reload selects.
     */
    public void prepareMarketIndexes() {

        marketsLayoutView.setDataToMarketLayout(globalMarketObjectList.getUsIndexes(), mContext);

    }

    /**
     * Bolds the title of the tab selected at setup, then adds a listener that bolds the title of a
     * newly selected tab and sets the title of the left tab back to normal weight. The tab title
     * is found by taking the first child of the TabLayout as the tab strip, the tab view at the
     * tab's position, and child 1 of that view as its TextView; the casts fail if the tab views
     * are built another way.
     */
    private void prepareMarketTabListener() {

        LinearLayout tabLayout = (LinearLayout) ((ViewGroup) marketsTab.getChildAt(0)).getChildAt(marketsTab.getSelectedTabPosition());

        TextView tabTextView = (TextView) tabLayout.getChildAt(1);

        tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

        marketTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LinearLayout tabLayout = (LinearLayout) ((ViewGroup) marketsTab.getChildAt(0)).getChildAt(tab.getPosition());

                TextView tabTextView = (TextView) tabLayout.getChildAt(1);

                tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

                // A region switch updates the index summaries and currentCountry, then selects the
                // chart tab at lastChartTabPosition. That tab is normally already selected, so the
                // chart listener's onTabReselected runs chartTabCasePrepare and draws the new
                // region. For example, choosing Europe while the month tab is shown runs position
                // 1 for Europe, which fetches Europe's one-month data if it is not cached.
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        marketsLayoutView.setDataToMarketLayout(globalMarketObjectList.getUsIndexes(), mContext);
                        // currentCountry must be set before the chart tab is selected below,
                        // because chartTabCasePrepare reads it to pick the region.
                        currentCountry = Constants.GRAPH_COUNTRY_CODE_US;
                        chartTab.getTabAt(lastChartTabPosition).select();
                        break;
                    case 1:
                        marketsLayoutView.setDataToMarketLayout(globalMarketObjectList.getEuropeIndexes(), mContext);
                        currentCountry = Constants.GRAPH_COUNTRY_CODE_EUROPE;
                        chartTab.getTabAt(lastChartTabPosition).select();
                        break;
                    case 2:
                        marketsLayoutView.setDataToMarketLayout(globalMarketObjectList.getAsiaIndexes(), mContext);
                        currentCountry = Constants.GRAPH_COUNTRY_CODE_ASIA;
                        chartTab.getTabAt(lastChartTabPosition).select();
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LinearLayout tabLayout = (LinearLayout) ((ViewGroup) marketsTab.getChildAt(0)).getChildAt(tab.getPosition());

                TextView tabTextView = (TextView) tabLayout.getChildAt(1);

                tabTextView.setTypeface(Typeface.create(tabTextView.getTypeface(), Typeface.NORMAL));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        marketsTab.addOnTabSelectedListener(marketTabSelectedListener);

    }

    /**
     * Builds a new layout manager and adapter from the given list on every call. The same method
     * shows the current values and each period list. After that it wires item clicks and adds a
     * search watcher.
     */
    public void prepareWatchListRecyclerView(List<Stock> stockList) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        watchListAdapter = new WatchListAdapter(mContext, stockList);
        recyclerView.setAdapter(watchListAdapter);
        // The new list is filtered by the text already in the search box
        watchListAdapter.getFilter().filter(searchEditText.getText().toString());

        watchListAdapter.setOnItemListener(new WatchListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Stock stockObject) {

                // A stock type of "fund" opens the fund detail screen, and any other type opens
                // the stock detail screen; both pass the code under the "stockCode" extra.
                if (stockObject.getStockType().equals("fund")) {
                    Intent fundIntent = new Intent(getActivity(), FundDetailActivity.class);
                    fundIntent.putExtra("stockCode", stockObject.getCode());
                    startActivity(fundIntent);
                } else {
                    Intent stockIntent = new Intent(getActivity(), StockDetailActivity.class);
                    stockIntent.putExtra("stockCode", stockObject.getCode());
                    startActivity(stockIntent);
                }

            }
        });

        // Each call adds one more watcher to the search box, so the count grows with every list
        // rebuild.
        prepareSearchBarFilter();

    }

    /**
     * Each watcher reads the watchListAdapter field when the text changes, not the adapter in use
     * when the watcher was added. So every watcher filters whichever adapter is current.
     */
    private void prepareSearchBarFilter() {

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                watchListAdapter.getFilter().filter(editable.toString());
            }
        });

    }

    /**
     * Maps the chart tab position to a period and a date label format, then draws the current
     * region's cached series for that period or fetches them when they are not cached. A region
     * that is not one of the three clears the chart. For example, with Asia current, position 3
     * and no Asian yearly entry, it calls getGraphDataByPeriodAndCountry with the one-year code,
     * which caches and draws the series when they arrive. A position above 3 does nothing.
     */
    private void chartTabCasePrepare(TabLayout.Tab tab) {

        LinearLayout tabLayout = (LinearLayout) ((ViewGroup) chartTab.getChildAt(0)).getChildAt(tab.getPosition());

        TextView tabTextView = (TextView) tabLayout.getChildAt(1);

        // The title is bolded here for both selection and reselection; the unselect handler sets
        // it back to normal weight.
        tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

        int position = tab.getPosition();

        switch (position) {
            case 0:
                // The position is recorded before drawing, so a market switch made while a fetch
                // is running reselects this period.
                lastChartTabPosition = 0;
                if (GRAPH_COUNTRY_CODE_US.equals(currentCountry)) {

                    if (usGraphData != null && usGraphData.getWeeklyData() != null) {

                        initializeAndSetChartData(usGraphData.getWeeklyData().getFirstData(), usGraphData.getWeeklyData().getSecondData(), usGraphData.getWeeklyData().getThirdData(), Helper.WeeklyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(ONE_WEEK_PERIOD_CODE);
                    }

                } else if (GRAPH_COUNTRY_CODE_EUROPE.equals(currentCountry)) {

                    if (europeGraphData != null && europeGraphData.getWeeklyData() != null) {

                        initializeAndSetChartData(europeGraphData.getWeeklyData().getFirstData(), europeGraphData.getWeeklyData().getSecondData(), europeGraphData.getWeeklyData().getThirdData(), Helper.WeeklyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(ONE_WEEK_PERIOD_CODE);
                    }

                } else if (GRAPH_COUNTRY_CODE_ASIA.equals(currentCountry)) {

                    // A missing weekly entry, or one whose first series is null, is fetched, as for
                    // the other regions.
                    if (asiaGraphData != null && asiaGraphData.getWeeklyData() != null) {

                        // Only the Asian weekly entry also checks that its first series is
                        // present; other regions and periods draw any cached entry as it is.
                        if (asiaGraphData.getWeeklyData().getFirstData() != null) {
                            initializeAndSetChartData(asiaGraphData.getWeeklyData().getFirstData(), asiaGraphData.getWeeklyData().getSecondData(), asiaGraphData.getWeeklyData().getThirdData(), Helper.WeeklyChartLabelFormat);
                        } else {
                            getGraphDataByPeriodAndCountry(ONE_WEEK_PERIOD_CODE);
                        }


                    } else {

                        getGraphDataByPeriodAndCountry(ONE_WEEK_PERIOD_CODE);

                    }

                } else {

                    mChart.setData(null);
                    mChart.invalidate();

                }
                break;
            case 1:
                lastChartTabPosition = 1;
                if (GRAPH_COUNTRY_CODE_US.equals(currentCountry)) {

                    if (usGraphData != null && usGraphData.getMonthlyData() != null) {

                        initializeAndSetChartData(usGraphData.getMonthlyData().getFirstData(), usGraphData.getMonthlyData().getSecondData(), usGraphData.getMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(ONE_MONTH_PERIOD_CODE);
                    }


                } else if (GRAPH_COUNTRY_CODE_EUROPE.equals(currentCountry)) {

                    if (europeGraphData != null && europeGraphData.getMonthlyData() != null) {

                        initializeAndSetChartData(europeGraphData.getMonthlyData().getFirstData(), europeGraphData.getMonthlyData().getSecondData(), europeGraphData.getMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(ONE_MONTH_PERIOD_CODE);
                    }


                } else if (GRAPH_COUNTRY_CODE_ASIA.equals(currentCountry)) {

                    if (asiaGraphData != null && asiaGraphData.getMonthlyData() != null) {

                        initializeAndSetChartData(asiaGraphData.getMonthlyData().getFirstData(), asiaGraphData.getMonthlyData().getSecondData(), asiaGraphData.getMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(ONE_MONTH_PERIOD_CODE);
                    }


                } else {

                    mChart.setData(null);
                    mChart.invalidate();

                }
                break;
            case 2:
                // The three-month chart uses the same monthly label format as the one-month chart.
                lastChartTabPosition = 2;
                if (GRAPH_COUNTRY_CODE_US.equals(currentCountry)) {

                    if (usGraphData != null && usGraphData.getThreeMonthlyData() != null) {

                        initializeAndSetChartData(usGraphData.getThreeMonthlyData().getFirstData(), usGraphData.getThreeMonthlyData().getSecondData(), usGraphData.getThreeMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(THREE_MONTH_PERIOD_CODE);
                    }


                } else if (GRAPH_COUNTRY_CODE_EUROPE.equals(currentCountry)) {

                    if (europeGraphData != null && europeGraphData.getThreeMonthlyData() != null) {

                        initializeAndSetChartData(europeGraphData.getThreeMonthlyData().getFirstData(), europeGraphData.getThreeMonthlyData().getSecondData(), europeGraphData.getThreeMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(THREE_MONTH_PERIOD_CODE);
                    }


                } else if (GRAPH_COUNTRY_CODE_ASIA.equals(currentCountry)) {

                    if (asiaGraphData != null && asiaGraphData.getThreeMonthlyData() != null) {

                        initializeAndSetChartData(asiaGraphData.getThreeMonthlyData().getFirstData(), asiaGraphData.getThreeMonthlyData().getSecondData(), asiaGraphData.getThreeMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(THREE_MONTH_PERIOD_CODE);
                    }


                } else {

                    mChart.setData(null);
                    mChart.invalidate();

                }

                break;
            case 3:
                lastChartTabPosition = 3;
                if (GRAPH_COUNTRY_CODE_US.equals(currentCountry)) {

                    if (usGraphData != null && usGraphData.getYearlyData() != null) {

                        initializeAndSetChartData(usGraphData.getYearlyData().getFirstData(), usGraphData.getYearlyData().getSecondData(), usGraphData.getYearlyData().getThirdData(), Helper.YearlyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(ONE_YEAR_PERIOD_CODE);
                    }


                } else if (GRAPH_COUNTRY_CODE_EUROPE.equals(currentCountry)) {

                    if (europeGraphData != null && europeGraphData.getYearlyData() != null) {

                        initializeAndSetChartData(europeGraphData.getYearlyData().getFirstData(), europeGraphData.getYearlyData().getSecondData(), europeGraphData.getYearlyData().getThirdData(), Helper.YearlyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(ONE_YEAR_PERIOD_CODE);
                    }


                } else if (GRAPH_COUNTRY_CODE_ASIA.equals(currentCountry)) {

                    if (asiaGraphData != null && asiaGraphData.getYearlyData() != null) {

                        initializeAndSetChartData(asiaGraphData.getYearlyData().getFirstData(), asiaGraphData.getYearlyData().getSecondData(), asiaGraphData.getYearlyData().getThirdData(), Helper.YearlyChartLabelFormat);

                    } else {

                        getGraphDataByPeriodAndCountry(ONE_YEAR_PERIOD_CODE);
                    }


                } else {

                    mChart.setData(null);
                    mChart.invalidate();

                }

                break;
        }


    }

    /**
     * Bolds the title of the chart tab selected at setup and adds the chart listener. Both
     * selection and reselection run chartTabCasePrepare, and market tab switches depend on that
     * reselection to redraw the chart for a new region.
     */
    private void prepareChartTabListener() {

        LinearLayout tabLayout = (LinearLayout) ((ViewGroup) chartTab.getChildAt(0)).getChildAt(chartTab.getSelectedTabPosition());

        TextView tabTextView = (TextView) tabLayout.getChildAt(1);

        tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

        chartTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                chartTabCasePrepare(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                LinearLayout tabLayout = (LinearLayout) ((ViewGroup) chartTab.getChildAt(0)).getChildAt(tab.getPosition());

                TextView tabTextView = (TextView) tabLayout.getChildAt(1);

                tabTextView.setTypeface(Typeface.create(tabTextView.getTypeface(), Typeface.NORMAL));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // Reselecting runs the full draw or fetch again, which is how a region change
                // redraws the chart for the same period.
                chartTabCasePrepare(tab);

            }
        };
        chartTab.addOnTabSelectedListener(chartTabSelectedListener);

    }

    /**
     * Period tab positions are 0 current values, 1 one week, 2 one month, 3 three months, 4 one
     * year. These are shifted by one from the chart tab positions, where 0 is already one week.
     */
    private void preparePeriodTabListener() {

        LinearLayout tabLayout = (LinearLayout) ((ViewGroup) periodValueTab.getChildAt(0)).getChildAt(periodValueTab.getSelectedTabPosition());

        TextView tabTextView = (TextView) tabLayout.getChildAt(1);

        tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

        periodTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                LinearLayout tabLayout = (LinearLayout) ((ViewGroup) periodValueTab.getChildAt(0)).getChildAt(tab.getPosition());

                TextView tabTextView = (TextView) tabLayout.getChildAt(1);

                tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

                int position = tab.getPosition();

                switch (position) {
                    case 0:

                        // During a reload the list is null until its answer shows it
                        if (watchListData != null)
                            prepareWatchListRecyclerView(watchListData);

                        break;
                    case 1:

                        // A period not built since the last reload is fetched. The answer builds
                        // the list, caches it and shows it, and the list shimmer covers the list
                        // until then.
                        if (historicalValuesWeek == null) {

                            getHistoricalDataWithPeriod(ONE_WEEK_PERIOD_CODE);

                        } else {

                                prepareWatchListRecyclerView(historicalValuesWeek);

                        }

                        break;
                    case 2:

                        if (historicalValuesMonth == null) {

                            getHistoricalDataWithPeriod(ONE_MONTH_PERIOD_CODE);

                        } else {

                            prepareWatchListRecyclerView(historicalValuesMonth);

                        }

                        break;
                    case 3:

                        if (historicalValuesThreeMonth == null) {

                            getHistoricalDataWithPeriod(THREE_MONTH_PERIOD_CODE);

                        } else {

                            prepareWatchListRecyclerView(historicalValuesThreeMonth);

                        }

                        break;
                    case 4:

                        if (historicalValuesYear == null) {

                            getHistoricalDataWithPeriod(ONE_YEAR_PERIOD_CODE);

                        } else {

                            prepareWatchListRecyclerView(historicalValuesYear);

                        }

                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                LinearLayout tabLayout = (LinearLayout) ((ViewGroup) periodValueTab.getChildAt(0)).getChildAt(tab.getPosition());

                TextView tabTextView = (TextView) tabLayout.getChildAt(1);

                tabTextView.setTypeface(Typeface.create(tabTextView.getTypeface(), Typeface.NORMAL));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        periodValueTab.addOnTabSelectedListener(periodTabSelectedListener);

    }

    /**
     * Builds one row for each pair of a watchlist stock and a historical value with the same code,
     * in watchlist order. A stock with no historical match is left out, and a duplicated code in
     * the historical list gives duplicate rows. Each row keeps the stock's current value and adds
     * the change against the historical value. It reads watchListData, which the response handler
     * has already checked for null.
     */
    private List<Stock> prepareWatchListPeriodicalData(List<HistoricalValue> historicalValueList){

        List<Stock> stockList = new ArrayList<>();

        for (Stock item : watchListData){

            for (HistoricalValue historicalValue : historicalValueList){

                if (historicalValue.getCode().equals(item.getCode())){

                    Stock prepareStock = new Stock();
                    prepareStock.setStockType(item.getStockType());
                    prepareStock.setCode(item.getCode());
                    prepareStock.setName(item.getName());
                    prepareStock.setValue(item.getValue());
                    // Change is the current value minus the historical value; for example, a
                    // current value of 120 against 100 gives 20.
                    prepareStock.setDiffValue(item.getValue() - historicalValue.getValue());
                    // The percentage is the change divided by the historical value, times 100, so
                    // the example above gives 20 / 100 * 100 = 20. A historical value of zero
                    // makes this a division by zero.
                    prepareStock.setDiffPercentage((prepareStock.getDiffValue()/historicalValue.getValue()) * 100);
                    prepareStock.setIsMarketOpen(item.getIsMarketOpen());

                    stockList.add(prepareStock);

                }

            }

        }

        return stockList;
    }

    /**
     * Hides the list behind its shimmer and asks the portfolio service for historical values of
     * the "watchlist" kind for the given period. A successful answer is turned into the matching
     * period list, cached in its field and shown.
     */
    private void getHistoricalDataWithPeriod(String period) {

        recyclerViewShimmer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        PortfolioClient portfolioClient = ServiceGenerator.createService(PortfolioClient.class);
        Call<List<HistoricalValue>> call = portfolioClient.getHistoricalValuesByPeriod(period, "watchlist");
        call.enqueue(new Callback<List<HistoricalValue>>() {
            @Override
            public void onResponse(Call<List<HistoricalValue>> call, Response<List<HistoricalValue>> response) {
                // A reload started since has cleared watchListData; its own answer selects the
                // first period tab again and shows the list
                if (watchListData == null) return;
                if (response.isSuccessful()) {

                    List<HistoricalValue> historicalValues = response.body();

                    // A null or empty body is handled like a failed request: the error dialog
                    // opens, and either of its buttons reloads everything.
                    if (historicalValues != null && historicalValues.size() > 0) {

                        if (ONE_WEEK_PERIOD_CODE.equals(period)) {

                            historicalValuesWeek = prepareWatchListPeriodicalData(historicalValues);
                            prepareWatchListRecyclerView(historicalValuesWeek);

                        } else if (ONE_MONTH_PERIOD_CODE.equals(period)) {

                            historicalValuesMonth = prepareWatchListPeriodicalData(historicalValues);
                            prepareWatchListRecyclerView(historicalValuesMonth);

                        } else if (THREE_MONTH_PERIOD_CODE.equals(period)) {

                            historicalValuesThreeMonth = prepareWatchListPeriodicalData(historicalValues);
                            prepareWatchListRecyclerView(historicalValuesThreeMonth);

                        } else if (ONE_YEAR_PERIOD_CODE.equals(period)) {

                            historicalValuesYear = prepareWatchListPeriodicalData(historicalValues);
                            prepareWatchListRecyclerView(historicalValuesYear);

                        }

                    }else {

                        showErrorDialogAndAfterRefresh();

                    }

                    // The shimmer is hidden and the list shown after any successful HTTP answer,
                    // including the empty-body case that also opens the dialog.
                    recyclerViewShimmer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                } else {

                    showErrorDialogAndAfterRefresh();


                }

            }

            @Override
            public void onFailure(Call<List<HistoricalValue>> call, Throwable t) {

                // A network failure opens the error dialog without hiding the list shimmer; the
                // reload that the dialog starts hides it when it succeeds.
                showErrorDialogAndAfterRefresh();

            }
        });


    }

    /**
     * Covers the chart with its shimmer and requests the three series for a period and the current
     * region. On return it sorts the series, caches them under that region and period, and draws
     * them; any other outcome clears the chart. The shimmer is stopped and the chart shown again
     * on every path.
     */
    private void getGraphDataByPeriodAndCountry(String period) {

        graphShimmerContainer.startShimmer();
        graphShimmerContainer.setVisibility(View.VISIBLE);
        mChart.setVisibility(View.GONE);

        WatchListClient watchListClient = ServiceGenerator.createService(WatchListClient.class);
        // The request uses whichever region is current at the time of the call. The result is
        // cached in that region's IndexesGraphDataByPeriod while it is still current, so the next
        // visit to this tab draws without a fetch.
        String requestedCountry = currentCountry;
        Call<IndexesGraphData> call = watchListClient.getGraphByPeriodAndCountry(period, currentCountry);
        call.enqueue(new Callback<IndexesGraphData>() {
            @Override
            public void onResponse(Call<IndexesGraphData> call, Response<IndexesGraphData> response) {
                if (!requestedCountry.equals(currentCountry)) {

                    // The user has switched region since the request: this answer is neither
                    // cached nor drawn under the new region

                } else if (response.isSuccessful()) {

                    IndexesGraphData indexesGraphData = response.body();

                    if (indexesGraphData != null) {

                        // Sorted by date as in the watchlist response, so x positions follow time
                        // when drawn.
                        Collections.sort(indexesGraphData.getFirstData(), new DateComparator());
                        Collections.sort(indexesGraphData.getSecondData(), new DateComparator());
                        Collections.sort(indexesGraphData.getThirdData(), new DateComparator());

                        // currentCountry equals requestedCountry here, so the data is cached under
                        // the region it was fetched for.
                        if (GRAPH_COUNTRY_CODE_US.equals(currentCountry)) {

                            if (ONE_WEEK_PERIOD_CODE.equals(period)) {

                                usGraphData.setWeeklyData(indexesGraphData);
                                initializeAndSetChartData(usGraphData.getWeeklyData().getFirstData(), usGraphData.getWeeklyData().getSecondData(), usGraphData.getWeeklyData().getThirdData(), Helper.WeeklyChartLabelFormat);

                            } else if (ONE_MONTH_PERIOD_CODE.equals(period)) {

                                usGraphData.setMonthlyData(indexesGraphData);
                                initializeAndSetChartData(usGraphData.getMonthlyData().getFirstData(), usGraphData.getMonthlyData().getSecondData(), usGraphData.getMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                            } else if (THREE_MONTH_PERIOD_CODE.equals(period)) {

                                usGraphData.setThreeMonthlyData(indexesGraphData);
                                initializeAndSetChartData(usGraphData.getThreeMonthlyData().getFirstData(), usGraphData.getThreeMonthlyData().getSecondData(), usGraphData.getThreeMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                            } else if (ONE_YEAR_PERIOD_CODE.equals(period)) {

                                usGraphData.setYearlyData(indexesGraphData);
                                initializeAndSetChartData(usGraphData.getYearlyData().getFirstData(), usGraphData.getYearlyData().getSecondData(), usGraphData.getYearlyData().getThirdData(), Helper.YearlyChartLabelFormat);

                            } else {

                                // A period code that is none of the four is not cached and clears
                                // the chart.
                                mChart.setData(null);
                                mChart.invalidate();

                            }


                        } else if (GRAPH_COUNTRY_CODE_EUROPE.equals(currentCountry)) {

                            if (ONE_WEEK_PERIOD_CODE.equals(period)) {

                                europeGraphData.setWeeklyData(indexesGraphData);
                                initializeAndSetChartData(europeGraphData.getWeeklyData().getFirstData(), europeGraphData.getWeeklyData().getSecondData(), europeGraphData.getWeeklyData().getThirdData(), Helper.WeeklyChartLabelFormat);

                            } else if (ONE_MONTH_PERIOD_CODE.equals(period)) {

                                europeGraphData.setMonthlyData(indexesGraphData);
                                initializeAndSetChartData(europeGraphData.getMonthlyData().getFirstData(), europeGraphData.getMonthlyData().getSecondData(), europeGraphData.getMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                            } else if (THREE_MONTH_PERIOD_CODE.equals(period)) {

                                europeGraphData.setThreeMonthlyData(indexesGraphData);
                                initializeAndSetChartData(europeGraphData.getThreeMonthlyData().getFirstData(), europeGraphData.getThreeMonthlyData().getSecondData(), europeGraphData.getThreeMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                            } else if (ONE_YEAR_PERIOD_CODE.equals(period)) {

                                europeGraphData.setYearlyData(indexesGraphData);
                                initializeAndSetChartData(europeGraphData.getYearlyData().getFirstData(), europeGraphData.getYearlyData().getSecondData(), europeGraphData.getYearlyData().getThirdData(), Helper.YearlyChartLabelFormat);

                            } else {

                                mChart.setData(null);
                                mChart.invalidate();

                            }


                        } else if (GRAPH_COUNTRY_CODE_ASIA.equals(currentCountry)) {

                            if (ONE_WEEK_PERIOD_CODE.equals(period)) {

                                asiaGraphData.setWeeklyData(indexesGraphData);
                                initializeAndSetChartData(asiaGraphData.getWeeklyData().getFirstData(), asiaGraphData.getWeeklyData().getSecondData(), asiaGraphData.getWeeklyData().getThirdData(), Helper.WeeklyChartLabelFormat);

                            } else if (ONE_MONTH_PERIOD_CODE.equals(period)) {

                                asiaGraphData.setMonthlyData(indexesGraphData);
                                initializeAndSetChartData(asiaGraphData.getMonthlyData().getFirstData(), asiaGraphData.getMonthlyData().getSecondData(), asiaGraphData.getMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                            } else if (THREE_MONTH_PERIOD_CODE.equals(period)) {

                                asiaGraphData.setThreeMonthlyData(indexesGraphData);
                                initializeAndSetChartData(asiaGraphData.getThreeMonthlyData().getFirstData(), asiaGraphData.getThreeMonthlyData().getSecondData(), asiaGraphData.getThreeMonthlyData().getThirdData(), Helper.MonthlyChartLabelFormat);

                            } else if (ONE_YEAR_PERIOD_CODE.equals(period)) {

                                asiaGraphData.setYearlyData(indexesGraphData);
                                initializeAndSetChartData(asiaGraphData.getYearlyData().getFirstData(), asiaGraphData.getYearlyData().getSecondData(), asiaGraphData.getYearlyData().getThirdData(), Helper.YearlyChartLabelFormat);

                            } else {

                                mChart.setData(null);
                                mChart.invalidate();

                            }


                        }

                    } else {

                        // A successful answer with no body clears the chart, which then shows the
                        // no-data text; nothing is cached, so the next visit to this tab fetches
                        // again.
                        mChart.setData(null);
                        mChart.invalidate();

                    }

                } else {

                    mChart.setData(null);
                    mChart.invalidate();

                }

                // Runs for every response, including one dropped for a region change, so the
                // shimmer never stays over the chart after an answer.
                graphShimmerContainer.stopShimmer();
                graphShimmerContainer.setVisibility(View.GONE);
                mChart.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(Call<IndexesGraphData> call, Throwable t) {

                // A failed request clears the chart without a dialog or retry. Nothing is cached,
                // so selecting the tab again fetches again.
                mChart.setData(null);
                mChart.invalidate();
                graphShimmerContainer.stopShimmer();
                graphShimmerContainer.setVisibility(View.GONE);
                mChart.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Fills the spinner with a single item, the watchlist title, used as a hint. Position 0 is
     * disabled and grayed in the dropdown.
     */
    public void initializeAndSetSpinner(Spinner spinner) {

        String[] spinnerItems = new String[]{
                getString(R.string.watchlist)
        };

        List<String> spinnerArrayList = new ArrayList<>(Arrays.asList(spinnerItems));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_text_item,
                spinnerArrayList) {
            @Override
            public boolean isEnabled(int position) {
                // Position 0 is the hint, so it cannot be picked from the dropdown; any other
                // position can.
                if (position == 0) {

                    return false;

                } else {

                    return true;

                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view;
                // The hint row is drawn in light gray and real choices in dark blue, so the hint
                // reads as not selectable.
                if (position == 0) {

                    textView.setTextColor(mContext.getColor(R.color.lightGray));

                } else {

                    textView.setTextColor(mContext.getColor(R.color.darkBlue));

                }

                return view;
            }
        };

        arrayAdapter.setDropDownViewResource(R.layout.spinner_text_inside_dropdown);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only positions above 0 count as a real choice and show a toast with the chosen
                // text; selecting the hint shows nothing.
                String selectedItemText = (String) parent.getItemAtPosition(position);
                // If user change the default selection
                // First item is disable and it is used for hint
                if (position > 0) {
                    // Notify the selected item text
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Selected : " + selectedItemText, Toast.LENGTH_SHORT).show();


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Turns up to three date-sorted series into chart entries aligned at their right end, so the
     * latest point of every series shares the same x. Each entry's label is the item's date
     * formatted with the given pattern. Empty series are left out, and if all three are empty the
     * chart is cleared and shows its no-data text.
     */
    public void initializeAndSetChartData(List<GraphData> firstChartData, List<GraphData> secondChartData, List<GraphData> thirdChartData, SimpleDateFormat pattern) {

        ArrayList<Entry> values1 = new ArrayList<Entry>();
        ArrayList<Entry> values2 = new ArrayList<Entry>();
        ArrayList<Entry> values3 = new ArrayList<Entry>();

        ArrayList<String> labels1 = new ArrayList<>();
        ArrayList<String> labels2 = new ArrayList<>();
        ArrayList<String> labels3 = new ArrayList<>();

        int firstDataSize = firstChartData.size();
        int secondDataSize = secondChartData.size();
        int thirdDataSize = thirdChartData.size();

        // For example, series sizes of 5, 3 and 4 give a largest size of 5.
        int maxSize = Integer.max(Integer.max(firstDataSize, secondDataSize), thirdDataSize);

        // Each series starts at the largest size minus its own size. With sizes 5, 3 and 4, the
        // first series runs over x 0 to 4, the second over 2 to 4 and the third over 1 to 4, so
        // all three end at x = 4.
        int firstCounter = maxSize - firstDataSize;

        for (GraphData item : firstChartData) {
            values1.add(new Entry(firstCounter, (float) item.getValue()));
            labels1.add(pattern.format(item.getDate()));

            firstCounter++;
        }

        int secondCounter = maxSize - secondDataSize;
        for (GraphData item : secondChartData) {
            values2.add(new Entry(secondCounter, (float) item.getValue()));
            labels2.add(pattern.format(item.getDate()));
            secondCounter++;
        }

        int thirdCounter = maxSize - thirdDataSize;
        for (GraphData item : thirdChartData) {
            values3.add(new Entry(thirdCounter, (float) item.getValue()));
            labels3.add(pattern.format(item.getDate()));
            thirdCounter++;
        }

        // Only a chart with no points at all is cleared; a single non-empty series is still drawn.
        if (values1.size() == 0 && values2.size() == 0 && values3.size() == 0) {

            mChart.setData(null);
            mChart.invalidate();

        } else {

            List<ChartDataDto> chartDataDto = new ArrayList<>();

            // Each slot has its own fixed hex color, so a series keeps its color even when an
            // earlier series is empty and skipped. The date labels travel in the ChartDataDto
            // along with the values.
            if (values1.size() > 0) {
                ChartDataDto chartData = new ChartDataDto(values1, labels1, "#1F90FA", "Chart Data");
                chartDataDto.add(chartData);
            }

            if (values2.size() > 0) {
                ChartDataDto chartData1 = new ChartDataDto(values2, labels2, "#993EF9", "Chart Data");
                chartDataDto.add(chartData1);
            }

            if (values3.size() > 0) {
                ChartDataDto chartData2 = new ChartDataDto(values3, labels3, "#F95738", "Chart Data");
                chartDataDto.add(chartData2);
            }

            SetDataToChart(chartDataDto);

        }


    }

    /**
     * Styles the chart and replaces its data with one line per ChartDataDto, in list order. The
     * styling is applied again on every call. X-axis labels, grid and line are hidden, the right
     * axis is off, and only the left axis values, in light gray, show scale. invalidate makes the
     * chart redraw with the new data.
     */
    public void SetDataToChart(List<ChartDataDto> chartDataDtoList) {


        XAxis mXAxis = mChart.getXAxis(); //get x axis
        mXAxis.setDrawGridLines(false);//remove the gridlines
        mXAxis.setDrawAxisLine(false);//remove the xaxis line
        mXAxis.setDrawLabels(false);

        mChart.getAxisRight().setEnabled(false);//get right y axis

        YAxis leftAxis = mChart.getAxisLeft();

        // The left-axis grid lines are dashed, with 5-pixel dashes, 35-pixel gaps and a dash phase
        // of 25.
        leftAxis.enableGridDashedLine(5f, 35f, 25f);
        leftAxis.setDrawAxisLine(false);

        mChart.getDescription().setEnabled(false);

        mChart.getLegend().setEnabled(false);
        mChart.getAxisLeft().setTextColor(mContext.getColor(R.color.lightGray));

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        for (ChartDataDto chartDataDto : chartDataDtoList) {

            // Each line takes its entries and label from the DTO. Values, circles, highlight lines
            // and fill are off, the line is 2 pixels wide, and points are joined by straight
            // lines.
            LineDataSet set1 = new LineDataSet(chartDataDto.getValues(), chartDataDto.getLabel());
            set1.setDrawIcons(false);
            set1.setColor(Color.parseColor(chartDataDto.getHexChartColor()));
            set1.setDrawValues(false);
            set1.setDrawCircles(false);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setDrawVerticalHighlightIndicator(false);
            set1.setDrawFilled(false);
            set1.setLineWidth(2f);

            set1.setMode(LineDataSet.Mode.LINEAR);

            dataSets.add(set1);

        }

        LineData data = new LineData(dataSets);

        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Orders GraphData by date, ascending. It is used to sort each series in place before drawing,
     * and a null date fails the comparison.
     */
    public class DateComparator implements Comparator<GraphData> {

        @Override
        public int compare(GraphData o1, GraphData o2) {
            return o1.getDate().compareTo(o2.getDate());
        }

    }

}
