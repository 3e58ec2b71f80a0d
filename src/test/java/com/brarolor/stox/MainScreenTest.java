/*
 * Drives the main screen under Robolectric after seeding a signed-in, onboarded user, then checks
 * it through views, the fragment manager, started intents, toasts, the app-rater preferences and
 * the event bus. onboardedUser writes the local preferences from the server's currency list, and
 * startMain builds and sets up the activity, then waits for the dashboard layout to settle; most
 * tests call them in that order. Tabs are found by the fragment tags "1" to "5". The rate-prompt
 * tests move the rater's recorded first launch back in time instead of waiting for days to pass.
 */
package com.brarolor.stox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.CurrencyClient;
import com.brarolor.stox.components.AppRater;
import com.brarolor.stox.components.RateAlertDialog;
import com.brarolor.stox.eventBus.AlarmFragmentListener;
import com.brarolor.stox.eventBus.DashBoardFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.SearchFragmentListener;
import com.brarolor.stox.eventBus.WatchListFragmentListener;
import com.brarolor.stox.fragments.DashBoardFragment;
import com.brarolor.stox.fragments.WatchListFragment;
import com.brarolor.stox.model.Currency;
import com.brarolor.stox.utils.Helper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen: its tabs, the launch extras, back to exit, the promotion and the rate prompt. */
public class MainScreenTest extends AppTest {

    /** A set-up user with the local prefs the onboarding screens write (name, base currency, home screen). */
    static void onboardedUser(String currency, String homeScreen) throws Exception {
        // Signs in a set-up user whose currency and home screen match what the preferences below
        // record, so the server and the device agree.
        signInSetUpUser("+15550100", currency, homeScreen);
        Helper.saveLocalUserFirstNameAndFullName("Ada", "Ada Lovelace");
        Helper.writeStringValueToUserSharedPreference("user_email", "ada@example.com");
        // Copies the four base-currency keys from the entry whose code equals the argument. If no
        // entry matches, the keys stay unset; if several match, the last one wins.
        for (Currency c : call(ServiceGenerator.createService(CurrencyClient.class).getCurrencyList())) {
            if (c.getCode().equals(currency)) {
                Helper.writeStringValueToUserSharedPreference("baseCurrencyFilterName", c.getFilterName());
                Helper.writeStringValueToUserSharedPreference("baseCurrencyImageUrl", c.getCurrencyImageUrl());
                Helper.writeStringValueToUserSharedPreference("baseCurrencyCode", c.getCode());
                Helper.writeStringValueToUserSharedPreference("baseCurrencySymbol", c.getSymbol());
            }
        }
        Helper.writeStringValueToUserSharedPreference("user_home_screen", homeScreen);
    }

    /** Starts the main screen as the login screens do and waits for the dashboard. */
    static ActivityController<MainActivity> startMain(Intent intent) {
        // setup() runs create, start and resume and makes the activity visible before the wait
        // begins.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The wait ends when there is no dashboard layout in the view tree, as when another tab is
        // home, or once that layout is visible. findViewById is asked twice because the first
        // result may be null.
        waitFor(() -> controller.get().findViewById(R.id.dashBoardPageLayout) == null
                || controller.get().findViewById(R.id.dashBoardPageLayout).getVisibility() == View.VISIBLE);
        return controller;
    }

    @Test
    public void tabsAreAddedOnceAndKeepTheirState() throws Exception {
        onboardedUser("USD", "portfolio");
        ActivityController<MainActivity> controller = startMain(null);
        MainActivity main = controller.get();
        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigationView);
        // Tag "1" holds the dashboard, created at launch because the home screen is the portfolio.
        Fragment dashboard = main.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(dashboard instanceof DashBoardFragment);
        ((EditText) main.findViewById(R.id.searchEditText)).setText("nova");

        // Every tab is visited, then the dashboard and the watch list again. The revisits must
        // reuse the existing fragments, not add new ones.
        int[] items = {R.id.navigation_watch_list, R.id.navigation_add_transaction, R.id.navigation_alerts,
                R.id.navigation_analytics, R.id.navigation_dash_board, R.id.navigation_watch_list, R.id.navigation_dash_board};
        for (int item : items) {
            main.findViewById(item).performClick();
            idle();
            assertEquals(item, navigation.getSelectedItemId());
        }
        String[] tags = {"1", "2", "3", "4", "5"};
        for (String tag : tags) {
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull(tab);
            // Ending on the dashboard, only tag "1" is shown; the four others exist but are
            // hidden.
            assertEquals(!tag.equals("1"), tab.isHidden());
        }
        // The same instance and the same typed text prove the dashboard was never replaced or
        // rebuilt.
        assertSame(dashboard, main.getSupportFragmentManager().findFragmentByTag("1"));
        assertEquals("nova", ((EditText) dashboard.getView().findViewById(R.id.searchEditText)).getText().toString());

        // Recreated on another tab, that tab stays shown with the bar on it
        main.findViewById(R.id.navigation_alerts).performClick();
        idle();
        // recreate() destroys and rebuilds the activity, so main must be reassigned to the new
        // instance.
        main = controller.recreate().get();
        idle();
        assertEquals(R.id.navigation_alerts, ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        // The alerts item maps to tag "4". It must come back visible, while the dashboard stays
        // hidden.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("4").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isHidden());
    }

    @Test
    public void homeScreenChoiceStockCodeExtraAndBackTwiceToExit() throws Exception {
        onboardedUser("USD", "watchlist");
        // An intent carrying only the stockCode extra.
        Intent fromWidget = new Intent().putExtra("stockCode", "NOVA");
        MainActivity main = startMain(fromWidget).get();
        assertEquals(R.id.navigation_watch_list, ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("2");
        assertTrue(first instanceof WatchListFragment && !first.isHidden());
        // With the watch list as home, the dashboard fragment is not created at start, so tag "1"
        // is absent.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("1"));
        // The stockCode extra is passed on to the stock detail screen that the main screen opens.
        assertEquals("NOVA", nextStarted(main, StockDetailActivity.class).getStringExtra("stockCode"));

        // The first back press shows the exit hint toast and does not finish.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_secondary_click), ShadowToast.getTextOfLatestToast());
        // Advancing the main looper by 2100 ms lets the exit window lapse, so the next press only
        // warns again. The press after that, inside the new window, finishes the activity.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void promotionShowsOnFirstLaunchOnly() throws Exception {
        onboardedUser("USD", "portfolio");
        MainActivity main = startMain(null).get();
        Intent promotion = nextStarted(main, PromotionActivity.class);
        // The promotion screen is built from the intent the main screen started, so it gets the
        // same extras.
        PromotionActivity screen = Robolectric.buildActivity(PromotionActivity.class, promotion).setup().get();
        screen.findViewById(R.id.closeButton).performClick();
        assertTrue(screen.isFinishing());

        // A second launch in the same test starts no promotion.
        MainActivity again = startMain(null).get();
        assertNull(nextStarted(again, PromotionActivity.class));
    }

    @Test
    public void ratePromptAfterThreeLaunchesAndThreeDays() throws Exception {
        onboardedUser("USD", "portfolio");
        // Each main() call counts as one launch. This first one also gives access to the rater's
        // preferences file.
        SharedPreferences rater = main().getSharedPreferences("apprater", 0);
        main();
        // The third launch, with no days passed, shows no rate dialog.
        assertNull(main().getSupportFragmentManager().findFragmentByTag("rateDialog"));
        // Once three days are moved back, the fourth launch shows the dialog.
        daysPass(rater, 3);
        MainActivity main = main();
        // "Remind" resets the launch count to 0, and the next app_launched counts from 1.
        tapRateDialog(main, R.id.remindTextView);
        assertEquals(0, rater.getLong("launch_count", -1));
        AppRater.app_launched(main);
        assertEquals(1, rater.getLong("launch_count", -1));

        // "rate" opens the store page and ends the prompt; so does "never"
        daysPass(rater, 3);
        // Two more launches bring the count to 3, with three more days passed, so the dialog shows
        // again.
        AppRater.app_launched(main);
        AppRater.app_launched(main);
        tapRateDialog(main, R.id.rateTextView);
        Intent store = shadowOf(main).getNextStartedActivity();
        // Skips started intents that carry no data URI until the store intent is reached.
        while (store.getData() == null) {
            store = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.brarolor.stox", store.getDataString());
        assertTrue(rater.getBoolean("dontshowagain", false));
        // The flag is cleared by hand so that the "never" choice can be tried on a fresh prompt.
        rater.edit().putBoolean("dontshowagain", false).commit();
        AppRater.app_launched(main);
        tapRateDialog(main, R.id.neverTextView);
        AppRater.app_launched(main);
        // The count is 4: 1, plus the two launches before "rate", plus the one after the flag was
        // cleared. The launch after "never" adds nothing.
        assertEquals(4, rater.getLong("launch_count", 0));
        assertTrue(rater.getBoolean("dontshowagain", false));
    }

    /** Moves the recorded first launch back, as if the days had passed. */
    private static void daysPass(SharedPreferences rater, int days) {
        // Subtracts whole days, in milliseconds, from the stored first-launch time, reading 0 when
        // none is stored. The long literal keeps days * 86400000 from overflowing int, which would
        // happen from 25 days on (25 * 86400000 = 2,160,000,000).
        rater.edit().putLong("date_firstlaunch", rater.getLong("date_firstlaunch", 0) - days * 86400000L).commit();
    }

    private static void tapRateDialog(MainActivity main, int choice) {
        // Idling first lets the dialog fragment be added. Idling after the click lets the
        // dismissal finish before the tag is checked.
        idle();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("rateDialog");
        dialog.getView().findViewById(choice).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("rateDialog"));
    }

    private static MainActivity main() {
        // Each call builds a new activity, which the rate tests count as one more launch.
        return startMain(null).get();
    }

    /** A closed screen leaves the bus, so later events neither reach nor keep it. */
    @Test
    public void closedScreensLeaveTheBus() throws Exception {
        onboardedUser("USD", "portfolio");
        // One intent, with a stockCode extra, is reused for all three screens.
        Intent intent = new Intent().putExtra("stockCode", "NOVA");
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, StockDetailActivity.class, TransactionHistoryActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            // Each screen is registered once set up and must be unregistered by the time destroy
            // returns.
            assertTrue(GlobalBus.getBus().isRegistered(controller.get()));
            controller.pause().stop().destroy();
            assertFalse(GlobalBus.getBus().isRegistered(controller.get()));
        }
    }

    @Test
    public void ratePromptShowsOnceAfterRecreationAndRateWithoutAStoreEndsIt() throws Exception {
        onboardedUser("USD", "portfolio");
        SharedPreferences rater = main().getSharedPreferences("apprater", 0);
        main();
        daysPass(rater, 3);
        // The fourth launch, after the days pass, adds the dialog.
        ActivityController<MainActivity> controller = startMain(null);
        idle();
        // Recreation restores the dialog fragment from saved state. The count below fails if the
        // new activity adds a second one.
        controller.recreate();
        idle();
        int dialogs = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            dialogs += fragment instanceof RateAlertDialog ? 1 : 0;
        }
        assertEquals(1, dialogs);

        // With activity checking on, starting an intent that no activity resolves throws. The
        // "rate" choice must still close the prompt and set dontshowagain.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRateDialog(controller.get(), R.id.rateTextView);
        assertTrue(rater.getBoolean("dontshowagain", false));
    }

    /** A closed main screen's tabs leave the bus, and the answers (loaded or failed) of their last requests are dropped. */
    @Test
    public void closedMainScreensTabsLeaveTheBusAndDropLateAnswers() throws Exception {
        onboardedUser("USD", "portfolio");
        // Gives the alerts tab an alarm to load.
        AlarmTest.postAlarm("NOVA", 150, "price", 1);
        // Runs once signed in and once signed out. Signing out before the reload events makes
        // their requests fail, which covers both loaded and failed answers.
        for (boolean signedIn : new boolean[]{true, false}) {
            ActivityController<MainActivity> controller = startMain(null);
            MainActivity main = controller.get();
            // Opening the four other tabs makes all five tab fragments exist before they are
            // collected.
            for (int item : new int[]{R.id.navigation_watch_list, R.id.navigation_add_transaction, R.id.navigation_alerts, R.id.navigation_analytics}) {
                main.findViewById(item).performClick();
                idle();
            }
            // answered and idle settle the first loads before the tabs are collected.
            answered();
            idle();
            List<Fragment> tabs = new ArrayList<>();
            for (String tag : new String[]{"1", "2", "3", "4", "5"}) {
                tabs.add(main.getSupportFragmentManager().findFragmentByTag(tag));
            }
            if (!signedIn) {
                FirebaseAuth.getInstance().signOut();
            }
            // Each tab reloads, as the screens that post these events ask, and the screen closes meanwhile
            for (Object event : new Object[]{new DashBoardFragmentListener(true), new WatchListFragmentListener(true),
                    new SearchFragmentListener(true), new AlarmFragmentListener(true)}) {
                GlobalBus.getBus().post(event);
            }
            // The screen is destroyed right after the events are posted, so their answers reach a
            // closed screen.
            controller.pause().stop().destroy();
            answered();
            idle();
            // No tab, in either pass, may stay registered once the screen is gone.
            for (Fragment tab : tabs) {
                assertFalse(GlobalBus.getBus().isRegistered(tab));
            }
        }
    }
}
