/*
 * Drives the Analytics tab of MainActivity under Robolectric against the in-process server from
 * AppTest. Each test seeds a user's holdings with buy and deposit, then compares what the page
 * shows with what AnalyticsClient returns for the same user. analytics() fetches that expected
 * payload synchronously through call. entries() counts the points of a chart's first data set, so
 * waitFor can poll for a chart reload. The tests rely on AppTest's setup clearing server state and
 * sign-in first, and on expected values being fetched after seeding and before the page loads.
 */
package com.brarolor.stox;

import static com.brarolor.stox.AlarmTest.list;
import static com.brarolor.stox.AlarmTest.startMain;
import static com.brarolor.stox.AlarmTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.AnalyticsClient;
import com.brarolor.stox.components.CustomPieChartLegendView;
import com.brarolor.stox.model.Analytics;
import com.brarolor.stox.model.AnalyticsGraphByPeriod;
import com.brarolor.stox.model.ChartData;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.PortfolioItem;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.model.YesterdayPnlData;
import com.brarolor.stox.utils.Helper;
import com.brarolor.stox.eventBus.AnalyticsFragmentListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Analytics tab and the valuation rules under it. */
public class AnalyticsTest extends AppTest {

    /**
     * Fetches the payload the page itself loads; it must run after the user is signed in and
     * seeded, or the expected values describe a different portfolio.
     */
    static Analytics analytics() throws Exception {
        return call(ServiceGenerator.createService(AnalyticsClient.class).getAnalytics());
    }

    /**
     * Only data set 0 is counted. A line chart with no data yet counts as 0, so polling works
     * before the first load; a pie chart must already have data, since getData() is dereferenced
     * without a null check.
     */
    static int entries(Object chart) {
        if (chart instanceof LineChart) {
            return ((LineChart) chart).getData() == null ? 0 : ((LineChart) chart).getData().getDataSets().get(0).getEntries().size();
        }
        return ((PieChart) chart).getData().getDataSets().get(0).getEntries().size();
    }

    @Test
    public void analyticsTabShowsPortfolioChartsAndOpensHoldings() throws Exception {
        // Three positions (NOVA, the fund EQF and USD cash) give the three holding rows and three
        // slices per pie checked below.
        signInSetUpUser("+15550000811", "USD", "dashboard");
        buy("NOVA", 100, 10, 200);
        buy("EQF", 2, 500, 20);
        deposit("USD", 400, 20);
        // Fetched before the activity starts, so it describes the same state the page will load;
        // any trade after this point would make the two differ.
        Analytics expected = analytics();
        MainActivity main = startMain();
        Fragment page = tab(main, R.id.navigation_analytics, "5");
        View v = page.getView();
        // Waiting on the page layout lets the server's answer reach the main looper before
        // anything is read.
        waitFor(() -> v.findViewById(R.id.analyticsPageLayout).getVisibility() == View.VISIBLE);

        assertEquals(Helper.getMoneyStringFromDouble(expected.getPortfolioData().getPortfolioBalance().getTotalPortfolioAmount()),
                text(v, R.id.balanceTextView));
        // The symbol follows the USD base currency given to signInSetUpUser.
        assertEquals("$", text(v, R.id.currencySymbolTextView));
        assertEquals(View.VISIBLE, v.findViewById(R.id.pnlAmountTextView).getVisibility());
        // The daily figure shows because every position was opened days ago and so was held at
        // yesterday's close.
        assertEquals("$" + Helper.getMoneyStringFromDouble(expected.getYesterdayPnlData().getDifferenceAmount()), text(v, R.id.pnlAmountTextView));

        // holdings with allocation bars, biggest first, the cash row too
        RecyclerView holdings = list(page);
        assertEquals(3, holdings.getChildCount());
        int bars = 0;
        for (int i = 0; i < 3; i++) {
            bars += ((ProgressBar) holdings.getChildAt(i).findViewById(R.id.progress_bar)).getProgress();
        }
        // Progress values are ints, so each row can lose a fraction of a point; three rows allow a
        // sum as low as 97.
        assertTrue(bars >= 97 && bars <= 100);

        // the three pies, the legends of country and sector
        assertEquals(3, entries(v.findViewById(R.id.currentStocksPieChart)));
        assertEquals(3, entries(v.findViewById(R.id.countryPieChart)));
        assertEquals(3, entries(v.findViewById(R.id.industryPieChart)));
        LinearLayout countryLegend = v.findViewById(R.id.legendLinearLayout);
        // As in legendMadeInCodeShowsItsRows, three slices give two child views in the legend
        // layout.
        assertEquals(2, countryLegend.getChildCount());

        // the week's value chart with its low and high, then the periods
        List<GraphData> week = expected.getGraphData().getGraphDataList();
        LineChart chart = v.findViewById(R.id.analyticsLineChart);
        assertEquals(week.size(), entries(chart));
        assertEquals(Helper.getMoneyStringFromDouble(expected.getMinMaxInformation().getLowestData().getValue()), text(v, R.id.leftValueTextView));
        assertEquals(Helper.getMoneyStringFromDouble(expected.getMinMaxInformation().getHighestData().getValue()), text(v, R.id.rightValueTextView));
        TabLayout tabs = v.findViewById(R.id.chartTabs);
        // Month and year sizes are fetched directly so the waits below know the point count each
        // tab should reach; tab 1 loads "m" and tab 3 loads "y".
        int month = call(ServiceGenerator.createService(AnalyticsClient.class).getPortfolioGraphByPeriod("m")).getGraphDataList().size();
        int year = call(ServiceGenerator.createService(AnalyticsClient.class).getPortfolioGraphByPeriod("y")).getGraphDataList().size();
        tabs.getTabAt(1).select();
        // Selecting a tab starts a request whose answer arrives later on the main looper, hence
        // waitFor instead of an immediate assert.
        waitFor(() -> entries(chart) == month);
        tabs.getTabAt(3).select();
        waitFor(() -> entries(chart) == year);
        // S8: a reload shows the week again, under the 1W tab
        EventBus.getDefault().post(new AnalyticsFragmentListener(true));
        waitFor(() -> entries(chart) == week.size());
        assertEquals(0, tabs.getSelectedTabPosition());

        // top performers are for Pro only: a free user sees the blurred image and the upgrade button
        assertEquals(View.GONE, v.findViewById(R.id.topPerformersRecyclerView).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.topPerformersBlurImage).getVisibility());
        v.findViewById(R.id.topPerformerUpgradeButton).performClick();
        idle();
        // idle() runs the pending fragment transaction that adds the sheet under the
        // "bottom_sheet" tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("bottom_sheet"));

        // a tap opens the stock, the fund (S7) or the cash screen
        for (int i = 0; i < 3; i++) {
            // Each click's intent is taken at once, which pairs intents one-to-one with rows. Rows
            // are ordered by size, so the expected screen is chosen from the row's code rather
            // than its index.
            holdings.getChildAt(i).findViewById(R.id.row_constraint).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            String code = text(holdings.getChildAt(i), R.id.stockShortNameTextView);
            // Any code other than NOVA or EQF is taken to be the cash row.
            String screen = code.equals("NOVA") ? "StockDetailActivity" : code.equals("EQF") ? "FundDetailActivity" : "DepositWithdrawActivity";
            assertEquals(code, "com.brarolor.stox." + screen, open.getComponent().getClassName());
        }
    }

    /** The gate stays: the server refuses every purchase, so only test code makes this user Pro, after the main screen's check. */
    @Test
    public void topPerformersShowForProUserAndOpenTheStock() throws Exception {
        signInSetUpUser("+15550000812", "USD", "dashboard");
        buy("NOVA", 1, 10, 30);
        buy("QBIT", 1000, 1, 30);
        MainActivity main = startMain();
        // The finally block restores "free" even when an assertion fails.
        Helper.saveSubscribeValueToPref("proStox");
        try {
            View v = tab(main, R.id.navigation_analytics, "5").getView();
            waitFor(() -> v.findViewById(R.id.analyticsPageLayout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, v.findViewById(R.id.topPerformerUpgradeButton).getVisibility());
            assertEquals(View.GONE, v.findViewById(R.id.topPerformersBlurImage).getVisibility());
            RecyclerView top = list((RecyclerView) v.findViewById(R.id.topPerformersRecyclerView));
            assertEquals(1, top.getChildCount());
            top.getChildAt(0).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(StockDetailActivity.class.getName(), open.getComponent().getClassName());
            // The row passes its code in the "stockCode" extra, the same key openPage uses.
            assertEquals("NOVA", open.getStringExtra("stockCode"));
        } finally {
            Helper.saveSubscribeValueToPref("free");
        }
    }

    @Test
    public void failedLoadOffersRetryThenEmptyState() throws Exception {
        // A user with no holdings gets the dashboard's empty layout; waiting for it lets the
        // dashboard's own loads finish while still signed in.
        signInSetUpUser("+15550000813", "USD", "dashboard");
        MainActivity main = startMain();
        View dashboard = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        waitFor(() -> dashboard.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        // Signing out before opening the tab makes the analytics request fail, which raises the
        // "CustomDialog" with the generic error text.
        FirebaseAuth.getInstance().signOut();
        View v = tab(main, R.id.navigation_analytics, "5").getView();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CustomDialog") != null);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        assertEquals(main.getString(R.string.something_went_wrong), text(dialog.getView(), R.id.descriptionTextView));
        // An error must not show the empty state; only a successful answer with no holdings does.
        assertEquals(View.GONE, v.findViewById(R.id.emptyLayout).getVisibility());

        // Signing back in before the retry tap lets the reload succeed. With no holdings, it shows
        // the empty title and hides the page layout.
        signIn("+15550000813");
        dialog.getView().findViewById(R.id.primaryActionTextView).performClick();
        waitFor(() -> v.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.analytics_empty_title), text(v, R.id.emptyLayoutTitle));
        assertEquals(View.GONE, v.findViewById(R.id.analyticsPageLayout).getVisibility());
    }

    /**
     * Adds each slice's count; an empty list gives 0. The pies are compared with the balance, so
     * their counts are money values, not item counts.
     */
    static double sum(List<ChartData> slices) {
        double sum = 0;
        for (ChartData c : slices) {
            sum += c.getCount();
        }
        return sum;
    }

    /** In another base currency, with stocks, a fund and cash of several currencies: shares, rows and every pie add up to the balance. */
    @Test
    public void allocationsAddUpToTheBalance() throws Exception {
        // Three instruments plus USD and EUR cash give five portfolio rows under a EUR base.
        signInSetUpUser("+15550000814", "EUR", "dashboard");
        buy("NOVA", 120, 4, 60);
        buy("SAKR", 2500, 30, 40);
        buy("EQF", 2.5, 800, 10);
        deposit("USD", 300, 15);
        deposit("EUR", 200, 5);
        Analytics a = analytics();
        double total = a.getPortfolioData().getPortfolioBalance().getTotalPortfolioAmount();
        double shares = 0;
        double rows = 0;
        for (PortfolioItem item : a.getPortfolioData().getPortfolioList()) {
            // A row's value is units times unit value, and its share is value / total × 100. For
            // example, 250 of a 1000 total gives 25, checked within 0.01.
            double value = item.getTotalNumberOfShares() * item.getValue();
            assertEquals(item.getCode(), value / total * 100, item.getItemProgressValue(), 0.01);
            shares += item.getItemProgressValue();
            rows += value;
        }
        assertEquals(5, a.getPortfolioData().getPortfolioList().size());
        // The 0.05 tolerances absorb rounding in each row's percentage and value.
        assertEquals(100, shares, 0.05);
        assertEquals(total, rows, 0.05);
        assertEquals(total, sum(a.getPieChartData().getMainChartData()), 0.05);
        assertEquals(total, sum(a.getPieChartData().getCountryChartData()), 0.05);
        assertEquals(total, sum(a.getPieChartData().getSectorChartData()), 0.05);
        // both currencies' cash is one slice
        assertEquals(4, a.getPieChartData().getCountryChartData().size());
    }

    /**
     * Yesterday's change counts the units held at yesterday's close: nothing held then gives none, and the
     * page shows the total profit without the daily figure; a buy made today does not count.
     */
    @Test
    public void yesterdaysChangeCountsUnitsHeldAtYesterdaysClose() throws Exception {
        signInSetUpUser("+15550000815", "USD", "dashboard");
        // daysAgo 0 means a buy today, which was not held at yesterday's close, so no daily change
        // exists.
        buy("QBIT", 50, 3, 0);
        Analytics a = analytics();
        assertNull(a.getYesterdayPnlData());
        MainActivity main = startMain();
        View v = tab(main, R.id.navigation_analytics, "5").getView();
        waitFor(() -> v.findViewById(R.id.analyticsPageLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.pnlAmountTextView).getVisibility());
        // Without a daily figure, the percentage view falls back to the total profit percentage
        // followed by " %".
        assertEquals(Helper.getMoneyStringFromDouble(a.getPortfolioData().getPortfolioBalance().getTotalProfitPercentage()) + " %",
                text(v, R.id.portfolioPercentageTextView));

        // Ten NOVA units held for 30 days now count toward yesterday's change; the QBIT bought
        // today still does not.
        buy("NOVA", 100, 10, 30);
        Stock nova = stock("NOVA");
        YesterdayPnlData pnl = analytics().getYesterdayPnlData();
        // The amount is units times the day's difference. For example, a diff of 0.5 gives 10 ×
        // 0.5 = 5.0.
        assertEquals(10 * nova.getDiffValue(), pnl.getDifferenceAmount(), 0.01);
        // The percentage is taken against yesterday's close, value − diff. For example, value 10.5
        // and diff 0.5 give 0.5 / 10 × 100 = 5.
        assertEquals(nova.getDiffValue() / (nova.getValue() - nova.getDiffValue()) * 100, pnl.getDifferencePercentage(), 0.01);
        // The page is already open, so only a reload event makes it pick up the new trade.
        EventBus.getDefault().post(new AnalyticsFragmentListener(true));
        waitFor(() -> v.findViewById(R.id.pnlAmountTextView).getVisibility() == View.VISIBLE);
        assertEquals("$" + Helper.getMoneyStringFromDouble(pnl.getDifferenceAmount()), text(v, R.id.pnlAmountTextView));
        assertEquals(Helper.getMoneyStringFromDouble(pnl.getDifferencePercentage()) + " %", text(v, R.id.portfolioPercentageTextView));
    }

    /** The low and high of each period are the lowest and highest points of its series, with their dates; no holdings give an empty series. */
    @Test
    public void lowAndHighAreTheSeriesExtremes() throws Exception {
        signInSetUpUser("+15550000816", "USD", "dashboard");
        AnalyticsClient client = ServiceGenerator.createService(AnalyticsClient.class);
        // With no trades, the series is empty and there is no min/max block at all.
        AnalyticsGraphByPeriod none = call(client.getPortfolioGraphByPeriod("m"));
        assertEquals(0, none.getGraphDataList().size());
        assertNull(none.getMinMaxInformation());
        buy("BTC", 30000, 0.5, 300);
        buy("DOGE", 0.05, 10000, 100);
        for (String period : new String[] {"w", "m", "3m", "y"}) {
            AnalyticsGraphByPeriod graph = call(client.getPortfolioGraphByPeriod(period));
            // The scan starts from the first point, and strict comparisons keep the earlier point
            // on ties. The date checks therefore expect the first of equal extremes.
            GraphData low = graph.getGraphDataList().get(0);
            GraphData high = low;
            for (GraphData point : graph.getGraphDataList()) {
                low = point.getValue() < low.getValue() ? point : low;
                high = point.getValue() > high.getValue() ? point : high;
            }
            // Each period must have more than five points, so the extremes are chosen from a real
            // series.
            assertTrue(period, graph.getGraphDataList().size() > 5);
            // A delta of 0 demands the exact doubles from the series, not recomputed values.
            assertEquals(period, low.getValue(), graph.getMinMaxInformation().getLowestData().getValue(), 0);
            assertEquals(period, low.getDate(), graph.getMinMaxInformation().getLowestData().getDate());
            assertEquals(period, high.getValue(), graph.getMinMaxInformation().getHighestData().getValue(), 0);
            assertEquals(period, high.getDate(), graph.getMinMaxInformation().getHighestData().getDate());
        }
    }

    @Test
    public void legendMadeInCodeShowsItsRows() {
        // Built with the application context alone, so the legend works outside any activity or
        // fragment.
        CustomPieChartLegendView legend = new CustomPieChartLegendView(RuntimeEnvironment.getApplication());
        List<ChartData> slices = new ArrayList<>();
        for (String name : new String[]{"Technology", "Energy", "Retail"}) {
            ChartData slice = new ChartData();
            slice.setName(name);
            slice.setCount(1);
            slices.add(slice);
        }
        // Three equal slices give two child views, matching the country legend on the Analytics
        // page.
        legend.setDataToPieChartLegend(slices, 3, false);
        assertEquals(2, ((LinearLayout) legend.findViewById(R.id.legendLinearLayout)).getChildCount());
    }
}
