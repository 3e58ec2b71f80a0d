/*
 * Shows one fund's detail page: it loads the fund once, then fills the header, portfolio pie
 * chart, risk and attribute block, benchmark bar chart, fund-comparison line chart and transaction
 * history. onCreate reads the "stockCode" extra, binds views and tab listeners, and starts
 * getStockDetailDataAndPrepareUi, whose single response also seeds the one-month caches of both
 * charts. Later tab taps fill the other periods lazily through getGraphDataByPeriod and
 * getCompareGraphDataByPeriod, which show a shimmer while loading and store results in per-period
 * fields. The activity is registered on GlobalBus from onCreate to onDestroy so that
 * transaction-delete events can rebuild the history list, and watch-list changes are posted back
 * on the same bus.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.common.util.Strings;
import com.google.android.material.tabs.TabLayout;
import com.brarolor.stox.adapters.AddTransactionBottomSheet;
import com.brarolor.stox.adapters.FundCompareBottomSheet;
import com.brarolor.stox.adapters.TransactionHistoryAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.FundClient;
import com.brarolor.stox.api.clients.WatchListClient;
import com.brarolor.stox.components.CustomPieChartLegendView;
import com.brarolor.stox.components.FundProfitLegendView;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.StockAttributeLayoutView;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.TransactionDeleteListener;
import com.brarolor.stox.eventBus.WatchListFragmentListener;
import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.ChartData;
import com.brarolor.stox.model.ChartDataDto;
import com.brarolor.stox.model.FundAdditionalData;
import com.brarolor.stox.model.FundBenchmark;
import com.brarolor.stox.model.FundCompare;
import com.brarolor.stox.model.FundCompareGraphData;
import com.brarolor.stox.model.FundDetail;
import com.brarolor.stox.model.FundPortfolioData;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.model.StockAttribute;
import com.brarolor.stox.model.Transaction;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FundDetailActivity extends AppCompatActivity {

    /**
     * Starts as an empty Stock and is replaced by the stock from the detail response; the
     * add-transaction button, the watch-list calls and both chart requests read this field, so
     * before the load finishes they see the empty instance.
     */
    Stock stock = new Stock();

    /**
     * Flipped locally as soon as the star is tapped, before the server answers, and overwritten
     * from isExistWatchlist when the detail response arrives.
     */
    boolean isInWatchList = false;

    TextView currentPriceTextView;
    TextView stockCodeTextView ;
    TextView marketNameTextView ;

    TextView stockNameTextView ;

    TextView currencySymbolTextView ;

    ImageView stockLogoView ;

    ImageView backButton;

    ImageView watchListImageView;

    Button addNewTransactionButton;

    TextView showAllTransactionTextView;

    ImageView fundPurposeDetailImageView;

    ImageView strategyDetailImageView;

    ImageView compareFundDetailImageView;

    /**
     * Per-period caches for the bar chart with three states: null means not fetched yet and makes
     * the tab listener request it, an empty list means fetched with no data and only clears the
     * chart, and a non-empty list is drawn directly.
     */
    List<FundBenchmark> weekBenchMarkData;
    List<FundBenchmark> monthBenchMarkData;
    List<FundBenchmark> threeMonthBenchMarkData;
    List<FundBenchmark> yearBenchMarkData;

    /**
     * Code of the fund picked in the compare bottom sheet, sent as the second fund in every
     * compare request; it stays null until a fund is picked.
     */
    String secondFundCode;

    /**
     * Compare-chart caches using the same null-means-not-fetched rule; all four are cleared when a
     * new second fund is picked, because they hold data for the previous pair.
     */
    FundCompare weekCompareData;
    FundCompare monthCompareData;
    FundCompare threeMontCompareData;
    FundCompare yearCompareData;

    TextView fundPurposeTextView;

    TextView fundStrategyTextView;

    TextView compareFundTextView;

    BarChart barChart;

    LineChart compareLineChart;

    PieChart pieChart;

    StockAttributeLayoutView stockAttributeLayout;

    CustomPieChartLegendView pieChartLegendView;

    LinearLayout profitLegendLayout;

    TextView currentPriceCurrencyTextView;

    String currentStockCode;

    TextView diffPercentageTextView;

    TextView diffValueTextView;

    TextView publicOfferingDateDateTextView;

    TextView establishmentDateTextView;

    TextView riskStatusTextView;

    ImageView riskStatusImageView;

    TextView firstFundNameTextView;

    TextView secondFundNameTextView;

    ShimmerFrameLayout graphShimmerContainer;
    ShimmerFrameLayout compareGraphShimmerContainer;
    /**
     * Copied from the loaded stock and handed to every TransactionHistoryAdapter this activity
     * creates.
     */
    String currencySymbol;

    /**
     * Expanded state of the three text sections; each detail icon click reads and flips its own
     * flag.
     */
    boolean fundPurposeTextOpen = false;
    boolean fundStrategyTextOpen = false;
    boolean fundCompareTextOpen = false;
    ImageView selectFundImageView;
    LinearLayout pageLayout;
    LinearLayout shimmerLayout;
    ShimmerFrameLayout shimmerContainer;
    /**
     * Replaced in onCreate by Helper.getGraphRgbColorList, before any chart is filled; the bar
     * chart, pie chart and profit legend all index into this same array.
     */
    int[] graphColorsArray = Constants.GRAPH_COLORS_RGB;
    View marketStatusView;

    RecyclerView transactionHistoryRecyclerView;
    TabLayout benchmarkChartTabs;

    /**
     * Kept in a field so it can be detached around a programmatic tab.select() and attached again
     * afterwards.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener;

    TabLayout compareChartTab;

    TabLayout.OnTabSelectedListener compareTabSelectedListener;

    /**
     * Reassigned, not modified in place, both by the detail load and by delete events; the adapter
     * is rebuilt each time it changes.
     */
    List<Transaction> transactionList = new ArrayList<>();

    TransactionHistoryAdapter transactionHistoryAdapter;

    LinearLayout transactionHistoryLayout;
    ImageView compareHistoryLinkImageView;


    /**
     * The order matters: bus registration, colours and view binding come before any data work,
     * since the async callbacks and the chart setup read those fields. A blank or missing
     * "stockCode" extra shows an error dialog and skips the load, while chart setup and the page
     * shimmer still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_detail);

        // Paired with the unregister in onDestroy; while registered, onEvent receives
        // TransactionDeleteListener posts.
        GlobalBus.getBus().register(this);
        String stockCode = getIntent().getStringExtra("stockCode");
        // Must run before prepareBarChart and any data callback, because every chart and the
        // legend take their colours from graphColorsArray.
        graphColorsArray = Helper.getGraphRgbColorList(getApplicationContext());
        initializeUiComponents();
        // isEmptyOrWhitespace treats null, "" and whitespace-only values alike, so any of them
        // goes to the error branch.
        if(!Strings.isEmptyOrWhitespace(stockCode)){
            currentStockCode = stockCode;
            getStockDetailDataAndPrepareUi();
        }else{
            Helper.showSomethingWentWrongErrorDialog(getApplicationContext(),getSupportFragmentManager());
        }

        // Sets only static styling here; bar data is attached later by prepareBarChartEntries once
        // the detail response arrives.
        prepareBarChart();
        shimmerContainer.startShimmer();

        prepareClickedTextDetail();

        // Opens the fund picker; the selection callback either rejects the current fund or
        // restarts the comparison with the chosen fund on the one-month tab.
        selectFundImageView.setOnClickListener(view -> {
            FundCompareBottomSheet bottomSheetDialog = FundCompareBottomSheet.newInstance();
            bottomSheetDialog.show(getSupportFragmentManager(), "bottom_sheet");

            bottomSheetDialog.setOnItemListener(stock -> {

                // Compares against the loaded stock's code, so picking the fund already shown on
                // this page is rejected with a warning instead of issuing a request.
                if(FundDetailActivity.this.stock.getCode().equals(stock.getCode())){
                    // Both dialog buttons only dismiss it; nothing else changes, and the current
                    // comparison stays on screen.
                    GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ACTION_ALERT_DIALOG,
                            getString(R.string.warning),"Aynı fon ile karşılaştırma yapamazsınız. Lütfen farklı bir fon seçiniz.",getString(R.string.okey),null);
                    alertDialog.show(getSupportFragmentManager(), "CustomDialog");
                    alertDialog.setCallBack(new GenericDialogCallBack() {
                        @Override
                        public void primaryButtonCallBack() {
                            alertDialog.dismiss();
                        }

                        @Override
                        public void secondaryButtonCallBack() {
                            alertDialog.dismiss();
                        }
                    });
                }else{
                    // The cached series belong to the old pair of funds, so all four periods are
                    // dropped and will be refetched for the new pair on demand.
                    weekCompareData = null;
                    monthCompareData = null;
                    threeMontCompareData = null;
                    yearCompareData = null;
                    // Tab 1 is the one-month tab. The listener is detached while selecting it so
                    // that onTabSelected does not start its own request; the one explicit month
                    // fetch below is then the only request for the new pair.
                    TabLayout.Tab tab = compareChartTab.getTabAt(1);
                    compareChartTab.removeOnTabSelectedListener(compareTabSelectedListener);
                    tab.select();
                    compareChartTab.addOnTabSelectedListener(compareTabSelectedListener);
                    // The second fund's code is shown as its name label, matching how the first
                    // fund's code is shown in prepareAndSetStockInformationToUi.
                    secondFundNameTextView.setText(stock.getCode());
                    secondFundCode = stock.getCode();
                    // Only the month period is fetched now; week, three-month and year are fetched
                    // later when their tab is selected, because their caches are null.
                    getCompareGraphDataByPeriod(Constants.FUND_ONE_MONTH_PERIOD_CODE);
                }

            });
        });

    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown so no bus event is delivered to an activity
        // that is being destroyed.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Binds every view field, then builds both tab listeners, which read child views of the tab
     * layouts, and finally wires the click handlers that depend on those fields.
     */
    private void initializeUiComponents() {
        barChart = findViewById(R.id.barchart);
        pieChart = findViewById(R.id.fundsPieChart);
        pieChartLegendView = findViewById(R.id.legendLayoutViewFunds);
        currencySymbolTextView = findViewById(R.id.currencySymbolTextView);
        currentPriceTextView = findViewById(R.id.currentPriceTextView);
        stockAttributeLayout = findViewById(R.id.fundAttributeLayout);
        fundPurposeDetailImageView = findViewById(R.id.fundPurposeDetailImageView);
        strategyDetailImageView = findViewById(R.id.strategyDetailImageView);
        compareFundDetailImageView = findViewById(R.id.compareFundDetailImageView);
        fundPurposeTextView = findViewById(R.id.fundPurposeTextView);
        fundStrategyTextView = findViewById(R.id.fundStrategyTextView);
        compareFundTextView = findViewById(R.id.compareFundTextView);
        profitLegendLayout = findViewById(R.id.profitLegendLayout);
        selectFundImageView = findViewById(R.id.selectFundImageView);
        riskStatusTextView = findViewById(R.id.riskStatusTextView);
        riskStatusImageView = findViewById(R.id.riskStatusImageView);
        publicOfferingDateDateTextView = findViewById(R.id.publicOfferingDateDateTextView);
        establishmentDateTextView = findViewById(R.id.establishmentDateTextView);
        firstFundNameTextView = findViewById(R.id.firstFundNameTextView);
        secondFundNameTextView = findViewById(R.id.secondFundNameTextView);
        compareLineChart = findViewById(R.id.compareLineChart);
        graphShimmerContainer = findViewById(R.id.graph_shimmer_container);
        compareChartTab = findViewById(R.id.compareChartTabs);
        compareGraphShimmerContainer = findViewById(R.id.compare_graph_shimmer_container);
        compareHistoryLinkImageView = findViewById(R.id.compareHistoryLinkImageView);
        pageLayout = findViewById(R.id.stockDetailPageLayout);
        shimmerLayout = findViewById(R.id.stockDetailShimmerLayout);
        shimmerContainer = findViewById(R.id.shimmer_view_container);
        transactionHistoryRecyclerView = findViewById(R.id.transactionHistoryRecyclerView);
        addNewTransactionButton = findViewById(R.id.btnAddNewTransaction);
        stockCodeTextView = findViewById(R.id.stockCodeTextView);
        marketNameTextView = findViewById(R.id.marketNameTextView);
        stockNameTextView = findViewById(R.id.stockNameTextView);
        currencySymbolTextView = findViewById(R.id.currencySymbolTextView);
        stockLogoView = findViewById(R.id.stockLogoView);
        backButton = findViewById(R.id.backImageView);
        watchListImageView = findViewById(R.id.watchListImageView);
        benchmarkChartTabs = findViewById(R.id.benchmarkChartTabs);
        showAllTransactionTextView = findViewById(R.id.showAllTransactionTextView);
        transactionHistoryLayout = findViewById(R.id.transactionHistoryLayout);
        marketStatusView = findViewById(R.id.marketStatusView);
        // Both tab setups walk the tab layouts' child views, so they can only run after
        // findViewById has bound benchmarkChartTabs and compareChartTab.
        prepareChartTab();
        prepareCompareChartTab();
        backButton.setOnClickListener(view -> {finish();});
        // Optimistic toggle: the icon and the flag change at once and the server call runs
        // afterwards. Its result does not touch the icon again.
        watchListImageView.setOnClickListener(view -> {
          if(isInWatchList){
           watchListImageView.setImageResource(R.drawable.empty_star);
           isInWatchList = false;
           removeWatchList();
          }else{
              watchListImageView.setImageResource(R.drawable.fill_star);
              isInWatchList = true;
              addWatchList();
          }
        });
        showAllTransactionTextView.setOnClickListener(view -> {
            Intent intent = new Intent(FundDetailActivity.this,TransactionHistoryActivity.class);
            // The history screen receives the code under the extra key "stockCode" +
            // "TransactionDetail", not the key this activity reads.
            intent.putExtra("stockCodeTransactionDetail",currentStockCode);
            startActivity(intent);
        });

        addNewTransactionButton.setOnClickListener(view -> {
            // Passes the current stock field, which is the loaded fund once the detail response
            // has arrived.
            showBottomSheetDialog(stock);
        });

    }

    /**
     * Reaches into TabLayout's views: child 0 is the tab strip, each strip child is a tab view,
     * and child 1 of a tab view is its text. The currently selected tab's text is bolded once
     * here, and the listener bolds or un-bolds on each change. Positions 0 to 3 map to week,
     * month, three months and year; a cached period is drawn directly, otherwise it is fetched.
     */
    private void prepareCompareChartTab() {
        LinearLayout tabLinearLayout = ((LinearLayout)((ViewGroup)compareChartTab.getChildAt(0)).getChildAt(compareChartTab.getSelectedTabPosition()));
        TextView selectedTextView = (TextView) tabLinearLayout.getChildAt(1);
        selectedTextView.setTypeface(selectedTextView.getTypeface(), Typeface.BOLD);

        compareTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LinearLayout selectedTabLayout = ((LinearLayout)((ViewGroup)compareChartTab.getChildAt(0)).getChildAt(tab.getPosition()));
                TextView selectedTextView = (TextView) selectedTabLayout.getChildAt(1);
                selectedTextView.setTypeface(selectedTextView.getTypeface(), Typeface.BOLD);
                // Position picks both the cache field and the period code; the two must stay
                // paired, or one period's data would be drawn under another period's tab.
                int graphPosition = tab.getPosition();
                switch (graphPosition){
                    case 0:
                        if(weekCompareData != null){
                            prepareFundCompareChart(weekCompareData);
                        }else{
                            getCompareGraphDataByPeriod(Constants.ONE_WEEK_PERIOD_CODE);
                        }
                        break;
                    case 1:
                        if(monthCompareData != null){
                            prepareFundCompareChart(monthCompareData);
                        }else{
                            getCompareGraphDataByPeriod(Constants.FUND_ONE_MONTH_PERIOD_CODE);
                        }
                        break;
                    case 2:
                        if(threeMontCompareData != null){
                            prepareFundCompareChart(threeMontCompareData);
                        }else{
                            getCompareGraphDataByPeriod(Constants.FUND_THREE_MONTH_PERIOD_CODE);
                        }
                        break;
                    case 3:
                        if(yearCompareData != null){
                            prepareFundCompareChart(yearCompareData);
                        }else{
                            getCompareGraphDataByPeriod(Constants.FUND_ONE_YEAR_PERIOD_CODE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Typeface.create with NORMAL is used to drop the bold style, since
                // setTypeface(tf, style) with a non-bold style does not necessarily remove an
                // existing bold face.
                LinearLayout unselectedTabLayout = ((LinearLayout)((ViewGroup)compareChartTab.getChildAt(0)).getChildAt(tab.getPosition()));
                TextView unselectedTextView = (TextView) unselectedTabLayout.getChildAt(1);
                unselectedTextView.setTypeface(Typeface.create(unselectedTextView.getTypeface(),Typeface.NORMAL));
            }

            // Left empty, so tapping the tab that is already selected neither redraws nor
            // refetches.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        compareChartTab.addOnTabSelectedListener(compareTabSelectedListener);
    }

    /**
     * Same tab-view walk and bolding as prepareCompareChartTab, but for the benchmark bar chart.
     * Each position checks its cache in three steps: null triggers getGraphDataByPeriod, empty
     * clears the chart, and non-empty redraws the bars and legend without a request.
     */
    private void prepareChartTab() {
        LinearLayout tabLinearLayout = ((LinearLayout)((ViewGroup) benchmarkChartTabs.getChildAt(0)).getChildAt(benchmarkChartTabs.getSelectedTabPosition()));
        TextView selectedTextView = (TextView) tabLinearLayout.getChildAt(1);
        selectedTextView.setTypeface(selectedTextView.getTypeface(), Typeface.BOLD);

        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LinearLayout selectedTabLayout = ((LinearLayout)((ViewGroup) benchmarkChartTabs.getChildAt(0)).getChildAt(tab.getPosition()));
                TextView selectedTextView = (TextView) selectedTabLayout.getChildAt(1);
                selectedTextView.setTypeface(selectedTextView.getTypeface(), Typeface.BOLD);
                int graphPosition = tab.getPosition();
                switch (graphPosition){
                    case 0:
                        if(weekBenchMarkData != null){
                            // Fetched but empty: the chart is cleared instead of refetching, so an
                            // empty period costs only one request.
                            if(weekBenchMarkData.size() > 0){
                                prepareBarChartEntries(weekBenchMarkData);
                            }else{
                                barChart.setData(null);
                                barChart.invalidate();
                            }
                        }else{
                            getGraphDataByPeriod(Constants.FUND_ONE_WEEK_PERIOD_CODE);
                        }
                        break;
                    case 1:
                        if(monthBenchMarkData != null){
                            if(monthBenchMarkData.size() > 0){
                                prepareBarChartEntries(monthBenchMarkData);
                            }else{
                                barChart.setData(null);
                                barChart.invalidate();
                            }
                        }else{
                            getGraphDataByPeriod(Constants.FUND_ONE_MONTH_PERIOD_CODE);
                        }
                        break;
                    case 2:
                        if(threeMonthBenchMarkData != null){
                            if(threeMonthBenchMarkData.size() > 0){
                                prepareBarChartEntries(threeMonthBenchMarkData);
                            }else{
                                barChart.setData(null);
                                barChart.invalidate();
                            }
                        }else{
                            getGraphDataByPeriod(Constants.FUND_THREE_MONTH_PERIOD_CODE);
                        }
                        break;
                    case 3:
                        if(yearBenchMarkData != null){
                            if(yearBenchMarkData.size() > 0){
                                prepareBarChartEntries(yearBenchMarkData);
                            }else{
                                barChart.setData(null);
                                barChart.invalidate();
                            }
                        }else{
                            getGraphDataByPeriod(Constants.FUND_ONE_YEAR_PERIOD_CODE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LinearLayout unselectedTabLayout = ((LinearLayout)((ViewGroup)benchmarkChartTabs.getChildAt(0)).getChildAt(tab.getPosition()));
                TextView unselectedTextView = (TextView) unselectedTabLayout.getChildAt(1);
                unselectedTextView.setTypeface(Typeface.create(unselectedTextView.getTypeface(),Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        benchmarkChartTabs.addOnTabSelectedListener(tabSelectedListener);
    }


    /**
     * Hides the bar chart behind a shimmer, requests benchmarks for the loaded stock and period,
     * stores the body in the cache that matches the period code, and draws or clears the chart. A
     * non-successful response or a network failure clears the chart but leaves the cache null, so
     * selecting that tab again retries the request.
     */
    private void getGraphDataByPeriod(String period){
        graphShimmerContainer.startShimmer();
        graphShimmerContainer.setVisibility(View.VISIBLE);
        barChart.setVisibility(View.GONE);
        ServiceGenerator.createService(FundClient.class).getBenchmarkByPeriod(stock.getCode(),period).enqueue(new Callback<List<FundBenchmark>>() {
            @Override
            public void onResponse(Call<List<FundBenchmark>> call, Response<List<FundBenchmark>> response) {
                if(response.isSuccessful()){
                    List<FundBenchmark> benchmarkData = response.body();
                    // The period string decides which cache receives the body. Any code that is
                    // not week, month or three months lands in the year branch.
                    if(Constants.FUND_ONE_WEEK_PERIOD_CODE.equals(period)){
                        weekBenchMarkData = benchmarkData;
                        if(weekBenchMarkData.size() > 0){
                            prepareBarChartEntries(weekBenchMarkData);
                        }else{
                            barChart.setData(null);
                            barChart.invalidate();
                        }
                    }else if(Constants.FUND_ONE_MONTH_PERIOD_CODE.equals(period)){
                        monthBenchMarkData = benchmarkData;
                        if(monthBenchMarkData.size() > 0){
                            prepareBarChartEntries(monthBenchMarkData);
                        }else{
                            barChart.setData(null);
                            barChart.invalidate();
                        }


                    }else if(Constants.FUND_THREE_MONTH_PERIOD_CODE.equals(period)){
                        threeMonthBenchMarkData = benchmarkData;
                        if(threeMonthBenchMarkData.size() > 0){
                            prepareBarChartEntries(threeMonthBenchMarkData);
                        }else{
                            barChart.setData(null);
                            barChart.invalidate();
                        }
                    }else{
                        yearBenchMarkData = benchmarkData;
                        if(yearBenchMarkData.size() > 0){
                            prepareBarChartEntries(yearBenchMarkData);
                        }else{
                            barChart.setData(null);
                            barChart.invalidate();
                        }
                    }
                }else{
                    barChart.setData(null);
                    barChart.invalidate();
                }
                // Runs for both success and error status so the shimmer never stays up after a
                // response.
                graphShimmerContainer.stopShimmer();
                graphShimmerContainer.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(Call<List<FundBenchmark>> call, Throwable t) {
                // Same cleanup as the error path, so the chart area is shown again after a failed
                // request, just without data.
                barChart.setData(null);
                barChart.invalidate();
                graphShimmerContainer.stopShimmer();
                graphShimmerContainer.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same flow as getGraphDataByPeriod but for the line chart: shimmer, request for the loaded
     * fund paired with secondFundCode, store by period, then draw or clear. A null body is stored
     * as null, which leaves that period unfetched, so its tab will request it again.
     */
    private void getCompareGraphDataByPeriod(String period){
        compareGraphShimmerContainer.startShimmer();
        compareGraphShimmerContainer.setVisibility(View.VISIBLE);
        compareLineChart.setVisibility(View.GONE);
        // secondFundCode is passed as it is and is still null when a compare tab is used before
        // any fund has been picked.
        ServiceGenerator.createService(FundClient.class).getCompareByPeriod(stock.getCode(),secondFundCode,period).enqueue(new Callback<FundCompare>() {
            @Override
            public void onResponse(Call<FundCompare> call, Response<FundCompare> response) {
                if(response.isSuccessful()){
                    FundCompare compareData = response.body();

                    // Period codes are matched against the FUND_* constants; a code matching none
                    // of the first three is stored as year data.
                    if(Constants.FUND_ONE_WEEK_PERIOD_CODE.equals(period)){
                        weekCompareData = compareData;
                        if(weekCompareData != null){
                            prepareFundCompareChart(weekCompareData);
                        }else{
                            compareLineChart.setData(null);
                            compareLineChart.invalidate();
                        }
                    }else if(Constants.FUND_ONE_MONTH_PERIOD_CODE.equals(period)){
                        monthCompareData = compareData;
                        if(monthCompareData != null){
                            prepareFundCompareChart(monthCompareData);
                        }else{
                            compareLineChart.setData(null);
                            compareLineChart.invalidate();
                        }


                    }else if(Constants.FUND_THREE_MONTH_PERIOD_CODE.equals(period)){
                        threeMontCompareData = compareData;
                        if(threeMontCompareData != null){
                            prepareFundCompareChart(threeMontCompareData);
                        }else{
                            compareLineChart.setData(null);
                            compareLineChart.invalidate();
                        }
                    }else{
                        yearCompareData = compareData;
                        if(yearCompareData != null){
                            prepareFundCompareChart(yearCompareData);
                        }else{
                            compareLineChart.setData(null);
                            compareLineChart.invalidate();
                        }
                    }
                }else{
                    compareLineChart.setData(null);
                    compareLineChart.invalidate();
                }
                // Shared exit for success and error status: stop the shimmer and reveal the line
                // chart, empty or not.
                compareGraphShimmerContainer.stopShimmer();
                compareGraphShimmerContainer.setVisibility(View.GONE);
                compareLineChart.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(Call<FundCompare> call, Throwable t) {
                compareLineChart.setData(null);
                compareLineChart.invalidate();
                compareGraphShimmerContainer.stopShimmer();
                compareGraphShimmerContainer.setVisibility(View.GONE);
                compareLineChart.setVisibility(View.VISIBLE);
            }
        });
    }



    /**
     * Rebuilds the history without the deleted transaction, keeping every entry whose id differs
     * from the event's id. With a null id the loop is skipped and the new list is empty, so the
     * whole history is cleared from the screen.
     */
    @Subscribe
    public void onEvent(TransactionDeleteListener transactionDeleteListener){
        List<Transaction> transactions = new ArrayList<>();
        if(transactionDeleteListener.getTransactionId() != null){
            for (Transaction tr:transactionList) {
                // Each entry's own id must be non-null here, since equals is called on it.
                if(!tr.getTransactionId().equals(transactionDeleteListener.getTransactionId())){
                    transactions.add(tr);
                }
            }
        }
        transactionList = transactions;
        // A fresh adapter is created instead of notifying the old one, which also picks up the
        // current currencySymbol.
        transactionHistoryAdapter= new TransactionHistoryAdapter(FundDetailActivity.this, transactionList,currencySymbol,getSupportFragmentManager());
        transactionHistoryRecyclerView.setAdapter(transactionHistoryAdapter);
    }

    /**
     * Called only from the detail load and only when there is at least one transaction; it
     * attaches a vertical layout manager and the first adapter for transactionList.
     */
    private void prepareTransactionRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        transactionHistoryRecyclerView.setLayoutManager(layoutManager);
        transactionHistoryAdapter= new TransactionHistoryAdapter(FundDetailActivity.this, transactionList,currencySymbol,getSupportFragmentManager());
        transactionHistoryRecyclerView.setAdapter(transactionHistoryAdapter);
    }

    private void showBottomSheetDialog(Stock stock) {
        // The sheet receives the current stock field, so a tap before the detail load passes the
        // empty placeholder Stock.
        AddTransactionBottomSheet addTransactionBottomSheet = AddTransactionBottomSheet.newInstance(stock);
        addTransactionBottomSheet.show(getSupportFragmentManager(), "bottomSheet");
    }

    /**
     * One request returns everything the page needs: stock, portfolio, additional data, month
     * benchmark and compare series, transactions and the watch-list flag. On success the skeleton
     * is swapped for the page. A non-successful response or a failure opens a dialog whose buttons
     * both repeat this same request.
     */
    private void getStockDetailDataAndPrepareUi() {
        ServiceGenerator.createService(FundClient.class).getFundDetail(currentStockCode).enqueue(new Callback<FundDetail>() {
            @Override
            public void onResponse(Call<FundDetail> call, Response<FundDetail> response) {
                if(response.isSuccessful()){
                    FundDetail fundDetail = response.body();
                    // Selects the month tab with its listener detached, so selection does not
                    // start a month fetch; the month cache is filled from this response two lines
                    // below instead.
                    TabLayout.Tab tab = benchmarkChartTabs.getTabAt(1);
                    benchmarkChartTabs.removeOnTabSelectedListener(tabSelectedListener);
                    tab.select();
                    benchmarkChartTabs.addOnTabSelectedListener(tabSelectedListener);
                    // Seeds the month cache so returning to the month tab redraws from memory
                    // instead of refetching.
                    monthBenchMarkData = fundDetail.getBenchmarkData();
                    TabLayout.Tab compareTab = compareChartTab.getTabAt(1);
                    compareChartTab.removeOnTabSelectedListener(compareTabSelectedListener);
                    compareTab.select();
                    compareChartTab.addOnTabSelectedListener(compareTabSelectedListener);
                    // Seeds the month compare cache the same way; the chart it draws holds
                    // whatever series the detail response carries.
                    monthCompareData = fundDetail.getCompareData();
                    // Set before prepareTransactionRecyclerView below, which passes currencySymbol
                    // into the adapter.
                    currencySymbol = fundDetail.getStock().getCurrencySymbol();
                    // From here on, every request and click handler that reads stock uses the
                    // loaded fund.
                    stock = fundDetail.getStock();
                    prepareAndSetStockInformationToUi(stock);
                    pieChartDataAndUpdate(fundDetail.getFundPortfolioData());
                    prepareStockAttributesLayout(fundDetail.getAdditionalData());
                    prepareBarChartEntries(fundDetail.getBenchmarkData());
                    prepareFundCompareChart(fundDetail.getCompareData());

                        // With no transactions the history section is hidden and no adapter is
                        // attached; transactionList keeps its earlier contents.
                        if(fundDetail.getTransactionList().size() > 0){
                            transactionList = fundDetail.getTransactionList();
                            prepareTransactionRecyclerView();
                        }else{
                            transactionHistoryLayout.setVisibility(View.GONE);
                        }


                    // The page is revealed only after all sections have been filled, so the user
                    // never sees half-populated views.
                    shimmerContainer.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    pageLayout.setVisibility(View.VISIBLE);
                    isInWatchList = fundDetail.isExistWatchlist();
                    // Only the filled star is set here; when the flag is false the icon is left as
                    // it is.
                    if(isInWatchList){
                        watchListImageView.setImageResource(R.drawable.fill_star);
                    }
                    // Bound only after a successful load, and the click handler keeps a reference
                    // to fundDetail in order to read the history URL on click.
                    compareHistoryLinkImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = fundDetail.getAdditionalData().getFundHistoryUrl();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }
                    });

                }else{
                    // Shown for any non-successful status; dismissing it retries the load, which
                    // may show the dialog again.
                    showErrorDialogAndAfterRefresh();
                }
            }
            @Override
            public void onFailure(Call<FundDetail> call, Throwable t) {
                showErrorDialogAndAfterRefresh();
            }
        });
    }

    /**
     * Converts the main and optional second series into line entries that are right-aligned on a
     * shared x range, then hands the non-empty series to SetDataToChart. getMainValues must not be
     * null because its size is read. When no entries are produced the chart is cleared instead.
     */
    private void prepareFundCompareChart(FundCompare fundCompare) {
        ArrayList<Entry> firstFundEntries = new ArrayList<>();
        ArrayList<Entry> secondFundEntries = new ArrayList<>();
        ArrayList<Entry> benchmarkEntries = new ArrayList<>();
        int fundEntryCount = fundCompare.getMainValues().size();
        int fundSecondEntryCount = 0;
        // The second series is optional; a null list counts as zero points and leaves only the
        // main line.
        if(fundCompare.getSecondValues() != null){
            fundSecondEntryCount = fundCompare.getSecondValues().size();
        }

        // Both series are right-aligned so their last points share the same x value
        int entryCount = Integer.max(fundEntryCount,fundSecondEntryCount);
        // Example: main has 30 points and second has 20, so entryCount is 30; main starts at x = 0
        // (0..29) and second starts at 10 (10..29), so both end at 29.
        int x = entryCount - fundEntryCount;

        for (FundCompareGraphData firstFundValues:fundCompare.getMainValues()) {
            Entry entry = new Entry(x,(float) firstFundValues.getValue());
            firstFundEntries.add(entry);
            x = x +1;
        }
        if(fundCompare.getSecondValues() != null && fundCompare.getSecondValues().size() > 0){
            // Start offset for the second series; it is 0 when the second series is the longer
            // one, and then the main series is the one shifted right.
            int y = entryCount - fundSecondEntryCount;
            for (FundCompareGraphData secondFundValues:fundCompare.getSecondValues()) {
                Entry entry = new Entry(y,(float) secondFundValues.getValue());
                secondFundEntries.add(entry);
                y = y +1;
            }
        }




        // benchmarkEntries is never filled in this method, so in practice this test asks whether
        // both fund series are empty.
        if(firstFundEntries.size() == 0 && secondFundEntries.size() == 0 && benchmarkEntries.size() == 0){
            compareLineChart.setData(null);
            compareLineChart.invalidate();
        }else{
            List<ChartDataDto> chartDataDtos = new ArrayList<>();
            if(firstFundEntries.size() > 0){
                // Main fund is drawn in "#1F90FA" and the second fund in "#993EF9"; the labels are
                // never displayed because the legend is disabled in SetDataToChart.
                ChartDataDto chartDataDto = new ChartDataDto(firstFundEntries,new ArrayList<String>(),"#1F90FA","Chart Data");
                chartDataDtos.add(chartDataDto);
            }

            if(secondFundEntries.size() > 0){
                ChartDataDto secondChartDataDto = new ChartDataDto(secondFundEntries,new ArrayList<String>(),"#993EF9","Chart Data");
                chartDataDtos.add(secondChartDataDto);
            }

            SetDataToChart(chartDataDtos);
        }

    }

    /**
     * Re-applies the axis styling on every call and replaces the chart's data with one LineDataSet
     * per ChartDataDto, each drawn as a plain 2-pixel line with no dots, values, highlight lines
     * or fill.
     */
    public void SetDataToChart(List<ChartDataDto> values) {
        //Removing Axis Graph Line
        XAxis xAxis = compareLineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);

        compareLineChart.getAxisRight().setEnabled(false);
        YAxis yAxisLeft = compareLineChart.getAxisLeft();
        // Dashed grid lines on the left axis: dashes of length 5, gaps of 35 and a phase of 25.
        yAxisLeft.enableGridDashedLine(5, 35, 25);
        yAxisLeft.setDrawAxisLine(false);

        compareLineChart.getDescription().setEnabled(false);
        compareLineChart.getLegend().setEnabled(false);
        // Only the left axis shows labels; the right axis and the x-axis labels are switched off
        // above.
        compareLineChart.getAxisLeft().setTextColor(getColor(R.color.lightGray));




        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (ChartDataDto chartData : values) {
            LineDataSet lineDataSet = new LineDataSet(chartData.getValues(), chartData.getLabel());
            lineDataSet.setDrawIcons(false);
            // parseColor needs a "#RRGGBB" style string; the two callers pass fixed hex literals.
            lineDataSet.setColor(Color.parseColor(chartData.getHexChartColor()));
            lineDataSet.setDrawValues(false);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setDrawVerticalHighlightIndicator(false);
            lineDataSet.setDrawFilled(false);
            lineDataSet.setLineWidth(2f);
            // LINEAR mode joins points with straight segments instead of curves.
            lineDataSet.setMode(LineDataSet.Mode.LINEAR);
            dataSets.add(lineDataSet);
        }
        LineData lineData = new LineData(dataSets);
        compareLineChart.setData(lineData);
        // invalidate forces a redraw after setData.
        compareLineChart.invalidate();
    }




    /**
     * Fills the header from the stock and sets the first fund label used by the compare chart. The
     * integer part of the price is made 1.33 times larger and bold, so digits before the last dot
     * stand out from the decimals.
     */
    public void prepareAndSetStockInformationToUi(Stock stock) {
        String currentPrice = Helper.getStringValueFromDoubleWithTenDigit(stock.getValue());
        SpannableString ss = new SpannableString(currentPrice);
        // Example: for "12.5" lastIndexOf(".") is 2, so both spans cover "12" and leave ".5" at
        // normal size and weight.
        int dotIndex = currentPrice.lastIndexOf(".");
        ss.setSpan(new RelativeSizeSpan(1.33f), 0, dotIndex, 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, dotIndex, 0);
        currentPriceTextView.setText(ss);
        currencySymbolTextView.setText(stock.getCurrencySymbol());
        stockCodeTextView.setText(stock.getCode());
        stockNameTextView.setText(stock.getName());
        marketNameTextView.setText(stock.getMarketName());
        // Picasso is only asked to load when the image URL has non-whitespace text; otherwise the
        // logo view keeps its current image.
        if(!Strings.isEmptyOrWhitespace(stock.getStockImageUrl()))  {
            Picasso.get().load(stock.getStockImageUrl()).into(stockLogoView);
        }

        firstFundNameTextView.setText(stock.getCode());
        // A value of 0 switches the status dot to the closed drawable; any other value leaves the
        // dot as it is.
        if(stock.getIsMarketOpen() == 0){
            marketStatusView.setBackground(getDrawable(R.drawable.dot_for_market_close));
        }

    }

    /**
     * Error dialog whose two buttons do the same thing: close and call
     * getStockDetailDataAndPrepareUi again, so a persistent failure keeps the user in a retry loop
     * until a load succeeds.
     */
    private void showErrorDialogAndAfterRefresh() {
        GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG,
                getString(R.string.error),getString(R.string.something_went_wrong),getString(R.string.okey),null);
        alertDialog.show(getSupportFragmentManager(), "CustomDialog");
        alertDialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {
                alertDialog.dismiss();
                getStockDetailDataAndPrepareUi();
            }
            @Override
            public void secondaryButtonCallBack() {
                alertDialog.dismiss();
                getStockDetailDataAndPrepareUi();
            }
        });
    }

    /**
     * Sends a delete for the loaded stock code. Only an HTTP 200 posts
     * WatchListFragmentListener(true) so subscribers elsewhere can refresh; other codes and
     * failures are ignored, and the star keeps the state set at tap time.
     */
    private void removeWatchList(){
        Call<BaseResponse> call = ServiceGenerator.createService(WatchListClient.class).deleteWatchList(stock.getCode());
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(response.code() == 200){
                    GlobalBus.getBus().post(new WatchListFragmentListener (true));

                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    private void addWatchList(){
        // Mirror of removeWatchList using the add endpoint, with the same rule that only a 200
        // response posts WatchListFragmentListener(true).
        Call<BaseResponse> call = ServiceGenerator.createService(WatchListClient.class).addWatchList(stock.getCode());
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(response.code() == 200){
                    GlobalBus.getBus().post(new WatchListFragmentListener (true));

                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Wires three identical expand/collapse toggles, one for each text section: each click
     * animates its text view, flips its open flag and swaps its icon to match.
     */
    private void prepareClickedTextDetail() {
        fundPurposeDetailImageView.setOnClickListener(view -> {
            if(fundPurposeTextOpen == true){
             // Collapsing resets the icon to plus_for_text_detail through
             // changeCollapseAndExpandImage(…, false).
             Helper.collapseLayoutWithAnimation(fundPurposeTextView);
             fundPurposeTextOpen = false;
             changeCollapseAndExpandImage(fundPurposeDetailImageView,false);
            }else{
                Helper.expandLayoutWithAnimation(fundPurposeTextView);
                fundPurposeTextOpen = true;
                changeCollapseAndExpandImage(fundPurposeDetailImageView,true);
            }
        });

        strategyDetailImageView.setOnClickListener(view -> {
            if(fundStrategyTextOpen == true){
                Helper.collapseLayoutWithAnimation(fundStrategyTextView);
                fundStrategyTextOpen = false;
                changeCollapseAndExpandImage(strategyDetailImageView,false);
            }else{
                Helper.expandLayoutWithAnimation(fundStrategyTextView);
                fundStrategyTextOpen = true;
                changeCollapseAndExpandImage(strategyDetailImageView,true);
            }
        });

        compareFundDetailImageView.setOnClickListener(view -> {
            if(fundCompareTextOpen == true){
                Helper.collapseLayoutWithAnimation(compareFundTextView);
                fundCompareTextOpen = false;
                changeCollapseAndExpandImage(compareFundDetailImageView,false);
            }else{
                Helper.expandLayoutWithAnimation(compareFundTextView);
                fundCompareTextOpen = true;
                changeCollapseAndExpandImage(compareFundDetailImageView,true);
            }
        });
    }

    /**
     * Rebuilds the profit legend from scratch: one equally weighted row per benchmark entry, in
     * the same order as the bars. Zero values become empty strings instead of formatted zeros. The
     * price column reads the USD fund value for type "fund", the USD benchmark value for type
     * "benchmark", and stays empty for any other type.
     */
    private void prepareFundProfitLegend(List<FundBenchmark> fundBenchmarks) {
        profitLegendLayout.removeAllViews();
        int index = 0;
        for (FundBenchmark fbm:fundBenchmarks) {
            // Weight 1.0 with MATCH_PARENT width, so the rows share the layout's space evenly.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f);
            FundProfitLegendView fundProfitLegendView = new FundProfitLegendView(getApplicationContext());
            fundProfitLegendView.setLayoutParams(layoutParams);
            // A zero original value is shown as blank text instead of a formatted zero.
            String YValsString = fbm.getOriginalValue() != 0 ? Helper.getMoneyStringFromDouble(fbm.getOriginalValue()) : "";
            String fundPrice = "";
            if(fbm.getType().equals("fund")){
                if(fbm.getFundValueUsd() != 0){
                    fundPrice = Helper.getMoneyStringFromDouble(fbm.getFundValueUsd());
                }
            }else if(fbm.getType().equals("benchmark")) {
                if (fbm.getBenchmarkValueUsd() != 0) {
                    fundPrice = Helper.getMoneyStringFromDouble(fbm.getBenchmarkValueUsd());
                }
            }

            // Uses the same order as the bars, so legend row n describes bar n. The index wraps
            // modulo 23: for example the 25th row (index 24) uses colour 1.
            fundProfitLegendView.setDataToBarLegend(graphColorsArray[index % 23],fbm.getOriginalName(),YValsString, fundPrice);

            profitLegendLayout.addView(fundProfitLegendView);
            index = index + 1;
        }
    }

    /**
     * Callers pass true right after expanding a section, which shows collapse_icon; false shows
     * plus_for_text_detail.
     */
    private void changeCollapseAndExpandImage(ImageView imageView, boolean isCollapse) {
        if(isCollapse){
            imageView.setImageResource(R.drawable.collapse_icon);
        }else{
            imageView.setImageResource(R.drawable.plus_for_text_detail);
        }
    }

    /**
     * Fills the risk badge and the attribute grid. Risk values 1–6 map to a colour and icon in
     * pairs: 1–2 green, 3–4 yellow, 5–6 red, with the odd value using the half icon and the even
     * value the full icon. Any other value leaves the colour and icon unchanged. Attributes are
     * added in a fixed order and only when their value is non-zero.
     */
    private void prepareStockAttributesLayout(FundAdditionalData fundAdditionalData) {
        riskStatusTextView.setText(fundAdditionalData.getRiskInfo());
        if(fundAdditionalData.getRiskValue() == 1){
            riskStatusTextView.setTextColor(getColor(R.color.gainGreen));
            riskStatusImageView.setImageResource(R.drawable.half_low_risk);
        }else if(fundAdditionalData.getRiskValue() == 2){
            riskStatusTextView.setTextColor(getColor(R.color.gainGreen));
            riskStatusImageView.setImageResource(R.drawable.full_low_risk);
        }else if(fundAdditionalData.getRiskValue() == 3){
            riskStatusTextView.setTextColor(getColor(R.color.warningYellow));
            riskStatusImageView.setImageResource(R.drawable.half_medium_risk);
        }else if(fundAdditionalData.getRiskValue() == 4){
            riskStatusTextView.setTextColor(getColor(R.color.warningYellow));
            riskStatusImageView.setImageResource(R.drawable.full_medium_risk);
        }else if(fundAdditionalData.getRiskValue() == 5){
            riskStatusTextView.setTextColor(getColor(R.color.lostRed));
            riskStatusImageView.setImageResource(R.drawable.half_high_risk);
        }else if(fundAdditionalData.getRiskValue() == 6){
            riskStatusTextView.setTextColor(getColor(R.color.lostRed));
            riskStatusImageView.setImageResource(R.drawable.full_high_risk);
        }
        publicOfferingDateDateTextView.setText(fundAdditionalData.getPublicOfferingDate());
        establishmentDateTextView.setText(fundAdditionalData.getEstablishmentDate());
        fundPurposeTextView.setText(fundAdditionalData.getFundPurpose());
        fundStrategyTextView.setText(fundAdditionalData.getFundStrategy());
        compareFundTextView.setText(fundAdditionalData.getFundCompare());

        // Each attribute is skipped when its value is zero, so a zero figure hides its row instead
        // of showing "0".
        List<StockAttribute> attributeList = new ArrayList<>();
        if(fundAdditionalData.getShareCount() != 0){
            StockAttribute stockAttribute = new StockAttribute();
            stockAttribute.setName("Pay Adedi");
            stockAttribute.setDecimal(true);
            stockAttribute.setDecimalValue(fundAdditionalData.getShareCount());
            attributeList.add(stockAttribute);
        }
        if(fundAdditionalData.getFundReturnRatio() != 0){
            StockAttribute stockAttribute = new StockAttribute();
            stockAttribute.setName("Yıllık Getiri");
            stockAttribute.setDecimal(true);
            stockAttribute.setDecimalValue(fundAdditionalData.getFundReturnRatio());
            attributeList.add(stockAttribute);
        }
        if(fundAdditionalData.getFundGrandTotal() != 0){
            StockAttribute stockAttribute = new StockAttribute();
            stockAttribute.setName("Fon Toplam Değeri");
            stockAttribute.setDecimal(true);
            stockAttribute.setDecimalValue(fundAdditionalData.getFundGrandTotal());
            attributeList.add(stockAttribute);
        }

        if(fundAdditionalData.getNumberOfParticipants() != 0){
            StockAttribute stockAttribute = new StockAttribute();
            stockAttribute.setName("Yatırımcı Sayısı");
            stockAttribute.setDecimal(true);
            stockAttribute.setDecimalValue(fundAdditionalData.getNumberOfParticipants());
            attributeList.add(stockAttribute);
        }

        if(fundAdditionalData.getFundReturnAll() != 0){
            StockAttribute stockAttribute = new StockAttribute();
            stockAttribute.setName("Toplam Getiri");
            stockAttribute.setDecimal(true);
            stockAttribute.setDecimalValue(fundAdditionalData.getFundReturnAll());
            attributeList.add(stockAttribute);
        }
        // The lira sign is passed as a fixed symbol here instead of the fund's currencySymbol
        // field.
        stockAttributeLayout.setDataToAttributeLayout(attributeList,this,"₺",0,true);
    }

    /**
     * Maps each portfolio row to a ChartData of name and value, keeping input order, which also
     * sets the pie slice and legend order.
     */
    private void pieChartDataAndUpdate(List<FundPortfolioData> fundPortfolioData) {
        List<ChartData> chartData = new ArrayList<>();
        for (FundPortfolioData portfolioData: fundPortfolioData) {
            ChartData chartDataItem = new ChartData();
            chartDataItem.setName(portfolioData.getPortfolioName());
            chartDataItem.setCount(portfolioData.getValue());
            chartData.add(chartDataItem);
        }
        preparePieChartAndUpdateUi(chartData);
    }

    /**
     * Static bar chart styling applied once in onCreate: no description, grid lines, legend or
     * touch, no visible x-axis, and only left-axis labels in light grey. Later calls to setData
     * reuse this styling.
     */
    private void prepareBarChart() {
        barChart.getDescription().setEnabled(false);
        // MPAndroidChart only draws value labels while fewer than this many entries are visible.
        barChart.setMaxVisibleValueCount(4);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);

        barChart.getXAxis().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(true);
        barChart.getXAxis().setDrawGridLines(false);

        // Starts a 1500 ms vertical animation on the chart at setup time.
        barChart.animateY(1500);
        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisLeft().setTextColor(getApplicationContext().getColor(R.color.lightGray));
        barChart.getLegend().setEnabled(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisLeft().setDrawLabels(true);
        barChart.setTouchEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.getXAxis().setEnabled(false);
        barChart.invalidate();

    }

    /**
     * Builds one bar per benchmark at x = 0, 1, 2, … with its original value as height, colours
     * the bars from graphColorsArray, shows every bar at once, and then rebuilds the profit legend
     * from the same list. The list must not be null, since it is iterated and its size is read.
     */
    private void prepareBarChartEntries( List<FundBenchmark> fundBenchmarkData) {
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        int index = 0;
        for (FundBenchmark benchmarkData: fundBenchmarkData) {
            yVals.add( new BarEntry(index, benchmarkData.getOriginalValue()));
            index = index + 1;
        }

        BarDataSet set = new BarDataSet(yVals, "Data Set");
        // setColors with an array cycles through it by entry index, so bar n gets colour n modulo
        // the array length.
        set.setColors(graphColorsArray);
        set.setDrawValues(true);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set);
        BarData data = new BarData(dataSets);
        barChart.setData(data);
        // Must come after setData; the range 1..size keeps every bar on screen without scrolling.
        barChart.setVisibleXRange(1,fundBenchmarkData.size());
        barChart.setFitBars(true);
        XAxis xAxis = barChart.getXAxis();
        // Granularity 1 stops the axis from placing steps between the integer x positions of the
        // bars.
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setGranularityEnabled(true);
        // Inverts each set's value-drawing flag; the single set was enabled just above, so after
        // this loop its values are not drawn.
        for (IDataSet<?> set1 : barChart.getData().getDataSets())
            set1.setDrawValues(!set1.isDrawValuesEnabled());
        barChart.invalidate();
        // The legend is rebuilt on every redraw, including redraws from cache, so it always
        // matches the period shown.
        prepareFundProfitLegend(fundBenchmarkData);
    }

    /**
     * Builds the pie from labelled entries, styles it as a donut with a 50% hole and a 30%
     * transparent ring, hides slice values, animates it for 2000 ms, and passes the list and the
     * total to the custom legend.
     */
    private void preparePieChartAndUpdateUi(List<ChartData> chartData) {
        PieDataSet dataSet = new PieDataSet(preparePieChartEntries(chartData), "");
        dataSet.setColors(graphColorsArray);
        PieData data = new PieData(dataSet);
        pieChart.setData(data);
        pieChart.setDrawRoundedSlices(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setTransparentCircleRadius(30.0f);
        pieChart.setHoleRadius(50.0f);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setUsePercentValues(false);
        pieChart.getData().setDrawValues(false);
        pieChart.animateXY(2000,2000);
        pieChart.invalidate();
        pieChart.setDrawEntryLabels(true);
        // The legend receives the dataset's Y sum, which lets it work out each row's share of the
        // total.
        pieChartLegendView.setDataToPieChartLegend(chartData,pieChart.getData().getYValueSum(),true);
    }

    /**
     * Creates one PieEntry per item, in order. A slice gets a label only when it exceeds 6% of the
     * total, and names longer than 5 characters are cut to their first 4 characters plus a dot.
     */
    private ArrayList preparePieChartEntries(List<ChartData> chartData) {
        float totalCount = getTotalCount(chartData);
        ArrayList pieEntries = new ArrayList<>();


        for (ChartData chartDataItem:chartData) {
            // Example: counts 3 and 97 give a total of 100, so the first slice is 3% and gets no
            // label while the second is 97% and does. If every count is 0 this is 0/0 = NaN, which
            // fails the > 6 test, so no slice gets a label.
            float percentage = (chartDataItem.getCount() /totalCount) * 100;
            String entryText = "";
            // Only slices above 6% get a (shortened) label
            if(percentage > 6){
                // Example: a 7-character name "ABCDEFG" becomes "ABCD."; a name of exactly 5
                // characters is kept whole.
                if(chartDataItem.getName().length() > 5){
                    entryText = chartDataItem.getName().substring(0,4) + ".";
                }else{
                    entryText = chartDataItem.getName();
                }
            }
            pieEntries.add(new PieEntry( chartDataItem.getCount(),entryText));
        }
        return pieEntries;
    }

    /**
     * Float sum of all counts; an empty list returns 0.
     */
    private float getTotalCount(List<ChartData> chartData) {
        float totalCount = 0;
        for (ChartData chartDataItem: chartData) {
            totalCount = totalCount + chartDataItem.getCount();
        }
        return totalCount;
    }
}
