/*
 * Collects transaction-history filter choices in a bottom sheet and broadcasts them on the app's
 * event bus. onCreateView binds the views, wires the tab, date and button listeners, and creates
 * the Calendar that both date pickers read and overwrite. Tab selection and date picks store their
 * results in fields. The filter button reads those fields and the two price boxes into a fresh
 * TransactionHistoryFilterParams and posts it, without dismissing the sheet.
 */
package com.brarolor.stox.adapters;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.common.util.Strings;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.brarolor.stox.R;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.TransactionHistoryFilterListener;
import com.brarolor.stox.model.TransactionHistoryFilterParams;

import java.util.Calendar;
import java.util.Date;

public class TransactionHistoryBottomSheet extends BottomSheetDialogFragment {

    private static final String ARG_SHORT_NAME = "bottomSheetDialog";
    private static final String FROM_DATE_TYPE = "from";
    private static final String TO_DATE_TYPE = "to";

    TextView fromDateTextView;
    TextView toDateTextView;
    TabLayout filterTabs;
    Button filterButton;
    EditText fromPriceEditText;
    EditText toPriceEditText;
    Calendar calendar;
    /**
     * Sent as the type on every filter post; prepareFilterTabs rewrites it to sell, buy or all
     * when tab 0, 1 or 2 is selected.
     */
    String filterType = "sell";
    /**
     * Both dates stay null until the user picks one and are posted as null in that case; once set,
     * they hold local midnight of the chosen day.
     */
    Date fromDate = null;
    Date toDate = null;


    /**
     * The arguments bundle is left empty; the sheet keeps its state in its fields instead.
     */
    public static TransactionHistoryBottomSheet newInstance() {
        TransactionHistoryBottomSheet transactionHistoryBottomSheet = new TransactionHistoryBottomSheet();
        Bundle args = new Bundle();
        transactionHistoryBottomSheet.setArguments(args);
        return transactionHistoryBottomSheet;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transaction_history_bottom_sheet, container, false);
        fromDateTextView = view.findViewById(R.id.fromDateTextView);
        toDateTextView = view.findViewById(R.id.toDateTextView);
        filterTabs = view.findViewById(R.id.filterTabs);
        filterButton = view.findViewById(R.id.filterButton);
        toPriceEditText = view.findViewById(R.id.toPriceEditText);
        fromPriceEditText = view.findViewById(R.id.fromPriceEditText);
        // Must run after filterTabs is found, since it walks that view's children.
        prepareFilterTabs();
        // Must be set before either date view can be clicked, because both pickers share this one
        // instance.
        calendar = Calendar.getInstance();
        fromDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateTimePicker(FROM_DATE_TYPE);
            }
        });

        toDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateTimePicker(TO_DATE_TYPE);
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new params object is built on each click, so each post carries a snapshot of
                // the current choices.
                TransactionHistoryFilterParams filterParams = new TransactionHistoryFilterParams();
                // Blank or unparseable price text leaves that bound null; for example "12.5" gives
                // 12.5, while "12,5" throws NumberFormatException and becomes null.
                if (!Strings.isEmptyOrWhitespace(toPriceEditText.getText().toString())) {
                    try {
                        filterParams.setToPrice(Double.parseDouble(toPriceEditText.getText().toString()));
                    } catch (NumberFormatException nfe) {
                        filterParams.setToPrice(null);
                    }
                } else {
                    filterParams.setToPrice(null);
                }
                if (!Strings.isEmptyOrWhitespace(fromPriceEditText.getText().toString())) {
                    try {
                        filterParams.setFromPrice(Double.parseDouble(fromPriceEditText.getText().toString()));
                    } catch (NumberFormatException nfe) {
                        filterParams.setFromPrice(null);
                    }
                } else {
                    filterParams.setFromPrice(null);
                }
                filterParams.setFromDate(fromDate);
                filterParams.setToDate(toDate);
                filterParams.setType(filterType);
                // Receivers subscribed to GlobalBus get the filter, and the sheet itself stays
                // open.
                GlobalBus.getBus().post(new TransactionHistoryFilterListener(filterParams));
            }
        });
        return view;
    }

    private void prepareFilterTabs() {
        // Bolds the label of the tab selected at creation, because the listener below only reacts
        // to later changes. It assumes child 0 of the TabLayout holds the tab views and child 1 of
        // each tab view is its label TextView.
        TextView toReplace = (TextView) ((LinearLayout) ((ViewGroup) filterTabs.getChildAt(0)).getChildAt(filterTabs.getSelectedTabPosition())).getChildAt(1);
        toReplace.setTypeface(toReplace.getTypeface(), Typeface.BOLD);
        filterTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView toReplace = (TextView) ((LinearLayout) ((ViewGroup) filterTabs.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
                toReplace.setTypeface(toReplace.getTypeface(), Typeface.BOLD);

                // Positions outside 0 to 2 leave filterType as it was.
                switch (tab.getPosition()) {
                    case 0:
                        filterType = "sell";
                        break;
                    case 1:
                        filterType = "buy";
                        break;
                    case 2:
                        filterType = "all";
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView toReplace = (TextView) ((LinearLayout) ((ViewGroup) filterTabs.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
                // Typeface.create derives a non-bold face; calling setTypeface with NORMAL and the
                // current face would keep the bold face set on selection.
                toReplace.setTypeface(Typeface.create(toReplace.getTypeface(), Typeface.NORMAL));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void openDateTimePicker(final String type) {
        // The picker opens on the calendar's current day: today on first use, and after that the
        // last day picked for either field, since onDateSet overwrites this shared calendar.
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                if (FROM_DATE_TYPE.equals(type)) {
                    // DatePicker months are zero-based, so day 5 of month index 2 is shown as
                    // 5.3.<year>.
                    fromDateTextView.setText(dayOfMonth + "." + (month + 1) + "." + year);
                    // Zeroing first clears the milliseconds, which the six-field set leaves
                    // untouched, so the date is exactly local midnight. getTime returns a new
                    // Date, so later changes to the calendar do not alter the stored date.
                    calendar.setTimeInMillis(0L);
                    calendar.set(year, month, dayOfMonth, 0, 0, 0);
                    fromDate = calendar.getTime();
                } else {
                    toDateTextView.setText(dayOfMonth + "." + (month + 1) + "." + year);
                    calendar.setTimeInMillis(0L);
                    calendar.set(year, month, dayOfMonth, 0, 0, 0);
                    toDate = calendar.getTime();
                }
            }
        }, year, month, dayOfMonth);
        datePickerDialog.show();


    }

}
