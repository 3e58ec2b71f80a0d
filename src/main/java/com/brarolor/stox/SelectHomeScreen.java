/*
 * Lets the user choose a portfolio or a watchlist home screen and saves that choice. onCreate
 * wires the views, preselects the option stored under user_home_screen, and sends taps on either
 * option through changeColorsForSelected, which repaints both cards and sets selectedHomeScreen.
 * The continue button calls updateHomeScreen, which sends selectedHomeScreen to the server through
 * UserClient. Only after a successful response does it store the choice locally and leave the
 * screen. The FromSettingsButton extra switches the flow: when present the screen just closes
 * after saving, otherwise it continues to SelectLoginMethodActivity.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.UserClient;
import com.brarolor.stox.components.HorizontalDottedProgress;
import com.brarolor.stox.model.Users;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectHomeScreen extends BaseActivity {

    LinearLayout portfolioLayout,watchListLayout;
    ImageView portfolioImageView,watchListImageView,portfolioCheckBoxImageView,watchListCheckBoxImageView,backButtonImageView;
    TextView backTextView;
    Button continueButton;
    /**
     * Current choice, either portfolio or watchlist. Only changeColorsForSelected changes it, and
     * it is the value sent and saved. This default is overwritten in onCreate once the stored
     * preference is read.
     */
    String selectedHomeScreen = "portfolio";
    /**
     * Non-null when the FromSettingsButton string extra was supplied; any value, even an empty
     * string, counts, since only its presence is tested.
     */
    String fromSettingsPage;
    HorizontalDottedProgress buttonDotsProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_home_screen);

        portfolioLayout = findViewById(R.id.portfolioSelectLayout);
        watchListLayout = findViewById(R.id.watchListSelectLayout);

        portfolioImageView = findViewById(R.id.portfolioSelectImageView);
        watchListImageView = findViewById(R.id.watchListSelectImageView);

        portfolioCheckBoxImageView = findViewById(R.id.portfolioCheckImageView);
        watchListCheckBoxImageView = findViewById(R.id.watchListCheckImageView);

        backTextView = findViewById(R.id.backTextView);
        continueButton = findViewById(R.id.continueButton);
        backButtonImageView = findViewById(R.id.backButtonImageView);

        buttonDotsProgress = findViewById(R.id.buttonDotsProgress);

        fromSettingsPage = getIntent().getStringExtra("FromSettingsButton");

        // Opened from settings: the button reads Save, and a back text appears that closes the
        // screen without sending anything.
        if(fromSettingsPage != null){
            continueButton.setText(getString(R.string.save));
            backTextView.setVisibility(View.VISIBLE);
            backTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHomeScreen();
            }
        });

        // Only the exact value watchlist preselects the watchlist card; a missing preference or
        // any other string falls back to portfolio.
        String userHomeScreenPref = Helper.getStringValueToUserSharedPreferenceByKey("user_home_screen");
        if (userHomeScreenPref != null && userHomeScreenPref.equals("watchlist")) {
            changeColorsForSelected(1);
        } else {
            changeColorsForSelected(0);
        }

        portfolioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColorsForSelected(0);
            }
        });

        watchListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColorsForSelected(1);
            }
        });
        backButtonImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hides the continue button and shows the dotted progress while the request runs, so the
     * choice cannot be submitted twice at once; both callbacks restore the button first.
     */
    private void updateHomeScreen(){
        buttonDotsProgress.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);
        UserClient userClient = ServiceGenerator.createService(UserClient.class);

        userClient.updateHomeScreen(selectedHomeScreen).enqueue(new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                // A non-2xx reply leaves the local preference untouched and keeps the user here
                // with an error dialog, free to retry.
                if (response.isSuccessful()) {
                    Users users = response.body();

                    if(users.getFirstName() != null){
                        Helper.saveLocalUserFirstNameAndFullName(users.getFirstName(), users.getFullName());
                    }

                    // Written only after the server accepted the value, keeping both in step;
                    // onCreate reads this same key next time.
                    Helper.writeStringValueToUserSharedPreference("user_home_screen",selectedHomeScreen);

                    // From settings the screen just closes; during onboarding it opens the login
                    // method screen and finishes, so back does not return here.
                    if (fromSettingsPage != null){
                        finish();
                    } else {
                        Intent intent = new Intent(SelectHomeScreen.this,SelectLoginMethodActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Helper.showSomethingWentWrongErrorDialog(getApplicationContext(),getSupportFragmentManager());
                }
            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                Helper.showSomethingWentWrongErrorDialog(getApplicationContext(),getSupportFragmentManager());
            }
        });
    }

    /**
     * Maps an index to the stored string and moves the blue border and checked box onto the chosen
     * card, the grey border and empty box onto the other. Index 0 is portfolio, 1 is watchlist;
     * any other index changes nothing.
     */
    private void changeColorsForSelected(int selectedIndex){
        if(selectedIndex == 0){
            selectedHomeScreen = "portfolio";
            portfolioImageView.setBackground(getResources().getDrawable(R.drawable.select_screen_border_blue));
            portfolioCheckBoxImageView.setImageResource(R.drawable.selected_checkbox);
            watchListImageView.setBackground(getResources().getDrawable(R.drawable.select_screen_border_gray));
            watchListCheckBoxImageView.setImageResource(R.drawable.empty_checkbox_border);
        } else if(selectedIndex == 1) {
            selectedHomeScreen = "watchlist";
            watchListImageView.setBackground(getResources().getDrawable(R.drawable.select_screen_border_blue));
            watchListCheckBoxImageView.setImageResource(R.drawable.selected_checkbox);
            portfolioImageView.setBackground(getResources().getDrawable(R.drawable.select_screen_border_gray));
            portfolioCheckBoxImageView.setImageResource(R.drawable.empty_checkbox_border);
        }
    }
    /**
     * Back closes the screen without sending or saving the current selection.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
