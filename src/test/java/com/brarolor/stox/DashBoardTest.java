/*
 * Exercises MainActivity's dashboard tab against the backend reached through PortfolioClient. Each
 * test seeds holdings with trade and deposit, starts the main screen, and compares what is drawn
 * with what the same API returns, formatting expected values through the same Helper methods. The
 * private helpers only read visible state: labels of laid-out rows, one row by label, entry counts
 * of a chart, and a click on a tab. Several tests post a DashBoardFragmentListener on GlobalBus to
 * force a reload, then drain pending work with answered and idle before asserting.
 */
package com.brarolor.stox;

import static com.brarolor.stox.MainScreenTest.onboardedUser;
import static com.brarolor.stox.MainScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.PortfolioClient;
import com.brarolor.stox.eventBus.DashBoardFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.model.DashBoard;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.HistoricalValue;
import com.brarolor.stox.model.PortfolioBalance;
import com.brarolor.stox.model.PortfolioItem;
import com.brarolor.stox.utils.Helper;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The dashboard tab: balance, chart, holdings with their period change, sorting, search, hiding, delete. */
public class DashBoardTest extends AppTest {

    private static PortfolioClient portfolio() {
        return ServiceGenerator.createService(PortfolioClient.class);
    }

    /**
     * Only children that are currently attached are read, so rows scrolled out of view are
     * missing. The order is the on-screen order.
     */
    private static List<String> codes(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            codes.add(text(list.getChildAt(i), R.id.stockShortNameTextView));
        }
        return codes;
    }

    /**
     * Returns null when no laid-out row carries the label, so callers that chain onto the result
     * fail with a NullPointerException.
     */
    private static View row(MainActivity main, String label) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.stockShortNameTextView).equals(label)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns 0 for a chart with no data. Otherwise it counts only the first data set, the one
     * line these charts draw.
     */
    private static int points(LineChart chart) {
        return chart.getData() == null ? 0 : chart.getData().getDataSets().get(0).getEntries().size();
    }

    /**
     * Clicks the tab's own view, as a touch would, rather than calling select() on the tab.
     */
    private static void tapTab(MainActivity main, int tabs, int position) {
        ((TabLayout) main.findViewById(tabs)).getTabAt(position).view.performClick();
    }

    @Test
    public void dashboardShowsPortfolioAndOpensHoldings() throws Exception {
        onboardedUser("USD", "portfolio");
        trade("buy", "NOVA", 100, 3, 0, 40);
        trade("buy", "EQF", 2, 100, 0, 0);
        deposit("EUR", 50, 0);
        // The portfolio answer is fetched before the screen starts, so the expected balance and
        // percentage come from the same server state the screen loads.
        DashBoard answer = call(portfolio().getPortfolio());
        PortfolioBalance balance = answer.getPortfolioData().getPortfolioBalance();
        MainActivity main = startMain(null).get();

        assertEquals("Hello, Ada " + new String(Character.toChars(0x1F44B)), text(main, R.id.titleTextView));
        ViewGroup markets = main.findViewById(R.id.marketsLayout);
        assertEquals("US500", text(markets, R.id.marketNameTextView));
        assertEquals("$", text(main, R.id.currencySymbolTextView));
        assertEquals(Helper.getMoneyStringFromDouble(balance.getTotalPortfolioAmount()), text(main, R.id.balanceTextView));
        assertEquals(Helper.getMoneyStringFromDouble(balance.getTotalProfitPercentage()) + " %", text(main, R.id.portfolioPercentageTextView));

        // Three rows are expected: NOVA, EQF and the EUR cash row.
        assertEquals(3, codes(main).size());
        assertTrue(codes(main).contains("EUR " + main.getString(R.string.holdings_fiat)));
        View nova = row(main, "NOVA");
        assertEquals("NOVA", text(nova.findViewById(R.id.stockWithoutImageView), R.id.stockCodeTextView));
        assertEquals(View.VISIBLE, nova.findViewById(R.id.stockWithoutImageView).getVisibility());
        // Compares NOVA's row with the first item of the server list, so this relies on NOVA being
        // listed first.
        assertEquals("$" + Helper.getStringValueFromDoubleWithTwoDigit(3 * answer.getPortfolioData().getPortfolioList().get(0).getValue()),
                text(nova, R.id.totalValueTextView));
        assertEquals("€50.00", text(row(main, "EUR Cash"), R.id.holderValueTextView));
        // Each holding row carries its own small chart, here with 8 points.
        assertEquals(8, points(nova.findViewById(R.id.stockItemChart)));

        LineChart chart = main.findViewById(R.id.dashBoardChart);
        // The default chart period matches the "w" graph, so the chart has as many points as that
        // answer.
        assertEquals(call(portfolio().getGraphByPeriod("w")).size(), points(chart));
        // Tab 3 loads asynchronously, hence the wait until its 41 points are drawn. Tab 1 is then
        // expected to match the size of the "m" graph.
        tapTab(main, R.id.chartTabs, 3);
        waitFor(() -> points(chart) == 41);
        tapTab(main, R.id.chartTabs, 1);
        int month = call(portfolio().getGraphByPeriod("m")).size();
        waitFor(() -> points(chart) == month);

        // A tap opens a different screen by row type: a stock opens StockDetailActivity, a fund
        // opens FundDetailActivity, and cash opens DepositWithdrawActivity with its currency code.
        row(main, "NOVA").findViewById(R.id.row_constraint).performClick();
        assertEquals("NOVA", nextStarted(main, StockDetailActivity.class).getStringExtra("stockCode"));
        row(main, "EQF").findViewById(R.id.row_constraint).performClick();
        assertEquals("EQF", nextStarted(main, FundDetailActivity.class).getStringExtra("stockCode"));
        row(main, "EUR Cash").findViewById(R.id.row_constraint).performClick();
        assertEquals("EUR", nextStarted(main, DepositWithdrawActivity.class).getStringExtra("currencyCode"));
    }

    @Test
    public void periodTabShowsEachHoldingsChangeSinceThePeriodStart() throws Exception {
        onboardedUser("EUR", "portfolio");
        trade("buy", "NOVA", 100, 3, 0, 40);
        deposit("USD", 10, 0);
        // The month history's first entry is NOVA's value at the start of the period, the base for
        // every number the row shows below.
        List<HistoricalValue> monthAgo = call(portfolio().getHistoricalValuesByPeriod("m", "portfolio"));
        PortfolioItem now = call(portfolio().getPortfolio()).getPortfolioData().getPortfolioList().get(0);
        MainActivity main = startMain(null).get();

        // On period tab 2 the rows show change since the period start. The test waits until NOVA's
        // row has hidden its progress bar, which marks a loaded row.
        tapTab(main, R.id.periodValueTabs, 2);
        waitFor(() -> row(main, "NOVA") != null && row(main, "NOVA").findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        View nova = row(main, "NOVA");
        double start = monthAgo.get(0).getValue();
        assertEquals("NOVA", monthAgo.get(0).getCode());
        // On this tab the percentage field shows the start value, the total field shows the
        // change, and the difference field shows the change as a percent. For example, a start of
        // 100 and a current value of 110 give 10 and (110 − 100) / 100 × 100 = 10 %.
        assertEquals("€" + Helper.getStringValueFromDoubleWithFiveDigit(start), text(nova, R.id.percentageTextView));
        assertEquals("€" + Helper.getStringValueFromDoubleWithFiveDigit(now.getValue() - start), text(nova, R.id.totalValueTextView));
        assertEquals(Helper.getMoneyStringFromDouble((now.getValue() - start) / start * 100) + " %", text(nova, R.id.differenceTextView));
        // Two rows remain on this tab: NOVA and the USD cash row.
        assertEquals(2, codes(main).size());

        // Back on tab 0, the rows show their progress bar again.
        tapTab(main, R.id.periodValueTabs, 0);
        idle();
        assertEquals(View.VISIBLE, row(main, "NOVA").findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void sortSearchAndHideAmounts() throws Exception {
        onboardedUser("USD", "portfolio");
        trade("buy", "NOVA", 100, 3, 0, 3);
        trade("buy", "AERO", 150, 20, 0, 3);
        trade("buy", "EQF", 2, 1000, 0, 3);
        deposit("EUR", 50, 0);
        MainActivity main = startMain(null).get();
        String cash = "EUR Cash";
        // The order before any spinner choice. It equals orders[1], the order for spinner position
        // 2.
        assertEquals(List.of("AERO", "NOVA", "EQF", cash), codes(main));

        Spinner spinner = main.findViewById(R.id.dashBoardSpinner);
        // orders[i] is the expected order for spinner position i + 1.
        String[][] orders = {{"AERO", "EQF", cash, "NOVA"}, {"AERO", "NOVA", "EQF", cash}, {cash, "EQF", "NOVA", "AERO"},
                {"AERO", "NOVA", cash, "EQF"}, {"EQF", cash, "NOVA", "AERO"}};
        for (int position = 1; position <= 5; position++) {
            spinner.setSelection(position);
            idle();
            assertEquals(List.of(orders[position - 1]), codes(main));
        }
        // The chosen order holds after a reload, as after a new transaction
        GlobalBus.getBus().post(new DashBoardFragmentListener(true));
        answered();
        idle();
        assertEquals(List.of(orders[4]), codes(main));

        EditText search = main.findViewById(R.id.searchEditText);
        long t = SystemClock.uptimeMillis();
        // A touch-down on the search field is what shows the cancel link.
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cancelSearchTextView).getVisibility());
        // "SYSTEMS" is not part of any row label yet leaves NOVA, and "eu" leaves the EUR row, so
        // the filter matches more than the label and ignores case.
        search.setText("SYSTEMS");
        waitFor(() -> codes(main).equals(List.of("NOVA")));
        search.setText("eu");
        waitFor(() -> codes(main).equals(List.of(cash)));
        // Cancel clears the text, restores all four rows and hides itself.
        main.findViewById(R.id.cancelSearchTextView).performClick();
        waitFor(() -> codes(main).size() == 4);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.cancelSearchTextView).getVisibility());

        String balance = text(main, R.id.balanceTextView);
        // The toggle masks the balance, the row amounts and the chart's axis labels. A second tap
        // restores the earlier text.
        main.findViewById(R.id.hidePortfolioBalanceImageView).performClick();
        idle();
        assertEquals("***.**", text(main, R.id.balanceTextView));
        assertEquals("$***.**", text(row(main, "NOVA"), R.id.totalValueTextView));
        assertEquals("€***.**", text(row(main, cash), R.id.holderValueTextView));
        assertEquals("****", ((LineChart) main.findViewById(R.id.dashBoardChart)).getAxisLeft().getValueFormatter().getFormattedValue(1f));
        main.findViewById(R.id.hidePortfolioBalanceImageView).performClick();
        idle();
        assertEquals(balance, text(main, R.id.balanceTextView));
        assertEquals("€50.00", text(row(main, cash), R.id.holderValueTextView));

        // Hiding amounts keeps the change rows of a period tab
        tapTab(main, R.id.periodValueTabs, 2);
        waitFor(() -> main.findViewById(R.id.recyclerViewShimmer).getVisibility() == View.GONE);
        main.findViewById(R.id.hidePortfolioBalanceImageView).performClick();
        idle();
        assertEquals(View.GONE, row(main, "NOVA").findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void swipeAndConfirmToDeleteAHolding() throws Exception {
        onboardedUser("USD", "portfolio");
        trade("buy", "NOVA", 100, 3, 0, 3);
        trade("buy", "QBIT", 50, 20, 0, 3);
        MainActivity main = startMain(null).get();

        // Drags from 10 px inside the right edge leftward in ten 20 px steps, 200 px in all, then
        // releases. The swipe counts as open once row_constraint's left edge sits at minus the
        // delete button's width.
        View row = row(main, "NOVA");
        ViewGroup swipe = row.findViewById(R.id.swipeRevealLayout);
        long t = SystemClock.uptimeMillis();
        int y = swipe.getHeight() / 2;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, swipe.getWidth() - 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, swipe.getWidth() - 10 - step * 20, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, swipe.getWidth() - 210, y, 0));
        waitFor(() -> row.findViewById(R.id.row_constraint).getLeft() == -row.findViewById(R.id.deleteButton).getWidth());

        row.findViewById(R.id.deleteButton).performClick();
        idle();
        // The confirmation is the "CustomDialog" fragment, and its message starts with the
        // holding's code.
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        assertEquals("NOVA " + main.getString(R.string.portfolio_delete_message), text(confirm.getView(), R.id.descriptionTextView));
        confirm.getView().findViewById(R.id.primaryActionTextView).performClick();
        waitFor(() -> codes(main).equals(List.of("QBIT")));
        // The server now lists a single holding, so the delete reached the backend and did not
        // only change the list.
        assertEquals(1, call(portfolio().getPortfolio()).getPortfolioData().getPortfolioList().size());
    }

    @Test
    public void newUserSeesEmptyStateAndAFailedLoadRetries() throws Exception {
        onboardedUser("USD", "portfolio");
        // Signing out before the screen starts makes the first load fail, so the error dialog
        // shows and the shimmer stays up.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CustomDialog") != null);
        DialogFragment error = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        assertEquals(main.getString(R.string.something_went_wrong), text(error.getView(), R.id.descriptionTextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.dashboardShimmerLayout).getVisibility());

        // Signs in as a different number, then the dialog's button retries. The retried load shows
        // the empty state with no chart data and a zero balance.
        signIn("+15550100");
        error.getView().findViewById(R.id.primaryActionTextView).performClick();
        waitFor(() -> main.findViewById(R.id.dashBoardPageLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(main.getString(R.string.dashboard_empty_title), text(main, R.id.emptyLayoutTitle));
        assertNull(((LineChart) main.findViewById(R.id.dashBoardChart)).getData());
        assertEquals("0.00", text(main, R.id.balanceTextView));
        // For a user with no holdings, the API reports the graph as the same for every period and
        // an empty year graph.
        assertTrue(call(portfolio().getPortfolio()).getGraph().isSameAllPeriod());
        assertTrue(call(portfolio().getGraphByPeriod("y")).isEmpty());
    }

    @Test
    public void portfolioSumsProfitAndHistoryFollowTheTransactions() throws Exception {
        onboardedUser("USD", "portfolio");
        // After the buy of 4 and the sell of 1, 3 NOVA shares remain.
        trade("buy", "NOVA", 100, 4, 2, 40);
        trade("sell", "NOVA", 120, 1, 1, 10);
        trade("buy", "QBIT", 50, 10, 0, 5);
        deposit("EUR", 100, 0);
        DashBoard answer = call(portfolio().getPortfolio());
        double total = 0;
        double share = 0;
        double profit = 0;
        for (PortfolioItem item : answer.getPortfolioData().getPortfolioList()) {
            // Cash rows are valued as amount × value, and the other holdings as shares × value.
            // The progress values of all rows must add up to about 100.
            total += item.getIsHolderCurrency() == 1 ? item.getHolderAmount() * item.getValue() : item.getTotalNumberOfShares() * item.getValue();
            share += item.getItemProgressValue();
            if (item.getCode().equals("NOVA")) {
                assertEquals(3, item.getTotalNumberOfShares(), 1e-9);
                // 402 and 119 match 100 × 4 + 2 from the buy and 120 × 1 − 1 from the sell. QBIT's
                // 500 is 50 × 10.
                profit += 3 * item.getValue() - (402 - 119);
            } else if (item.getCode().equals("QBIT")) {
                profit += 10 * item.getValue() - 500;
            }
        }
        PortfolioBalance balance = answer.getPortfolioData().getPortfolioBalance();
        assertEquals(3, answer.getPortfolioData().getPortfolioList().size());
        assertEquals(total, balance.getTotalPortfolioAmount(), 0.01);
        assertEquals(100, share, 0.05);
        assertEquals(profit, balance.getTotalProfit(), 0.01);
        // The percentage divides profit by 902, the sum of the two buy costs 402 + 500.
        assertEquals(profit / (402 + 500) * 100, balance.getTotalProfitPercentage(), 0.01);

        assertFalse(answer.getGraph().isSameAllPeriod());
        List<GraphData> month = call(portfolio().getGraphByPeriod("m"));
        // The month graph starts exactly one month before today and ends at the current portfolio
        // total.
        assertEquals(LocalDate.now().minusMonths(1).toString(), new SimpleDateFormat("yyyy-MM-dd").format(month.get(0).getDate()));
        assertEquals(balance.getTotalPortfolioAmount(), month.get(month.size() - 1).getValue(), 0.01);
        List<GraphData> week = call(portfolio().getDashboardStocksGraph()).getGraphInformations().get(0).getGraphDataList();
        // The dashboard stocks graph runs in ascending date order, and its first value equals the
        // first of the week's portfolio history.
        assertTrue(week.get(0).getDate().before(week.get(week.size() - 1).getDate()));
        assertEquals(week.get(0).getValue(), call(portfolio().getHistoricalValuesByPeriod("w", "portfolio")).get(0).getValue(), 1e-9);
    }

    /** A period's rows answered after a reload has started are dropped: the reload shows the current values. */
    @Test
    public void periodAnswerAfterAReloadStartedIsDropped() throws Exception {
        onboardedUser("USD", "portfolio");
        trade("buy", "NOVA", 100, 3, 0, 40);
        MainActivity main = startMain(null).get();
        // Opens period tab 2 and lets its request be answered. The posted reload must then win:
        // the tab is back at 0, the shimmer is gone and rows show their default state.
        tapTab(main, R.id.periodValueTabs, 2);
        answered();
        GlobalBus.getBus().post(new DashBoardFragmentListener(true));
        answered();
        idle();
        assertEquals(0, ((TabLayout) main.findViewById(R.id.periodValueTabs)).getSelectedTabPosition());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerViewShimmer).getVisibility());
        assertEquals(View.VISIBLE, row(main, "NOVA").findViewById(R.id.progress_bar).getVisibility());
        // Hiding amounts while a reload runs: its answer shows the list hidden
        GlobalBus.getBus().post(new DashBoardFragmentListener(true));
        main.findViewById(R.id.hidePortfolioBalanceImageView).performClick();
        answered();
        idle();
        assertEquals("$***.**", text(row(main, "NOVA"), R.id.totalValueTextView));
    }

    /** A row that showed a holding's chart, reused for the cash, shows no chart. */
    @Test
    public void reusedRowDrawsOnlyItsOwnChart() throws Exception {
        onboardedUser("USD", "portfolio");
        trade("buy", "NOVA", 100, 3, 0, 3);
        deposit("EUR", 50, 0);
        MainActivity main = startMain(null).get();
        EditText search = main.findViewById(R.id.searchEditText);
        // The search first leaves only NOVA, drawn with 8 chart points. Then it leaves only the
        // cash row, likely bound to the same view, which must show no points.
        search.setText("systems");
        waitFor(() -> codes(main).equals(List.of("NOVA")));
        assertEquals(8, points(row(main, "NOVA").findViewById(R.id.stockItemChart)));
        search.setText("eu");
        waitFor(() -> codes(main).equals(List.of("EUR Cash")));
        assertEquals(0, points(row(main, "EUR Cash").findViewById(R.id.stockItemChart)));
    }
}
