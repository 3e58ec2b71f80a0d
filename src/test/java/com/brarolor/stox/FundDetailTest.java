/*
 * Drives FundDetailActivity for fund EQF under Robolectric against the backend, covering its
 * loaded fields, charts, compare sheet, watch-list star and expandable text. The helpers open the
 * page, count bar entries and compare lines, and pick a fund in the compare sheet. pickFund lays
 * the sheet's list out by hand so its rows can be tapped. Throughout, a visible shimmer marks a
 * period being fetched, and a shimmer that stays gone marks a period served from what the page
 * already holds. UID lets a test read the watch list straight from the server state.
 */
package com.brarolor.stox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.adapters.FundCompareBottomSheet;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.utils.Helper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import backend.ServerState;

/** The fund page: details, risk, benchmarks by period, portfolio pie, comparing with a second fund, star, texts. */
public class FundDetailTest extends AppTest {

    /**
     * Matches the number the tests sign in with, and keys the watch list read from ServerState.
     */
    static final String UID = "uid-15550100003";

    static FundDetailActivity open(String code) {
        return openPage(FundDetailActivity.class, code);
    }

    static int bars(FundDetailActivity page) {
        return ((DataSet<?>) ((BarChart) page.findViewById(R.id.barchart)).getData().getDataSets().get(0)).getEntries().size();
    }

    static int lines(FundDetailActivity page) {
        return ((LineChart) page.findViewById(R.id.compareLineChart)).getData().getDataSets().size();
    }

    /** Taps the fund at a position in the compare sheet, once its list has come. */
    static void pickFund(FundDetailActivity page, int position) {
        page.findViewById(R.id.selectFundImageView).performClick();
        idle();
        FundCompareBottomSheet sheet = (FundCompareBottomSheet) page.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
        RecyclerView funds = sheet.getView().findViewById(R.id.fundRecyclerView);
        waitFor(() -> funds.getAdapter() != null);
        // RecyclerView makes no view holders until laid out, so the list is measured and laid out
        // at 480 × 2000 by hand. Without this, findViewHolderForAdapterPosition returns null.
        funds.measure(0, 0);
        funds.layout(0, 0, 480, 2000);
        funds.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void fundPageShowsDetailsChartsComparisonStarAndTexts() throws Exception {
        signInSetUpUser("+15550100003", "USD", "dashboard");
        FundDetailActivity page = open("EQF");

        assertEquals("EQF", text(page, R.id.stockCodeTextView));
        assertEquals("Equity Growth Fund", text(page, R.id.stockNameTextView));
        assertEquals("High risk", text(page, R.id.riskStatusTextView));
        assertEquals("12.03.2015", text(page, R.id.publicOfferingDateDateTextView));
        // Five non-zero attributes, two to a row
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.attributesLinearLayout)).getChildCount());
        // The fund has no transactions yet, so the history section is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.transactionHistoryLayout).getVisibility());
        // The pie of the fund's split and its legend
        assertEquals(4, ((DataSet<?>) ((PieChart) page.findViewById(R.id.fundsPieChart)).getData().getDataSets().get(0)).getEntries().size());
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.legendLinearLayout)).getChildCount());
        // The month's benchmarks: the fund and its three benchmarks, each with a legend row
        TabLayout periods = page.findViewById(R.id.benchmarkChartTabs);
        // The benchmark tabs start on position 1, the month, whose data comes with the page.
        assertEquals(1, periods.getSelectedTabPosition());
        assertEquals(4, bars(page));
        ViewGroup legend = page.findViewById(R.id.profitLegendLayout);
        assertEquals(4, legend.getChildCount());
        assertEquals("EQF", ((TextView) legend.getChildAt(0).findViewById(R.id.criteriaName)).getText().toString());
        assertEquals("US 500", ((TextView) legend.getChildAt(1).findViewById(R.id.criteriaName)).getText().toString());
        // Tab 3 must be fetched, so the shimmer shows first. The count is read once the bar chart
        // is back.
        periods.getTabAt(3).select();
        assertEquals(View.VISIBLE, page.findViewById(R.id.graph_shimmer_container).getVisibility());
        waitFor(() -> page.findViewById(R.id.barchart).getVisibility() == View.VISIBLE);
        assertEquals(4, bars(page));
        assertEquals(4, legend.getChildCount());

        // Compare with a second fund: the month's two lines
        assertEquals("EQF", text(page, R.id.firstFundNameTextView));
        // Before a second fund is chosen, the compare chart draws only EQF's line.
        assertEquals(1, lines(page));
        pickFund(page, 1);
        assertEquals("BNF", text(page, R.id.secondFundNameTextView));
        waitFor(() -> page.findViewById(R.id.compareLineChart).getVisibility() == View.VISIBLE);
        assertEquals(2, lines(page));

        page.findViewById(R.id.watchListImageView).performClick();
        // Each star tap flips EQF's presence in the server-side watch list. The waits cover the
        // asynchronous call.
        waitFor(() -> ServerState.watchList(server, UID).contains("EQF"));
        page.findViewById(R.id.watchListImageView).performClick();
        waitFor(() -> !ServerState.watchList(server, UID).contains("EQF"));

        TextView purpose = page.findViewById(R.id.fundPurposeTextView);
        assertTrue(purpose.getText().toString().startsWith("Seeks long-term growth"));
        page.findViewById(R.id.fundPurposeDetailImageView).performClick();
        // Advances the main looper by 400 ms so delayed work from the tap runs before the
        // visibility check.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, purpose.getVisibility());
        page.findViewById(R.id.fundPurposeDetailImageView).performClick();
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, purpose.getVisibility());
    }

    @Test
    public void comparePeriodsAreCachedPerSecondFundAndTheSameFundOnlyWarns() throws Exception {
        signInSetUpUser("+15550100003", "USD", "dashboard");
        FundDetailActivity page = open("EQF");
        View shimmer = page.findViewById(R.id.compare_graph_shimmer_container);
        TabLayout tabs = page.findViewById(R.id.compareChartTabs);
        // Position 2 in the sheet is MXF. Its month loads first, then the week is fetched with a
        // shimmer, and returning to the month shows no shimmer.
        pickFund(page, 2);
        waitFor(() -> shimmer.getVisibility() == View.GONE);
        assertEquals("MXF", text(page, R.id.secondFundNameTextView));
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        waitFor(() -> shimmer.getVisibility() == View.GONE);
        assertEquals(2, lines(page));
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, shimmer.getVisibility());
        assertEquals(2, lines(page));

        // Position 0 is EQF itself. The page only shows a warning, and the second fund, its lines
        // and the shimmer stay as they were.
        pickFund(page, 0);
        GenericAlertDialog warning = (GenericAlertDialog) page.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        assertTrue(((TextView) warning.getView().findViewById(R.id.descriptionTextView)).getText().toString().startsWith("Aynı fon"));
        assertEquals("MXF", text(page, R.id.secondFundNameTextView));
        assertEquals(View.GONE, shimmer.getVisibility());
        assertEquals(2, lines(page));

        // The benchmark's month came with the page; its week is fetched once
        TabLayout periods = page.findViewById(R.id.benchmarkChartTabs);
        // The first visit to the week fetches it. Later visits to the month and back to the week
        // show no shimmer.
        periods.getTabAt(0).select();
        waitFor(() -> page.findViewById(R.id.graph_shimmer_container).getVisibility() == View.GONE);
        periods.getTabAt(1).select();
        assertEquals(View.GONE, page.findViewById(R.id.graph_shimmer_container).getVisibility());
        periods.getTabAt(0).select();
        assertEquals(View.GONE, page.findViewById(R.id.graph_shimmer_container).getVisibility());
        assertEquals(4, bars(page));
    }

    @Test
    public void transactionRowsTapSafelyAndADeletedOneLeavesThePage() throws Exception {
        signInSetUpUser("+15550100003", "USD", "dashboard");
        buy("EQF", 1.5, 100, 20);
        buy("EQF", 1.6, 50, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundDetailActivity.class);
        intent.putExtra("stockCode", "EQF");
        ActivityController<FundDetailActivity> controller = Robolectric.buildActivity(FundDetailActivity.class, intent).setup();
        FundDetailActivity page = controller.get();
        waitFor(() -> page.findViewById(R.id.stockDetailPageLayout).getVisibility() == View.VISIBLE);
        RecyclerView rows = page.findViewById(R.id.transactionHistoryRecyclerView);
        // Two buys give two history rows. Tapping a row must not finish the page.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_constraint).performClick();
        idle();
        assertTrue(!page.isFinishing());

        // The newer buy deleted through its row: once the server has deleted it, the page drops it
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteButton).performClick();
        idle();
        TransactionTest.dialog(page).requireView().findViewById(R.id.primaryActionTextView).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Destroying the activity must unregister it from GlobalBus.
        controller.pause().stop().destroy();
        assertTrue(!GlobalBus.getBus().isRegistered(page));
    }

    @Test
    public void compareSheetClosedBeforeItsListFailsLeavesThePageAlone() throws Exception {
        signInSetUpUser("+15550100003", "USD", "dashboard");
        FundDetailActivity page = open("EQF");
        // An empty cached fund list forces the sheet to fetch its list, and signing out makes that
        // fetch fail. The sheet is dismissed before the failure is delivered, and the page must
        // show no error dialog.
        Helper.fundList = new ArrayList<>();
        FirebaseAuth.getInstance().signOut();
        page.findViewById(R.id.selectFundImageView).performClick();
        page.getSupportFragmentManager().executePendingTransactions();
        ((FundCompareBottomSheet) page.getSupportFragmentManager().findFragmentByTag("bottom_sheet")).dismiss();
        page.getSupportFragmentManager().executePendingTransactions();
        answered();
        idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("CustomDialog"));
    }
}
