/*
 * Lets the user create a price or percentage alarm for a stock, or edit an existing alarm,
 * depending on which serializable extra the starting intent carries. With neither extra the
 * activity closes itself. The two type icons set the shared alarmType and the input hint. The add
 * button parses the typed value, swaps itself for a dotted progress indicator, and passes the
 * value to createAlarm or updateAlarm. Each sends an asynchronous Retrofit request through
 * AlarmClient, and both of its callbacks must swap the button back. On success an
 * AlarmFragmentListener(true) event is posted on GlobalBus and a success dialog is shown;
 * otherwise an error dialog is shown.
 */
package com.brarolor.stox;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.AlarmClient;
import com.brarolor.stox.components.HorizontalDottedProgress;
import com.brarolor.stox.eventBus.AlarmFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.model.Alarm;
import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAlarmActivity extends BaseActivity {

    TextView cancelTextView, stockCodeTextView, marketNameTextView, stockNameTextView, stockCodeSecondLineTextView, diffPercentageTextView, stockValueTextView, alarmTypeTitle;

    ImageView percentageStatusImageView, priceTypeImageView, percentTypeImageView;

    EditText alarmValueEditText;

    Switch repeatingSwitch;

    Button addAlarmButton;

    View marketStatusView;

    HorizontalDottedProgress buttonDotsProgress;

    /**
     * Set only when a new alarm is being created; it supplies the stock code for the request.
     */
    Stock stock;

    /**
     * Set only when an existing alarm is being edited; whether it is null picks update or create
     * when the button is tapped.
     */
    Alarm editAlarm;

    /**
     * Holds "price" or "percentage" and is sent as the alarm type; the icon taps and the edit
     * setup change it.
     */
    String alarmType = "price";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        initializeUiComponents();
        // Both extras are read with the same keys the starting screen must use; a missing key
        // yields null.
        stock = (Stock) getIntent().getSerializableExtra("passStockObject");
        editAlarm = (Alarm) getIntent().getSerializableExtra("passAlarmObject");
        // If both extras are present, the stock wins and the screen opens in create mode.
        if (stock != null) {
            updateUiValues(stock);
        }else if(editAlarm!=null){
            updateUiValueForEdit();
        }else {
            // finish() only schedules closing, so onCreate still runs on and attaches the icon
            // listeners below.
            finish();
        }

        // Selecting price tints this icon light blue, greys the other, and shows the current price
        // as the hint.
        priceTypeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceTypeImageView.clearColorFilter();
                priceTypeImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                percentTypeImageView.clearColorFilter();
                percentTypeImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.lineLightGray));
                alarmType = "price";
                alarmTypeTitle.setText(getString(R.string.price));
                // when editing, no stock is passed, so the alarm's own values are shown
                if (stock != null) {
                    alarmValueEditText.setHint(stock.getCurrencySymbol() + Helper.getMoneyStringFromDouble(stock.getValue()));
                } else {
                    alarmValueEditText.setHint(editAlarm.getCurrencySymbol() + Helper.getMoneyStringFromDouble(editAlarm.getValue()));
                }
            }
        });

        // Mirror of the price listener: the hint becomes the current change percentage behind a
        // "%" sign.
        percentTypeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percentTypeImageView.clearColorFilter();
                percentTypeImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                priceTypeImageView.clearColorFilter();
                priceTypeImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.lineLightGray));
                alarmType = "percentage";
                alarmTypeTitle.setText(getString(R.string.percentage));
                if (stock != null) {
                    alarmValueEditText.setHint("%" + Helper.getMoneyStringFromDouble(stock.getDiffPercentage()));
                } else {
                    alarmValueEditText.setHint("%" + Helper.getMoneyStringFromDouble(editAlarm.getDiffPercentage()));
                }
            }
        });
    }

    /**
     * Must run after setContentView and before updateUiValues or updateUiValueForEdit, which write
     * into these views.
     */
    private void initializeUiComponents() {
        cancelTextView = findViewById(R.id.cancelTextView);
        stockCodeTextView = findViewById(R.id.stockCodeTextView);
        marketNameTextView = findViewById(R.id.marketNameTextView);
        stockNameTextView = findViewById(R.id.stockNameTextView);
        stockCodeSecondLineTextView = findViewById(R.id.stockCodeSecondLineTextView);
        diffPercentageTextView = findViewById(R.id.diffPercentageTextView);
        stockValueTextView = findViewById(R.id.stockValueTextView);
        percentageStatusImageView = findViewById(R.id.percentageStatusImageView);
        priceTypeImageView = findViewById(R.id.priceTypeImageView);
        percentTypeImageView = findViewById(R.id.percentTypeImageView);
        marketStatusView = findViewById(R.id.marketStatusView);
        alarmTypeTitle  =findViewById(R.id.alarmTypeTitle);
        alarmValueEditText = findViewById(R.id.alarmValueEditText);
        repeatingSwitch = findViewById(R.id.repeatingSwitch);
        addAlarmButton = findViewById(R.id.addAlarmButton);
        buttonDotsProgress = findViewById(R.id.buttonDotsProgress);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only field makes the tap do nothing, with no message.
                if (!Strings.isEmptyOrWhitespace(alarmValueEditText.getText().toString())) {
                    // Hiding the button until a callback or the zero-value branch restores it
                    // blocks a second submit while a request is pending.
                    buttonDotsProgress.setVisibility(View.VISIBLE);
                    addAlarmButton.setVisibility(View.GONE);
                    try {
                        // Input with grouping commas, such as "1,250", makes parseDouble throw and
                        // lands in the catch below; "1250" parses.
                        double alarmValue = Double.parseDouble(alarmValueEditText.getText().toString());
                        if (editAlarm != null) {
                            updateAlarm(alarmValue);
                        } else {
                            createAlarm(alarmValue);
                        }
                    }catch (NumberFormatException e){
                        // No request was sent, so the button is restored here before the error
                        // dialog.
                        buttonDotsProgress.setVisibility(View.GONE);
                        addAlarmButton.setVisibility(View.VISIBLE);
                        Helper.showSomethingWentWrongErrorDialog(getApplicationContext(),getSupportFragmentManager());
                    }
                }
            }
        });
    }

    /**
     * Fills the header from the stock in create mode; the hint starts as the price because
     * alarmType defaults to "price".
     */
    private void updateUiValues(Stock stock) {
        stockCodeTextView.setText(stock.getCode());
        marketNameTextView.setText(stock.getMarketName());
        stockNameTextView.setText(stock.getName());
        stockCodeSecondLineTextView.setText(stock.getCode());
        stockValueTextView.setText(stock.getCurrencySymbol() + Helper.getStringValueFromDoubleWithTenDigit(stock.getValue()));
        alarmValueEditText.setHint(stock.getCurrencySymbol() + Helper.getStringValueFromDoubleWithTenDigit(stock.getValue()));

        // A negative change gets the down icon and red text; zero or positive gets a "+" prefix in
        // the default colour and icon.
        if (stock.getDiffPercentage() < 0.0) {
            percentageStatusImageView.setImageResource(R.drawable.down_icon);
            diffPercentageTextView.setTextColor(getColor(R.color.lostRed));
            diffPercentageTextView.setText(Helper.getMoneyStringFromDouble(stock.getDiffPercentage()) + " %");
        } else {
            diffPercentageTextView.setText("+" + Helper.getMoneyStringFromDouble(stock.getDiffPercentage()) + " %");
        }

        // A market-open flag of 0 swaps in the closed-market dot; any other value keeps the
        // layout's default dot.
        if (stock.getIsMarketOpen() == 0) {
            marketStatusView.setBackground(getDrawable(R.drawable.dot_for_market_close));
        }
    }

    private void updateUiValueForEdit(){
        // Without its grouping commas, so an unchanged value of 1,000 or more still parses on Update.
        alarmValueEditText.setText(Helper.getStringValueFromDoubleWithTenDigit(editAlarm.getAlarmValue()).replace(",", ""));
        // Only a stored value of 1 turns the switch on; any other value leaves it off.
        if (editAlarm.getIsRepeat() == 1){
            repeatingSwitch.setChecked(true);
        }else {
            repeatingSwitch.setChecked(false);
        }
        // Any stored type other than "price" is handled as a percentage alarm.
        if ("price".equals(editAlarm.getType())){
            priceTypeImageView.clearColorFilter();
            priceTypeImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
            percentTypeImageView.clearColorFilter();
            percentTypeImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.lineLightGray));
            alarmType = "price";
            alarmValueEditText.setHint(editAlarm.getCurrencySymbol() + Helper.getMoneyStringFromDouble(editAlarm.getValue()));
        }else {
            percentTypeImageView.clearColorFilter();
            percentTypeImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
            priceTypeImageView.clearColorFilter();
            priceTypeImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.lineLightGray));
            alarmType = "percentage";
            alarmTypeTitle.setText(getString(R.string.percentage));
            alarmValueEditText.setHint("%" + Helper.getMoneyStringFromDouble(editAlarm.getDiffPercentage()));
        }
        // The icon tint, title, hint and alarmType follow the stored type, as a tap on its icon
        // sets them.
        addAlarmButton.setText(R.string.update_alarm);
        // The header uses the alarm's own code, name, market and values, since no Stock object
        // exists in edit mode.
        stockCodeTextView.setText(editAlarm.getCode());
        marketNameTextView.setText(editAlarm.getMarketName());
        stockNameTextView.setText(editAlarm.getName());
        stockCodeSecondLineTextView.setText(editAlarm.getCode());
        stockValueTextView.setText(editAlarm.getCurrencySymbol() + Helper.getStringValueFromDoubleWithTenDigit(editAlarm.getValue()));

        if (editAlarm.getDiffPercentage() < 0.0) {
            percentageStatusImageView.setImageResource(R.drawable.down_icon);
            diffPercentageTextView.setTextColor(getColor(R.color.lostRed));
            diffPercentageTextView.setText(Helper.getMoneyStringFromDouble(editAlarm.getDiffPercentage()) + " %");
        } else {
            diffPercentageTextView.setText("+" + Helper.getMoneyStringFromDouble(editAlarm.getDiffPercentage()) + " %");
        }

        if (editAlarm.getIsMarketOpen() == 0) {
            marketStatusView.setBackground(getDrawable(R.drawable.dot_for_market_close));
        }
    }

    /**
     * Takes the parsed value from the add button; the code, repeat flag and type come from the
     * stock, the switch and alarmType.
     */
    public void createAlarm(final double alarmValue) {

        AlarmClient client = ServiceGenerator.createService(AlarmClient.class);

        // A value of exactly 0.0 sends nothing and just restores the button, with no message.
        if (alarmValue != 0.0) {
            Alarm alarm = new Alarm();
            alarm.setAlarmValue(alarmValue);
            alarm.setCode(stock.getCode());
            alarm.setIsRepeat(repeatingSwitch.isChecked() ? 1 : 0);
            alarm.setType(alarmType);

            // enqueue runs the request off the main thread; Retrofit on Android delivers these
            // callbacks on the main thread, so they can touch views.
            client.postAlarm(alarm).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // Both callbacks restore the button first, so the user can retry after any
                    // outcome.
                    buttonDotsProgress.clearAnimation();
                    buttonDotsProgress.setVisibility(View.GONE);
                    addAlarmButton.setVisibility(View.VISIBLE);
                    if (response.isSuccessful()) {
                        // Posting true on the shared bus tells subscribers of
                        // AlarmFragmentListener that the alarm list changed.
                        GlobalBus.getBus().post(new AlarmFragmentListener(true));
                        Helper.showSuccessDialogAfterFinishActivity(AddAlarmActivity.this, getSupportFragmentManager(), getString(R.string.success_add_alarm));
                    }else {
                        Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    buttonDotsProgress.clearAnimation();
                    buttonDotsProgress.setVisibility(View.GONE);
                    addAlarmButton.setVisibility(View.VISIBLE);
                    Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
                }
            });
        } else {
            buttonDotsProgress.setVisibility(View.GONE);
            addAlarmButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unlike createAlarm, no zero check is made here, so a value of 0.0 is sent.
     */
    private void updateAlarm(double alarmValue){
        AlarmClient client = ServiceGenerator.createService(AlarmClient.class);
        // A fresh Alarm is built rather than editing editAlarm, carrying over only the id, active
        // flag and code alongside the new fields.
        Alarm newAlarm = new Alarm();
        newAlarm.setAlarmId(editAlarm.getAlarmId());
        newAlarm.setIsRepeat(repeatingSwitch.isChecked() ? 1 : 0);
        newAlarm.setType(alarmType);
        // The active flag is copied so that editing leaves the alarm's on/off state unchanged.
        newAlarm.setIsActive(editAlarm.getIsActive());
        newAlarm.setAlarmValue(alarmValue);
        newAlarm.setCode(editAlarm.getCode());
        // The response body is typed as Alarm but never read; only isSuccessful decides which
        // dialog appears.
        client.updateAlarm(newAlarm).enqueue(new Callback<Alarm>() {
            @Override
            public void onResponse(Call<Alarm> call, Response<Alarm> response) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                addAlarmButton.setVisibility(View.VISIBLE);
                if (response.isSuccessful()){
                    GlobalBus.getBus().post(new AlarmFragmentListener(true));
                    // The success dialog reuses the update_alarm string, the same text as the
                    // button label in edit mode.
                    Helper.showSuccessDialogAfterFinishActivity(AddAlarmActivity.this, getSupportFragmentManager(), getString(R.string.update_alarm));
                }else {
                    Helper.showSomethingWentWrongErrorDialog(getApplicationContext(),getSupportFragmentManager());
                }
            }

            @Override
            public void onFailure(Call<Alarm> call, Throwable t) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                addAlarmButton.setVisibility(View.VISIBLE);
                Helper.showSomethingWentWrongErrorDialog(getApplicationContext(),getSupportFragmentManager());
            }
        });
    }

    /**
     * Back closes the screen without saving, the same as the cancel text.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
