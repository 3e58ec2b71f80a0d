/*
 * Collects a deposit or withdrawal for the one currency whose code arrives as the "currencyCode"
 * intent extra, and posts it to the server. The tabs set the type field and the date picker sets
 * currentDateExecuted. The complete button reads both, plus the typed amount, into a Deposit and
 * hands it to createTransaction. While the request runs, the dotted progress view replaces the
 * button. Either callback restores the button and then shows a success dialog, after posting a
 * dashboard refresh event, or an error dialog.
 */
package com.brarolor.stox;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.Strings;
import com.google.android.material.tabs.TabLayout;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.CurrencyClient;
import com.brarolor.stox.components.HorizontalDottedProgress;
import com.brarolor.stox.eventBus.DashBoardFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.Deposit;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Helper;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
    User can input currency transaction with this activity.
 */
public class DepositWithdrawActivity extends BaseActivity {

    HorizontalDottedProgress buttonDotsProgress;
    TabLayout typeTab;
    EditText currencyEditText;
    EditText amountEditText;
    Button completeButton;
    TextView cancelTextView;
    TextView dateExecutedTextView;
    TextView titleTextView;
    String currencyCode;
    /**
     * Holds "deposit" or "withdraw" and is copied into the Deposit type on submit.
     */
    String type;

    /**
     * Starts as the moment the activity was created. The date picker replaces it with midnight of
     * the picked day.
     */
    Date currentDateExecuted = new Date();
    /**
     * Shared with the picker, which opens on this calendar's current date, so reopening it shows
     * the last picked day.
     */
    Calendar calendar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_withdraw);
        titleTextView = findViewById(R.id.titleTextView);
        cancelTextView = findViewById(R.id.cancelTextView);
        dateExecutedTextView = findViewById(R.id.dateExecutedTextView);
        currencyEditText = findViewById(R.id.currencyEditText);
        amountEditText = findViewById(R.id.amountEditText);
        typeTab = findViewById(R.id.typeTabs);
        completeButton = findViewById(R.id.completeButton);
        buttonDotsProgress = findViewById(R.id.buttonDotsProgress);

        // Default type, matching the tab listener's case for position 0.
        type = "deposit";

        calendar = Calendar.getInstance();

        currencyCode = getIntent().getStringExtra("currencyCode");

        // On a missing or blank extra an error dialog appears, but the activity stays open with
        // the currency field left unfilled.
        if(!Strings.isEmptyOrWhitespace(currencyCode)) {
            currencyEditText.setText(currencyCode);
            amountEditText.setHint(getString(R.string.transfer_amount_placeholder) +" " + currencyCode);
        } else {
            Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
        }

        // Must run after setContentView, since it walks the tab views that the layout inflated.
        tabsProcessInitialize();

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dateExecutedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateTimePicker();
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the amount and the shown date must be non-blank, otherwise the click is
                // ignored without any message.
                if (!Strings.isEmptyOrWhitespace(amountEditText.getText().toString()) && !Strings.isEmptyOrWhitespace(dateExecutedTextView.getText().toString())) {
                    try {

                        buttonDotsProgress.setVisibility(View.VISIBLE);
                        completeButton.setVisibility(View.GONE);

                        final Deposit deposit = new Deposit();
                        deposit.setCode(currencyCode);
                        deposit.setType(type);
                        // parseDouble trims whitespace and accepts input such as "12.5", but
                        // "12,5" throws NumberFormatException, which the catch below handles.
                        deposit.setPrice(Double.parseDouble(amountEditText.getText().toString()));
                        deposit.setDateExecuted(currentDateExecuted);

                        // The call is only enqueued, so the button stays hidden until one of the
                        // callbacks runs.
                        createTransaction(deposit);

                    } catch (NumberFormatException ex) {
                        // The button was hidden before parsing; it comes back for another try.
                        buttonDotsProgress.setVisibility(View.GONE);
                        completeButton.setVisibility(View.VISIBLE);
                        Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
                    }
                }
            }
        });
    }

    public void createTransaction(Deposit body) {
        // A fresh client is built for every submission.
        CurrencyClient selectedService = ServiceGenerator.createService(CurrencyClient.class);
        Call<BaseResponse> call = selectedService.postCurrencyTransaction(body);
        // Retrofit on Android runs these callbacks on the main thread, which lets them touch the
        // views directly.
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                completeButton.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    // Posted before the dialog so that listeners on the bus can reload the
                    // dashboard.
                    GlobalBus.getBus().post(new DashBoardFragmentListener(true));
                    Helper.showSuccessDialogAfterFinishActivity(DepositWithdrawActivity.this, getSupportFragmentManager(), getString(R.string.success_add_transaction));
                } else {
                    Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                completeButton.setVisibility(View.VISIBLE);
                Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
            }
        });
    }

    /**
     * Reaches into TabLayout's own view tree: child 0 holds one container per tab, with the label
     * at index 1. A different structure would throw a ClassCastException or NullPointerException
     * here.
     */
    private void tabsProcessInitialize()
    {
        // Make the initially selected tab's title bold
        ViewGroup viewGroup = (ViewGroup) typeTab.getChildAt(0);
        LinearLayout tabContainer = (LinearLayout) viewGroup.getChildAt(typeTab.getSelectedTabPosition());

        TextView tabTextView = (TextView) tabContainer.getChildAt(1);
        // The listener fires only on changes, so the initially selected tab is bolded by hand.
        tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);

        // On tab change, bold the selected tab's title and switch the transaction type
        typeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewGroup cGroup = (ViewGroup) typeTab.getChildAt(0);
                LinearLayout tContainer = (LinearLayout) cGroup.getChildAt(tab.getPosition());

                TextView tTextView = (TextView) tContainer.getChildAt(1);
                tTextView.setTypeface(tTextView.getTypeface(), Typeface.BOLD);

                // Any position other than 0 or 1 leaves type and the titles unchanged.
                switch (tab.getPosition())
                {
                    case 0: // deposit
                        type = "deposit";
                        titleTextView.setText(R.string.deposit);
                        completeButton.setText(R.string.add_deposit_button_text);
                        break;
                    case 1: // withdraw
                        type = "withdraw";
                        titleTextView.setText(R.string.withdraw);
                        completeButton.setText(R.string.add_withdraw_button_text);
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup cGroup = (ViewGroup) typeTab.getChildAt(0);
                LinearLayout tContainer = (LinearLayout) cGroup.getChildAt(tab.getPosition());

                TextView tTextView = (TextView) tContainer.getChildAt(1);
                // Builds a normal-weight variant of the current typeface to undo the bolding
                // applied on selection.
                tTextView.setTypeface(Typeface.create(tTextView.getTypeface(), Typeface.NORMAL));
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes without confirmation, just like the cancel text.
        finish();
    }

    private void openDateTimePicker() {
        int year = calendar.get(Calendar.YEAR);
        int monthInt = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {

                // The picker's month is zero-based, so a day in the third month arrives as m = 2
                // and is shown as d.3.y.
                dateExecutedTextView.setText(d + "." + (m + 1) + "." + y);
                // set(y, m, d, 0, 0, 0) leaves milliseconds untouched, so zeroing the time first
                // makes the result exactly local midnight.
                calendar.setTimeInMillis(0);
                calendar.set(y, m, d, 0, 0, 0);
                currentDateExecuted = calendar.getTime();
            }
        }, year, monthInt, day);

        datePickerDialog.show();
    }
}
