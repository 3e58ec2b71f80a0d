/*
 * Shows one stock or coin in detail. It loads the detail record for the code passed in the intent,
 * then fills the price header, attributes, news, transactions, tags, similar stocks, holdings and
 * a price line chart from it. Chart series for other periods, and the comparison chart, are
 * fetched only when their tab is picked, then cached in fields so each period is drawn from memory
 * on later taps. The subscription tier read at start decides which sections unlock and which
 * upgrade buttons open the purchase sheet. Event bus handlers close the screen, restart it after a
 * purchase, or prune the transaction list, so the activity registers with the bus on create and
 * unregisters on destroy.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.common.util.Strings;
import com.google.android.material.tabs.TabLayout;
import com.brarolor.stox.adapters.AddTransactionBottomSheet;
import com.brarolor.stox.adapters.HoldersOwnStockAdapter;
import com.brarolor.stox.adapters.NewsAdapter;
import com.brarolor.stox.adapters.PurchaseBottomSheet;
import com.brarolor.stox.adapters.TransactionHistoryAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.StockDetailClient;
import com.brarolor.stox.api.clients.WatchListClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.StockAttributeLayoutView;
import com.brarolor.stox.components.StockWithoutImageView;
import com.brarolor.stox.components.TagLayoutView;
import com.brarolor.stox.eventBus.AlarmFragmentListener;
import com.brarolor.stox.eventBus.DashBoardFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.PurchaseListener;
import com.brarolor.stox.eventBus.SearchFragmentListener;
import com.brarolor.stox.eventBus.TransactionDeleteListener;
import com.brarolor.stox.eventBus.WatchListFragmentListener;
import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.ChartDataDto;
import com.brarolor.stox.model.CompareData;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.MovingData;
import com.brarolor.stox.model.News;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.model.StockAttribute;
import com.brarolor.stox.model.StockDetail;
import com.brarolor.stox.model.StockInformation;
import com.brarolor.stox.model.TotalOwnedData;
import com.brarolor.stox.model.Transaction;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps every view reference and all cached chart data as fields, because the Retrofit callbacks
 * and tab listeners created later read and replace them; those callbacks run on the main thread,
 * so the fields are only touched from there.
 */
public class StockDetailActivity extends BaseActivity {

    TextView currentPriceTextView, currentPriceTextViewForBottomLayout;
    RecyclerView recyclerView,transactionHistoryRecyclerView;
    LineChart mChart;
    ImageView backButton,watchListImageView;
    /**
     * Set only when the intent carries a non-blank code, then reused by the detail and chart
     * requests, the restart after a purchase, and the transaction history link.
     */
    String currentStockCode;
    TabLayout chartTabs;
    NewsAdapter newsAdapter;
    LinearLayout titleLayout;
    ShimmerFrameLayout shimmerContainer,graphShimmerContainer;
    NestedScrollView nestedScrollView;
    LinearLayout toolbarLayout,addTransactionLayout,addActionLayout;
    /**
     * Starts as an empty Stock so the add-transaction buttons always have an object to pass, and
     * is replaced by the stock from the detail response, whose code and type the watch list, chart
     * and recent-list code read.
     */
    Stock stock = new Stock();
    private StockInformation stockInformation;
    /**
     * Mirrors the star icon; it is set from the detail response and flipped by each star tap
     * before the matching add or remove request is sent.
     */
    boolean isInWatchList=false;
    Button addNewTransactionButton,addActionButton;
    View toolbarLineView;
    StockAttributeLayoutView stockAttributeLayout;
    TextView stockCodeTextView, stockCodeTextViewTop,marketNameTextView, stockNameTextView,stockNameTextViewTop, diffPercentageTextView, diffPercentageTextViewBottom,diffValueTextView,diffValueTextViewBottom;

    ImageView stockLogoView,percentageStatusImageView,percentageStatusImageViewBottom;
    TagLayoutView tagLayoutView;
    StockWithoutImageView stockWithoutImageView;
    LinearLayout transactionHistoryLayout;
    TextView showAllTransactionTextView,newsTitleTextView;
    TabLayout compareTabs;

    /**
     * False means the advanced metrics section is expanded; each tap on the detail icon flips it
     * and runs the matching expand or collapse animation.
     */
    private boolean collapseAdvancedMetrics = false;


    View marketStatusView;
    LinearLayout pageLayout, shimmerLayout;
    ShimmerFrameLayout compareGraphShimmerContainer;
    LineChart compareLineChart;
    private List<StockAttribute> advancedMetrics;
    HoldersOwnStockAdapter holdersStockAdapter;
    StockAttributeLayoutView advancedAttributesLayout;
    RecyclerView holdersRecyclerView;
    ImageView advancedMetricsDetailImageView;
    Button advancedMetricsUpgradeButton,similarStocksUpgradeButton,compareGraphUpgradeButton;
    ImageView chartBlurImageView;
    LinearLayout advancedParentLayout,totalOwnedParentLayout;
    /**
     * Tier key compared against "friendsOfStox" and "proStox"; any other value, including this
     * initial one, leaves every paid section locked.
     */
    String packageType = "free";
    /**
     * Holds the transactions shown in the history list; the detail response fills it and delete
     * events replace it with a filtered copy.
     */
    List<Transaction> transactionList = new ArrayList<>();
    TextView totalProfitTextView,totalOwnedTextView,totalValueTextView;
    ImageView totalProfitImageView;

    TextView rightAttrTopTextView,rightAttrTopTitle,rightAttrBottomTextView,rightAttrBottomTitle;
    LinearLayout rightAttrParentLabel;

    LinearLayout holdersAlsoOwnParentLayout;
    private List<Stock> similarStockList;

    /**
     * Taken from the loaded stock and put in front of every money text on the page, so it must be
     * set before the transaction adapter and the total-owned and right-attribute texts are built.
     */
    String currencySymbol;

    ImageView recommendedBlurImageView,needleImageView;

    ConstraintLayout recommendedProLayout;
    Button recommendedUpgradeButton;

    LinearLayout recommendedParentLayout, whyItsMovingQuestionLayout;
    TextView whyMovingTextView;

    PurchaseBottomSheet purchaseBottomSheetDialog;

    /**
     * Price series per chart period, null until loaded. The one-day list holds whatever series
     * came with the detail response, and the others are filled on the first tap of their tab, and
     * only when the reply is non-empty.
     */
    List<GraphData> oneDayGraphDataList;
    List<GraphData> oneWeekGraphDataList;
    List<GraphData> oneMonthGraphDataList;
    List<GraphData> threeMonthGraphDataList;
    List<GraphData> oneYearGraphDataList;
    /**
     * Compare chart replies per period. A successful non-null body is stored even when all its
     * series are empty, so that period is never requested again while the screen lives.
     */
    CompareData weeklyCompareData;
    CompareData monthlyCompareData;
    CompareData threeMonthlyCompareData;
    CompareData yearlyCompareData;

    /**
     * Market key sent with every chart request: "coin" for coins, otherwise the stock's country
     * code. Only "us" and "coin" keep the extra first chart tab.
     */
    String globalCountry = "other";


    /**
     * Any alarm fragment event whose isOpen flag is true closes this detail screen.
     */
    @Subscribe
    public void onEvent(AlarmFragmentListener event) {
        if (event.isOpen()) {
            finish();
        }
    }

    /**
     * Closes this screen the same way when a dashboard fragment event reports open.
     */
    @Subscribe
    public void onEvent(DashBoardFragmentListener event) {
        if (event.isOpen()) {
            finish();
        }
    }

    /**
     * After a purchase a fresh copy of this screen starts for the same code and this one finishes,
     * so onCreate reads the tier again and every locked section is rebuilt with it.
     */
    @Subscribe
    public void onEvent(PurchaseListener event) {
        if (event.isPurchased()) {
            Intent intent = new Intent(this, StockDetailActivity.class);
            intent.putExtra("stockCode",currentStockCode);
            startActivity(intent);
            finish();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a new list without the deleted transaction and installs a fresh adapter instead of
     * notifying the old one. Ids are compared with equals, so every entry sharing the event's id
     * is dropped: ids 1, 2 and 3 with an event for 2 leave 1 and 3.
     */
    @Subscribe
    public void onEvent(TransactionDeleteListener event) {

        List<Transaction> list = new ArrayList<>();

        if(event.getTransactionId() != null){

            for (Transaction t : transactionList){
                if(!t.getTransactionId().equals(event.getTransactionId())){
                    list.add(t);
                }
            }
        }

        transactionList = list;
        transactionHistoryAdapter = new TransactionHistoryAdapter(StockDetailActivity.this,transactionList,currencySymbol,getSupportFragmentManager());
        transactionHistoryRecyclerView.setAdapter(transactionHistoryAdapter);
    }

    /**
     * Order matters here: the bus is registered before any request so purchase and delete events
     * reach this screen, and the views are bound before the tier checks hide buttons and before
     * the detail callback writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_detail);

        GlobalBus.getBus().register(this);
        packageType = Helper.getSubscribeValueFromPref();

        String stockCode =  getIntent().getStringExtra("stockCode");

        initializeUiComponents();

        // The friendsOfStox tier unlocks only the compare chart, while proStox below also unlocks
        // similar stocks, advanced metrics and the recommendation gauge.
        if("friendsOfStox".equals(packageType)){
            compareGraphUpgradeButton.setVisibility(View.GONE);
        }

        if("proStox".equals(packageType)){
            compareGraphUpgradeButton.setVisibility(View.GONE);
            similarStocksUpgradeButton.setVisibility(View.GONE);
            advancedMetricsUpgradeButton.setVisibility(View.GONE);
            advancedMetricsUpgradeButton.setVisibility(View.GONE);
            recommendedUpgradeButton.setVisibility(View.GONE);
        }

        // A missing or blank code skips loading entirely and only shows the error dialog.
        if (!Strings.isEmptyOrWhitespace(stockCode)) {
            currentStockCode = stockCode;
            getStockDetailDataAndPrepareUi();
        }else {
            Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
        }


        // Past 140 pixels of scroll the compact toolbar and the small action button appear; at 140
        // or less the full transaction button shows instead. The listener fires on every scroll
        // change, so it resets the same visibilities many times.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (nestedScrollView.getScrollY() > 140) {
                    changeItemVisibility(View.VISIBLE);
                }else {
                    changeItemVisibility(View.INVISIBLE);
                }
            }
        });




        // Both buttons open the same add-transaction sheet for the current stock; which one is
        // visible depends on the scroll position handled above.
        addNewTransactionButton.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                showBottomSheetDialog(stock);
            }
        });

        addActionButton.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                showBottomSheetDialog(stock);
            }
        });

    }

    /**
     * The bus holds registered subscribers, so without this call it would keep the finished
     * activity and keep calling its handlers.
     */
    @Override
    protected void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Binds every view by id and attaches only the listeners that do not need loaded data; tab,
     * upgrade, rating and advanced-metric listeners are attached later in the detail callback,
     * once the tier and market are known.
     */
    private void initializeUiComponents() {
        currentPriceTextView = findViewById(R.id.currentPriceTextView);
        currentPriceTextViewForBottomLayout = findViewById(R.id.currentPriceTextViewForBottomLayout);
        recyclerView = findViewById(R.id.newsRecyclerView);
        transactionHistoryRecyclerView = findViewById(R.id.transactionHistoryRecyclerView);
        mChart = findViewById(R.id.watchListLineChart);
        titleLayout = findViewById(R.id.titleLayout);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        toolbarLineView = findViewById(R.id.toolbarLineView);
        addTransactionLayout = findViewById(R.id.newTransactionLayout);
        addActionLayout = findViewById(R.id.addActionLayout);
        addNewTransactionButton = findViewById(R.id.btnAddNewTransaction);
        addActionButton = findViewById(R.id.btnAddAction);
        stockAttributeLayout = findViewById(R.id.stockAttributeLayout);
        stockCodeTextView = findViewById(R.id.stockCodeTextView);
        marketNameTextView = findViewById(R.id.marketNameTextView);
        stockNameTextView = findViewById(R.id.stockNameTextView);
        diffPercentageTextView = findViewById(R.id.diffPercentageTextView);
        diffValueTextView = findViewById(R.id.diffValueTextView);
        stockCodeTextViewTop = findViewById(R.id.stockCodeTextViewTop);
        stockNameTextViewTop = findViewById(R.id.stockNameTextViewTop);
        diffPercentageTextViewBottom = findViewById(R.id.diffPercentageTextViewBottom);
        diffValueTextViewBottom = findViewById(R.id.diffValueTextViewBottom);
        stockLogoView = findViewById(R.id.stockLogoView);
        backButton = findViewById(R.id.backImageView);
        watchListImageView = findViewById(R.id.watchListImageView);
        chartTabs = findViewById(R.id.chartTabs);
        graphShimmerContainer = findViewById(R.id.graph_shimmer_container);
        compareGraphShimmerContainer = findViewById(R.id.compare_graph_shimmer_container);
        showAllTransactionTextView = findViewById(R.id.showAllTransactionTextView);
        newsTitleTextView = findViewById(R.id.newsTitleTextView);
        transactionHistoryLayout = findViewById(R.id.transactionHistoryLayout);
        compareTabs = findViewById(R.id.compareChartTabs);
        percentageStatusImageView = findViewById(R.id.percentageStatusImageView);
        percentageStatusImageViewBottom = findViewById(R.id.percentageStatusImageViewBottom);
        marketStatusView = findViewById(R.id.marketStatusView);
        pageLayout = findViewById(R.id.stockDetailPageLayout);
        shimmerLayout = findViewById(R.id.stockDetailShimmerLayout);
        shimmerContainer = findViewById(R.id.shimmer_view_container);
        compareLineChart = findViewById(R.id.compareLineChart);
        advancedAttributesLayout = findViewById(R.id.advancedStockAttributeLayout);
        holdersRecyclerView = findViewById(R.id.holdersRecyclerView);
        advancedMetricsDetailImageView = findViewById(R.id.advancedMetricsDetailImageView);
        advancedMetricsUpgradeButton = findViewById(R.id.advancedMetricsUpgradeButton);
        similarStocksUpgradeButton = findViewById(R.id.holdersAlsoOwnUpgradeButton);
        compareGraphUpgradeButton = findViewById(R.id.compareChartUpgradeButton);
        chartBlurImageView = findViewById(R.id.chartBlurImageView);
        totalOwnedTextView = findViewById(R.id.totalOwnedTextView);
        totalValueTextView = findViewById(R.id.totalValueTextView);
        totalProfitTextView = findViewById(R.id.totalProfitTextView);
        totalOwnedParentLayout = findViewById(R.id.parentTotalOwnedLayout);
        advancedParentLayout = findViewById(R.id.advancedMetricsParentLayout);
        totalProfitImageView = findViewById(R.id.totalProfitImageView);

        rightAttrBottomTextView = findViewById(R.id.rightAttrBottomTextView);
        rightAttrBottomTitle = findViewById(R.id.rightAttrBottomTitle);
        rightAttrTopTextView = findViewById(R.id.rightAttrTopTextView);
        rightAttrTopTitle = findViewById(R.id.rightAttrTopTitle);
        rightAttrParentLabel = findViewById(R.id.rightDetailAttributesLayout);
        holdersAlsoOwnParentLayout = findViewById(R.id.holdersAlsoOwnParentLayout);

        recommendedBlurImageView = findViewById(R.id.recommendedBlurImageView);
        needleImageView = findViewById(R.id.needleImageView);
        recommendedProLayout = findViewById(R.id.recommendedProLayout);
        recommendedUpgradeButton = findViewById(R.id.recommendedUpgradeButton);
        recommendedParentLayout = findViewById(R.id.recommendedParentLayout);

        whyMovingTextView = findViewById(R.id.whyMovingTextView);
        whyItsMovingQuestionLayout = findViewById(R.id.whyItsMovingQuestionLayout);

        stockWithoutImageView = findViewById(R.id.stockWithoutImageView);
        tagLayoutView = findViewById(R.id.tagLayoutView);


        // Styles the paint MPAndroidChart uses for its no-data message, so the empty chart left
        // after a failed or empty fetch shows that message in this font, size and colour.
        Typeface typeface = ResourcesCompat.getFont(this, R.font.sf_text_regular);
        Paint p = mChart.getPaint(Chart.PAINT_INFO);
        p.setTextSize(28f);
        p.setColor(getColor(R.color.darkBlue));
        p.setTypeface(Typeface.create(typeface, Typeface.BOLD));

        // The page placeholder shimmers until the detail callback succeeds, which stops it and
        // swaps the placeholder for the page.
        shimmerContainer.startShimmer();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The icon and flag change at once, before the request returns; the add or remove call
        // then tells the watch list screen to refresh on a 200 reply.
        watchListImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isInWatchList) {
                    watchListImageView.setImageResource(R.drawable.empty_star);
                    isInWatchList = false;
                    removeWatchList();
                }
                else {
                    watchListImageView.setImageResource(R.drawable.fill_star);
                    isInWatchList = true;
                    addWatchList();
                }
            }
        });

        // Opens the full transaction history for this code, passed under its own extra key rather
        // than the "stockCode" key used to open this screen.
        showAllTransactionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StockDetailActivity.this, TransactionHistoryActivity.class);
                intent.putExtra("stockCodeTransactionDetail",currentStockCode);
                startActivity(intent);
            }
        });

        // The compare chart is a friendsOfStox feature, so its button opens the purchase sheet for
        // that tier, while the similar stocks button below asks for proStox.
        compareGraphUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseBottomSheetDialog = PurchaseBottomSheet.newInstance("friendsOfStox");
                purchaseBottomSheetDialog.show(getSupportFragmentManager(), "bottom_sheet");
            }
        });

        similarStocksUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseBottomSheetDialog = PurchaseBottomSheet.newInstance("proStox");
                purchaseBottomSheetDialog.show(getSupportFragmentManager(), "bottom_sheet");
            }
        });

        // The layout manager is set here once because prepareSimilarStockRecyclerView only swaps
        // adapters; the news and transaction lists get theirs when they are filled.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        holdersRecyclerView.setLayoutManager(linearLayoutManager);

    }

    /**
     * Replaced, not updated, each time the list changes, both on first load and after each delete
     * event.
     */
    TransactionHistoryAdapter transactionHistoryAdapter;

    /**
     * A null or empty tag list leaves the tag view untouched.
     */
    public void prepareTagsLayout(List<String> tags) {

            if(tags != null && tags.size() > 0) {
                tagLayoutView.setDataToTagLayout(tags, getApplicationContext(), currentStockCode);
            }
    }


    /**
     * Bolds the label of the tab selected now, then handles later selections. It must run after
     * the first tab is removed for other markets, because the positions below are read against the
     * final tab set. Each label is found by walking the TabLayout's views: the first child is the
     * tab strip and the second child of each tab view is its text.
     */
    private void prepareTabSelectListener() {

        ViewGroup vg = (ViewGroup) chartTabs.getChildAt(0);
        LinearLayout vgTab = (LinearLayout) vg.getChildAt(chartTabs.getSelectedTabPosition());
        TextView textView = (TextView) vgTab.getChildAt(1);
        Typeface typeface = textView.getTypeface();
        textView.setTypeface(typeface, Typeface.BOLD);


        chartTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup) chartTabs.getChildAt(0);
                LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
                TextView textView = (TextView) vgTab.getChildAt(1);
                Typeface typeface = textView.getTypeface();
                textView.setTypeface(typeface, Typeface.BOLD);
                // Only us and coin stocks have the one-day tab, so the other markets' tabs start at one week
                switch (tab.getPosition()){
                    case 0:
                        // The first tab always draws the series from the detail response, so it
                        // never starts a fetch; for us and coin that series is the one-day one.
                        if("us".equals(globalCountry) || "coin".equals(globalCountry)){
                            if(oneDayGraphDataList != null){
                                initializeAndSetChartData(oneDayGraphDataList);
                            }

                        }else {
                            // The detail's series, kept as the one-day list, is the week of these markets
                            if(oneDayGraphDataList != null){
                                initializeAndSetChartData(oneDayGraphDataList);
                            }
                        }
                        break;
                    // Position 1 means one week for us and coin and one month elsewhere. A cached
                    // list draws at once; otherwise the fetch shows the shimmer, then caches and
                    // draws the reply.
                    case 1:
                        if("us".equals(globalCountry) || "coin".equals(globalCountry)){
                            if(oneWeekGraphDataList != null){
                                initializeAndSetChartData(oneWeekGraphDataList);
                            }else {
                                getGraphDataByPeriod(Constants.ONE_WEEK_PERIOD_CODE);
                            }
                        }else {
                            if(oneMonthGraphDataList != null){
                                initializeAndSetChartData(oneMonthGraphDataList);
                            }else {
                                getGraphDataByPeriod(Constants.ONE_MONTH_PERIOD_CODE);
                            }

                        }
                        break;
                    // For a market other than us or coin with nothing cached, the three-month
                    // series is requested, stored in threeMonthGraphDataList and drawn, so a later
                    // tap on this tab draws without a request.
                    case 2:
                        if("us".equals(globalCountry) || "coin".equals(globalCountry)){
                            if(oneMonthGraphDataList != null){
                                initializeAndSetChartData(oneMonthGraphDataList);
                            }else {
                                getGraphDataByPeriod(Constants.ONE_MONTH_PERIOD_CODE);
                            }
                        }else {

                            if(threeMonthGraphDataList != null){
                                initializeAndSetChartData(threeMonthGraphDataList);
                            }else {
                                getGraphDataByPeriod(Constants.THREE_MONTH_PERIOD_CODE);
                            }

                        }
                        break;
                    // Position 3 is three months for us and coin and one year for the other
                    // markets, which end here.
                    case 3:
                        if("us".equals(globalCountry) || "coin".equals(globalCountry)){
                            if(threeMonthGraphDataList != null){
                                initializeAndSetChartData(threeMonthGraphDataList);
                            }else {
                                getGraphDataByPeriod(Constants.THREE_MONTH_PERIOD_CODE);
                            }
                        }else {

                            if(oneYearGraphDataList != null){
                                initializeAndSetChartData(oneYearGraphDataList);
                            }else {
                                getGraphDataByPeriod(Constants.ONE_YEAR_PERIOD_CODE);
                            }

                        }

                        break;
                    // Only us and coin have a fifth tab, mapped to one year; the other markets
                    // have four tabs, so they never reach this case.
                    case 4:
                        if("us".equals(globalCountry) || "coin".equals(globalCountry)){
                            if(oneYearGraphDataList != null){
                                initializeAndSetChartData(oneYearGraphDataList);
                            }else {
                                getGraphDataByPeriod(Constants.ONE_YEAR_PERIOD_CODE);
                            }
                        }

                        break;
                }
            }

            // Restores the normal weight on the label that loses selection, so only the selected
            // tab is bold.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup) chartTabs.getChildAt(0);
                LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
                TextView textView = (TextView) vgTab.getChildAt(1);
                Typeface typeface = textView.getTypeface();
                textView.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Uses the same label lookup as the price tabs, but the four compare tabs map to the same
     * periods for every market: week, month, three months and year. The weekly set is requested
     * with the detail for paid tiers, so tab 0 draws from the cache once that request has
     * succeeded.
     */
    private void  prepareCompareTabSelectListener() {

        ViewGroup vg = (ViewGroup) compareTabs.getChildAt(0);
        LinearLayout vgTab = (LinearLayout) vg.getChildAt(compareTabs.getSelectedTabPosition());
        TextView textView = (TextView) vgTab.getChildAt(1);
        Typeface typeface = textView.getTypeface();
        textView.setTypeface(typeface, Typeface.BOLD);


        compareTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            ViewGroup vg = (ViewGroup) compareTabs.getChildAt(0);
                LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
                TextView textView = (TextView) vgTab.getChildAt(1);
                Typeface typeface = textView.getTypeface();
                textView.setTypeface(typeface, Typeface.BOLD);
                switch (tab.getPosition()){
                    case 0:
                        if(weeklyCompareData != null){
                            initializeAndSetCompareChartData(weeklyCompareData);
                        }else {
                            getCompareGraphByPeriod(Constants.ONE_WEEK_PERIOD_CODE);
                        }

                        break;
                    case 1:
                        if(monthlyCompareData != null){
                            initializeAndSetCompareChartData(monthlyCompareData);
                        }else {
                            getCompareGraphByPeriod(Constants.ONE_MONTH_PERIOD_CODE);
                        }
                        break;
                    case 2:
                        if(threeMonthlyCompareData != null){
                            initializeAndSetCompareChartData(threeMonthlyCompareData);
                        }else {
                            getCompareGraphByPeriod(Constants.THREE_MONTH_PERIOD_CODE);
                        }
                        break;
                    case 3:
                        if(yearlyCompareData != null){
                            initializeAndSetCompareChartData(yearlyCompareData);
                        }else {
                            getCompareGraphByPeriod(Constants.ONE_YEAR_PERIOD_CODE);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup) compareTabs.getChildAt(0);
                LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
                TextView textView = (TextView) vgTab.getChildAt(1);
                Typeface typeface = textView.getTypeface();
                textView.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Removes the loaded stock's code from the watch list; only a 200 reply posts the event that
     * refreshes the watch list screen.
     */
    private void removeWatchList(){


        WatchListClient watchListClient = ServiceGenerator.createService(WatchListClient.class);
        watchListClient.deleteWatchList(stock.getCode()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(response.code() == 200){
                    GlobalBus.getBus().post(new WatchListFragmentListener(true));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }
    /**
     * Adds the loaded stock's code to the watch list, with the same rule that only a 200 reply
     * notifies the watch list screen.
     */
    private void addWatchList(){

        WatchListClient watchListClient = ServiceGenerator.createService(WatchListClient.class);
        watchListClient.addWatchList(stock.getCode()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(response.code() == 200){
                    GlobalBus.getBus().post(new WatchListFragmentListener(true));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the whole page in one request and fills every section from it. Non-success replies and
     * network failures both open the retry dialog, which calls this method again, so the page
     * shows only after a successful reply.
     */
    private void getStockDetailDataAndPrepareUi() {


        StockDetailClient stockDetailClient = ServiceGenerator.createService(StockDetailClient.class);
        stockDetailClient.getStockDetail(currentStockCode).enqueue(new Callback<StockDetail>() {
            @Override
            public void onResponse(Call<StockDetail> call, Response<StockDetail> response) {
                if(response.isSuccessful()){
                    StockDetail stockDetail = response.body();
                    // Read first because the transaction adapter, the right attributes and the
                    // total-owned texts put this symbol in front of their amounts.
                    currencySymbol = stockDetail.getStockInformation().getStock().getCurrencySymbol();

                    stock = stockDetail.getStockInformation().getStock();

                    // Must follow the assignment above, since the recent-list key is chosen from
                    // the stock's type.
                    addCurrentStockToLatestStockList(stock.getCode());

                    // Coins share one key whatever their country; other stocks use their country
                    // code, which then picks the tab layout and goes with every chart request.
                    if("coin".equals(stock.getStockType())){
                        globalCountry = stock.getStockType();
                    }else {
                        globalCountry = stock.getCountryCode();
                    }

                    // Only us and coin keep the first tab; other markets lose it, so their tabs
                    // open on the detail series. Removing it before the listener is added keeps
                    // that removal from firing a selection.
                    if("us".equals(globalCountry) || "coin".equals(globalCountry)){

                    }else {
                        chartTabs.removeTabAt(0);
                    }

                    prepareTabSelectListener();
                    prepareCompareTabSelectListener();
                    stockInformation = stockDetail.getStockInformation();
                    advancedMetrics = stockDetail.getAdvancedMetrics();

                    if(stockDetail.getMovingReasonData() == null) {
                        whyItsMovingQuestionLayout.setVisibility(View.GONE);
                    } else {
                        prepareWhyItsMovingText(stockDetail.getMovingReasonData());
                    }

                    prepareStockAttributesLayout(stockInformation, advancedMetrics);

                    // Sorted ascending in place before being stored, so the first tab redraws the
                    // same ordered series later.
                    Collections.sort(stockDetail.getGraphDataList(), new DateComparator());

                    oneDayGraphDataList = stockDetail.getGraphDataList();
                    initializeAndSetChartData(oneDayGraphDataList);

                    // With no news the section title is hidden; the list itself stays empty.
                    if(stockDetail.getNewsList().size() > 0){
                        prepareNewsRecyclerView(stockDetail.getNewsList());
                    }else {
                        newsTitleTextView.setVisibility(View.GONE);
                    }

                    // The list field is replaced only when the response has transactions; an empty
                    // reply hides the whole history block.
                    if(stockDetail.getTransactionList().size() > 0){
                        transactionList = stockDetail.getTransactionList();
                        prepareTransactionRecyclerView();
                    }else {
                        transactionHistoryLayout.setVisibility(View.GONE);
                    }

                    prepareAndSetStockInformationToUi(stock);

                    // Only a true value changes the star; false keeps the icon the layout starts
                    // with.
                    isInWatchList = stockDetail.isExistWatchlist();

                    if(isInWatchList){
                        watchListImageView.setImageResource(R.drawable.fill_star);
                    }

                    // With no rating data the whole block is hidden. Pro users see the gauge,
                    // whose needle turns clockwise by the rating value in degrees, so 45.0 turns
                    // it 45 degrees; other tiers keep the blurred image and get an upgrade button.
                    if(stockDetail.getRatingsData() == null){
                        recommendedParentLayout.setVisibility(View.GONE);
                    }else {

                        if("proStox".equals(packageType)){

                            recommendedBlurImageView.setVisibility(View.GONE);
                            recommendedProLayout.setVisibility(View.VISIBLE);
                            needleImageView.setRotation(stockDetail.getRatingsData().floatValue());

                        }else {

                            recommendedUpgradeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PurchaseBottomSheet.newInstance("proStox").show(getSupportFragmentManager(), "bottom_sheet");
                                }
                            });


                        }
                    }

                   // Shown only when there are exactly two right-side attributes: the first fills
                   // the top row, the second the bottom row. Any other count, or null, hides the
                   // block.
                   if(stockDetail.getStockInformation().getRightDetailAttributes() != null && stockDetail.getStockInformation().getRightDetailAttributes().size() == 2 ){

                       StockAttribute rightDetailTopAttribute = stockDetail.getStockInformation().getRightDetailAttributes().get(0);
                       StockAttribute rightDetailBottomAttribute = stockDetail.getStockInformation().getRightDetailAttributes().get(1);

                       rightAttrTopTitle.setText(rightDetailTopAttribute.getName());
                       rightAttrTopTextView.setText(currencySymbol + Helper.getStringValueFromDoubleWithTenDigit(rightDetailTopAttribute.getDecimalValue()));

                       rightAttrBottomTitle.setText(rightDetailBottomAttribute.getName());
                       rightAttrBottomTextView.setText(currencySymbol + Helper.getStringValueFromDoubleWithTenDigit(rightDetailBottomAttribute.getDecimalValue()));

                    }else {
                       rightAttrParentLabel.setVisibility(View.GONE);
                   }

                    prepareTagsLayout(stockDetail.getTagsList());

                    similarStockList = stockDetail.getSimilarStockList();

                    similarStockLayoutPrepare(similarStockList);

                    prepareTotalOwnedLayout(stockDetail.getTotalOwnedData());

                    // Paid tiers load the weekly comparison now; the free tier never requests it
                    // and instead sees the blurred image with the shimmer and tabs hidden.
                    if("friendsOfStox".equals(packageType) || "proStox".equals(packageType)){
                        getCompareGraphByPeriod(Constants.ONE_WEEK_PERIOD_CODE);
                    }else {
                        compareGraphShimmerContainer.setVisibility(View.GONE);
                        chartBlurImageView.setVisibility(View.VISIBLE);
                        compareTabs.setVisibility(View.GONE);
                    }
                    // Runs after every section is filled, so the page appears complete and the
                    // placeholder goes away in one step.
                    shimmerContainer.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    pageLayout.setVisibility(View.VISIBLE);
                }
                else {
                    showErrorDialogAndAfterRefresh();
                }
            }

            @Override
            public void onFailure(Call<StockDetail> call, Throwable t) {
                showErrorDialogAndAfterRefresh();
            }
        });
    }

    /**
     * Pro users get the reason as scrolling marquee text. Everyone else keeps the question layout,
     * which opens the pro purchase sheet when tapped.
     */
    private void prepareWhyItsMovingText(MovingData movingData) {
        if("proStox".equals(packageType)){
            whyItsMovingQuestionLayout.setVisibility(View.GONE);
            whyMovingTextView.setVisibility(View.VISIBLE);

            String text = getString(R.string.why_its_moving_marque_with_ques_mark) + " " + movingData.getTitle();
            SpannableString ss = new SpannableString(text);
            // The colour span runs from 0 through the first question mark, so the prefix and its
            // mark turn orange while the title keeps the default colour; a 12-character prefix
            // ending in a mark gives index 11 and a span end of 12.
            int firstPartLength = text.indexOf("?");
            ss.setSpan(new ForegroundColorSpan(getColor(R.color.proOrange)), 0, firstPartLength+1, 0);
            whyMovingTextView.setText(ss);

            // A TextView marquee only scrolls while the view is selected, so selecting it after
            // two seconds leaves the text still for that time and then starts the scroll.
            whyMovingTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    whyMovingTextView.setSelected(true);
                }
            }, 2000);
        }else {
            whyItsMovingQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PurchaseBottomSheet.newInstance("proStox").show(getSupportFragmentManager(), "bottom_sheet");
                }
            });
        }
    }

    /**
     * Fetches one price series for the picked period, with the shimmer shown and the chart hidden
     * meanwhile. The request also sends the market key and the stock type, both set from the
     * detail response.
     */
    private void getGraphDataByPeriod(String period) {

        graphShimmerContainer.startShimmer();
        graphShimmerContainer.setVisibility(View.VISIBLE);
        mChart.setVisibility(View.GONE);
        StockDetailClient stockDetailClient = ServiceGenerator.createService(StockDetailClient.class);
        stockDetailClient.getPeriodGraphData(currentStockCode,globalCountry,period,stock.getStockType()).enqueue(new Callback<List<GraphData>>() {
            @Override
            public void onResponse(Call<List<GraphData>> call, Response<List<GraphData>> response) {
                if(response.isSuccessful()){
                    List<GraphData> graphDataList = response.body();
                    // A non-empty reply is sorted by date, cached in the field for its period and
                    // drawn. An empty reply, an unknown period or an error status clears the chart
                    // and caches nothing, so the next tap on that tab asks again.
                    if(graphDataList != null && graphDataList.size() > 0) {
                        Collections.sort(graphDataList,new DateComparator());
                        if (Constants.ONE_WEEK_PERIOD_CODE.equals(period)) {
                            oneWeekGraphDataList = graphDataList;
                            initializeAndSetChartData(oneWeekGraphDataList);
                        } else if (Constants.ONE_MONTH_PERIOD_CODE.equals(period)) {
                            oneMonthGraphDataList = graphDataList;
                            initializeAndSetChartData(oneMonthGraphDataList);
                        } else if (Constants.THREE_MONTH_PERIOD_CODE.equals(period)) {
                            threeMonthGraphDataList = graphDataList;
                            initializeAndSetChartData(threeMonthGraphDataList);
                        } else if (Constants.ONE_YEAR_PERIOD_CODE.equals(period)) {
                            oneYearGraphDataList = graphDataList;
                            initializeAndSetChartData(oneYearGraphDataList);
                        }else {
                            mChart.setData(null);
                            mChart.invalidate();
                        }
                    }else {
                        mChart.setData(null);
                        mChart.invalidate();
                    }
                }else {
                    mChart.setData(null);
                    mChart.invalidate();
                }
                // Runs in every response branch, so the shimmer always stops and the chart always
                // comes back, showing either data or the no-data message.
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
     * Fetches the comparison series for one period, with the compare shimmer shown and the chart
     * hidden until the reply arrives.
     */
    private void getCompareGraphByPeriod(String period) {


        compareGraphShimmerContainer.startShimmer();
        compareGraphShimmerContainer.setVisibility(View.VISIBLE);
        compareLineChart.setVisibility(View.GONE);

        StockDetailClient stockDetailClient = ServiceGenerator.createService(StockDetailClient.class);
        stockDetailClient.getCompareGraphByPeriodAndCountry(currentStockCode,globalCountry,period,stock.getStockType()).enqueue(new Callback<CompareData>() {
            @Override
            public void onResponse(Call<CompareData> call, Response<CompareData> response) {
                // An empty body draws nothing, as an error does
                if(response.isSuccessful() && response.body() != null){
                    CompareData compareDataList = response.body();

                    if(compareDataList != null){
                        // Each of the up to three series is sorted on its own, because the chart
                        // later places points by list index, not by date.
                        if(compareDataList.getFirstData() != null  && compareDataList.getFirstData().getGraphData() != null) {
                            Collections.sort(compareDataList.getFirstData().getGraphData(), new DateComparator());
                        }
                        if(compareDataList.getSecondData() != null  && compareDataList.getSecondData().getGraphData() != null) {
                            Collections.sort(compareDataList.getSecondData().getGraphData(), new DateComparator());
                        }
                        if(compareDataList.getThirdData() != null  && compareDataList.getThirdData().getGraphData() != null) {
                            Collections.sort(compareDataList.getThirdData().getGraphData(), new DateComparator());
                        }
                    }

                    // Any period code other than week, month or three months is stored as the
                    // yearly set.
                    if (Constants.ONE_WEEK_PERIOD_CODE.equals(period)) {
                        weeklyCompareData = compareDataList;
                    } else if (Constants.ONE_MONTH_PERIOD_CODE.equals(period)) {
                        monthlyCompareData = compareDataList;
                    } else if (Constants.THREE_MONTH_PERIOD_CODE.equals(period)) {
                        threeMonthlyCompareData = compareDataList;
                    } else {
                        yearlyCompareData = compareDataList;
                    }

                    initializeAndSetCompareChartData(compareDataList);

                }else {
                    compareLineChart.setData(null);
                    compareLineChart.invalidate();
                }
                compareGraphShimmerContainer.stopShimmer();
                compareGraphShimmerContainer.setVisibility(View.GONE);
                compareLineChart.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<CompareData> call, Throwable t) {
                compareLineChart.setData(null);
                compareLineChart.invalidate();
                compareGraphShimmerContainer.stopShimmer();
                compareGraphShimmerContainer.setVisibility(View.GONE);
                compareLineChart.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Both dialog buttons dismiss it and request the detail again, so a failed load can only be
     * retried or left with back; each new failure opens another dialog.
     */
    private void showErrorDialogAndAfterRefresh() {
        GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG,getString(R.string.error),getString(R.string.something_went_wrong),getString(R.string.okey), null);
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
     * Builds the news list with a vertical layout and opens a tapped item's link in the browser.
     */
    private void prepareNewsRecyclerView(List<News> newsList) {
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager1);

        newsAdapter = new NewsAdapter(StockDetailActivity.this, newsList);
        recyclerView.setAdapter(newsAdapter);

        newsAdapter.setOnItemListener(new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(News news) {

                String url = news.getLinkUrl();

                // A link without an http or https scheme gets the plain http scheme put in front,
                // since the view intent needs a full URI to find a browser.
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Uses the currency symbol field, so it has to run after the detail callback has set that
     * symbol.
     */
    private void prepareTransactionRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        transactionHistoryRecyclerView.setLayoutManager(linearLayoutManager);
        transactionHistoryAdapter = new TransactionHistoryAdapter(StockDetailActivity.this,transactionList,currencySymbol,getSupportFragmentManager());
        transactionHistoryRecyclerView.setAdapter(transactionHistoryAdapter);

    }

    /**
     * A null holding record hides the whole block. A profit below zero turns the profit text red
     * with a down icon, so -12.5 shows red; zero or more keeps the layout's own colour and icon.
     */
    private void prepareTotalOwnedLayout(TotalOwnedData totalOwnedData) {

        if (totalOwnedData != null){
            totalOwnedTextView.setText(Helper.getStringValueFromDoubleWithTenDigit(totalOwnedData.getTotalOwned()));
            totalValueTextView.setText(currencySymbol + Helper.getStringValueFromDoubleWithTenDigit(totalOwnedData.getTotalValue()));

            totalProfitTextView.setText(currencySymbol + Helper.getStringValueFromDoubleWithTenDigit(totalOwnedData.getTotalProfit()));
            if(totalOwnedData.getTotalProfit() < 0){
                totalProfitTextView.setTextColor(getColor(R.color.lostRed));
                totalProfitImageView.setImageResource(R.drawable.down_icon);
            }
        }else {
            totalOwnedParentLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Basic attributes always get true as their last argument, while the advanced ones get the pro
     * flag. A null or empty advanced list hides both the advanced section and its parent layout.
     */
    private void prepareStockAttributesLayout(StockInformation stockInformation, List<StockAttribute> advancedMetrics) {

        stockAttributeLayout.setDataToAttributeLayout(stockInformation.getDetailAttributes(),this,stockInformation.getStock().getCurrencySymbol(),stockInformation.getStock().getIsMarketOpen(),true);

        if(advancedMetrics != null && advancedMetrics.size() > 0){

            boolean isUserHasProPackage = false;

            if("proStox".equals(packageType)){
                isUserHasProPackage = true;
            }

            advancedAttributesLayout.setDataToAttributeLayout(advancedMetrics,this,stockInformation.getStock().getCurrencySymbol(),stockInformation.getStock().getIsMarketOpen(),isUserHasProPackage);

            advancedMetricsDetailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // True here means the section is collapsed, so the tap expands it and shows
                    // the collapse icon; otherwise it collapses and shows the plus icon.
                    if(collapseAdvancedMetrics){
                        advancedMetricsDetailImageView.setImageResource(R.drawable.collapse_icon);
                        collapseAdvancedMetrics = false;
                        Helper.expandLayoutWithAnimation(advancedAttributesLayout);
                    }else {
                        advancedMetricsDetailImageView.setImageResource(R.drawable.plus_for_text_detail);
                        collapseAdvancedMetrics = true;
                        Helper.collapseLayoutWithAnimation(advancedAttributesLayout);
                    }
                }
            });

            advancedMetricsUpgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PurchaseBottomSheet.newInstance("proStox").show(getSupportFragmentManager(), "bottom_sheet");
                }
            });


        }else {
            advancedParentLayout.setVisibility(View.GONE);
            advancedAttributesLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Passes whatever the stock field holds at click time, which is the loaded stock once the
     * detail has arrived.
     */
    private void showBottomSheetDialog(Stock stock) {

        AddTransactionBottomSheet bottomSheetFragment = AddTransactionBottomSheet.newInstance(stock);
        bottomSheetFragment.show(getSupportFragmentManager(), "bottomSheet");

    }

    /**
     * The toolbar is hidden with INVISIBLE rather than GONE, so it keeps its space. Each branch
     * makes one transaction layout visible and the other gone, so exactly one of them shows.
     */
    public void changeItemVisibility(int visibility) {

        toolbarLayout.setVisibility(visibility);
        toolbarLineView.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            addTransactionLayout.setVisibility(View.GONE);
            addActionLayout.setVisibility(View.VISIBLE);
        }else {
            addTransactionLayout.setVisibility(View.VISIBLE);
            addActionLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the price header and its bottom copy, the change texts and icons, the names, the logo
     * and the market status dot.
     */
    public void prepareAndSetStockInformationToUi(Stock stockDetailResponse) {

        String currentValue = Helper.getStringValueFromDoubleWithTenDigit(stockDetailResponse.getValue());
        String allText = stockDetailResponse.getCurrencySymbol() +" "+currentValue ;
        SpannableString spannable = new SpannableString(allText);

        int indexOfDot = currentValue.lastIndexOf(".");
        int indexOfAllDot = allText.lastIndexOf(".");

        // Values whose integer part has five or more digits drop their decimals. If the helper
        // returns "12345.67" with symbol "$", the dot sits at 5, so the text becomes "$ 12345".
        if(indexOfDot > 4){
            String newText = allText.substring(0, indexOfAllDot);
            spannable = new SpannableString(newText);
        }

        // Enlarges and bolds everything before the last dot. For "$ 12.34" the dot is at index 4,
        // so "$ 12" is styled and ".34" stays plain; for the cut text above the span covers all of
        // "$ 12345".
        spannable.setSpan(new RelativeSizeSpan(1.33f), 0, indexOfAllDot, 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, indexOfAllDot, 0);

        currentPriceTextView.setText(spannable);
        currentPriceTextViewForBottomLayout.setText(spannable);

        // A negative change uses red and the down icon. Zero or more takes the gain branch, which
        // adds a '+' to the value and uses green and the up icon.
        if(stockDetailResponse.getDiffValue() < 0){
            percentageStatusImageView.setImageResource(R.drawable.down_icon);
            percentageStatusImageViewBottom.setImageResource(R.drawable.down_icon);
            diffPercentageTextView.setText(Helper.getMoneyStringFromDouble(stockDetailResponse.getDiffPercentage()) + "%");
            diffPercentageTextViewBottom.setText(Helper.getMoneyStringFromDouble(stockDetailResponse.getDiffPercentage()) + "%");
            diffPercentageTextView.setTextColor(getColor(R.color.lostRed));
            diffPercentageTextViewBottom.setTextColor(getColor(R.color.lostRed));
            diffValueTextView.setText(Helper.getStringValueFromDoubleWithTenDigit(stockDetailResponse.getDiffValue()));
            diffValueTextViewBottom.setText(Helper.getStringValueFromDoubleWithTenDigit(stockDetailResponse.getDiffValue()));
            diffValueTextView.setTextColor(getColor(R.color.lostRed));
            diffValueTextViewBottom.setTextColor(getColor(R.color.lostRed));

        }else {
            percentageStatusImageView.setImageResource(R.drawable.up_icon);
            percentageStatusImageViewBottom.setImageResource(R.drawable.up_icon);
            diffPercentageTextView.setText(Helper.getMoneyStringFromDouble(stockDetailResponse.getDiffPercentage()) + "%");
            diffPercentageTextViewBottom.setText(Helper.getMoneyStringFromDouble(stockDetailResponse.getDiffPercentage()) + "%");
            diffPercentageTextView.setTextColor(getColor(R.color.gainGreen));
            diffPercentageTextViewBottom.setTextColor(getColor(R.color.gainGreen));
            diffValueTextView.setText("+" + Helper.getStringValueFromDoubleWithTenDigit(stockDetailResponse.getDiffValue()));
            diffValueTextViewBottom.setText("+" + Helper.getStringValueFromDoubleWithTenDigit(stockDetailResponse.getDiffValue()));
            diffValueTextView.setTextColor(getColor(R.color.gainGreen));
            diffValueTextViewBottom.setTextColor(getColor(R.color.gainGreen));
        }

        stockCodeTextView.setText(stockDetailResponse.getCode());
        stockCodeTextViewTop.setText(stockDetailResponse.getCode());
        stockNameTextView.setText(stockDetailResponse.getName());
        stockNameTextViewTop.setText((stockDetailResponse.getName()));
        marketNameTextView.setText((stockDetailResponse.getMarketName()));
        // With an image URL, Picasso loads the logo; without one, a generated view built from the
        // stock code shows instead.
        if(!Strings.isEmptyOrWhitespace(stockDetailResponse.getStockImageUrl())){
            Picasso.get().load(stockDetailResponse.getStockImageUrl()).into(stockLogoView);
            stockLogoView.setVisibility(View.VISIBLE);
            stockWithoutImageView.setVisibility(View.GONE);
        }else {
            stockWithoutImageView.setVisibility(View.VISIBLE);
            stockLogoView.setVisibility(View.GONE);
            stockWithoutImageView.setDataToImageView(stockDetailResponse.getCode());
        }
        // Only a status of 0 swaps in the closed-market dot; any other value keeps the layout's
        // own background.
        if(stockDetailResponse.getIsMarketOpen() == 0){
            marketStatusView.setBackground(getDrawable(R.drawable.dot_for_market_close));
        }
    }

    /**
     * Turns a series into chart points whose x is the list position, not the date, so the caller
     * must sort first. Values 10, 12 and 11 become (0,10), (1,12) and (2,11); an empty list clears
     * the chart and shows the no-data message.
     */
    public void initializeAndSetChartData(List<GraphData> values) {
        ArrayList<Entry> entries = new ArrayList<>();

        int index = 0;
        for(GraphData graphData : values){
            entries.add(new Entry(index,(float)graphData.getValue()));
            index++;
        }

        if(entries.size() == 0){
            mChart.setData(null);
            mChart.invalidate();
        }else {
            List<ChartDataDto> chartDataDtoList = new ArrayList<>();
            chartDataDtoList.add(new ChartDataDto(entries,"#23C0D2","Chart Data"));
            SetDataToChart(chartDataDtoList);
        }

    }

    /**
     * Styles the axes and draws the given series with a gradient fill. The styling is set again on
     * every call, and the 750 ms sweep animation replays on each tab change.
     */
    public void SetDataToChart(List<ChartDataDto> chartDataDtoList) {
        // XAxis
        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);

        mChart.getAxisRight().setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.enableGridDashedLine(5f, 35f, 25f);
        leftAxis.setDrawAxisLine(false);

        // Description and legend
        Description description = mChart.getDescription();
        description.setEnabled(false);

        Legend legend = mChart.getLegend();
        legend.setEnabled(false);

        mChart.getAxisLeft().setTextColor(getColor(R.color.lightGray));
        mChart.setDrawMarkers(true);


        // animate calls invalidate()...
        mChart.animateX(750);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        for (ChartDataDto chartDataDto : chartDataDtoList) {

            LineDataSet lineDataSet = new LineDataSet(chartDataDto.getValues(), chartDataDto.getLabel());

            lineDataSet.setDrawIcons(false);
            lineDataSet.setColor(Color.parseColor(chartDataDto.getHexChartColor()));
            lineDataSet.setDrawValues(false);

            lineDataSet.setDrawCircles(false);

            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setDrawVerticalHighlightIndicator(false);

            lineDataSet.setDrawFilled(true);

            lineDataSet.setLineWidth(2f);
            lineDataSet.setMode(LineDataSet.Mode.LINEAR);

            // Fades from the translucent line color to fully transparent white
            int[] gradientColors = new int[] {Helper.ChangePercentageTransparentColor(chartDataDto.getHexChartColor()), 0x00FFFFFF};

            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,gradientColors);
            lineDataSet.setFillDrawable(gradientDrawable);

            dataSets.add(lineDataSet);

        }

        // Replaces the previous data entirely, so only the latest period's series is on the chart.
        LineData data = new LineData(dataSets);
        mChart.setData(data);
        mChart.invalidate();

    }


    /**
     * Keeps up to five recent codes in a preference, separated by semicolons, with coins under
     * their own key. A visited code moves to the end: "A;B;C;D;E" plus F gives "B;C;D;E;F", and
     * plus C gives "A;B;D;E;C" because removing C first leaves four entries.
     */
    private void addCurrentStockToLatestStockList(String stockCode) {

        String keyLatestStockListName = "keyLatestStockList";
        if("coin".equals(stock.getStockType())){
            keyLatestStockListName = "keyLatestCoinsList";
        }else {
            keyLatestStockListName = "keyLatestStockList";
        }

        String list = Helper.getStringValueToUserSharedPreferenceByKey(keyLatestStockListName);
        if(list != null){

            String[] stockArray = list.split(";");
            List<String> tempList = new ArrayList<String>(Arrays.asList(stockArray));


            if (tempList.contains(stockCode)) {
                tempList.remove(stockCode);
            }

            // Drops the oldest code only when the list is full, so the append below keeps it at
            // five.
            if(tempList.size() == 5) {
                tempList.remove(0);
            }

            tempList.add(stockCode);

            StringJoiner j = new StringJoiner(";");
            for (String code : tempList)
            {
                j.add(code);
            }

            Helper.writeStringValueToUserSharedPreference(keyLatestStockListName,j.toString());
        }else {
            // The first visit stores the code alone.
            Helper.writeStringValueToUserSharedPreference(keyLatestStockListName,stockCode);
        }

        // Runs whether or not the list existed, telling the search screen to reload its recent
        // entries.
        GlobalBus.getBus().post(new SearchFragmentListener(true));


    }

    /**
     * A missing series, or one without a graph list, draws as an empty one. The colour lists stay
     * empty.
     */
    public void initializeAndSetCompareChartData(CompareData compareData) {
        ArrayList<Entry> entries1 = new ArrayList<>();
        ArrayList<Entry> entries2 = new ArrayList<>();
        ArrayList<Entry> entries3 = new ArrayList<>();
        ArrayList<String> colors1 = new ArrayList<>();
        ArrayList<String> colors2 = new ArrayList<>();
        ArrayList<String> colors3 = new ArrayList<>();


        int xIndex1;
        int xIndex2;
        int xIndex3;
        int maxCount;

        List<GraphData> graphData1 = compareData.getFirstData() != null && compareData.getFirstData().getGraphData() != null ? compareData.getFirstData().getGraphData() : new ArrayList<>();
        List<GraphData> graphData2 = compareData.getSecondData() != null && compareData.getSecondData().getGraphData() != null ? compareData.getSecondData().getGraphData() : new ArrayList<>();
        List<GraphData> graphData3 = compareData.getThirdData() != null && compareData.getThirdData().getGraphData() != null ? compareData.getThirdData().getGraphData() : new ArrayList<>();
        int entries1ListSize = graphData1.size();
        int entries2ListSize = graphData2.size();
        int entries3ListSize = graphData3.size();

        // Series are right-aligned on a shared x range, so their last points line up. With sizes
        // 5, 3 and 0, maxCount is 5: the first series takes x 0 to 4, the second x 2 to 4, and the
        // third adds nothing.
        maxCount = Integer.max(entries1ListSize,entries2ListSize);
        maxCount = Integer.max(maxCount,entries3ListSize);

        //first entities
        xIndex1 = maxCount - entries1ListSize;

        for(GraphData graphData : graphData1){
            entries1.add(new Entry(xIndex1,(float)graphData.getValue()));
            xIndex1++;
        }

        //second entities
        xIndex2 = maxCount - entries2ListSize;
        for(GraphData graphData : graphData2){
            entries2.add(new Entry(xIndex2,(float)graphData.getValue()));
            xIndex2++;
        }

        //third entities
        xIndex3 = maxCount - entries3ListSize;
        for(GraphData graphData : graphData3){
            entries3.add(new Entry(xIndex3,(float)graphData.getValue()));
            xIndex3++;
        }

        if(entries1.size() == 0 && entries2.size() == 0  && entries3.size() == 0){
            compareLineChart.setData(null);
            compareLineChart.invalidate();
        }else {
            List<ChartDataDto> chartDataDtoList = new ArrayList<>();

            // A label is read only for a non-empty series, which is only possible when that series
            // and its graph list are non-null.
            if(entries1.size() > 0) chartDataDtoList.add(new ChartDataDto(entries1,colors1,"#5FCEB1",compareData.getFirstData().getLabel()));
            if(entries2.size() > 0) chartDataDtoList.add(new ChartDataDto(entries2,colors2,"#1F90FA",compareData.getSecondData().getLabel()));
            if(entries3.size() > 0) chartDataDtoList.add(new ChartDataDto(entries3,colors3,"#F8C99D",compareData.getThirdData().getLabel()));

            setCompareLineChartData(chartDataDtoList);
        }
    }

    /**
     * Draws the comparison lines without fill and with a hand-built legend, reapplying axis and
     * legend styling on each call.
     */
    public void setCompareLineChartData(List<ChartDataDto> chartDataDtoList) {
        // XAxis

        XAxis xAxis = compareLineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);

        compareLineChart.getAxisRight().setEnabled(false);

        YAxis leftAxis = compareLineChart.getAxisLeft();
        leftAxis.enableGridDashedLine(5f, 35f, 25f);
        leftAxis.setDrawAxisLine(false);

        Description description = compareLineChart.getDescription();
        description.setEnabled(false);

        TypedValue value = new TypedValue();
        // Resolves the theme's main colour, following references, so the legend text matches the
        // current theme.
        this.getTheme().resolveAttribute(R.attr.mainColor, value, true);




        compareLineChart.getLegend().setTextColor(value.data);
        compareLineChart.getAxisLeft().setTextColor(getColor(R.color.lightGray));

        List<LegendEntry> legendEntries = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        for (ChartDataDto chartDataDto : chartDataDtoList) {

            LineDataSet lineDataSet = new LineDataSet(chartDataDto.getValues(), chartDataDto.getLabel());

            lineDataSet.setDrawIcons(false);
            lineDataSet.setColor(Color.parseColor(chartDataDto.getHexChartColor()));
            lineDataSet.setDrawValues(false);

            lineDataSet.setDrawCircles(false);

            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setDrawVerticalHighlightIndicator(false);

            lineDataSet.setDrawFilled(false);

            lineDataSet.setLineWidth(2f);
            lineDataSet.setMode(LineDataSet.Mode.LINEAR);

            // NaN form size and line width make the legend fall back to its defaults; only the
            // label and line colour are set per series.
            legendEntries.add(new LegendEntry(
                    chartDataDto.getLabel(),
                    Legend.LegendForm.LINE,
                    Float.NaN,
                    Float.NaN,
                    null,
                    lineDataSet.getColor()
            ));

            dataSets.add(lineDataSet);

        }

        // The custom entries replace the legend MPAndroidChart would build, so it lists exactly
        // the series drawn, in the same colours.
        compareLineChart.getLegend().setCustom(legendEntries);
        Legend legend = compareLineChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        LineData data = new LineData(dataSets);
        compareLineChart.setData(data);
        compareLineChart.invalidate();

    }

    /**
     * Pro users get the real list. Other tiers get two placeholder stocks at +1% and -1%, so the
     * locked rows show one gain and one loss style. A null or empty list hides the block for every
     * tier.
     */
    public void similarStockLayoutPrepare(List<Stock> dataList) {

        boolean isUserHasProPackage = false;

        if("proStox".equals(packageType)){
            isUserHasProPackage = true;
        }

            if(dataList != null && dataList.size() > 0){

                if(isUserHasProPackage){
                    prepareSimilarStockRecyclerView(dataList,isUserHasProPackage);
                }else {

                    List<Stock> fakeList = new ArrayList<>();

                    Stock up = new Stock();
                    up.setDiffPercentage(1.00);
                    fakeList.add(up);

                    Stock down = new Stock();
                    down.setDiffPercentage(-1.00);
                    fakeList.add(down);

                    prepareSimilarStockRecyclerView(fakeList,isUserHasProPackage);
                }


            }else {
                holdersAlsoOwnParentLayout.setVisibility(View.GONE);
            }

    }

    /**
     * A tapped row opens another detail screen on top of this one, which stays in the back stack.
     */
    public void prepareSimilarStockRecyclerView(List<Stock> dataList, boolean isUserHasProPackage) {
        holdersStockAdapter = new HoldersOwnStockAdapter(this,dataList,isUserHasProPackage);
        holdersRecyclerView.setAdapter(holdersStockAdapter);
        holdersStockAdapter.setOnItemListener(new HoldersOwnStockAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Stock item) {

                Intent intent = new Intent(getApplicationContext(), StockDetailActivity.class);
                intent.putExtra("stockCode",item.getCode());
                startActivity(intent);

            }
        });
    }

    /**
     * Finishes this screen directly, with the same result as the back arrow in the toolbar.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Orders series points ascending by the natural order of their date values; it is used for the
     * detail series, each period fetch and each compare series.
     */
    public class DateComparator implements Comparator<GraphData> {
        @Override
        public int compare(GraphData o1, GraphData o2) {
            return o1.getDate().compareTo(o2.getDate());
        }
    }

}
