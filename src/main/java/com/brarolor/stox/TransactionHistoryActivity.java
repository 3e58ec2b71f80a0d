/*
 * Shows the user's transaction history, fetched asynchronously for the stock code passed in the
 * intent, as a list sectioned by execution day. The server reply fills two shared fields: a flat
 * list that filtering works on, and a day-grouped list that builds the sectioned view. Deletes
 * must update both lists. Filter choices and delete notices arrive as event-bus events, so the
 * activity registers with the bus in onCreate and must unregister in onDestroy. With a filter in
 * force, the flat filtered list is shown without day headers under a description line. A failed
 * fetch shows an error dialog whose buttons close the screen.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.adapters.TransactionHistoryAdapter;
import com.brarolor.stox.adapters.TransactionHistoryBottomSheet;
import com.brarolor.stox.adapters.TransactionHistorySectionableAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.TransactionClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.TransactionDeleteListener;
import com.brarolor.stox.eventBus.TransactionHistoryFilterListener;
import com.brarolor.stox.model.GroupedTransaction;
import com.brarolor.stox.model.Transaction;
import com.brarolor.stox.model.TransactionHistory;
import com.brarolor.stox.model.TransactionHistoryFilterParams;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionHistoryActivity extends BaseActivity {

    /**
     * Replaced with a new adapter on every call to setDataToRecyclerView; when day sections are
     * shown it is wrapped by the sectionable adapter rather than set directly.
     */
    TransactionHistoryAdapter transactionHistoryAdapter;

    RecyclerView transactionHistoryRecyclerView;
    ImageView filterImageView;
    ShimmerFrameLayout shimmerContainer;
    ImageView backButton;
    TextView filterDescriptionTextView;
    LinearLayout emptyLayout;
    TextView emptyLayoutTitle;
    TextView emptyLayoutDescription;


    /**
     * Assigned only when the filter icon is tapped, and dismissed by the filter event handler; it
     * holds the most recently opened sheet.
     */
    TransactionHistoryBottomSheet bottomSheetDialog;
    /**
     * Static and shared by section headers and the filter description: day number, short month
     * name in US English, four-digit year.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    /**
     * Day groups from the server that drive the sectioned view; deletes remove transactions from
     * it and drop groups left empty.
     */
    List<GroupedTransaction> groupedTransactionList;
    /**
     * Flat list from the server that filterTransactions streams over; null until the first
     * successful reply.
     */
    List<Transaction> allTransactions;
    /**
     * The filter in force, null when none. It applies once the list has come, and again after a
     * delete.
     */
    TransactionHistoryFilterParams filterParams;
    /**
     * Passed as is to the history request, and named in the filter description when not blank; it
     * is not part of the filter predicates.
     */
    String stockCode;


    /**
     * The params are stored first so a filter chosen before the list arrives is not lost: the
     * fetch callback applies it once data comes. The sheet is dismissed in both cases.
     */
    @Subscribe
    public void onEvent(TransactionHistoryFilterListener transactionListener) {
        filterParams = transactionListener.getParams();
        if (allTransactions != null) {
            filterTransactions(filterParams);
        }
        bottomSheetDialog.dismiss();
    }


    /**
     * Removes the transaction from both lists, then redraws the sectioned view, or the filtered list
     * while a filter is in force. Removal happens
     * after each for-each loop ends, because removing while iterating would throw
     * ConcurrentModificationException.
     */
    @Subscribe
    public void onEvent(TransactionDeleteListener transactionDeleteListener) {
        // A delete event without an id changes nothing.
        if (transactionDeleteListener.getTransactionId() != null) {
            Transaction groupedTransactionToRemove = null;
            Transaction transactionToRemove = null;
            // Matching is by id with equals; if several transactions share the id, the last one
            // found is removed.
            for (Transaction transaction : allTransactions) {
                if (transaction.getTransactionId().equals(transactionDeleteListener.getTransactionId())) {
                    transactionToRemove = transaction;
                }
            }
            if (transactionToRemove != null) {
                allTransactions.remove(transactionToRemove);
            }

            // The same transaction object is searched for inside every day group, and the match is
            // removed from the list it belongs to.
            for (GroupedTransaction groupedTransaction : groupedTransactionList) {
                for (Transaction transaction : groupedTransaction.getTransactionList()) {
                    if (transaction.getTransactionId().equals(transactionDeleteListener.getTransactionId())) {
                        groupedTransactionToRemove = transaction;
                    }
                }
                if (groupedTransactionToRemove != null) {
                    groupedTransaction.getTransactionList().remove(groupedTransactionToRemove);
                }
            }
            // A day left without transactions goes, and with none left the empty layout shows.
            groupedTransactionList.removeIf(groupedTransaction -> groupedTransaction.getTransactionList().isEmpty());
            if (groupedTransactionList.isEmpty()) {
                transactionHistoryRecyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            // Rebuilds the sectioned adapter from the pruned groups; when a filter is active, the
            // next step replaces it with the re-filtered flat list.
            prepareTransactionsRecyclerViewAndUpdateUi(groupedTransactionList);
            if (filterParams != null) {
                filterTransactions(filterParams);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        // Must happen before the filter sheet can post events; the matching unregister in
        // onDestroy stops the bus from holding on to a destroyed activity.
        GlobalBus.getBus().register(this);
        transactionHistoryRecyclerView = findViewById(R.id.transactionHistoryRecyclerView);
        filterImageView = findViewById(R.id.filterImageView);
        shimmerContainer = findViewById(R.id.shimmer_view_container);
        backButton = findViewById(R.id.backImageView);
        filterDescriptionTextView = findViewById(R.id.filterDescriptionTextView);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayoutTitle = findViewById(R.id.emptyLayoutTitle);
        emptyLayoutDescription = findViewById(R.id.emptyLayoutDescription);
        // The shimmer stands in for the list until the fetch callback stops and hides it.
        shimmerContainer.startShimmer();

        emptyLayoutTitle.setText(R.string.transaction_history_empty_title);
        emptyLayoutDescription.setText(R.string.transaction_history_empty_description);

        stockCode = getIntent().getStringExtra("stockCodeTransactionDetail");
        // Enqueued here and answered later; until then both list fields are null.
        getTransactionListAndPrepareUi();

        filterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sheet each tap; keeping it in the field lets the filter event handler
                // dismiss it.
                bottomSheetDialog = TransactionHistoryBottomSheet.newInstance();
                bottomSheetDialog.show(getSupportFragmentManager(), "bottom_sheet");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Starts with three accept-all predicates, narrows each one that has params set, and ANDs
     * them. It also builds a description in which each part ends with " - " and a type label comes
     * last. Example: only a from-price of 10 and type "sell", no stock code, gives "greater than "
     * plus the money text for 10, then " - Sell Transactions", and keeps sell transactions priced
     * 10 or more.
     */
    private void filterTransactions(TransactionHistoryFilterParams transactionHistoryFilterParams) {

        Predicate<Transaction> timePredicate = transaction -> true;
        Predicate<Transaction> pricePredicate = transaction -> true;
        Predicate<Transaction> typePredicate = transaction -> true;
        String filter = "";


        // Both bounds are inclusive: "after or equals" means not before. Date equality is exact
        // Date.equals, down to the millisecond.
        if (transactionHistoryFilterParams.getToDate() != null && transactionHistoryFilterParams.getFromDate() != null) {
            filter = dateFormat.format(transactionHistoryFilterParams.getFromDate()) + " to " + dateFormat.format(transactionHistoryFilterParams.getToDate()) + " - ";
            timePredicate = transaction -> (transaction.getDateExecuted().after(transactionHistoryFilterParams.getFromDate()) || transaction.getDateExecuted().equals(transactionHistoryFilterParams.getFromDate())) && (transaction.getDateExecuted().before(transactionHistoryFilterParams.getToDate()) || transaction.getDateExecuted().equals(transactionHistoryFilterParams.getToDate()));

        } else if (transactionHistoryFilterParams.getToDate() != null) {
            filter = "less than " + dateFormat.format(transactionHistoryFilterParams.getToDate()) + " - ";

            timePredicate = transaction -> (transaction.getDateExecuted().before(transactionHistoryFilterParams.getToDate()) || transaction.getDateExecuted().equals(transactionHistoryFilterParams.getToDate()));
        } else if (transactionHistoryFilterParams.getFromDate() != null) {
            filter = "greater than " + dateFormat.format(transactionHistoryFilterParams.getFromDate()) + " - ";

            timePredicate = transaction -> (transaction.getDateExecuted().after(transactionHistoryFilterParams.getFromDate()) || transaction.getDateExecuted().equals(transactionHistoryFilterParams.getFromDate()));
        }


        // Price bounds are inclusive on both sides, so a one-sided bound keeps prices equal to it.
        if (transactionHistoryFilterParams.getToPrice() != null && transactionHistoryFilterParams.getFromPrice() != null) {
            filter += Helper.getMoneyStringFromDouble(transactionHistoryFilterParams.getFromPrice()) + " to " + Helper.getMoneyStringFromDouble(transactionHistoryFilterParams.getToPrice()) + " - ";

            pricePredicate = transaction -> (transaction.getPrice() >= transactionHistoryFilterParams.getFromPrice() && transaction.getPrice() <= transactionHistoryFilterParams.getToPrice());

        } else if (transactionHistoryFilterParams.getToPrice() != null) {
            filter += "less than " + Helper.getMoneyStringFromDouble(transactionHistoryFilterParams.getToPrice()) + " - ";

            pricePredicate = transaction -> (transaction.getPrice() <= transactionHistoryFilterParams.getToPrice());
        } else if (transactionHistoryFilterParams.getFromPrice() != null) {
            filter += "greater than " + Helper.getMoneyStringFromDouble(transactionHistoryFilterParams.getFromPrice()) + " - ";

            pricePredicate = transaction -> (transaction.getPrice() >= transactionHistoryFilterParams.getFromPrice());
        }

        if (!Strings.isEmptyOrWhitespace(stockCode)) {
            filter += stockCode + " - ";
        }

        // Type is matched by exact, case-sensitive string equality; any other value, including
        // null, keeps every type and labels it "All Transactions".
        if ("buy".equals(transactionHistoryFilterParams.getType())) {
            filter += "Buy Transactions";
            typePredicate = transaction -> (transaction.getType().equals(transactionHistoryFilterParams.getType()));

        } else if ("sell".equals(transactionHistoryFilterParams.getType())) {
            filter += "Sell Transactions";
            typePredicate = transaction -> (transaction.getType().equals(transactionHistoryFilterParams.getType()));
        } else {
            filter += "All Transactions";
        }

        // Once shown, the description stays visible: no other line in this class hides it.
        filterDescriptionTextView.setVisibility(View.VISIBLE);
        filterDescriptionTextView.setText(filter);
        // Filters the flat list, not the groups, so the result has no day sections.
        List<Transaction> transactions = allTransactions.stream()
                .filter(timePredicate.and(pricePredicate).and(typePredicate))
                .collect(Collectors.toList());

        // An empty result shows the empty layout instead of the list; the adapter is still
        // replaced with the empty list.
        if (transactions.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            transactionHistoryRecyclerView.setVisibility(View.VISIBLE);
        } else {
            transactionHistoryRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // A null section list makes setDataToRecyclerView set the plain adapter with no day
        // headers.
        setDataToRecyclerView(transactions, null);

    }


    /**
     * Retrofit enqueue runs the request off the main thread and, on Android, delivers both
     * callbacks on the main thread, so the views can be touched there.
     */
    private void getTransactionListAndPrepareUi() {
        TransactionClient service = ServiceGenerator.createService(TransactionClient.class);
        Call<TransactionHistory> call = service.getTransactionHistory(stockCode);
        call.enqueue(new Callback<TransactionHistory>() {
            @Override
            public void onResponse(Call<TransactionHistory> call, Response<TransactionHistory> response) {
                if (response.isSuccessful()) {
                    TransactionHistory transactionHistory = response.body();
                    // Both fields are set from the same reply so later filtering and deleting see
                    // matching data.
                    allTransactions = transactionHistory.getAllTransactions();
                    groupedTransactionList = transactionHistory.getGroupedTransactions();
                    // A null or empty group list shows the empty layout; the shimmer is hidden
                    // further down in either case.
                    if (groupedTransactionList != null && groupedTransactionList.size() > 0) {
                        prepareTransactionsRecyclerViewAndUpdateUi(groupedTransactionList);
                        emptyLayout.setVisibility(View.GONE);
                        transactionHistoryRecyclerView.setVisibility(View.VISIBLE);
                        shimmerContainer.setVisibility(View.GONE);
                    } else {
                        transactionHistoryRecyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Applies a filter chosen while loading; it overrides the sectioned view just
                    // set.
                    if (filterParams != null) {
                        filterTransactions(filterParams);
                    }

                    shimmerContainer.stopShimmer();
                    shimmerContainer.setVisibility(View.GONE);
                } else {
                    // Non-2xx replies and network failures, the next callback, lead to the same
                    // dialog.
                    showErrorDialogAndFinishActivity();
                }
            }

            @Override
            public void onFailure(Call<TransactionHistory> call, Throwable t) {
                showErrorDialogAndFinishActivity();
            }
        });
    }


    /**
     * Both dialog buttons dismiss and close the screen; there is no retry here.
     */
    private void showErrorDialogAndFinishActivity() {
        final GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, getString(R.string.error), getString(R.string.something_went_wrong), getString(R.string.okey), null);
        alertDialog.show(getSupportFragmentManager(), "CustomDialog");
        alertDialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {
                alertDialog.dismiss();
                finish();
            }

            @Override
            public void secondaryButtonCallBack() {
                alertDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Flattens the groups into one list in order, and records for each day a Section that holds
     * the flat index of its first transaction. Example: groups of 3, 2 and 4 transactions give
     * section positions 0, 3 and 5 over 9 rows.
     */
    private void prepareTransactionsRecyclerViewAndUpdateUi(List<GroupedTransaction> groupedTransactionList) {

        List<Transaction> tempTransactionList = new ArrayList<>();
        List<TransactionHistorySectionableAdapter.Section> sectionList = new ArrayList<>();
        int position = 0;
        for (GroupedTransaction groupedTransaction : groupedTransactionList) {
            TransactionHistorySectionableAdapter.Section section = new TransactionHistorySectionableAdapter.Section(position, dateFormat.format(groupedTransaction.getDateExecuted()));
            sectionList.add(section);
            position += groupedTransaction.getTransactionList().size();
            tempTransactionList.addAll(groupedTransaction.getTransactionList());
        }
        setDataToRecyclerView(tempTransactionList, sectionList);

    }


    /**
     * Every call installs a fresh layout manager and adapter instead of updating the existing
     * ones, so each refresh rebuilds the whole list.
     */
    private void setDataToRecyclerView(List<Transaction> tempTransactionList, List<TransactionHistorySectionableAdapter.Section> sectionList) {
        transactionHistoryRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        transactionHistoryRecyclerView.setLayoutManager(linearLayoutManager);
        transactionHistoryAdapter = new TransactionHistoryAdapter(this, tempTransactionList, null, getSupportFragmentManager());
        transactionHistoryAdapter.setOnItemListener(new TransactionHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Transaction transaction) {
                Intent intent = new Intent(TransactionHistoryActivity.this, StockDetailActivity.class);
                intent.putExtra("stockCode", transaction.getCode());
                startActivity(intent);
            }
        });
        if (sectionList != null) {
            // The array is sized to the list so toArray fills it in place and returns it.
            TransactionHistorySectionableAdapter.Section[] tempSections = new TransactionHistorySectionableAdapter.Section[sectionList.size()];
            TransactionHistorySectionableAdapter tempTransactionSectionableAdapter = new TransactionHistorySectionableAdapter(this, R.layout.section_title, R.id.section_text, transactionHistoryAdapter);
            tempTransactionSectionableAdapter.setSections(sectionList.toArray(tempSections));
            transactionHistoryRecyclerView.setAdapter(tempTransactionSectionableAdapter);
        } else {
            transactionHistoryRecyclerView.setAdapter(transactionHistoryAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
