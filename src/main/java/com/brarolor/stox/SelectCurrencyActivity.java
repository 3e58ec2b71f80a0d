/*
 * Shows a searchable list of currencies fetched from the server and saves the chosen one as the
 * user's base currency. It works in two modes, chosen by whether the launching intent carries a
 * "FromSettingsButton" extra. In onboarding mode, saving goes straight to the server and then
 * opens SelectHomeScreen. In settings mode, the user must first confirm a portfolio-reset warning,
 * and a successful save reopens MainActivity and finishes this screen. selectedCurrency is shared
 * state: the list loader sets it from the saved preference or the first entry, item taps replace
 * it, and both save buttons do nothing while it is null.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.brarolor.stox.adapters.CurrencyAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.CurrencyClient;
import com.brarolor.stox.api.clients.UserClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.HorizontalDottedProgress;
import com.brarolor.stox.model.Currency;
import com.brarolor.stox.model.Users;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectCurrencyActivity extends BaseActivity {

    RecyclerView recyclerView;
    EditText searchEditText;
    Button continueButton;
    CurrencyAdapter currencyAdapter;
    /**
     * The currency that will be sent on save. It stays null until the list loads, and also when a
     * saved code matches no entry.
     */
    Currency selectedCurrency;
    ShimmerFrameLayout shimmerContainer;
    ImageView backButtonImageView;
    TextView saveTextView;
    HorizontalDottedProgress buttonDotsProgress;
    String fromSettingsPage;

    /**
     * Kept in a field so the dialog callbacks can dismiss the same instance that was shown.
     */
    GenericAlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_currency);

        recyclerView = findViewById(R.id.recyclerView);
        searchEditText = findViewById(R.id.searchEditText);
        continueButton = findViewById(R.id.continueButton);
        shimmerContainer = findViewById(R.id.shimmer_view_container);
        // The shimmer placeholder keeps running until the currency list loads successfully. On an
        // error it stays up behind the retry dialog.
        shimmerContainer.startShimmer();
        searchEditText.clearFocus();
        backButtonImageView = findViewById(R.id.backButtonImageView);
        saveTextView = findViewById(R.id.saveTextView);
        buttonDotsProgress = findViewById(R.id.buttonDotsProgress);

        // Only the presence of this string selects settings mode, not its value.
        fromSettingsPage = getIntent().getStringExtra("FromSettingsButton");

        if (fromSettingsPage != null) {
            continueButton.setText(getString(R.string.save));
            // The extra save text is shown and wired only in settings mode. Because
            // fromSettingsPage is never reassigned, a tap here always goes through the warning
            // dialog branch.
            saveTextView.setVisibility(View.VISIBLE);//save text view
            saveTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedCurrency != null) {
                        if (fromSettingsPage == null) {
                            updateBaseCurrency();
                        } else {
                            // Confirmation is needed because changing the base currency from
                            // settings is described to the user as resetting the portfolio.
                            alertDialog = new GenericAlertDialog(Constants.ACTION_ALERT_DIALOG, getString(R.string.warning), getString(R.string.portfolio_reset_description),
                                    getString(R.string.okey), getString(R.string.cancel_dialog));
                            alertDialog.show(getSupportFragmentManager(), "CustomDialog");
                            alertDialog.setCallBack(new GenericDialogCallBack() {
                                @Override
                                public void primaryButtonCallBack() {
                                    alertDialog.dismiss();
                                    // The save starts only after the dialog is dismissed through
                                    // its primary button; the secondary button just closes it.
                                    updateBaseCurrency(); //Save
                                }

                                @Override
                                public void secondaryButtonCallBack() {
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    }
                }
            });
        }

        // Loaded after the mode is set up but before the button listeners exist. The listeners do
        // nothing until selectedCurrency is set by this load or by a tap.
        getCurrencyListAndPrepareUi();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedCurrency != null) {
                    if (fromSettingsPage == null) {
                        updateBaseCurrency();
                    } else {
                        alertDialog = new GenericAlertDialog(Constants.ACTION_ALERT_DIALOG, getString(R.string.warning), getString(R.string.portfolio_reset_description),
                                getString(R.string.okey), getString(R.string.cancel_dialog));
                        alertDialog.show(getSupportFragmentManager(), "CustomDialog");
                        alertDialog.setCallBack(new GenericDialogCallBack() {
                            @Override
                            public void primaryButtonCallBack() {
                                alertDialog.dismiss();
                                updateBaseCurrency(); //Save
                            }

                            @Override
                            public void secondaryButtonCallBack() {
                                alertDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter exists only once the currency list has loaded
                if (currencyAdapter != null) {
                    // Each change to the search text refilters the adapter with the whole current
                    // query.
                    currencyAdapter.getFilter().filter(s.toString());
                }
            }
        });

        backButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updateBaseCurrency() {
        // Progress dots replace the continue button while the request is in flight, which blocks a
        // second tap on it. Both callbacks swap them back.
        buttonDotsProgress.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);

        UserClient service = ServiceGenerator.createService(UserClient.class);
        HashMap<String, String> requestData = new HashMap<>();
        // The request body holds a single "currency" entry carrying the selected code.
        requestData.put("currency", selectedCurrency.getCode());

        Call<Users> call = service.updateDefaultCurrency(requestData);
        call.enqueue(new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    Users user = response.body();
                    // The stored names are refreshed only when the response carries a first name.
                    if (user.getFirstName() != null) {
                        Helper.saveLocalUserFirstNameAndFullName(user.getFirstName(), user.getFullName());
                    }

                    // Four preference keys cache the chosen currency locally. They are written
                    // only after the server has accepted the change, so the cache matches the
                    // server.
                    Helper.writeStringValueToUserSharedPreference("baseCurrencyFilterName", selectedCurrency.getFilterName());
                    Helper.writeStringValueToUserSharedPreference("baseCurrencyImageUrl", selectedCurrency.getCurrencyImageUrl());
                    Helper.writeStringValueToUserSharedPreference("baseCurrencyCode", selectedCurrency.getCode());
                    Helper.writeStringValueToUserSharedPreference("baseCurrencySymbol", selectedCurrency.getSymbol());

                    if (fromSettingsPage == null) {
                        // In onboarding this screen is not finished, so Back from the home-screen
                        // picker returns here.
                        Intent intent = new Intent(SelectCurrencyActivity.this, SelectHomeScreen.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SelectCurrencyActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
                }
            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
            }
        });
    }

    private void getCurrencyListAndPrepareUi() {
        CurrencyClient service = ServiceGenerator.createService(CurrencyClient.class);

        Call<List<Currency>> call = service.getCurrencyList();
        call.enqueue(new Callback<List<Currency>>() {
            @Override
            public void onResponse(Call<List<Currency>> call, Response<List<Currency>> response) {
                if (response.isSuccessful()) {
                    List<Currency> currencyList = response.body();
                    // A previously saved code takes priority. Every list entry with that code is
                    // checked, and the last match becomes selectedCurrency. With no saved code the
                    // first entry is picked, and an empty list leaves nothing selected.
                    String savedCurrencyCode = Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencyCode");
                    if (savedCurrencyCode != null) {
                        for (Currency currency : currencyList) {
                            if (savedCurrencyCode.equals(currency.getCode())) {
                                currency.setChecked(true);
                                selectedCurrency = currency;
                            }
                        }
                    } else {
                        if (currencyList != null && currencyList.size() > 0) {
                            currencyList.get(0).setChecked(true);
                            selectedCurrency = currencyList.get(0);
                        }
                    }

                    prepareCurrencyRecyclerViewAndUpdateUi(currencyList);
                    shimmerContainer.stopShimmer();
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerContainer.setVisibility(View.GONE);
                } else {
                    // Both dialog buttons dismiss and retry the whole load, so the only way past a
                    // failure is a successful fetch or leaving the screen.
                    GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, getString(R.string.error),
                            getString(R.string.something_went_wrong), getString(R.string.okey), null);
                    alertDialog.show(getSupportFragmentManager(), "CustomDialog");
                    alertDialog.setCallBack(new GenericDialogCallBack() {
                        @Override
                        public void primaryButtonCallBack() {
                            alertDialog.dismiss();
                            getCurrencyListAndPrepareUi();
                        }

                        @Override
                        public void secondaryButtonCallBack() {
                            alertDialog.dismiss();
                            getCurrencyListAndPrepareUi();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<List<Currency>> call, Throwable t) {
                // A network failure is handled the same way as an unsuccessful response: show an
                // error, then retry on either button.
                GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, getString(R.string.error),
                        getString(R.string.something_went_wrong), getString(R.string.okey), null);
                alertDialog.show(getSupportFragmentManager(), "CustomDialog");
                alertDialog.setCallBack(new GenericDialogCallBack() {
                    @Override
                    public void primaryButtonCallBack() {
                        alertDialog.dismiss();
                        getCurrencyListAndPrepareUi();
                    }

                    @Override
                    public void secondaryButtonCallBack() {
                        alertDialog.dismiss();
                        getCurrencyListAndPrepareUi();
                    }
                });
            }
        });
    }

    private void prepareCurrencyRecyclerViewAndUpdateUi(List<Currency> currencyList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created only here, after a successful load. The search watcher checks for
        // it before filtering because of this.
        currencyAdapter = new CurrencyAdapter(this, currencyList);
        recyclerView.setAdapter(currencyAdapter);

        currencyAdapter.setOnItemListener(new CurrencyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Currency selectedCurrencyItem) {
                // Every entry in the full list is unchecked, not only the filtered rows on screen,
                // so just one currency stays checked before the tapped one is marked.
                // notifyDataSetChanged then redraws all rows.
                for (Currency currency : currencyList) {
                    currency.setChecked(false);
                }

                selectedCurrencyItem.setChecked(true);
                selectedCurrency = selectedCurrencyItem;
                currencyAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen, whichever mode it was opened in.
        finish();
    }
}
