/*
 * Drives the relaunch of an account that already has a PIN lock through Robolectric. It covers the
 * launch routing, wrong and right PIN entries, the switch-account exit, and a widget tap whose
 * stock code has to survive the splash and the PIN screen. Both tests start from pinUser(), which
 * fakes a finished setup by writing the lock method and PIN straight into the user preferences.
 * Both also reuse OnboardingTest's launch, target, type and red helpers.
 */
package com.brarolor.stox;

import static com.brarolor.stox.OnboardingTest.PHONE;
import static com.brarolor.stox.OnboardingTest.launch;
import static com.brarolor.stox.OnboardingTest.red;
import static com.brarolor.stox.OnboardingTest.target;
import static com.brarolor.stox.OnboardingTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolor.stox.utils.Helper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.ProviderSignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Coming back to a set-up account: the app lock screen, and a widget's stock passed through it. */
public class UnlockTest extends AppTest {

    /**
     * Returns the four PIN boxes in left-to-right field order, the order the tests pass to type()
     * together with a four-digit string.
     */
    static EditText[] pinBoxes(SecondVisitLoginActivity unlock) {
        return new EditText[]{unlock.findViewById(R.id.pinEditText1), unlock.findViewById(R.id.pinEditText2),
                unlock.findViewById(R.id.pinEditText3), unlock.findViewById(R.id.pinEditText4)};
    }

    /** A set-up user who chose the PIN 1234, as SetPinActivity stores it. */
    static void pinUser() throws Exception {
        signInSetUpUser(PHONE, "USD", "portfolio");
        // login_method selects the PIN lock and login_pin_key holds the PIN the unlock screen
        // compares against, so a test types 1234 to pass and anything else to fail.
        Helper.writeStringValueToUserSharedPreference("login_method", "login_method_pin");
        Helper.writeStringValueToUserSharedPreference("login_pin_key", "1234");
    }

    @Test
    public void relaunchWithPinWelcomesBackUnlocksOrSwitchesAccount() throws Exception {
        pinUser();
        // With a PIN lock set, the intent fired by the app start must name the unlock screen; that
        // same intent is used to build the screen twice below.
        Intent next = launch();
        assertEquals(SecondVisitLoginActivity.class.getName(), target(next));
        SecondVisitLoginActivity unlock = Robolectric.buildActivity(SecondVisitLoginActivity.class, next).setup().get();
        assertEquals("Welcome back, Ada", ((TextView) unlock.findViewById(R.id.welcomeBackTitle)).getText().toString());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.pinLayout).getVisibility());
        EditText[] boxes = pinBoxes(unlock);
        // A wrong PIN must turn every box red and start nothing, so getNextStartedActivity stays
        // null.
        type("4321", boxes);
        unlock.findViewById(R.id.loginButton).performClick();
        for (EditText box : boxes) {
            assertTrue(red(box));
        }
        assertNull(shadowOf(unlock).getNextStartedActivity());
        // The right PIN replaces the typed digits; the unlock screen must hand over to the main
        // screen and finish itself, so Back cannot return to it.
        type("1234", boxes);
        unlock.findViewById(R.id.loginButton).performClick();
        assertEquals(MainActivity.class.getName(), target(shadowOf(unlock).getNextStartedActivity()));
        assertTrue(unlock.isFinishing());

        // A fresh unlock screen is built from the same intent, since the first one has finished.
        unlock = Robolectric.buildActivity(SecondVisitLoginActivity.class, next).setup().get();
        unlock.findViewById(R.id.switchAccountText).performClick();
        Intent start = shadowOf(unlock).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), target(start));
        // Switching account must clear the task, sign the Firebase user out and delete the stored
        // PIN, so the next launch starts from scratch rather than at the lock.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Helper.getStringValueToUserSharedPreferenceByKey("login_pin_key"));
    }

    @Test
    public void widgetStockCodeIsPassedThroughUnlockOnTheNonPhoneBranch() throws Exception {
        pinUser();
        // Signs the same number in again through a non-phone provider, so the splash takes its
        // non-phone branch; auth_type then records the provider's name.
        ProviderSignIn.signIn(PHONE, "google.com");
        Application app = RuntimeEnvironment.getApplication();
        // A broadcast whose action and extra are both named stockCode stands for a widget row tap;
        // the widget starts the splash from the application context, so the started intent is read
        // from the application's shadow.
        new WatchListWidget().onReceive(app, new Intent("stockCode").putExtra("stockCode", "NOVA"));
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(SecondVisitLoginActivity.class.getName(), target(next));
        // The code has to ride on each hop: from the splash to the unlock screen here, and from
        // the unlock screen to the main screen after the PIN.
        assertEquals("NOVA", next.getStringExtra("stockCode"));
        assertEquals("Google", Helper.getStringValueToUserSharedPreferenceByKey("auth_type"));

        SecondVisitLoginActivity unlock = Robolectric.buildActivity(SecondVisitLoginActivity.class, next).setup().get();
        type("1234", pinBoxes(unlock));
        unlock.findViewById(R.id.loginButton).performClick();
        Intent main = shadowOf(unlock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), target(main));
        assertEquals("NOVA", main.getStringExtra("stockCode"));
    }
}
