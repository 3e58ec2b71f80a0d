/*
 * Hosts the main screen: a bottom navigation bar whose five items each show one fragment in a
 * shared container, created on first use, by hiding the fragment held in active and showing the
 * chosen one. Each fragment is added once under a fixed tag from "1" to "5", and after recreate()
 * onCreate looks those tags up so the restored copies are reused. Event bus messages set flags
 * that onResume reads to switch tabs when the user returns from another screen. A purchase check
 * at start may downgrade the user to free and recreate the activity.
 */
package com.brarolor.stox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.util.Strings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.PurchaseClient;
import com.brarolor.stox.components.AppRater;
import com.brarolor.stox.eventBus.AlarmFragmentListener;
import com.brarolor.stox.eventBus.DashBoardFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.fragments.AlarmFragment;
import com.brarolor.stox.fragments.AnalyticFragment;
import com.brarolor.stox.fragments.DashBoardFragment;
import com.brarolor.stox.fragments.SearchFragment;
import com.brarolor.stox.fragments.WatchListFragment;
import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.PurchaseValidate;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Helper;
import com.brarolor.stox.utils.PrefManager;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    BottomNavigationView navigation;
    FragmentManager fm = getSupportFragmentManager();
    Fragment fragmentAlert;
    Fragment fragmentDashBoard;
    Fragment fragmentWatchList;
    Fragment fragmentSearch;
    Fragment fragmentAnalytics;
    /**
     * Starts null, because fragmentWatchList is still null when fields are initialized; the first
     * open call therefore only adds its fragment, which the container shows, and skips the
     * hide/show step.
     */
    Fragment active = fragmentWatchList;
    /**
     * Set by the event bus handlers while another screen is in front, then read and cleared in
     * onResume.
     */
    boolean openAlertFragmentAfterAddAlarm = false;
    boolean openDashBoardFragmentAfterAddTransaction = false;
    /**
     * True for 2000 ms after a first back press; a second press inside that window leaves the
     * activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    private PrefManager prefManager;


    @Override
    protected void onResume() {
        super.onResume();
        // The alert flag is checked first: if both flags are set, the alerts tab opens and the
        // dashboard flag stays set until the next resume.
        if (openAlertFragmentAfterAddAlarm) {
            // Checking the menu item keeps the highlighted tab in step with the fragment that the
            // open call below shows.
            navigation.getMenu().findItem(R.id.navigation_alerts).setChecked(true);
            openAlarmFragment();
            openAlertFragmentAfterAddAlarm = false;
        } else if (openDashBoardFragmentAfterAddTransaction) {
            navigation.getMenu().findItem(R.id.navigation_dash_board).setChecked(true);
            openDashboardFragment();
            openDashBoardFragmentAfterAddTransaction = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The default of true means the promotion screen opens whenever this key has never been
        // written.
        boolean isFirstTime = getApplicationContext()
                .getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
                .getBoolean("IsFirstTimeLaunch5", true);

        if(isFirstTime){
            Intent intent = new Intent(this, PromotionActivity.class);
            startActivity(intent);
        }

        AppRater.app_launched(this);

        // Paired with the unregister in onDestroy, so the onEvent handlers receive events for this
        // activity's whole life, including while another screen covers it.
        GlobalBus.getBus().register(this);

        String stockCode = getIntent().getStringExtra("stockCode");

        // A non-blank stockCode extra opens the detail screen for that stock on top of this one;
        // the tabs below are still set up.
        if (!Strings.isEmptyOrWhitespace(stockCode)) {
            Intent intent = new Intent(this, StockDetailActivity.class);
            intent.putExtra("stockCode", stockCode);
            startActivity(intent);
        }

        // After recreate() the fragment manager has already restored the tabs: take them back
        // instead of adding a second copy of each
        if (savedInstanceState != null) {
            fragmentDashBoard = fm.findFragmentByTag("1");
            fragmentWatchList = fm.findFragmentByTag("2");
            fragmentSearch = fm.findFragmentByTag("3");
            fragmentAlert = fm.findFragmentByTag("4");
            fragmentAnalytics = fm.findFragmentByTag("5");
            // The last fragment in this order that is not hidden becomes active. For example, if
            // search was showing before recreate, fragmentSearch is the only visible one and is
            // picked. Tabs that were never opened stay null and are created when first selected.
            for (Fragment fragment : new Fragment[]{fragmentDashBoard, fragmentWatchList, fragmentSearch, fragmentAlert, fragmentAnalytics}) {
                if (fragment != null && !fragment.isHidden()) {
                    active = fragment;
                }
            }
        }

        navigation = findViewById(R.id.bottomNavigationView);
        navigation.setItemIconTintList(null);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        String userHomeScreenValue = Helper
                .getStringValueToUserSharedPreferenceByKey("user_home_screen");


        // Only the exact value "watchlist" selects the watch list. Null or any other value falls
        // back to the dashboard. The home screen is chosen on a fresh start only: after
        // recreate() the restored tab stays.
        if (savedInstanceState == null) {
            if (userHomeScreenValue != null && userHomeScreenValue.equals("watchlist")) {
                navigation.getMenu().findItem(R.id.navigation_watch_list).setChecked(true);
                openWatchListFragment();
            } else {
                navigation.getMenu().findItem(R.id.navigation_dash_board).setChecked(true);
                openDashboardFragment();
            }
        }

        // Runs on every create, including after the recreate() it may trigger; by then the stored
        // value is "free", so no second request is sent.
        checkPackageStatus();

    }

    @Override
    protected void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Every item, including ids not listed, returns true, so the bar always marks the
            // tapped item as selected.
            switch (item.getItemId()) {
                case R.id.navigation_dash_board:
                    openDashboardFragment();
                    break;
                case R.id.navigation_watch_list:
                    openWatchListFragment();
                    break;
                // The add-transaction item opens the search tab.
                case R.id.navigation_add_transaction:
                    openSearchFragment();
                    break;
                case R.id.navigation_alerts:
                    openAlarmFragment();
                    break;
                case R.id.navigation_analytics:
                    openAnalyticsFragment();
                    break;
            }

            return true;
        }
    };


    /**
     * Asks the server to validate the stored purchase unless the saved subscription is exactly
     * "free"; a null saved value also sends the request. Only a body whose isSuccess() is false
     * downgrades the user. A null body, which includes HTTP errors, or a network failure leaves
     * the stored subscription unchanged.
     */
    private void checkPackageStatus() {
        PurchaseClient purchaseClient = ServiceGenerator.createServiceWithoutToken(PurchaseClient.class);
        PurchaseValidate validate = new PurchaseValidate();

        if (!"free".equals(Helper.getSubscribeValueFromPref())) {
            validate.setProductId(Helper.getPurchaseSkuValueFromPref());
            validate.setPurchaseToken(Helper.getPurchaseTokenValueFromPref());
            purchaseClient.postValidatePurchase(validate).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.body() != null) {
                        if (!response.body().isSuccess()) {
                            // Marks the user free and turns app_theme_key off, then recreate()
                            // rebuilds the activity under these settings; onCreate then reuses the
                            // restored fragments by tag.
                            Helper.saveSubscribeValueToPref("free");
                            Helper.writeBooleanValueToCommonSharedPreference("app_theme_key", false);
                            recreate();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {

                }
            });
        }
    }

    @Subscribe
    public void onEvent(AlarmFragmentListener alarmFragmentListener) {
        // Only an event with isOpen() true sets the flag; a false one never clears a flag that is
        // already set.
        if (alarmFragmentListener.isOpen()) {
            openAlertFragmentAfterAddAlarm = true;
        }
    }

    @Subscribe
    public void onEvent(DashBoardFragmentListener dashBoardFragmentListener) {
        if (dashBoardFragmentListener.isOpen()) {
            openDashBoardFragmentAfterAddTransaction = true;
        }
    }

    /**
     * Every open method follows the same steps: add the fragment once under its tag, then in one
     * transaction hide the current fragment and show this one, and record it as active. The tag
     * must match the one looked up in onCreate, or a recreate would add a second copy.
     */
    private void openAlarmFragment() {
        if (fragmentAlert == null) {
            // Instantiate a new fragment.
            fragmentAlert = new AlarmFragment();

            // Add the fragment to the activity.
            fm.beginTransaction().add(R.id.fragment_container, fragmentAlert, "4").commit();
        }

        if (active != null) {
            fm.beginTransaction().hide(active).show(fragmentAlert).commit();
        }

        active = fragmentAlert;
    }

    private void openDashboardFragment() {
        if (fragmentDashBoard == null) {
            // Instantiate a new fragment.
            fragmentDashBoard = new DashBoardFragment();

            // Add the fragment to the activity.
            fm.beginTransaction().add(R.id.fragment_container, fragmentDashBoard, "1").commit();
        }

        // active is null only before the first tab opens; in that case the newly added fragment is
        // simply left visible.
        if (active != null) {
            fm.beginTransaction().hide(active).show(fragmentDashBoard).commit();
        }
        active = fragmentDashBoard;
    }

    private void openWatchListFragment() {
        if (fragmentWatchList == null) {
            // Instantiate a new fragment.
            fragmentWatchList = new WatchListFragment();

            // Add the fragment to the activity.
            fm.beginTransaction().add(R.id.fragment_container, fragmentWatchList, "2").commit();
        }

        if (active != null) {
            fm.beginTransaction().hide(active).show(fragmentWatchList).commit();
        }
        active = fragmentWatchList;
    }

    private void openSearchFragment() {
        if (fragmentSearch == null) {
            // Instantiate a new fragment.
            fragmentSearch = new SearchFragment();

            // Add the fragment to the activity.
            fm.beginTransaction().add(R.id.fragment_container, fragmentSearch, "3").commit();
        }

        if (active != null) {
            fm.beginTransaction().hide(active).show(fragmentSearch).commit();
        }

        active = fragmentSearch;
    }

    private void openAnalyticsFragment() {
        if (fragmentAnalytics == null) {
            // Instantiate a new fragment.
            fragmentAnalytics = new AnalyticFragment();

            // Add the fragment to the activity.
            fm.beginTransaction().add(R.id.fragment_container, fragmentAnalytics, "5").commit();
        }

        if (active != null) {
            fm.beginTransaction().hide(active).show(fragmentAnalytics).commit();
        }

        active = fragmentAnalytics;
    }

    @Override
    public void onBackPressed() {
        // On a second press within the window, the default back handling runs and finish() closes
        // the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finish();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.exit_secondary_click),
                    Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so a later single press only shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

}
