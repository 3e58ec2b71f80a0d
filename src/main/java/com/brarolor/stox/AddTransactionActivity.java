/*
 * Shows a form for recording a buy or sell of one stock received through the launching intent,
 * pre-filled with that stock's current price and today's date, and posts the result as a
 * Transaction through a Retrofit client. onCreate reads the intent, then initializeUiComponents
 * wires the listeners and updateUiValues fills the views, in that order, because the second needs
 * the views found by the first. Picking another date goes through openDateTimePicker and then
 * getDateValueAndSetValueToPrice, which replaces the price field with that day's price. The
 * complete button builds the Transaction from the form and hands it to createTransaction, which
 * shows a dialog for the server's answer. The fields calendar, currentDateExecuted and
 * commissionType carry the user's choices from the listeners to the moment of submission.
 */
package com.brarolor.stox;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.StockDetailClient;
import com.brarolor.stox.api.clients.TransactionClient;
import com.brarolor.stox.components.DecimalDigitsInputFilter;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.HorizontalDottedProgress;
import com.brarolor.stox.eventBus.DashBoardFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.model.PriceValue;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.model.Transaction;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddTransactionActivity extends BaseActivity {

    /**
     * Values stored in commissionType and sent as the transaction's commission type: 0 reads the
     * commission field as an amount, 1 as a percentage.
     */
    private static final int COMMISSION_PRICE_TYPE = 0;
    private static final int COMMISSION_PERCENT_TYPE = 1;

    /**
     * Set only by the two commission icons' click listeners and read when the complete button
     * builds the Transaction; starts as the amount type.
     */
    int commissionType;

    Stock stock;
    String transactionType;

    TextView cancelTextView, stockCodeTextView, marketNameTextView, stockNameTextView, stockCodeSecondLineTextView, diffPercentageTextView,
        stockValueTextView, dateExecutedTextView, deductFromPortfolioCurrencyTextView, deductFromCashBalanceTextView, commissionTypeTitle;

    EditText stockPriceEditText, numberOfSharesEditText, notesEditText, commissionValueEditText;

    Switch deductHoldingsSwitch, deductPortfolioCurrencySwitch;

    Button completeButton;

    View marketStatusView;

    ImageView percentageStatusImageView, priceTypeImageView, percentTypeImageView;

    Calendar calendar;

    HorizontalDottedProgress buttonDotsProgress;

    ConstraintLayout buttonLayout;

    LinearLayout deductPortfolioCurrencyLayout;

    NestedScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_transaction);

        commissionType = COMMISSION_PRICE_TYPE;

        calendar = Calendar.getInstance();

        // Both extras are also passed again by the success dialog's secondary button, so that
        // relaunch rebuilds the same form for the same stock and type.
        this.stock = (Stock) getIntent().getSerializableExtra("passStockObject");

        transactionType = getIntent().getStringExtra("transactionType");

        if(transactionType == null){
            finish();
        }

        // The views are found and filled only when a stock came with the intent; updateUiValues
        // reads it straight away.
        if(stock != null){
            initializeUiComponents();
            updateUiValues(stock);
        }
        else{
            finish();
        }
    }

    private void initializeUiComponents() {
        cancelTextView = findViewById(R.id.cancelTextView);
        stockCodeTextView = findViewById(R.id.stockCodeTextView);
        marketNameTextView = findViewById(R.id.marketNameTextView);
        stockNameTextView = findViewById(R.id.stockNameTextView);
        stockCodeSecondLineTextView = findViewById(R.id.stockCodeSecondLineTextView);
        diffPercentageTextView = findViewById(R.id.diffPercentageTextView);
        stockValueTextView = findViewById(R.id.stockValueTextView);
        percentageStatusImageView = findViewById(R.id.percentageStatusImageView);
        marketStatusView = findViewById(R.id.marketStatusView);
        dateExecutedTextView = findViewById(R.id.dateExecutedTextView);
        stockPriceEditText = findViewById(R.id.stockPriceEditText);
        numberOfSharesEditText = findViewById(R.id.numberOfSharesEditText);
        notesEditText = findViewById(R.id.notesEditText);
        deductHoldingsSwitch = findViewById(R.id.deductSwitch);
        completeButton = findViewById(R.id.completeButton);
        buttonDotsProgress = findViewById(R.id.buttonDotsProgress);
        buttonLayout = findViewById(R.id.buttonLayout);
        priceTypeImageView = findViewById(R.id.priceTypeImageView);
        percentTypeImageView = findViewById(R.id.percentTypeImageView);
        commissionValueEditText = findViewById(R.id.commissionValueEditText);
        commissionTypeTitle = findViewById(R.id.commissionTitle);
        deductPortfolioCurrencyLayout = findViewById(R.id.deductPortfolioCurrencyLayout);
        deductPortfolioCurrencySwitch = findViewById(R.id.deductPortfolioCurrencySwitch);
        scrollView = findViewById(R.id.scrollView);

        deductFromPortfolioCurrencyTextView = findViewById(R.id.deductPortfolioTextView);
        deductFromCashBalanceTextView = findViewById(R.id.deductCashBalanceTextView);

        // Compared with the stock's currency below to decide whether the portfolio-currency option
        // is offered at all.
        String currencyCode = Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencyCode");

        // Restricts what can be typed into the share count through DecimalDigitsInputFilter; the
        // same text is later read with Double.parseDouble.
        numberOfSharesEditText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(11,9)});

        // Only the exact string "sell" switches the form to sell mode; any other non-null type
        // keeps the default buy layout and labels.
        if("sell".equals(transactionType)){
            buttonLayout.setBackground(getDrawable(R.drawable.stock_lost_background));
            completeButton.setText(R.string.sell);
            // Sell starts with the deduct switch on, so the portfolio-currency check just below
            // can show its layout at once for a foreign-currency stock.
            deductHoldingsSwitch.setChecked(true);

            deductFromPortfolioCurrencyTextView.setText(getString(R.string.sell_add_as_portfolio_currency));

            deductFromCashBalanceTextView.setText(getString(R.string.sell_add_to_cash_balance));
        }

        commissionValueEditText.setHint(R.string.commission_price_hint);

        // The two icons act as a pair of radio buttons: the chosen one is tinted light blue, the
        // other gray, and the title and hint change so the user knows whether an amount or a
        // percentage is expected.
        priceTypeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceTypeImageView.clearColorFilter();
                priceTypeImageView.setColorFilter(ContextCompat.getColor(AddTransactionActivity.this.getApplicationContext(), R.color.lightBlue));

                percentTypeImageView.clearColorFilter();
                percentTypeImageView.setColorFilter(ContextCompat.getColor(AddTransactionActivity.this.getApplicationContext(), R.color.lineLightGray));

                commissionType = COMMISSION_PRICE_TYPE;
                commissionTypeTitle.setText(getString(R.string.commission_price_title));
                commissionValueEditText.setHint(R.string.commission_price_hint);
            }
        });

        percentTypeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                percentTypeImageView.clearColorFilter();
                percentTypeImageView.setColorFilter(ContextCompat.getColor(AddTransactionActivity.this.getApplicationContext(), R.color.lightBlue));

                priceTypeImageView.clearColorFilter();
                priceTypeImageView.setColorFilter(ContextCompat.getColor(AddTransactionActivity.this.getApplicationContext(), R.color.lineLightGray));

                commissionType = COMMISSION_PERCENT_TYPE;
                commissionTypeTitle.setText(getString(R.string.commission_percentage_title));
                commissionValueEditText.setHint(R.string.commission_percentage_hint);
            }
        });

       // The portfolio-currency option only matters when holdings are deducted and the stock
       // trades in a currency other than the user's base currency.
       if(deductHoldingsSwitch.isChecked() && !currencyCode.equals(stock.getCurrency())){
            deductPortfolioCurrencyLayout.setVisibility(View.VISIBLE);
        }

        deductHoldingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The check reads the switch itself rather than the b argument; both give the new
                // checked state.
                if(deductHoldingsSwitch.isChecked()) {
                    if(!currencyCode.equals(stock.getCurrency())) {
                        deductPortfolioCurrencyLayout.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the newly visible layout has been
                        // measured; scrolling at once would stop short of the section that just
                        // appeared.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                }
                else{
                    deductPortfolioCurrencyLayout.setVisibility(View.GONE);
                    // Unchecking the hidden inner switch keeps a stale choice from being sent,
                    // since the submit reads this switch whether or not its layout is visible.
                    deductPortfolioCurrencySwitch.setChecked(false);
                }
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dateExecutedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDateTimePicker();
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields must hold non-blank text; if any is blank the tap does nothing
                // and no message is shown.
                if(!Strings.isEmptyOrWhitespace(stockPriceEditText.getText().toString()) && !Strings.isEmptyOrWhitespace(numberOfSharesEditText.getText().toString())
                && !Strings.isEmptyOrWhitespace(dateExecutedTextView.getText().toString())){

                    try{
                        // The button is swapped for the progress dots before anything else, so it
                        // can't be tapped again while parsing or the request is under way.
                        buttonDotsProgress.setVisibility(View.VISIBLE);
                        completeButton.setVisibility(View.GONE);

                        Transaction newTransaction = new Transaction();
                        newTransaction.setCode(stock.getCode());
                        newTransaction.setType(transactionType);
                        newTransaction.setPrice(Double.parseDouble(stockPriceEditText.getText().toString()));
                        newTransaction.setNumberOfShares(Double.parseDouble(numberOfSharesEditText.getText().toString()));
                        // isDeduct is sent as the int 1 or 0, while the base-currency flag is sent
                        // as the double 1.0 or 0.
                        newTransaction.setIsDeduct(deductHoldingsSwitch.isChecked() ? 1 : 0);
                        newTransaction.setIsDetuctFromBaseCurrency(deductPortfolioCurrencySwitch.isChecked() ? 1.0 : 0);
                        // The midnight Date of the chosen day, set by updateUiValues and replaced
                        // on each date picked.
                        newTransaction.setDateExecuted(currentDateExecuted);
                        newTransaction.setNote(notesEditText.getText().toString());
                        newTransaction.setStockType(stock.getStockType());
                        newTransaction.setCommissionType(commissionType);

                        // A blank commission field is sent as a commission of 0, whatever
                        // commission type is selected.
                        if(!Strings.isEmptyOrWhitespace(commissionValueEditText.getText().toString())) {
                            newTransaction.setCommissionAmount(Double.parseDouble(commissionValueEditText.getText().toString()));
                        }
                        else{
                            newTransaction.setCommissionAmount(0);
                        }
                        createTransaction(newTransaction);
                    }
                    catch (NumberFormatException e){
                        // The button was hidden before parsing; it comes back for another try.
                        buttonDotsProgress.setVisibility(View.GONE);
                        completeButton.setVisibility(View.VISIBLE);
                        Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
                    }

                }
            }
        });
    }

    /**
     * Fills the stock header, price and change from the passed stock and sets the executed date to
     * today at local midnight.
     */
    private void updateUiValues(Stock stock){
        stockCodeTextView.setText(stock.getCode());
        marketNameTextView.setText(stock.getMarketName());
        stockNameTextView.setText(stock.getName());
        stockCodeSecondLineTextView.setText(stock.getCode());
        stockValueTextView.setText(stock.getCurrencySymbol() + Helper.getStringValueFromDoubleWithTenDigit(stock.getValue()));

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        // Clearing to epoch first zeroes the milliseconds, which set(year, month, day, 0, 0, 0)
        // leaves untouched, so the Date is exactly midnight of that day.
        calendar.setTimeInMillis(0);
        calendar.set(year, month, day, 0, 0, 0);
        currentDateExecuted = calendar.getTime();

        // Calendar months count from 0, hence month+1: a MONTH value of 2 on day 5 is shown as
        // "5.3." followed by the year.
        dateExecutedTextView.setText(day + "." + (month+1) + "." + year);

        String stockValueString = Helper.getStringValueFromDoubleWithTenDigit(stock.getValue());
        // Commas are stripped so the pre-filled price stays readable by Double.parseDouble on
        // submit; if the formatted value carried grouping commas, "1,234.5" would become "1234.5".
        stockPriceEditText.setText(stockValueString.replace(",", ""));

        // Only a negative change gets the down icon and red color; zero and positive values keep
        // the default look and get a leading "+", so 0 shows as "+" followed by the formatted
        // zero.
        if(stock.getDiffPercentage() < 0){
            percentageStatusImageView.setImageResource(R.drawable.down_icon);
            diffPercentageTextView.setTextColor(getColor(R.color.lostRed));
            diffPercentageTextView.setText(Helper.getMoneyStringFromDouble(stock.getDiffPercentage())+ " %");
        }
        else{
            diffPercentageTextView.setText("+" + Helper.getMoneyStringFromDouble(stock.getDiffPercentage()) + " %");
        }

        // A market flag of 0 swaps in the closed-market dot; any other value keeps the layout's
        // default indicator.
        if(stock.getIsMarketOpen() == 0) {
            marketStatusView.setBackground(getDrawable(R.drawable.dot_for_market_close));
        }
    }

    /**
     * Starts as the current instant but is replaced by today's midnight in updateUiValues before
     * the user can submit.
     */
    Date currentDateExecuted = new Date();

    /**
     * The picker opens on the calendar's current day, which is the last date chosen or today, so
     * reopening it starts from the earlier choice.
     */
    private void openDateTimePicker(){
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                dateExecutedTextView.setText(day+"."+(month+1)+"."+year);
                // The same midnight reset as in updateUiValues, so the Date sent on submit and the
                // date used for the price lookup have no time of day.
                calendar.setTimeInMillis(0);
                calendar.set(year,month,day,0,0,0);
                currentDateExecuted = calendar.getTime();
                // Runs after calendar is updated because the lookup reads the date from calendar
                // rather than from the picker's arguments.
                getDateValueAndSetValueToPrice();
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Asks the server for the stock's price on the day held in calendar and, when one comes back,
     * writes it into the price field.
     */
    private void getDateValueAndSetValueToPrice(){
        StockDetailClient stockDetailClient = ServiceGenerator.createService(StockDetailClient.class);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // The non-cancelable dialog blocks the form until the lookup answers, so the user can't
        // submit while the price may still change underneath.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Date date = calendar.getTime();

        // A fixed US locale keeps the digits ASCII whatever the device language; the server
        // receives a date such as "2021/01/05" for the fifth of January.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        String stringDate = simpleDateFormat.format(date);

        Call<PriceValue> call = stockDetailClient.getValueByDate(stock.getCode(), stock.getCountryCode(), stock.getStockType(), stringDate);
        call.enqueue(new Callback<PriceValue>() {
            @Override
            public void onResponse(Call<PriceValue> call, Response<PriceValue> response) {
                if(response.isSuccessful()){
                    PriceValue priceValue = response.body();
                    // An unsuccessful response, an empty body or a missing price leaves the price
                    // field as it was; the user can still type a price by hand.
                    if(priceValue != null && priceValue.getPrice() != null){
                        String stockValueString = Helper.getStringValueFromDoubleWithTenDigit(priceValue.getPrice());
                        stockPriceEditText.setText(stockValueString.replace(",", ""));
                    }
                }
                // The dialog is dismissed on every path, success or failure, otherwise the form
                // would stay blocked.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<PriceValue> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Sends the transaction to the server and turns the answer into a dialog; every response and
     * failure puts the button back in place of the progress dots.
     */
    private void createTransaction(Transaction transaction){

        TransactionClient transactionClient = ServiceGenerator.createService(TransactionClient.class);

        Call<Transaction> call = transactionClient.postTransaction(transaction);

        call.enqueue(new Callback<Transaction>() {
            @Override
            public void onResponse(Call<Transaction> call, Response<Transaction> response) {

                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);

                completeButton.setVisibility(View.VISIBLE);

                if(response.isSuccessful()){

                    // Tells bus subscribers that a transaction was added, before the success
                    // dialog is shown.
                    GlobalBus.getBus().post(new DashBoardFragmentListener(true));

                    GenericAlertDialog addTransactionSuccessModal = new GenericAlertDialog(Constants.SUCCESS_ALERT_DIALOG, getString(R.string.success),
                            getString(R.string.success_add_transaction), getString(R.string.okey), getString(R.string.add_more_transaction));

                    addTransactionSuccessModal.show(getSupportFragmentManager(), "CustomDialog");

                    // The primary button closes the form; the secondary one opens a fresh form for
                    // the same stock and type and closes this one, so going back skips the
                    // submitted form.
                    addTransactionSuccessModal.setCallBack(new GenericDialogCallBack() {
                        @Override
                        public void primaryButtonCallBack() {
                            finish();
                        }

                        @Override
                        public void secondaryButtonCallBack() {
                            Intent intent = new Intent(AddTransactionActivity.this, AddTransactionActivity.class);
                            intent.putExtra("passStockObject", stock);
                            intent.putExtra("transactionType", transactionType);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
                else{
                    JSONObject jObjError = null;
                    try {
                        // The error body is expected as JSON with an "errorcode" key; a body that
                        // isn't JSON or lacks that key raises JSONException and falls to the
                        // generic error dialog below.
                        jObjError = new JSONObject(response.errorBody().string());
                        String errorCode = jObjError.getString("errorcode");
                        // A100 gets its own insufficient-holdings warning, which has only a
                        // primary button; every other code shows the generic error.
                        if("A100".equals(errorCode)){
                            GenericAlertDialog customDialog = new GenericAlertDialog(Constants.ACTION_ALERT_DIALOG, getString(R.string.warning),
                                    getString(R.string.insufficient_portfolio_holdings), getString(R.string.okey), null);
                            customDialog.show(getSupportFragmentManager(), "CustomDialog");
                            customDialog.setCallBack(new GenericDialogCallBack() {
                                @Override
                                public void primaryButtonCallBack() {
                                    customDialog.dismiss();
                                }

                                @Override
                                public void secondaryButtonCallBack() {
                                    customDialog.dismiss();
                                }
                            });
                        }
                        else{
                            Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
                        }
                    } catch (IOException | JSONException e) {
                        Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
                    }
                }
            }

            @Override
            public void onFailure(Call<Transaction> call, Throwable t) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                completeButton.setVisibility(View.VISIBLE);

                Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
            }
        });
    }
}
