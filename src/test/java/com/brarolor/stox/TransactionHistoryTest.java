/*
 * Robolectric tests of the transaction history screen, run against the server that AppTest's
 * helpers reach. seed records four transactions over three days; open launches the history,
 * optionally for one stock code, and waits until loading ends; list lays the RecyclerView out so
 * its rows exist as children; rows reads those rows back as strings the tests compare. filter and
 * delete work the filter sheet and the delete confirmation the way a user would. So each test
 * states its result as the list of headers and rows it expects.
 */
package com.brarolor.stox;

import static com.brarolor.stox.TransactionTest.day;
import static com.brarolor.stox.TransactionTest.dialog;
import static com.brarolor.stox.TransactionTest.pickDate;
import static com.brarolor.stox.TransactionTest.post;
import static com.brarolor.stox.TransactionTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.adapters.TransactionHistoryAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.TransactionClient;
import com.brarolor.stox.model.Transaction;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The transaction history: day groups, filter sheet, deleting rows, and the row styling. */
public class TransactionHistoryTest extends AppTest {

    /**
     * Matches the day headers' text; Locale.US keeps month abbreviations in English whatever the
     * device locale is.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("dd MMM yyyy", Locale.US);

    /**
     * A null code leaves out the extra, so the screen lists every stock's transactions.
     */
    static TransactionHistoryActivity open(String stockCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionHistoryActivity.class);
        if (stockCode != null) {
            intent.putExtra("stockCodeTransactionDetail", stockCode);
        }
        TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class, intent).setup().get();
        // The shimmer container goes GONE once loading ends, so the list read right after this
        // already holds the loaded rows.
        waitFor(() -> history.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
        return history;
    }

    /**
     * Robolectric creates no row views until the RecyclerView is measured and laid out. A
     * 1080-wide, up to 20000-tall box gives room for every seeded row, so getChildCount counts
     * them all and not just one screenful.
     */
    static RecyclerView list(TransactionHistoryActivity history) {
        RecyclerView list = history.findViewById(R.id.transactionHistoryRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** What the list shows: day headers as they read, rows as "title count". */
    static List<String> rows(TransactionHistoryActivity history) {
        RecyclerView list = list(history);
        List<String> rows = new ArrayList<>();
        for (int n = 0; n < list.getChildCount(); n++) {
            View row = list.getChildAt(n);
            // Only day headers have a section_text view, which is how a header is told from a
            // transaction row.
            rows.add(row.findViewById(R.id.section_text) != null ? text(row, R.id.section_text)
                    : text(row, R.id.transactionTitleTextView) + " " + text(row, R.id.transactionStockCountTextView));
        }
        return rows;
    }

    /** NOVA bought at a hundredth and at a million 3 days ago, QBIT bought yesterday, NOVA sold today. */
    static void seed() throws Exception {
        signInSetUpUser("+15550300", "USD", "portfolio");
        // Arguments are code, type, price, shares and days ago. The count column shows shares, so
        // this row reads "Buy NOVA 10.005".
        post("NOVA", "buy", 0.01, 10.005, 3);
        post("NOVA", "buy", 1000000, 2, 3);
        post("QBIT", "buy", 50, 1, 1);
        // With 12.005 NOVA bought three days ago, selling 3 today leaves 9.005 held.
        post("NOVA", "sell", 200, 3, 0);
    }

    @Test
    public void historyShowsDaysAndRowsOrEmptyAndOpensTheStock() throws Exception {
        // A new user with nothing recorded, so the first open gets the empty layout.
        signInSetUpUser("+15550301", "USD", "portfolio");
        TransactionHistoryActivity empty = open(null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(empty.getString(R.string.transaction_history_empty_title), text(empty.findViewById(R.id.emptyLayout), R.id.emptyLayoutTitle));

        seed();
        TransactionHistoryActivity all = open(null);
        // Days run newest first, and within three days ago the 2-share buy comes before the
        // 10.005-share buy, although it was posted second.
        assertEquals(Arrays.asList(DAY.format(day(0)), "Sell NOVA 3", DAY.format(day(1)), "Buy QBIT 1",
                DAY.format(day(3)), "Buy NOVA 2", "Buy NOVA 10.005"), rows(all));
        // Child 1 is the first row under today's header. Its value is the unit price 200 and not 3
        // × 200 = 600.
        View row = list(all).getChildAt(1);
        assertEquals("$ 200.00", text(row, R.id.transactionValueTextView));

        TransactionHistoryActivity nova = open("NOVA");
        // Opened for NOVA, the QBIT row and its day header drop out.
        assertEquals(Arrays.asList(DAY.format(day(0)), "Sell NOVA 3", DAY.format(day(3)), "Buy NOVA 2", "Buy NOVA 10.005"), rows(nova));
        // Clicking a row starts the stock page for that row's code.
        list(nova).getChildAt(1).findViewById(R.id.row_constraint).performClick();
        Intent stock = shadowOf(nova).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), stock.getComponent().getClassName());
        assertEquals("NOVA", stock.getStringExtra("stockCode"));
        all.findViewById(R.id.backImageView).performClick();
        assertEquals(true, all.isFinishing());
    }

    /** Sets the sheet's fields (null leaves one empty), taps Filter and returns the description. */
    static String filter(TransactionHistoryActivity history, Date from, Date to, String min, String max, int tab) {
        // idle lets the sheet's fragment commit before it is looked up by its tag.
        history.findViewById(R.id.filterImageView).performClick();
        idle();
        Fragment sheet = history.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
        View s = sheet.requireView();
        // A null date skips the picker, so that end of the range stays unset.
        if (from != null) {
            pickDate(s.findViewById(R.id.fromDateTextView), from);
        }
        if (to != null) {
            pickDate(s.findViewById(R.id.toDateTextView), to);
        }
        // The prices are always typed, so "" clears a bound.
        type(s, R.id.fromPriceEditText, min);
        type(s, R.id.toPriceEditText, max);
        ((TabLayout) s.findViewById(R.id.filterTabs)).getTabAt(tab).select();
        s.findViewById(R.id.filterButton).performClick();
        idle();
        // Tapping Filter also dismisses the sheet.
        assertFalse(sheet.isAdded());
        return text(history.getWindow().getDecorView(), R.id.filterDescriptionTextView);
    }

    @Test
    public void filterByDatePriceAndTypeDescribesAndNarrowsTheList() throws Exception {
        seed();
        TransactionHistoryActivity history = open(null);
        // Buy tab with no other bounds: only the three buys remain, still in their day order.
        assertEquals("Buy Transactions", filter(history, null, null, "", "", 1));
        assertEquals(Arrays.asList("Buy QBIT 1", "Buy NOVA 2", "Buy NOVA 10.005"), rows(history));
        // Both days inclusive
        assertEquals(DAY.format(day(3)) + " to " + DAY.format(day(1)) + " - All Transactions", filter(history, day(3), day(1), "", "", 2));
        assertEquals(Arrays.asList("Buy QBIT 1", "Buy NOVA 2", "Buy NOVA 10.005"), rows(history));
        // With only a start date the description reads "greater than". Only today's sell is at or
        // after yesterday and of type Sell.
        assertEquals("greater than " + DAY.format(day(1)) + " - Sell Transactions", filter(history, day(1), null, "", "", 0));
        assertEquals(Arrays.asList("Sell NOVA 3"), rows(history));
        // Prices inclusive; a bound that does not parse is left out
        assertEquals("50.00 to 200.00 - All Transactions", filter(history, null, null, "50", "200", 2));
        // 200 and 50 sit on the bounds and are kept, so both bounds are inclusive.
        assertEquals(Arrays.asList("Sell NOVA 3", "Buy QBIT 1"), rows(history));
        // "." does not parse, so only the upper bound is described and applied, leaving the buys
        // at 50 and 0.01.
        assertEquals("less than 50.00 - Buy Transactions", filter(history, null, null, ".", "50", 1));
        assertEquals(Arrays.asList("Buy QBIT 1", "Buy NOVA 10.005"), rows(history));
        // The date part comes first, then the price part, then the type. No sell is dated two or
        // more days ago, so nothing matches.
        assertEquals("less than " + DAY.format(day(2)) + " - greater than 1,000.00 - Sell Transactions",
                filter(history, null, day(2), "1000", "", 0));
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.transactionHistoryRecyclerView).getVisibility());

        TransactionHistoryActivity nova = open("NOVA");
        // On one stock's history the code leads the description.
        assertEquals("NOVA - Sell Transactions", filter(nova, null, null, "", "", 0));
    }

    /** Taps the delete button of the row titled so, and OK or Cancel in the confirmation. */
    static void delete(TransactionHistoryActivity history, String row, boolean confirm) {
        RecyclerView list = list(history);
        for (int n = 0; n < list.getChildCount(); n++) {
            View view = list.getChildAt(n);
            // Headers are skipped, and a row matches on the same "title count" text that rows
            // builds.
            if (view.findViewById(R.id.section_text) == null && row.equals(text(view, R.id.transactionTitleTextView) + " " + text(view, R.id.transactionStockCountTextView))) {
                view.findViewById(R.id.deleteButton).performClick();
            }
        }
        idle();
        assertEquals(history.getString(R.string.transaction_delete_message), text(dialog(history).requireView(), R.id.descriptionTextView));
        // The primary action confirms the delete; the secondary one cancels it.
        dialog(history).requireView().findViewById(confirm ? R.id.primaryActionTextView : R.id.secondaryActionTextView).performClick();
        idle();
    }

    @Test
    public void deleteRemovesTheRowHereAndOnTheStockPageUnlessHoldingsGoNegative() throws Exception {
        seed();
        // The NOVA stock page stays open, so the test can check that deletes made on the history
        // screen reach its list too.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class).putExtra("stockCode", "NOVA");
        StockDetailActivity page = Robolectric.buildActivity(StockDetailActivity.class, open).setup().get();
        waitFor(() -> page.findViewById(R.id.stockDetailPageLayout).getVisibility() == View.VISIBLE);
        RecyclerView pageList = page.findViewById(R.id.transactionHistoryRecyclerView);
        // Its list holds NOVA's three transactions.
        assertEquals(3, pageList.getAdapter().getItemCount());

        TransactionHistoryActivity history = open(null);
        delete(history, "Buy QBIT 1", false);
        // Cancel closes the dialog and no row is removed.
        assertEquals(null, dialog(history));
        // The 10.005 bought are needed by the sale of 3 today
        delete(history, "Buy NOVA 10.005", true);
        // The warning comes in a second dialog once the delete has been refused. Without the
        // 10.005 bought, only 2 NOVA would be held before today's sale of 3.
        waitFor(() -> dialog(history) != null);
        assertEquals(history.getString(R.string.negative_holdings_transaction_delete_warning), text(dialog(history).requireView(), R.id.descriptionTextView));
        // OK only dismisses the warning; the row stays.
        dialog(history).requireView().findViewById(R.id.primaryActionTextView).performClick();

        // Deleting the sale first means the later delete of the 10.005 buy no longer takes
        // holdings below zero.
        delete(history, "Sell NOVA 3", true);
        // Today's only transaction goes with its day
        waitFor(() -> rows(history).equals(Arrays.asList(DAY.format(day(1)), "Buy QBIT 1", DAY.format(day(3)), "Buy NOVA 2", "Buy NOVA 10.005")));
        // The open stock page dropped the sale without being reopened.
        assertEquals(2, pageList.getAdapter().getItemCount());
        delete(history, "Buy NOVA 10.005", true);
        // Four rows are left: yesterday's header, the QBIT buy, the header of three days ago and
        // the 2-share buy.
        waitFor(() -> rows(history).size() == 4);
        assertEquals(1, pageList.getAdapter().getItemCount());
        delete(history, "Buy QBIT 1", true);
        // Only the header of three days ago and its one row remain.
        waitFor(() -> rows(history).size() == 2);
        // None left: the empty layout, as after a load with none
        delete(history, "Buy NOVA 2", true);
        waitFor(() -> history.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.findViewById(R.id.transactionHistoryRecyclerView).getVisibility());
    }

    @Test
    public void reusedRowTakesTheStylingOfItsNewItem() throws Exception {
        seed();
        TransactionHistoryActivity history = open("NOVA");
        // Bought at a million: a loss; at a hundredth: a gain
        List<Transaction> items = new ArrayList<>();
        // The loss item is put first and the gain item second, so the same holder is bound to a
        // loss and then to a gain.
        for (Transaction t : call(ServiceGenerator.createService(TransactionClient.class).getTransactionHistory("NOVA")).getAllTransactions()) {
            if (t.getPrice() == 1000000) {
                items.add(0, t);
            } else if (t.getPrice() == 0.01) {
                items.add(t);
            }
        }
        TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(history, items, "$", history.getSupportFragmentManager());
        // A freshly inflated holder shows the layout's defaults, which this test reads as the gain
        // styling.
        TransactionHistoryAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(history), 0);
        TextView value = holder.itemView.findViewById(R.id.transactionValueTextView);
        View badge = holder.itemView.findViewById(R.id.differenceLayout);
        int gainColor = value.getCurrentTextColor();
        Object gainBadge = badge.getBackground().getConstantState();
        // Binding the loss turns the value red and swaps the badge background.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(history.getColor(R.color.lostRed), value.getCurrentTextColor());
        assertNotEquals(gainBadge, badge.getBackground().getConstantState());
        // Rebinding the same holder to a gain has to restore both, or a recycled row would keep
        // the loss styling.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(gainColor, value.getCurrentTextColor());
        assertEquals(gainBadge, badge.getBackground().getConstantState());
        // The share count shows all three decimals.
        assertEquals("10.005", text(holder.itemView, R.id.transactionStockCountTextView));
    }

    /** A filter chosen before the list has come applies when it comes, and stays through a delete. */
    @Test
    public void filterAppliesOnceTheListComesAndStaysThroughADelete() throws Exception {
        seed();
        // The server serves one request at a time: a slow one holds the list back until the filter is chosen
        Socket slow = new Socket(InetAddress.getLoopbackAddress(), server.port());
        // The request has no closing blank line, so the server keeps waiting for its headers and
        // the app's list request waits behind it.
        slow.getOutputStream().write("GET /document HTTP/1.1\r\n".getBytes());
        // Gives the server time to accept this connection before the activity sends its own
        // request.
        Thread.sleep(200);
        // Opened without a code and without waiting for the load, so the filter is chosen while
        // the list is still loading.
        TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class).setup().get();
        history.findViewById(R.id.filterImageView).performClick();
        // Commits the sheet so it can be found by its tag.
        history.getSupportFragmentManager().executePendingTransactions();
        View sheet = history.getSupportFragmentManager().findFragmentByTag("bottom_sheet").requireView();
        ((TabLayout) sheet.findViewById(R.id.filterTabs)).getTabAt(1).select();
        sheet.findViewById(R.id.filterButton).performClick();
        // Closing the connection frees the server, and the held-back list request goes through.
        slow.close();
        waitFor(() -> history.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
        assertEquals("Buy Transactions", text(history, R.id.filterDescriptionTextView));
        assertEquals(Arrays.asList("Buy QBIT 1", "Buy NOVA 2", "Buy NOVA 10.005"), rows(history));
        delete(history, "Buy QBIT 1", true);
        // After the delete the list still shows only buys, and the description stays the same.
        waitFor(() -> rows(history).equals(Arrays.asList("Buy NOVA 2", "Buy NOVA 10.005")));
        assertEquals("Buy Transactions", text(history, R.id.filterDescriptionTextView));
    }
}
