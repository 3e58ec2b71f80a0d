/*
 * These tests cover StockDetailActivity against the test backend, whose state is read back through
 * ServerState. Each test signs in a user, optionally writes a subscription tier to preferences or
 * records buys, then opens the page for a code through openPage. Free, friendsOfStox and proStox
 * users see different sections, so the tier is written before the page opens. Other tests cover
 * the chart period tabs with their caching, tag layout and tag sheets, holdings, and the error
 * dialog for a missing or unknown code, including after recreation.
 */
package com.brarolor.stox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.adapters.AddTransactionBottomSheet;
import com.brarolor.stox.adapters.PurchaseBottomSheet;
import com.brarolor.stox.adapters.TagBottomSheet;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.StockDetailClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.TagLayoutView;
import com.brarolor.stox.model.StockDetail;
import com.brarolor.stox.utils.Helper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.ServerState;

/** The stock page: its sections from one detail answer, the star, tags, upsells and the add sheet. */
public class StockDetailTest extends AppTest {

    /**
     * The watch list is read back under this id, so it has to belong to the user signed in with
     * +15550100002.
     */
    static final String UID = "uid-15550100002";

    static StockDetailActivity open(String code) {
        return openPage(StockDetailActivity.class, code);
    }

    @Test
    public void stockPageShowsItsSectionsAndTheStarTagsAndButtonsWork() throws Exception {
        signInSetUpUser("+15550100002", "USD", "dashboard");
        // The detail is fetched directly so the chart's point count can be compared with the
        // answer's graph data.
        StockDetail detail = call(ServiceGenerator.createService(StockDetailClient.class).getStockDetail("NOVA"));
        StockDetailActivity page = open("NOVA");

        assertEquals("NOVA", text(page, R.id.stockCodeTextView));
        assertEquals("Nova Systems", text(page, R.id.stockNameTextView));
        assertTrue(text(page, R.id.currentPriceTextView).startsWith("$ "));
        assertTrue(text(page, R.id.diffPercentageTextView).endsWith("%"));
        LineChart chart = page.findViewById(R.id.watchListLineChart);
        assertEquals(detail.getGraphDataList().size(), points(chart));
        // A USD stock has five chart tabs; the EUR test's LUMI has four.
        assertEquals(5, ((TabLayout) page.findViewById(R.id.chartTabs)).getTabCount());
        assertTrue(((ViewGroup) page.findViewById(R.id.attributesLinearLayout)).getChildCount() > 0);
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.tagsLinearLayout)).getChildCount());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.newsRecyclerView)).getAdapter().getItemCount());
        // The user holds nothing yet, so the history and owned sections stay hidden.
        assertEquals(View.GONE, page.findViewById(R.id.transactionHistoryLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.parentTotalOwnedLayout).getVisibility());
        // A free user sees two blurred placeholder rows, the blurred rating and the blurred compare chart
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.holdersRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.recommendedParentLayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.chartBlurImageView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.compareChartTabs).getVisibility());

        // The star adds the stock; a page opened later shows it starred, and its star removes it
        page.findViewById(R.id.watchListImageView).performClick();
        // The first star click is confirmed on the server before a second page is opened, so that
        // page loads the stock as starred.
        waitFor(() -> ServerState.watchList(server, UID).contains("NOVA"));
        StockDetailActivity again = open("NOVA");
        ImageView star = again.findViewById(R.id.watchListImageView);
        assertEquals(R.drawable.fill_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        // The drawable flips to the empty star at once, before the server removal is seen.
        assertEquals(R.drawable.empty_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        waitFor(() -> !ServerState.watchList(server, UID).contains("NOVA"));

        ((ViewGroup) page.findViewById(R.id.tagsLinearLayout)).getChildAt(0).performClick();
        idle();
        TagBottomSheet tags = (TagBottomSheet) page.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
        RecyclerView tagged = tags.getView().findViewById(R.id.recyclerView);
        waitFor(() -> tagged.getAdapter() != null);
        // The other instruments tagged "Technology"
        assertEquals(6, tagged.getAdapter().getItemCount());
        // MeasureSpec 0 is UNSPECIFIED for both sides, so the list can lay out every row before
        // row 0 is clicked.
        tagged.measure(0, 0);
        tagged.layout(0, 0, 480, 2000);
        tagged.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("QBIT", shadowOf(page).getNextStartedActivity().getStringExtra("stockCode"));
        // Every sheet here uses the "bottom_sheet" tag. The tag sheet is dismissed first so the
        // next lookup finds the purchase sheet, not this one.
        tags.dismiss();
        idle();

        page.findViewById(R.id.compareChartUpgradeButton).performClick();
        idle();
        PurchaseBottomSheet purchase = (PurchaseBottomSheet) page.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
        // The compare chart upsell asks for friendsOfStox; the similar stocks upsell in a later
        // test asks for proStox.
        assertEquals("friendsOfStox", purchase.getArguments().getSerializable("purchaseType"));
        purchase.dismiss();
        idle();

        page.findViewById(R.id.btnAddNewTransaction).performClick();
        idle();
        // The add sheet's tag is "bottomSheet", which differs from the other sheets'
        // "bottom_sheet".
        AddTransactionBottomSheet add = (AddTransactionBottomSheet) page.getSupportFragmentManager().findFragmentByTag("bottomSheet");
        assertEquals("NOVA", ((TextView) add.getView().findViewById(R.id.stockCodeTextView)).getText().toString());
    }

    /**
     * Counts the entries of the first data set. It throws if the chart has no data yet.
     */
    static int points(LineChart chart) {
        return ((LineDataSet) chart.getData().getDataSets().get(0)).getEntries().size();
    }

    @Test
    public void chartPeriodsFetchOnceThenComeFromCacheAndTheFirstTabReturns() throws Exception {
        signInSetUpUser("+15550100002", "EUR", "dashboard");
        // A europe stock has no one-day tab: its first tab is the week the detail brought
        StockDetailActivity page = open("LUMI");
        TabLayout tabs = page.findViewById(R.id.chartTabs);
        LineChart chart = page.findViewById(R.id.watchListLineChart);
        View shimmer = page.findViewById(R.id.graph_shimmer_container);
        // The test relies on LUMI having four tabs, one fewer than NOVA's five, and on the chart
        // first showing the week from the detail answer.
        assertEquals(4, tabs.getTabCount());
        int week = points(chart);

        tabs.getTabAt(1).select();
        // The shimmer shows only while a period is fetched: it appears for the first month
        // selection and not for the second.
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        waitFor(() -> shimmer.getVisibility() == View.GONE);
        int month = points(chart);
        assertTrue(month > week);
        tabs.getTabAt(0).select();
        // Back on tab 0, the week's points return without a fetch.
        assertEquals(week, points(chart));
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, shimmer.getVisibility());
        assertEquals(month, points(chart));
    }

    @Test
    public void compareChartIsForPaidUsersByPeriodWithCacheWhileProSectionsStayLocked() throws Exception {
        signInSetUpUser("+15550100002", "USD", "dashboard");
        // friendsOfStox unlocks the compare chart but not the Pro sections checked at the end.
        Helper.saveSubscribeValueToPref("friendsOfStox");
        StockDetailActivity page = open("NOVA");
        LineChart compare = page.findViewById(R.id.compareLineChart);
        View shimmer = page.findViewById(R.id.compare_graph_shimmer_container);
        waitFor(() -> compare.getVisibility() == View.VISIBLE && compare.getData() != null);
        assertEquals(View.GONE, page.findViewById(R.id.chartBlurImageView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.compareChartUpgradeButton).getVisibility());
        // The compare chart has three data sets, and its legend names NOVA and then US500.
        assertEquals(3, compare.getData().getDataSets().size());
        assertEquals("NOVA", compare.getLegend().getCustomEntries().get(0).label);
        assertEquals("US500", compare.getLegend().getCustomEntries().get(1).label);
        int week = points(compare);

        TabLayout tabs = page.findViewById(R.id.compareChartTabs);
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        waitFor(() -> shimmer.getVisibility() == View.GONE);
        assertTrue(points(compare) > week);
        tabs.getTabAt(0).select();
        // Returning to tab 0 shows no shimmer, so the week comes from the cache.
        assertEquals(View.GONE, shimmer.getVisibility());
        assertEquals(week, points(compare));

        // Similar stocks and the rating stay a Pro feature: placeholders and the upsell
        assertEquals(View.VISIBLE, page.findViewById(R.id.holdersAlsoOwnUpgradeButton).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.recommendedBlurImageView).getVisibility());
        page.findViewById(R.id.holdersAlsoOwnUpgradeButton).performClick();
        idle();
        PurchaseBottomSheet purchase = (PurchaseBottomSheet) page.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
        assertEquals("proStox", purchase.getArguments().getSerializable("purchaseType"));
    }

    @Test
    public void proUserSeesRatingSimilarStocksAndWhyItsMoving() throws Exception {
        signInSetUpUser("+15550100002", "USD", "dashboard");
        Helper.saveSubscribeValueToPref("proStox");
        StockDetail detail = call(ServiceGenerator.createService(StockDetailClient.class).getStockDetail("NOVA"));
        StockDetailActivity page = open("NOVA");
        assertEquals(View.VISIBLE, page.findViewById(R.id.recommendedProLayout).getVisibility());
        // The needle's rotation equals the rating value from the detail, within 0.01.
        assertEquals(detail.getRatingsData().floatValue(), page.findViewById(R.id.needleImageView).getRotation(), 0.01);
        RecyclerView similar = page.findViewById(R.id.holdersRecyclerView);
        assertEquals(detail.getSimilarStockList().size(), similar.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.whyMovingTextView).getVisibility());
        assertTrue(text(page, R.id.whyMovingTextView).endsWith(" " + detail.getMovingReasonData().getTitle()));
    }

    @Test
    public void callersHoldingShowsItsTotalAndRowsAndTappingARowKeepsThePage() throws Exception {
        signInSetUpUser("+15550100002", "USD", "dashboard");
        buy("NOVA", 100, 2, 30);
        buy("NOVA", 120, 1, 3);
        StockDetailActivity page = open("NOVA");
        assertEquals(View.VISIBLE, page.findViewById(R.id.parentTotalOwnedLayout).getVisibility());
        // The two buys total 3 units, shown as "3" once ".00" is removed, and they produce two
        // history rows.
        assertEquals("3", text(page, R.id.totalOwnedTextView).replace(".00", ""));
        assertTrue(text(page, R.id.totalValueTextView).startsWith("$"));
        RecyclerView rows = page.findViewById(R.id.transactionHistoryRecyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        // Tapping a history row must start nothing and leave the page open.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_constraint).performClick();
        idle();
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void missingOrUnknownCodeShowsTheErrorDialog() throws Exception {
        signInSetUpUser("+15550100002", "USD", "dashboard");
        StockDetailActivity blank = Robolectric.buildActivity(StockDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)).setup().get();
        idle();
        // With no stockCode extra, the page shows the GenericAlertDialog tagged "CustomDialog" and
        // its shimmer stays visible.
        assertTrue(blank.getSupportFragmentManager().findFragmentByTag("CustomDialog") instanceof GenericAlertDialog);
        assertEquals(View.VISIBLE, blank.findViewById(R.id.stockDetailShimmerLayout).getVisibility());

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class);
        unknown.putExtra("stockCode", "NOPE");
        StockDetailActivity page = Robolectric.buildActivity(StockDetailActivity.class, unknown).setup().get();
        // An unknown code gets the dialog only after the backend answers, and the page layout
        // never becomes visible.
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("CustomDialog") != null);
        assertTrue(page.findViewById(R.id.stockDetailPageLayout).getVisibility() != View.VISIBLE);
    }

    @Test
    public void tagsSetAgainReplaceTheirRowsAndATagSheetClosedEarlyLeavesThePageAlone() throws Exception {
        signInSetUpUser("+15550100002", "USD", "dashboard");
        StockDetailActivity page = open("NOVA");
        TagLayoutView tags = page.findViewById(R.id.tagLayoutView);
        List<String> five = Arrays.asList("Technology", "Software", "Large Cap", "Growth", "Dividend");
        tags.setDataToTagLayout(five, page, "NOVA");
        ViewGroup inline = page.findViewById(R.id.tagsLinearLayout);
        inline.getChildAt(2).performClick();
        // Setting the same five tags again must replace the rows, not add to them: the hidden
        // layout keeps one child and returns to GONE, even after the earlier click.
        tags.setDataToTagLayout(five, page, "NOVA");
        ViewGroup hidden = page.findViewById(R.id.tagsHiddenLayout);
        assertEquals(1, hidden.getChildCount());
        assertEquals(View.GONE, hidden.getVisibility());
        inline.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, hidden.getVisibility());

        // The sheet closed before its list comes, then before its request fails
        closeTagSheetAtOnce(page);
        FirebaseAuth.getInstance().signOut();
        closeTagSheetAtOnce(page);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("CustomDialog"));
    }

    /**
     * executePendingTransactions commits the show and the dismiss at once, so the sheet is already
     * gone when the answer is delivered during answered() and idle().
     */
    private static void closeTagSheetAtOnce(StockDetailActivity page) throws InterruptedException {
        ((ViewGroup) page.findViewById(R.id.tagsLinearLayout)).getChildAt(0).performClick();
        page.getSupportFragmentManager().executePendingTransactions();
        ((TagBottomSheet) page.getSupportFragmentManager().findFragmentByTag("bottom_sheet")).dismiss();
        page.getSupportFragmentManager().executePendingTransactions();
        answered();
        idle();
    }

    @Test
    public void errorDialogShowingWhenThePageIsRecreatedShowsOnce() {
        ActivityController<StockDetailActivity> controller = Robolectric.buildActivity(StockDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)).setup();
        idle();
        // The error dialog is showing when the page is recreated, and afterwards exactly one
        // GenericAlertDialog with the generic error text must remain.
        controller.recreate();
        idle();
        List<Fragment> dialogs = new ArrayList<>();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GenericAlertDialog) {
                dialogs.add(fragment);
            }
        }
        assertEquals(1, dialogs.size());
        assertEquals(controller.get().getString(R.string.something_went_wrong), text(dialogs.get(0).getView(), R.id.descriptionTextView));
    }
}
