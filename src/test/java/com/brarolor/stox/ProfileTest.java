/*
 * These tests cover the main screen's toolbar and the profile bottom sheet under Robolectric. Each
 * test builds an onboarded user with the helpers from MainScreenTest, starts MainActivity, opens
 * the sheet from the toolbar and then follows one of the entries the sheet leads to. Started
 * screens are checked through the intents that nextStarted returns; where a screen's own content
 * matters, the screen is rebuilt from that intent with Robolectric.buildActivity. Test code and
 * the app share base currency, subscription and theme state through preferences written by Helper,
 * so several tests write them before the sheet is opened. Private helpers find sheets among the
 * fragment manager's fragments, send a real touch gesture and read the resolved theme name.
 */
package com.brarolor.stox;

import static com.brarolor.stox.MainScreenTest.onboardedUser;
import static com.brarolor.stox.MainScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.adapters.ProfileBottomSheet;
import com.brarolor.stox.adapters.PurchaseBottomSheet;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.PortfolioClient;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.fragments.DashBoardFragment;
import com.brarolor.stox.model.PortfolioBalance;
import com.brarolor.stox.utils.Helper;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The toolbar, the profile sheet with what it opens (settings, base currency, purchase sheet) and the theme by package. */
public class ProfileTest extends AppTest {

    /**
     * Clicks the toolbar button, lets pending work run, then returns the view of the first
     * ProfileBottomSheet found; get(0) throws IndexOutOfBoundsException if the click added no
     * sheet.
     */
    private static View openProfile(MainActivity main) {
        main.findViewById(R.id.profile_button).performClick();
        idle();
        return sheets(main, ProfileBottomSheet.class).get(0).getView();
    }

    /**
     * Keeps the fragment manager's order and returns an empty list when nothing matches. Any
     * Fragment class works, not only sheets, so a test also counts DashBoardFragment with it.
     */
    private static <T extends Fragment> List<T> sheets(MainActivity main, Class<T> type) {
        List<T> sheets = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                sheets.add(type.cast(fragment));
            }
        }
        return sheets;
    }

    /** A finger put down on the view, moved a little and lifted, dispatched from the sheet's root. */
    private static void tap(View root, View target) {
        int[] rootAt = new int[2];
        int[] at = new int[2];
        root.getLocationInWindow(rootAt);
        target.getLocationInWindow(at);
        // The root receives the events, so the point must be in the root's coordinates, and the
        // window offsets cancel out. Example: root at (0, 800), switch at (300, 950) with size
        // 100×40 gives x = 300 − 0 + 50 = 350 and y = 950 − 800 + 20 = 170.
        float x = at[0] - rootAt[0] + target.getWidth() / 2f;
        float y = at[1] - rootAt[1] + target.getHeight() / 2f;
        // All three events share down time t, so they form one gesture; only their event times
        // step by 30 ms.
        long t = SystemClock.uptimeMillis();
        // Real touch events go through the view's touch handling, which performClick alone would
        // bypass.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + 1, y, 0));
        idle();
    }

    private static String themeName(Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, references are followed to the final value. If themeName
        // does not resolve to a string, value.string is null and toString throws
        // NullPointerException.
        activity.getTheme().resolveAttribute(R.attr.themeName, value, true);
        return value.string.toString();
    }

    @Test
    public void toolbarShowsTheDateAndOpensProfileAndCashOfTheBaseCurrency() throws Exception {
        onboardedUser("EUR", "portfolio");
        MainActivity main = startMain(null).get();
        // The toolbar date must match today's date formatted with the same Helper.dateFormat.
        assertEquals(Helper.dateFormat.format(new Date()), ((TextView) main.findViewById(R.id.dateTextView)).getText().toString());
        main.findViewById(R.id.add_deposit_button).performClick();
        // The deposit button passes the stored base currency, here "EUR", as the currencyCode
        // extra.
        assertEquals("EUR", nextStarted(main, DepositWithdrawActivity.class).getStringExtra("currencyCode"));
        openProfile(main);
        assertEquals(1, sheets(main, ProfileBottomSheet.class).size());

        // With the base currency cleared, the same button shows the generic error toast and starts
        // nothing.
        Helper.writeStringValueToUserSharedPreference("baseCurrencyCode", null);
        main.findViewById(R.id.add_deposit_button).performClick();
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main, DepositWithdrawActivity.class));
    }

    @Test
    public void profileSheetShowsTheSettingsAndOpensTheirScreens() throws Exception {
        onboardedUser("USD", "portfolio");
        MainActivity main = startMain(null).get();
        View sheet = openProfile(main);
        // The sheet shows the stored settings: the "portfolio" home page, USD as "US Dollar (USD)"
        // and dark mode off.
        assertEquals(main.getString(R.string.portfolio), text(sheet, R.id.homePageTextView));
        assertEquals("US Dollar (USD)", text(sheet, R.id.baseCurrencyFilterNameTextView));
        assertFalse(((Switch) sheet.findViewById(R.id.darkModeSwitch)).isChecked());

        sheet.findViewById(R.id.homepageLayout).performClick();
        Intent home = nextStarted(main, SelectHomeScreen.class);
        // This screen receives FromSettingsButton as the string "yes". Rebuilt from that intent,
        // it labels its continue button with the save text.
        assertEquals("yes", home.getStringExtra("FromSettingsButton"));
        SelectHomeScreen homeScreen = Robolectric.buildActivity(SelectHomeScreen.class, home).setup().get();
        assertEquals(main.getString(R.string.save), text(homeScreen.getWindow().getDecorView(), R.id.continueButton));
        sheet.findViewById(R.id.transactionHistoryLayout).performClick();
        // Transaction history opens with no extras at all.
        assertTrue(nextStarted(main, TransactionHistoryActivity.class).getExtras() == null);
        sheet.findViewById(R.id.settingsLayout).performClick();
        assertTrue(nextStarted(main, SettingsActivity.class) != null);

        sheet.findViewById(R.id.becomeProLayout).performClick();
        idle();
        View purchase = sheets(main, PurchaseBottomSheet.class).get(0).getView();
        // Opened from this entry, the purchase sheet starts on tab 1, whereas the dark mode tap in
        // a later test starts it on tab 0.
        assertEquals(1, ((TabLayout) purchase.findViewById(R.id.typeTabs)).getSelectedTabPosition());
    }

    @Test
    public void baseCurrencyChangeWarnsThatThePortfolioResetsThenSaves() throws Exception {
        onboardedUser("USD", "portfolio");
        // The NOVA buy gives the portfolio content before the currency change, so the zero total
        // at the end shows a reset.
        trade("buy", "NOVA", 100, 3, 0, 3);
        MainActivity main = startMain(null).get();
        openProfile(main).findViewById(R.id.currencyLayout).performClick();
        Intent intent = nextStarted(main, SelectCurrencyActivity.class);
        assertEquals("yes", intent.getStringExtra("FromSettingsButton"));

        SelectCurrencyActivity currencies = Robolectric.buildActivity(SelectCurrencyActivity.class, intent).setup().get();
        RecyclerView list = currencies.findViewById(R.id.recyclerView);
        // Only laid-out rows are children, so the search below sees the Euro row only if it is
        // among them.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.descriptionTextView).equals("Euro (EUR)")) {
                list.getChildAt(i).performClick();
            }
        }
        currencies.findViewById(R.id.continueButton).performClick();
        idle();
        // The warning is looked up by its "CustomDialog" tag after the continue click.
        DialogFragment warning = (DialogFragment) currencies.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        assertEquals(currencies.getString(R.string.portfolio_reset_description), text(warning.getView(), R.id.descriptionTextView));
        // Confirming the warning must finish the screen, restart MainActivity, store EUR and reset
        // the server portfolio to EUR with a total of 0.
        warning.getView().findViewById(R.id.primaryActionTextView).performClick();
        waitFor(() -> currencies.isFinishing());
        assertTrue(nextStarted(currencies, MainActivity.class) != null);
        assertEquals("EUR", Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencyCode"));
        PortfolioBalance balance = call(ServiceGenerator.createService(PortfolioClient.class).getPortfolio()).getPortfolioData().getPortfolioBalance();
        assertEquals("EUR", balance.getCurrencyCode());
        assertEquals(0, balance.getTotalPortfolioAmount(), 0);
    }

    @Test
    public void freeUsersDarkModeTapOpensOnePurchaseSheet() throws Exception {
        onboardedUser("USD", "portfolio");
        MainActivity main = startMain(null).get();
        View sheet = openProfile(main);
        // A free user's tap on the dark mode switch must open exactly one purchase sheet, on tab
        // 0. The theme preference must stay false, and the activity must stay light.
        tap(sheet, sheet.findViewById(R.id.darkModeSwitch));
        assertEquals(1, sheets(main, PurchaseBottomSheet.class).size());
        View purchase = sheets(main, PurchaseBottomSheet.class).get(0).getView();
        assertEquals(0, ((TabLayout) purchase.findViewById(R.id.typeTabs)).getSelectedTabPosition());
        assertFalse(Helper.getBooleanValueFromCommonPreferenceByKey("app_theme_key"));
        assertEquals("light", themeName(main));
    }

    @Test
    public void purchaseSheetShowsBothTiersAndTheStoreAnswersUnpaid() throws Exception {
        onboardedUser("USD", "portfolio");
        MainActivity main = startMain(null).get();
        openProfile(main).findViewById(R.id.becomeProLayout).performClick();
        idle();
        View purchase = sheets(main, PurchaseBottomSheet.class).get(0).getView();
        // The purchase sheet greets the onboarded user by name and first shows the Pro tier, with
        // the attr5 and attr6 lines visible.
        assertEquals("Ada Lovelace", text(purchase, R.id.userNameTextView));
        assertEquals(main.getString(R.string.why_its_moving_description), text(purchase, R.id.attr5TextView));
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.attr6TextView).getVisibility());
        assertEquals(main.getString(R.string.free_button_text), text(purchase, R.id.oldPackageButton));
        assertEquals(main.getString(R.string.pro_button_text), text(purchase, R.id.newPackageButton));
        // The selected tab tapped again keeps its lines
        ((TabLayout) purchase.findViewById(R.id.typeTabs)).getTabAt(1).view.performClick();
        assertEquals(main.getString(R.string.ratings_description), text(purchase, R.id.attr4TextView));

        ((TabLayout) purchase.findViewById(R.id.typeTabs)).getTabAt(0).view.performClick();
        assertEquals(main.getString(R.string.get_dark_mode), text(purchase, R.id.attr1TextView));
        assertEquals(View.GONE, purchase.findViewById(R.id.attr5TextView).getVisibility());
        assertEquals(main.getString(R.string.friends_of_stox_button_text), text(purchase, R.id.newPackageButton));

        purchase.findViewById(R.id.becomeProButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The billing attempt ends in a toast that starts with "Error ", and the preferences stay
        // unpaid: "free" and no purchase token.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error "));
        assertEquals("free", Helper.getSubscribeValueFromPref());
        assertNull(Helper.getPurchaseTokenValueFromPref());
    }

    @Test
    public void paidUsersSwitchFlipsTheThemeUntilTheLicenceCheckRefuses() throws Exception {
        onboardedUser("USD", "portfolio");
        List<String> created = new ArrayList<>();
        // Records the resolved theme name of every activity created from here on, so each
        // recreation of MainActivity adds one entry.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                created.add(themeName(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        ActivityController<MainActivity> controller = startMain(null);
        // Set by test code alone: the store never makes anyone paid here
        Helper.saveSubscribeValueToPref("proStox");
        Helper.savePurchaseSkuToPref("pro_stox_free_trial");
        Helper.savePurchaseTokenToPref("token-from-test");
        View sheet = openProfile(controller.get());
        // A paid user's sheet hides the become-pro entry.
        assertEquals(View.GONE, sheet.findViewById(R.id.becomeProLayout).getVisibility());
        tap(sheet, sheet.findViewById(R.id.darkModeSwitch));

        // Both conditions are needed: the licence check writes "free" back, and the created list
        // reaches three entries: the start, the dark recreation and the light one after the
        // refusal.
        waitFor(() -> "free".equals(Helper.getSubscribeValueFromPref()) && created.size() == 3);
        idle();
        // The sequence light, dark, light shows that the tap switched the theme once and that the
        // refusal switched it back.
        assertEquals(List.of("light", "dark", "light"), created);
        assertFalse(Helper.getBooleanValueFromCommonPreferenceByKey("app_theme_key"));
        MainActivity main = controller.get();
        assertEquals("light", themeName(main));
        // After the last recreation the current activity hosts exactly one DashBoardFragment, and
        // its page becomes visible.
        assertEquals(1, sheets(main, DashBoardFragment.class).size());
        waitFor(() -> main.findViewById(R.id.dashBoardPageLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsOpenTheirModesAndSignOut() throws Exception {
        onboardedUser("USD", "portfolio");
        MainActivity main = startMain(null).get();
        openProfile(main).findViewById(R.id.settingsLayout).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(main, SettingsActivity.class)).setup().get();

        settings.findViewById(R.id.personalInfoTextView).performClick();
        Intent info = nextStarted(settings, PersonalInfoActivity.class);
        // Unlike the home and currency screens, which get the string "yes", this screen reads
        // FromSettingsButton as a boolean.
        assertTrue(info.getBooleanExtra("FromSettingsButton", false));
        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class, info).setup().get();
        EditText name = personal.findViewById(R.id.nameSurnameEditText);
        assertEquals("Ada Lovelace", name.getText().toString());
        assertEquals("ada@example.com", ((EditText) personal.findViewById(R.id.emailEditText)).getText().toString());
        name.setText("Grace Hopper");
        personal.findViewById(R.id.finalCreateAccountButton).performClick();
        waitFor(() -> personal.isFinishing());
        // Saving "Grace Hopper" stores only the first word, "Grace", as the first name.
        assertEquals("Grace", Helper.getLocalUserFirstName());

        settings.findViewById(R.id.changePinTextView).performClick();
        assertTrue(nextStarted(settings, SetPinActivity.class).getBooleanExtra("FromSettingsButton", false));
        settings.findViewById(R.id.termsTextView).performClick();
        // Terms and privacy both open UserAgreementActivity, told apart only by
        // agreement_type_key.
        assertEquals("term", nextStarted(settings, UserAgreementActivity.class).getStringExtra("agreement_type_key"));
        settings.findViewById(R.id.privacyPolicyTextView).performClick();
        assertEquals("privacy", nextStarted(settings, UserAgreementActivity.class).getStringExtra("agreement_type_key"));
        settings.findViewById(R.id.aboutTextView).performClick();
        Intent about = nextStarted(settings, UserAgreementActivity.class);
        // The about page comes from the FromSettingsButton flag instead. It shows the about title
        // and a back button once its text has loaded.
        assertTrue(about.getBooleanExtra("FromSettingsButton", false));
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, about).setup().get();
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.userAgreementTextView).length() > 0);
        assertEquals(page.getString(R.string.about_title), text(page.getWindow().getDecorView(), R.id.titleTextView));
        assertEquals(View.VISIBLE, page.findViewById(R.id.backImageView).getVisibility());

        settings.findViewById(R.id.signOutTextView).performClick();
        Intent start = nextStarted(settings, StartPageActivity.class);
        // Sign out opens the start page with FLAG_ACTIVITY_CLEAR_TASK, clears the Firebase user
        // and sets sign_auth_key to true.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(Helper.getBooleanValueFromCommonPreferenceByKey("sign_auth_key"));
    }

    @Test
    public void closedProfileSheetLeavesTheBus() throws Exception {
        onboardedUser("USD", "portfolio");
        MainActivity main = startMain(null).get();
        openProfile(main);
        ProfileBottomSheet sheet = sheets(main, ProfileBottomSheet.class).get(0);
        sheet.dismiss();
        idle();
        // After dismissal the sheet must no longer be registered on GlobalBus, so bus events stop
        // reaching a closed sheet.
        assertFalse(GlobalBus.getBus().isRegistered(sheet));
    }
}
