/*
 * Walks a new user through onboarding under Robolectric: the splash router, phone sign-up and code
 * entry, personal info with its terms and privacy switches, the agreement documents, base
 * currency, home screen and app lock. Each test builds one screen, acts on its views and checks
 * the next started intent, the local preferences and, through serverUser, the record the server
 * holds. launch runs the splash and returns where it went, so the routing test can update the
 * server one step at a time and watch the launch move on. The server-down test takes the server
 * away and brings it back to check the error dialogs and their retries.
 */
package com.brarolor.stox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.UserClient;
import com.brarolor.stox.model.Users;
import com.brarolor.stox.utils.Helper;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A new user's way from the launcher through sign-up, personal info, currency, home screen and app lock. */
public class OnboardingTest extends AppTest {

    /**
     * Typed into sign-up, passed to signIn, and expected back both as the phoneNumber extra and as
     * the Firebase user's number.
     */
    static final String PHONE = "+1 555 123 4567";

    /**
     * Works only for explicit intents; an intent without a component throws a NullPointerException
     * here.
     */
    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Where the launcher goes for the signed-in user. */
    static Intent launch() {
        // An explicit intent, so the splash starts as the launcher would start it.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = nextStarted(splash);
        // The splash must also finish itself after routing.
        assertTrue(splash.isFinishing());
        return next;
    }

    static void type(String text, EditText... boxes) {
        for (int i = 0; i < boxes.length; i++) {
            // Puts one character in each box and clears any box past the text's end, so
            // type("123") on four boxes leaves the fourth empty.
            boxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
        }
    }

    static boolean red(View view) {
        // Compares the resource the background was created from, which Robolectric's drawable
        // shadow records, rather than comparing colors.
        return shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.circular_red_edit_text;
    }

    static Users serverUser() throws Exception {
        // Posting a user with only the login method set returns the server's stored record, whose
        // fields the tests then check.
        Users user = new Users();
        user.setLoginMethod("Phone");
        return call(ServiceGenerator.createService(UserClient.class).postUser(user));
    }

    @Test
    public void splashOpensFirstUnfinishedStepThenRoutesByLoginMethod() throws Exception {
        signIn(PHONE);
        UserClient users = ServiceGenerator.createService(UserClient.class);
        // Nothing is saved yet, so the launch opens personal info and tells it the sign-in was by
        // phone, and the server has recorded that login method.
        Intent next = launch();
        assertEquals(PersonalInfoActivity.class.getName(), target(next));
        assertEquals("Phone", next.getStringExtra("auth_type"));
        assertEquals("Phone", serverUser().getLoginMethod());

        // Each server update completes one step, and the next launch opens the following one:
        // personal info, then currency, home screen and login method.
        call(users.updateUserNameAndEmail("Ada Lovelace", "ada@example.com"));
        assertEquals(SelectCurrencyActivity.class.getName(), target(launch()));
        HashMap<String, String> body = new HashMap<>();
        body.put("currency", "EUR");
        call(users.updateDefaultCurrency(body));
        assertEquals(SelectHomeScreen.class.getName(), target(launch()));
        call(users.updateHomeScreen("portfolio"));
        assertEquals(SelectLoginMethodActivity.class.getName(), target(launch()));
        // the server's currency and name are kept on the device
        waitFor(() -> "€".equals(Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencySymbol")));
        assertEquals("Euro (EUR)", Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencyFilterName"));
        assertEquals("Ada", Helper.getLocalUserFirstName());

        // Once onboarding is done, the locally saved login method decides the route: "not used"
        // goes straight to the main screen, and PIN goes to the second-visit login.
        Helper.writeStringValueToUserSharedPreference("login_method", "login_method_not_used");
        assertEquals(MainActivity.class.getName(), target(launch()));
        Helper.writeStringValueToUserSharedPreference("login_method", "login_method_pin");
        assertEquals(SecondVisitLoginActivity.class.getName(), target(launch()));

        // after a sign-out the start page opens, without asking the server
        Helper.writeBooleanValueToCommonSharedPreference("sign_auth_key", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the main looper 2000 ms to run the splash's delayed start, then reads the
        // started intent directly.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(StartPageActivity.class.getName(), target(shadowOf(splash).getNextStartedActivity()));
    }

    @Test
    public void signUpByPhoneRejectsWrongCodeThenFillsSentCodeAndOpensPersonalInfo() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        EditText number = signUp.findViewById(R.id.phoneNumberEditText);
        // A three-digit number is rejected with a field error and starts nothing.
        number.setText("555");
        signUp.findViewById(R.id.sendCodeButton).performClick();
        assertNotNull(number.getError());
        assertNull(shadowOf(signUp).getNextStartedActivity());
        number.setText(PHONE);
        signUp.findViewById(R.id.sendCodeButton).performClick();
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(PHONE, next.getStringExtra("phoneNumber"));

        GsmCodeActivity gsm = Robolectric.buildActivity(GsmCodeActivity.class, next).setup().get();
        // Idling lets the code send run and write its log line.
        idle();
        EditText[] boxes = {gsm.findViewById(R.id.pass1), gsm.findViewById(R.id.pass2), gsm.findViewById(R.id.pass3),
                gsm.findViewById(R.id.pass4), gsm.findViewById(R.id.pass5), gsm.findViewById(R.id.pass6)};
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        // Takes the last FirebaseAuth log message and strips everything up to its last ": ",
        // leaving the sent code. Because .* is greedy, earlier colons in the message do not
        // matter.
        String sent = logs.get(logs.size() - 1).msg.replaceAll(".*: ", "");
        StringBuilder wrong = new StringBuilder();
        // Adds one to each digit modulo 10, so every digit differs from the sent one: 123456
        // becomes 234567, and 9 becomes 0.
        for (char digit : sent.toCharArray()) {
            wrong.append((digit - '0' + 1) % 10);
        }
        type(wrong.toString(), boxes);
        idle();
        // A wrong code marks all six boxes red, shows the error layout and signs nobody in.
        for (EditText box : boxes) {
            assertTrue(red(box));
        }
        assertEquals(View.VISIBLE, gsm.findViewById(R.id.layout_wrong_validation_code).getVisibility());
        assertEquals(gsm.getString(R.string.enter_invalid_code),
                ((TextView) gsm.findViewById(R.id.phone_validate_error)).getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // the offer to fill in the sent code
        TextView action = gsm.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Yes", action.getText().toString());
        action.performClick();
        // The six boxes joined must equal the sent code, and that correct code then signs in and
        // moves on.
        StringBuilder filled = new StringBuilder();
        for (EditText box : boxes) {
            filled.append(box.getText());
        }
        assertEquals(sent, filled.toString());
        next = nextStarted(gsm);
        assertEquals(PersonalInfoActivity.class.getName(), target(next));
        assertEquals("Phone", next.getStringExtra("auth_type"));
        assertEquals(PHONE, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertTrue(gsm.isFinishing());
    }

    static PersonalInfoActivity personalInfo() {
        // Opened as after a phone sign-in, with the auth_type extra the code screen sets.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class);
        intent.putExtra("auth_type", "Phone");
        return Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
    }

    @Test
    public void personalInfoSavesNameAndEmailThenOpensCurrency() throws Exception {
        signIn(PHONE);
        PersonalInfoActivity info = personalInfo();
        ((EditText) info.findViewById(R.id.nameSurnameEditText)).setText("Ada Lovelace");
        ((EditText) info.findViewById(R.id.emailEditText)).setText("ada@example.com");
        // The clicks turn both switches on, which creating the account requires.
        info.findViewById(R.id.termsSwitch).performClick();
        info.findViewById(R.id.privacyPolicySwitch).performClick();
        info.findViewById(R.id.finalCreateAccountButton).performClick();
        assertEquals(SelectCurrencyActivity.class.getName(), target(nextStarted(info)));
        // The first name is taken from the full name, kept locally and sent to the server along
        // with the full name and the e-mail.
        assertEquals("Ada", Helper.getLocalUserFirstName());
        assertEquals("ada@example.com", Helper.getStringValueToUserSharedPreferenceByKey("user_email"));
        Users user = serverUser();
        assertEquals("Ada", user.getFirstName());
        assertEquals("Ada Lovelace", user.getFullName());
        assertEquals("ada@example.com", user.getEmail());
    }

    @Test
    public void personalInfoWarnsAboutEachMissingPartAndSendsNothing() throws Exception {
        signIn(PHONE);
        PersonalInfoActivity info = personalInfo();
        EditText email = info.findViewById(R.id.emailEditText);
        TextView warning = info.findViewById(R.id.warningMessageTextView);
        int red = info.getColor(R.color.warningRed);
        // An incomplete e-mail, an empty name and both switches off: all four labels turn red, and
        // the privacy warning is the one shown.
        email.setText("ada@");
        info.findViewById(R.id.finalCreateAccountButton).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.warningMessageLayout).getVisibility());
        assertEquals(info.getString(R.string.accept_privacy_policy_warning_message), warning.getText().toString());
        assertEquals(red, ((TextView) info.findViewById(R.id.agreeTermsTextView)).getCurrentTextColor());
        assertEquals(red, ((TextView) info.findViewById(R.id.agreePrivacyPolicyTextView)).getCurrentTextColor());
        assertEquals(red, ((TextView) info.findViewById(R.id.nameSurnameTitle)).getCurrentTextColor());
        assertEquals(red, ((TextView) info.findViewById(R.id.emailTitle)).getCurrentTextColor());

        // editing clears a field's red; with privacy accepted the terms warning remains
        ((EditText) info.findViewById(R.id.nameSurnameEditText)).setText("Ada Lovelace");
        assertFalse(red == ((TextView) info.findViewById(R.id.nameSurnameTitle)).getCurrentTextColor());
        ((Switch) info.findViewById(R.id.privacyPolicySwitch)).setChecked(true);
        info.findViewById(R.id.finalCreateAccountButton).performClick();
        assertEquals(info.getString(R.string.accept_terms_warning_message), warning.getText().toString());
        assertEquals(red, ((TextView) info.findViewById(R.id.emailTitle)).getCurrentTextColor());

        // both switches on but the e-mail still bad
        ((Switch) info.findViewById(R.id.termsSwitch)).setChecked(true);
        info.findViewById(R.id.finalCreateAccountButton).performClick();
        idle();
        assertEquals(View.GONE, info.findViewById(R.id.buttonDotsProgress).getVisibility());
        assertNull(shadowOf(info).getNextStartedActivity());
        assertNull(serverUser().getFirstName());
    }

    @Test
    public void privacyAndTermsLinksShowTheServersText() {
        PersonalInfoActivity info = personalInfo();
        // Each row pairs the agreement_type_key value that is sent with the heading the document
        // text must start with, followed by a newline.
        String[][] links = {{"privacy", "Privacy Policy"}, {"term", "Terms and Conditions"}};
        int[] ids = {R.id.privacyPolicyLink, R.id.termsAndConditionLink};
        for (int i = 0; i < 2; i++) {
            info.findViewById(ids[i]).performClick();
            Intent next = shadowOf(info).getNextStartedActivity();
            assertEquals(links[i][0], next.getStringExtra("agreement_type_key"));
            UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, next).setup().get();
            TextView text = agreement.findViewById(R.id.userAgreementTextView);
            // The text arrives from the server, so the test waits until it is non-empty.
            waitFor(() -> text.getText().length() > 0);
            assertTrue(text.getText().toString().startsWith(links[i][1] + "\n"));
            assertEquals(links[i][1], ((TextView) agreement.findViewById(R.id.titleTextView)).getText().toString());
            // "Read and agreed" closes the document.
            agreement.findViewById(R.id.readAndAgreedButton).performClick();
            assertTrue(agreement.isFinishing());
        }
        // opening a document ticks its switch
        assertTrue(((Switch) info.findViewById(R.id.privacyPolicySwitch)).isChecked());
        assertTrue(((Switch) info.findViewById(R.id.termsSwitch)).isChecked());
    }

    /**
     * With the server down: a document that fails in the background offers its retry on return,
     * code entry closes its wait with the error, and the launch retries until the server is back.
     */
    @Test
    public void serverDownShowsTheErrorAndTheRetriesGoOnWhenItIsBack() throws Exception {
        // The port is read before the server goes down, so that a plain socket can take it.
        int port = server.port();
        serverDown();
        // A listening socket that never accepts lets the document request connect and then get no
        // answer. Closing it after pause and stop makes the request fail while the screen is in
        // the background.
        ServerSocket hold = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Intent privacy = new Intent(RuntimeEnvironment.getApplication(), UserAgreementActivity.class).putExtra("agreement_type_key", "privacy");
        ActivityController<UserAgreementActivity> agreement = Robolectric.buildActivity(UserAgreementActivity.class, privacy).setup().pause().stop();
        hold.close();
        // The error dialog fragment is added even though the screen is stopped.
        waitFor(() -> agreement.get().getSupportFragmentManager().findFragmentByTag("CustomDialog") != null);

        Intent code = new Intent(RuntimeEnvironment.getApplication(), GsmCodeActivity.class).putExtra("phoneNumber", PHONE);
        GsmCodeActivity gsm = Robolectric.buildActivity(GsmCodeActivity.class, code).setup().get();
        idle();
        // Filling in the sent code with the server down closes the progress dialog and shows the
        // error dialog.
        gsm.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> gsm.getSupportFragmentManager().findFragmentByTag("CustomDialog") != null);
        assertFalse(gsm.progressDialog.isShowing());

        // The splash's request fails too. After serverBack, its primary action retries and routing
        // goes on to personal info.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("CustomDialog") != null);
        serverBack();
        splash.getSupportFragmentManager().findFragmentByTag("CustomDialog").requireView().findViewById(R.id.primaryActionTextView).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), target(nextStarted(splash)));

        // Once the document screen is back in the foreground, its retry loads the privacy text.
        agreement.start().resume();
        agreement.get().getSupportFragmentManager().findFragmentByTag("CustomDialog").requireView().findViewById(R.id.primaryActionTextView).performClick();
        TextView text = agreement.get().findViewById(R.id.userAgreementTextView);
        waitFor(() -> text.getText().toString().startsWith("Privacy Policy\n"));
    }

    @Test
    public void baseCurrencyListFiltersAndSavesThePickThenOpensHomeScreen() throws Exception {
        signIn(PHONE);
        SelectCurrencyActivity select = Robolectric.buildActivity(SelectCurrencyActivity.class).setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerView);
        // The adapter is set once the list has loaded; it holds eight currencies, and the shimmer
        // is hidden.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(View.GONE, select.findViewById(R.id.shimmer_view_container).getVisibility());
        ((EditText) select.findViewById(R.id.searchEditText)).setText("FRANC");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list at 1000 by 1000 makes it create the row's view holder,
        // which findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Swiss Franc (CHF)", ((TextView) row.findViewById(R.id.descriptionTextView)).getText().toString());
        // Picking the row and then continuing saves CHF locally and on the server and opens the
        // home screen choice.
        row.performClick();
        select.findViewById(R.id.continueButton).performClick();
        assertEquals(SelectHomeScreen.class.getName(), target(nextStarted(select)));
        assertEquals("CHF", Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencyCode"));
        assertEquals("CHF", serverUser().getCurrency());
    }

    @Test
    public void homeScreenChoiceIsSavedThenLoginMethodOpens() throws Exception {
        signIn(PHONE);
        SelectHomeScreen home = Robolectric.buildActivity(SelectHomeScreen.class).setup().get();
        // Choosing the watch list saves "watchlist" locally and on the server, and this screen
        // finishes.
        home.findViewById(R.id.watchListSelectLayout).performClick();
        home.findViewById(R.id.continueButton).performClick();
        assertEquals(SelectLoginMethodActivity.class.getName(), target(nextStarted(home)));
        assertTrue(home.isFinishing());
        assertEquals("watchlist", Helper.getStringValueToUserSharedPreferenceByKey("user_home_screen"));
        assertEquals("watchlist", serverUser().getHomeScreen());
    }

    @Test
    public void appLockSkipOrPinOrFingerprint() {
        // no biometrics: only PIN or skip
        BiometricManager biometrics = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(biometrics)).setCanAuthenticate(false);
        SelectLoginMethodActivity method = Robolectric.buildActivity(SelectLoginMethodActivity.class).setup().get();
        assertEquals(View.GONE, method.findViewById(R.id.btnUseFingerPrint).getVisibility());
        assertEquals(method.getString(R.string.would_you_like_use_pin),
                ((TextView) method.findViewById(R.id.descriptionTextView)).getText().toString());
        // Skipping saves the "not used" login method and opens the main screen.
        method.findViewById(R.id.skipTextButton).performClick();
        assertEquals(MainActivity.class.getName(), target(shadowOf(method).getNextStartedActivity()));
        assertEquals("login_method_not_used", Helper.getStringValueToUserSharedPreferenceByKey("login_method"));

        method = Robolectric.buildActivity(SelectLoginMethodActivity.class).setup().get();
        method.findViewById(R.id.btnUsePin).performClick();
        Intent next = shadowOf(method).getNextStartedActivity();
        SetPinActivity pin = Robolectric.buildActivity(SetPinActivity.class, next).setup().get();
        EditText[] boxes = {pin.findViewById(R.id.pinEditText1), pin.findViewById(R.id.pinEditText2),
                pin.findViewById(R.id.pinEditText3), pin.findViewById(R.id.pinEditText4)};
        // Three digits leave the fourth box empty: all four boxes turn red and get an animation,
        // and nothing opens.
        type("123", boxes);
        pin.findViewById(R.id.continueButton).performClick();
        for (EditText box : boxes) {
            assertTrue(red(box));
            assertNotNull(box.getAnimation());
        }
        assertNull(shadowOf(pin).getNextStartedActivity());
        // A full four-digit PIN is saved as typed, together with the PIN login method.
        type("1234", boxes);
        pin.findViewById(R.id.continueButton).performClick();
        assertEquals(MainActivity.class.getName(), target(shadowOf(pin).getNextStartedActivity()));
        assertEquals("login_method_pin", Helper.getStringValueToUserSharedPreferenceByKey("login_method"));
        assertEquals("1234", Helper.getStringValueToUserSharedPreferenceByKey("login_pin_key"));

        // with a fingerprint enrolled, the prompt's success opens the main screen
        ((ShadowBiometricManager) Shadow.extract(biometrics)).setCanAuthenticate(true);
        method = Robolectric.buildActivity(SelectLoginMethodActivity.class).setup().get();
        assertEquals(View.VISIBLE, method.findViewById(R.id.btnUseFingerPrint).getVisibility());
        method.findViewById(R.id.btnUseFingerPrint).performClick();
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(MainActivity.class.getName(), target(nextStarted(method)));
        assertEquals("login_method_finger_print", Helper.getStringValueToUserSharedPreferenceByKey("login_method"));
    }
}
