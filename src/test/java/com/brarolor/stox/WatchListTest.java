/*
 * Drives the main screen's watch list tab against the test server: the index strip and chart per
 * market and period, the rows and their per-period changes, local search, swipe-to-delete,
 * pull-to-refresh, error dialogs and dropped late answers. Each test calls open() first, which
 * stars codes on the server through WatchListClient, builds MainActivity and sets the shared
 * client, main and page fields that the helpers read. Expected figures are either literals or
 * recomputed from the same client calls the screen makes, as in assertChart and the period test.
 * Screen changes are driven by taps and synthetic drags and awaited with waitFor.
 */
package com.brarolor.stox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.PortfolioClient;
import com.brarolor.stox.api.clients.WatchListClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.WatchListFragmentListener;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.HistoricalValue;
import com.brarolor.stox.model.IndexesGraphData;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.utils.Helper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The watch list tab of the main screen, for a user whose home screen it is. */
public class WatchListTest extends AppTest {

    static final String PHONE = "+15550170";
    /**
     * These are set by open(); every helper below reads them, so open() must run before any of
     * them.
     */
    WatchListClient client;
    MainActivity main;
    View page;

    /** Stars the codes as the detail pages do, then starts the main screen on the watch list. */
    void open(String... codes) throws Exception {
        signInSetUpUser(PHONE, "USD", "watchlist");
        client = ServiceGenerator.createService(WatchListClient.class);
        Helper.writeStringValueToUserSharedPreference("user_home_screen", "watchlist");
        Helper.writeBooleanValueToCommonSharedPreference("IsFirstTimeLaunch5", false);
        // Codes are starred on the server in argument order, and the tests expect the rows in that
        // same order.
        for (String code : codes) {
            call(client.addWatchList(code));
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The watch list page is the fragment tagged "2"; its view exists only once setup() has
        // created the fragments.
        page = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        // Returns once the page's layout is visible, after the first load has been drawn.
        waitFor(() -> shown(R.id.watchListPageLayout));
    }

    boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The codes of the rows on screen, after a layout pass. */
    List<String> rows() {
        // RecyclerView attaches row views only during layout, and getChildCount counts only
        // attached rows. Without this measure-and-layout pass the count could be zero. A 2000 px
        // height leaves room for the handful of rows the tests star.
        RecyclerView list = page.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> codes = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            codes.add(text(list.getChildAt(k), R.id.stockShortNameTextView));
        }
        return codes;
    }

    View row(int position) {
        // Called only for its layout pass, so the child at position is attached and bound to
        // current data.
        rows();
        return ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    /**
     * Returns the index names in the strip, one per child view, in screen order.
     */
    List<String> strip() {
        ViewGroup strip = page.findViewById(R.id.marketsLinearLayout);
        List<String> codes = new ArrayList<>();
        for (int k = 0; k < strip.getChildCount(); k++) {
            codes.add(text(strip.getChildAt(k), R.id.marketNameTextView));
        }
        return codes;
    }

    void tap(int tabsId, int position) {
        // A TabLayout's first child holds the tab views, so clicking the child at position selects
        // that tab as a user tap would.
        TabLayout tabs = page.findViewById(tabsId);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
    }

    /** A finger drag across the view, in its own coordinates. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // Sends a down, ten evenly spaced moves 20 ms apart, and an up at 400 ms. For the pulls
        // used here, from (100, 20) to (100, 900), the fifth move lands at y = 20 + 880 × 5 / 10 =
        // 460. The main looper then runs for a second so the gesture's handlers and animations
        // finish.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int k = 1; k <= 10; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + k * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The chart shows the server's three index series of the market and period, in the strip's colours. */
    void assertChart(String country, String period) throws Exception {
        // The expected series come from the same call the screen makes for this period and market,
        // so the drawing is checked against the server rather than against fixed numbers.
        IndexesGraphData expected = call(client.getGraphByPeriodAndCountry(period, country));
        LineData data = ((LineChart) page.findViewById(R.id.watchListLineChart)).getData();
        List<List<GraphData>> series = Arrays.asList(expected.getFirstData(), expected.getSecondData(), expected.getThirdData());
        String[] colours = {"#1F90FA", "#993EF9", "#F95738"};
        // Each of the three data sets is checked: its point count matches the series, its first
        // point is at 0, its last point equals the series' last value, and its line colour is the
        // strip colour for that position.
        for (int k = 0; k < 3; k++) {
            LineDataSet set = (LineDataSet) data.getDataSets().get(k);
            List<Entry> points = set.getEntries();
            assertEquals(series.get(k).size(), points.size());
            assertEquals(0f, points.get(0).getY(), 0f);
            assertEquals(series.get(k).get(series.get(k).size() - 1).getValue(), points.get(points.size() - 1).getY(), 0.001);
            assertEquals(android.graphics.Color.parseColor(colours[k]), set.getColor());
        }
    }

    /** A tap that needs the server: the chart's shimmer shows until the answer is drawn. */
    void tapAndFetch(int tabsId, int position) {
        tap(tabsId, position);
        // Checked straight after the tap, before the looper runs, so the shimmer must be up while
        // the request is in flight.
        assertTrue(shown(R.id.graph_shimmer_container));
        waitFor(() -> shown(R.id.watchListLineChart));
    }

    /** A tap answered from what was fetched before: drawn at once. */
    void tapCached(int tabsId, int position) {
        tap(tabsId, position);
        // No shimmer after the tap means no request was made for this choice.
        assertFalse(shown(R.id.graph_shimmer_container));
    }

    @Test
    public void tabShowsIndexStripChartAndRowsAndPullToRefreshReloads() throws Exception {
        // Three codes are starred; the strip must show the US indexes, and the chart the US week,
        // whose first series has eight points.
        open("NOVA", "RHNA", "EQF");
        assertEquals(Arrays.asList("US500", "US100", "US30"), strip());
        View us500 = ((ViewGroup) page.findViewById(R.id.marketsLinearLayout)).getChildAt(0);
        assertEquals("6,074.89", text(us500, R.id.priceTextView));
        assertEquals("+1.50%", text(us500, R.id.changePercentageTextView));
        assertChart("us", "w");
        assertEquals(8, ((LineChart) page.findViewById(R.id.watchListLineChart)).getData().getDataSets().get(0).getEntries().size());
        assertEquals(Arrays.asList("NOVA", "RHNA", "EQF"), rows());
        View nova = row(0);
        assertEquals("Nova Systems", text(nova, R.id.stockNameTextView));
        assertEquals("$2.4B", text(nova, R.id.volumeTextView));
        assertEquals("105.7339", text(nova, R.id.stockValueTextView));
        assertEquals("2.9798", text(nova, R.id.differenceTextView));
        assertEquals("+2.90 %", text(nova, R.id.percentageTextView));
        assertEquals("-0.80 %", text(row(1), R.id.percentageTextView));
        assertFalse(shown(R.id.emptyLayout));

        // Starred elsewhere meanwhile; a pull on the page loads it
        call(client.addWatchList("SAKR"));
        // A top-to-bottom pull on the refresh layout; the newly starred code must appear last,
        // after the existing three.
        drag(page.findViewById(R.id.swipeRefreshLayout), 100, 20, 100, 900);
        waitFor(() -> rows().size() == 4);
        assertEquals("SAKR", rows().get(3));
    }

    /** The error dialog once it shows; its button dismisses it and reloads the page. */
    View errorDialogButton() {
        // The dialog fragment is looked up by the tag CustomDialog, and its description must be
        // the generic failure text.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CustomDialog") != null);
        View dialog = ((GenericAlertDialog) main.getSupportFragmentManager().findFragmentByTag("CustomDialog")).getView();
        assertEquals(main.getString(R.string.something_went_wrong), text(dialog, R.id.descriptionTextView));
        return dialog.findViewById(R.id.primaryActionTextView);
    }

    @Test
    public void emptyListShowsEmptyStateAndFailedLoadOffersRetry() throws Exception {
        open();
        assertTrue(shown(R.id.emptyLayout));
        assertFalse(shown(R.id.recyclerView));
        assertEquals(main.getString(R.string.watchlist_empty_title), text(page, R.id.emptyLayoutTitle));
        // The period tabs and the search box on an empty list: a period has nothing to show, which
        // the screen reports as an error
        tap(R.id.periodValueTabs, 2);
        View retry = errorDialogButton();
        tap(R.id.periodValueTabs, 0);
        // Back on live, and later with a search text, the list must still show no rows.
        assertEquals(0, rows().size());
        ((EditText) page.findViewById(R.id.searchEditText)).setText("nova");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, rows().size());
        // The retry reloads the page: its chart is drawn anew
        LineData before = ((LineChart) page.findViewById(R.id.watchListLineChart)).getData();
        retry.performClick();
        waitFor(() -> ((LineChart) page.findViewById(R.id.watchListLineChart)).getData() != before);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("CustomDialog"));
        assertTrue(shown(R.id.emptyLayout));

        // Offline (no token): a reload fails into the error dialog, whose button retries
        FirebaseAuth.getInstance().signOut();
        drag(page.findViewById(R.id.swipeRefreshLayout), 100, 20, 100, 900);
        retry = errorDialogButton();
        signIn(PHONE);
        call(client.addWatchList("NOVA"));
        retry.performClick();
        waitFor(() -> !shown(R.id.emptyLayout));
        assertEquals(Arrays.asList("NOVA"), rows());
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("CustomDialog"));
    }

    /** Each market keeps the index series of each period it fetched; another market's same period is fetched anew. */
    @Test
    public void marketTabsAndChartPeriodsDrawThatMarketsIndexes() throws Exception {
        // Cache trace: the US week comes from open(). Europe week and month, Asia month, week and
        // year, and US year each need a request. US week, Europe week and Europe month were
        // fetched before and are drawn at once. Changing market keeps the chosen period, so Europe
        // month becomes Asia month.
        open("NOVA");
        tapAndFetch(R.id.marketTabs, 1);
        assertEquals(Arrays.asList("EU50", "DE40", "UK100"), strip());
        assertChart("europe", "w");
        tapAndFetch(R.id.chartTabs, 1);
        assertChart("europe", "m");
        tapAndFetch(R.id.marketTabs, 2);
        assertEquals(Arrays.asList("JP225", "HK50", "CN300"), strip());
        assertChart("asia", "m");
        tapAndFetch(R.id.chartTabs, 0);
        assertChart("asia", "w");
        tapAndFetch(R.id.chartTabs, 3);
        assertChart("asia", "y");
        tapAndFetch(R.id.marketTabs, 0);
        assertChart("us", "y");
        tapCached(R.id.chartTabs, 0);
        assertChart("us", "w");
        tapCached(R.id.marketTabs, 1);
        assertChart("europe", "w");
        tapCached(R.id.chartTabs, 1);
        assertChart("europe", "m");
        // A pull reloads at one week, and the next market shows its week too
        drag(page.findViewById(R.id.swipeRefreshLayout), 100, 20, 100, 900);
        waitFor(() -> strip().get(0).equals("US500"));
        assertChart("us", "w");
        tapAndFetch(R.id.marketTabs, 1);
        assertEquals(0, ((TabLayout) page.findViewById(R.id.chartTabs)).getSelectedTabPosition());
        assertChart("europe", "w");
    }

    /** A period tab shows each row's change from the server's value at the period's first close to today's. */
    @Test
    public void periodTabsShowChangeSinceThePeriodsStart() throws Exception {
        open("NOVA", "RHNA", "EQF");
        // The live list from the server, in the same order as the rows on screen.
        List<Stock> today = call(client.getWatchListData()).getWatchlistData();
        PortfolioClient portfolio = ServiceGenerator.createService(PortfolioClient.class);
        String[] periods = {"w", "m", "3m", "y"};
        // Period tab positions 1 to 4 map to w, m, 3m and y; position 0 is live.
        for (int p = 0; p < 4; p++) {
            tap(R.id.periodValueTabs, p + 1);
            assertTrue(shown(R.id.recyclerViewShimmer));
            waitFor(() -> !shown(R.id.recyclerViewShimmer));
            List<HistoricalValue> then = call(portfolio.getHistoricalValuesByPeriod(periods[p], "watchlist"));
            assertEquals(Arrays.asList("NOVA", "RHNA", "EQF"), rows());
            for (int k = 0; k < 3; k++) {
                assertEquals(today.get(k).getCode(), then.get(k).getCode());
                // The row shows today's value unchanged, the difference today minus then, and the
                // percentage diff / then × 100, with a leading plus when diff is zero or more. For
                // then = 100 and today = 105, diff is 5 and the percentage is 5.
                double diff = today.get(k).getValue() - then.get(k).getValue();
                String percent = Helper.getMoneyStringFromDouble(diff / then.get(k).getValue() * 100) + " %";
                assertEquals(Helper.getStringValueFromDoubleWithEightDigit(today.get(k).getValue()), text(row(k), R.id.stockValueTextView));
                assertEquals(Helper.getStringValueFromDoubleWithEightDigit(diff), text(row(k), R.id.differenceTextView));
                assertEquals((diff >= 0 ? "+" : "") + percent, text(row(k), R.id.percentageTextView));
            }
        }
        // Live shows the day's change again; a period seen before is shown without a new request
        tap(R.id.periodValueTabs, 0);
        assertEquals("+2.90 %", text(row(0), R.id.percentageTextView));
        tap(R.id.periodValueTabs, 1);
        assertFalse(shown(R.id.recyclerViewShimmer));
        assertEquals("+3.92 %", text(row(0), R.id.percentageTextView));
        tap(R.id.periodValueTabs, 4);
        assertEquals("-29.12 %", text(row(0), R.id.percentageTextView));
        assertEquals(main.getColor(R.color.lostRed), ((TextView) row(0).findViewById(R.id.differenceTextView)).getCurrentTextColor());
    }

    /** The filter keeps rows whose code or name holds the text, in any case. */
    @Test
    public void searchFiltersRowsLocallyAndCancelRestoresThem() throws Exception {
        open("NOVA", "RHNA", "EQF", "SAKR", "BTC");
        EditText search = page.findViewById(R.id.searchEditText);
        long t = SystemClock.uptimeMillis();
        // A touch down and up on the search field focuses it; the screen must then show the cancel
        // action and hide the markets and chart.
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown(R.id.cancelSearchTextView));
        assertFalse(shown(R.id.marketsAndChartLayout));
        // Each case is a query followed by the codes expected to remain, in order; the query zz
        // expects no row.
        String[][] cases = {{"ov", "NOVA"}, {"RHEIN", "RHNA"}, {"growth f", "EQF"}, {"a", "NOVA", "RHNA", "SAKR"}, {"zz"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            // subList(1, length) drops the query, so a one-element case yields an empty expected
            // list.
            List<String> expected = Arrays.asList(c).subList(1, c.length);
            waitFor(() -> rows().equals(expected));
        }
        // A reused row shows its new item's market and volume: a coin's market never closes, a fund has no volume
        String closed = closedStock();
        search.setText(closed);
        waitFor(() -> rows().equals(Arrays.asList(closed)));
        search.setText("bitcoin");
        waitFor(() -> rows().equals(Arrays.asList("BTC")));
        // The dot is identified by the resource id its background drawable was created from, read
        // through Robolectric's shadow.
        assertEquals(main.getColor(R.color.darkBlue), ((TextView) row(0).findViewById(R.id.stockShortNameTextView)).getCurrentTextColor());
        assertEquals(R.drawable.dot_for_market_open, shadowOf(row(0).findViewById(R.id.marketStatusView).getBackground()).getCreatedFromResId());
        search.setText("growth f");
        waitFor(() -> rows().equals(Arrays.asList("EQF")));
        assertEquals("", text(row(0), R.id.volumeTextView));
        // The text keeps filtering the rows of another period
        search.setText("ov");
        tap(R.id.periodValueTabs, 1);
        waitFor(() -> !shown(R.id.recyclerViewShimmer));
        waitFor(() -> rows().equals(Arrays.asList("NOVA")));
        assertEquals("+3.92 %", text(row(0), R.id.percentageTextView));
        // Cancel must restore all five rows in starred order; once the looper has run, the text is
        // empty and the markets and chart are back.
        page.findViewById(R.id.cancelSearchTextView).performClick();
        waitFor(() -> rows().equals(Arrays.asList("NOVA", "RHNA", "EQF", "SAKR", "BTC")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("", search.getText().toString());
        assertFalse(shown(R.id.cancelSearchTextView));
        assertTrue(shown(R.id.marketsAndChartLayout));
    }

    void swipeAndDelete(int position) {
        View row = row(position);
        // Drags from 10 px inside the right edge to x = 10 at mid-height, a right-to-left swipe
        // that must uncover the delete button. isShown also requires every ancestor to be visible.
        drag(row, row.getWidth() - 10, row.getHeight() / 2f, 10, row.getHeight() / 2f);
        View delete = row.findViewById(R.id.deleteButton);
        assertTrue(delete.isShown());
        delete.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void rowTapOpensStockOrFundPageAndSwipeDeleteRemovesItOnTheServer() throws Exception {
        open("NOVA", "EQF");
        // A stock must open the stock page and a fund the fund page, each with its code in the
        // stockCode extra.
        row(0).findViewById(R.id.row_constraint).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("NOVA", next.getStringExtra("stockCode"));
        row(1).findViewById(R.id.row_constraint).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(FundDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("EQF", next.getStringExtra("stockCode"));

        // Week is visited once so its rows are kept, then live is chosen again before the delete.
        tap(R.id.periodValueTabs, 1);
        waitFor(() -> !shown(R.id.recyclerViewShimmer));
        tap(R.id.periodValueTabs, 0);
        swipeAndDelete(0);
        assertEquals(Arrays.asList("EQF"), rows());
        // The server call can throw a checked exception, so the condition rethrows it unchecked;
        // the wait ends when the server list holds one item.
        waitFor(() -> {
            try {
                return call(client.getWatchListData()).getWatchlistData().size() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Gone from the period kept from before as well
        tap(R.id.periodValueTabs, 1);
        assertEquals(Arrays.asList("EQF"), rows());
        // The last one: the page reloads into its empty state
        swipeAndDelete(0);
        waitFor(() -> shown(R.id.emptyLayout));
        assertEquals(0, call(client.getWatchListData()).getWatchlistData().size());
    }

    /** Late answers to an earlier choice are dropped: a period's once a reload has started, a market's chart once another market shows. */
    @Test
    public void lateAnswersToAnEarlierChoiceAreDropped() throws Exception {
        open("NOVA", "RHNA");
        // Month is chosen, then a reload is posted on the bus. The reload must reset the period
        // tab to live and show the live change, so a month answer arriving later cannot replace
        // those rows.
        tap(R.id.periodValueTabs, 2);
        answered();
        // Starred on a detail page meanwhile, which reloads the page
        GlobalBus.getBus().post(new WatchListFragmentListener(true));
        waitFor(() -> !shown(R.id.recyclerViewShimmer) && rows().size() == 2);
        assertEquals(0, ((TabLayout) page.findViewById(R.id.periodValueTabs)).getSelectedTabPosition());
        assertEquals("+2.90 %", text(row(0), R.id.percentageTextView));
        // The live tab chosen during a reload keeps the rows until the reload shows them
        tap(R.id.periodValueTabs, 1);
        waitFor(() -> !shown(R.id.recyclerViewShimmer));
        GlobalBus.getBus().post(new WatchListFragmentListener(true));
        tap(R.id.periodValueTabs, 0);
        assertEquals(Arrays.asList("NOVA", "RHNA"), rows());
        waitFor(() -> text(row(0), R.id.percentageTextView).equals("+2.90 %"));

        // Europe month is fetched; then the US is chosen, whose month was never kept, and then
        // Europe again, which is drawn from what was kept. After the looper runs the chart must
        // still show Europe month, so the late US answer did not overwrite it.
        tapAndFetch(R.id.marketTabs, 1);
        tapAndFetch(R.id.chartTabs, 1);
        tap(R.id.marketTabs, 0);
        answered();
        tap(R.id.marketTabs, 1);
        idle();
        assertTrue(shown(R.id.watchListLineChart));
        assertChart("europe", "m");
    }
}
