/*
 * These tests cover MainActivity's search tab and the row adapter behind its lists, against the
 * backend reached through ServiceGenerator clients. The first test drives the whole tab. It
 * selects the tab through the bottom navigation, reads the latest, top and result lists, types
 * into the search box, opens a result, and checks that visiting the stock page feeds the latest
 * list and that switching type reloads the lists. The second test binds StockSearchListAdapter
 * directly, reusing one row for two items the way a recycled row would be.
 */
package com.brarolor.stox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.adapters.StockSearchListAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.SearchClient;
import com.brarolor.stox.model.SearchStock;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The search tab: latest viewed and top items by type, searching, and opening a stock page. */
public class SearchTest extends AppTest {

    /**
     * RecyclerView creates view holders only during layout, so the list is first measured and laid
     * out at 480×2000 px. A position outside the laid-out rows gives a null holder and a
     * NullPointerException.
     */
    static String code(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.stockShortNameTextView)).getText().toString();
    }

    @Test
    public void searchTabShowsLatestAndTopItemsSearchesAndOpensStockPage() throws Exception {
        signInSetUpUser("+15550100001", "USD", "dashboard");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_add_transaction);
        idle();
        // Selecting this navigation item shows the fragment tagged "3", which holds the search
        // views.
        View search = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        RecyclerView latest = search.findViewById(R.id.recyclerView);
        RecyclerView top = search.findViewById(R.id.recyclerViewTopItems);
        RecyclerView results = search.findViewById(R.id.recyclerViewSearch);
        waitFor(() -> top.getVisibility() == View.VISIBLE);
        // A fresh user has no latest items, and the first type lists five top items.
        assertEquals(0, latest.getAdapter().getItemCount());
        assertEquals(5, top.getAdapter().getItemCount());

        // A search answered after the box was emptied is dropped: the latest and top sections stay
        EditText box = search.findViewById(R.id.searchEditText);
        box.setText("qubit");
        box.setText("");
        // A second of wall-clock time gives the search typed before the clear time to answer, so
        // the checks below see what a late answer did.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.topStockLayout).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.latestStocksLayout).getVisibility());

        box.setText("qubit");
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.topStockLayout).getVisibility());
        // "qubit" returns exactly one result, whose row shows QBIT; clicking it starts
        // StockDetailActivity with that stockCode.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("QBIT", code(results, 0));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("QBIT", open.getStringExtra("stockCode"));

        // The stock page loads, remembers the code and makes the search tab reload its latest items
        StockDetailActivity detail = Robolectric.buildActivity(StockDetailActivity.class, open).setup().get();
        waitFor(() -> detail.findViewById(R.id.stockDetailPageLayout).getVisibility() == View.VISIBLE);
        waitFor(() -> latest.getVisibility() == View.VISIBLE && latest.getAdapter().getItemCount() == 1);
        assertEquals("QBIT", code(latest, 0));

        ((TabLayout) search.findViewById(R.id.searchTypeTabLayout)).getTabAt(1).select();
        waitFor(() -> top.getVisibility() == View.VISIBLE);
        assertEquals(0, latest.getAdapter().getItemCount());
        assertEquals(4, top.getAdapter().getItemCount());
        assertEquals(View.GONE, results.getVisibility());
    }

    /** A row view that showed a closed market, reused for a coin, gets the open dot and code colour back. */
    @Test
    public void reusedRowShowsItsNewItemsMarket() throws Exception {
        signIn("+15550100001");
        SearchClient client = ServiceGenerator.createServiceWithoutToken(SearchClient.class);
        // The closed-stock search must return exactly one item, so that position 1 is the coin, as
        // the BTC check below requires.
        List<SearchStock> items = new ArrayList<>(call(client.getSearchedList(closedStock(), "stock")));
        items.addAll(call(client.getSearchedList("bitcoin", "coin")));
        // The theme wrapper lets the row layout resolve the app's theme attributes when it is
        // inflated.
        Context app = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        StockSearchListAdapter adapter = new StockSearchListAdapter(app, items);
        // One holder is bound first to the closed-market stock and then to the coin, so the second
        // bind must overwrite the colour and dot the first bind set.
        StockSearchListAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("BTC", ((TextView) row.itemView.findViewById(R.id.stockShortNameTextView)).getText().toString());
        assertEquals(app.getColor(R.color.darkBlue), ((TextView) row.itemView.findViewById(R.id.stockShortNameTextView)).getCurrentTextColor());
        assertEquals(R.drawable.dot_for_market_open, shadowOf(row.itemView.findViewById(R.id.marketStatusView).getBackground()).getCreatedFromResId());
    }
}
