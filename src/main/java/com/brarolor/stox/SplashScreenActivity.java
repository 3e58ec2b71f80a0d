/*
 * Decides where the app goes after launch. If no Firebase user is signed in, or the
 * common-preference flag "sign_auth_key" is true, it waits two seconds and opens the start page.
 * Otherwise it first tries to resend a changed notification registration id, then posts the user's
 * profile to the server. From the returned user it picks the next screen: personal info, currency
 * selection, home-screen selection, or the Helper route that also gets any widget stock code. A
 * failed or bodiless post shows a retry dialog that runs the same post again.
 */
package com.brarolor.stox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.util.Strings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.CurrencyClient;
import com.brarolor.stox.api.clients.UserClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.model.Currency;
import com.brarolor.stox.model.Users;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // Either condition sends the user to the start page, so a signed-in Firebase user is still
        // routed there while the flag is true.
        if (firebaseUser == null || Helper.getBooleanValueFromCommonPreferenceByKey("sign_auth_key")){
            // The Handler is created on the main thread here, so the run body executes on that
            // thread after a 2000 ms delay, which keeps the splash layout on screen meanwhile.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // close this activity
                    Intent intent = new Intent(SplashScreenActivity.this, StartPageActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so pressing back on the
                    // start page does not return to it.
                    finish();
                }
            }, 2000);
        }else{
            // Both calls below enqueue asynchronous requests, so their completion order is not
            // fixed, and the registration update has no effect on which screen opens.
            checkAndUpdateNotificationRegistrationId();
            checkUserInformationAndNextPage(firebaseUser);
        }




    }

    /**
     * Builds a Users object from the Firebase account and posts it. On a non-null response body it
     * stores name and email locally, seeds the currency preferences if none are stored, then
     * starts the next screen and finishes. It is also the retry entry point from the failure
     * dialog, so each retry builds and posts a fresh object.
     */
    public void checkUserInformationAndNextPage(final FirebaseUser firebaseUser){

        UserClient userClient = ServiceGenerator.createService(UserClient.class);

        Users postUser = new Users();
        postUser.setFullName(firebaseUser.getDisplayName());
        postUser.setEmail(firebaseUser.getEmail());
        postUser.setPhone(firebaseUser.getPhoneNumber());
        // The provider is read from index 1 of the provider data list: "google.com" maps to
        // "Google", "facebook.com" to "Facebook", and any other provider id falls to "Phone".
        if ("google.com".equals(firebaseUser.getProviderData().get(1).getProviderId())) {
            postUser.setLoginMethod("Google");
        }else if ("facebook.com".equals(firebaseUser.getProviderData().get(1).getProviderId())) {
            postUser.setLoginMethod("Facebook");
        } else{
            postUser.setLoginMethod("Phone");
        }

        Intent intent = getIntent();
        // Set when the launch comes from a widget. Both branches below forward it.
        String widgetStockCode = intent.getStringExtra("stockCode");

        //shared preference kayıt işlemi yapılması gerekiyor.
        Helper.writeStringValueToUserSharedPreference("auth_type",postUser.getLoginMethod());

        // The device type is the fixed string "ANDROID" for every post.
        postUser.setDeviceType("ANDROID");

        userClient.postUser(postUser).enqueue(new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {

                Users user = response.body();
                // An error status has no body: handled as a failure
                if (user == null) {
                    // Calling onFailure directly reuses the retry dialog; the return keeps the
                    // navigation code below from running with a null user.
                    onFailure(call, new Exception(response.message()));
                    return;
                }

                // Name and email are saved only when non-blank; a blank value leaves whatever was
                // stored before.
                if (!Strings.isEmptyOrWhitespace(user.getFirstName())){
                    Helper.saveLocalUserFirstNameAndFullName(user.getFirstName(), user.getFullName());
                }

                if (!Strings.isEmptyOrWhitespace(user.getEmail())){
                    Helper.writeStringValueToUserSharedPreference("user_email", user.getEmail());
                }

                // When the server returns no login method nothing below runs: no activity is
                // started and the splash is not finished, so the screen stays here.
                if (user.getLoginMethod() != null) {


                    // This second save also runs when the first name is non-null but blank, a case
                    // the earlier check skipped.
                    if (user.getFirstName() != null) {
                        Helper.saveLocalUserFirstNameAndFullName(user.getFirstName(), user.getFullName());
                    }

                    // Currency preferences are seeded only while "baseCurrencySymbol" is absent,
                    // so a stored symbol stops any refetch. The fetch is asynchronous and may
                    // finish after the next activity has started.
                    if (Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencySymbol") == null) {
                        if (!Strings.isEmptyOrWhitespace(user.getCurrency())) {
                            updateCurrencySharedPreferences(user.getCurrency());
                        }
                    }

                    Intent intent = null;

                    // Phone users need both first name and email before the currency and
                    // home-screen checks; missing either sends them to PersonalInfoActivity with
                    // the login method as "auth_type".
                    if ("Phone".equals(user.getLoginMethod())){

                        if (user.getFirstName() != null && user.getEmail() != null) {

                            if (user.getCurrency() == null) {
                                 intent = new Intent(SplashScreenActivity.this, SelectCurrencyActivity.class);
                                 startActivity(intent);
                            }else{
                                if (user.getHomeScreen() == null) {
                                    intent = new Intent(SplashScreenActivity.this, SelectHomeScreen.class);
                                    startActivity(intent);
                                }else{
                                    Helper.checkLoginMethodAndStartIntentFromWidget(SplashScreenActivity.this, widgetStockCode);
                                }
                            }

                        } else {
                            intent = new Intent(SplashScreenActivity.this, PersonalInfoActivity.class);
                            intent.putExtra("auth_type",user.getLoginMethod());
                            startActivity(intent);
                        }

                    }else {

                        // Google and Facebook users skip the name and email check. Example:
                        // currency null leads to PersonalInfoActivity, currency set but home
                        // screen null leads to SelectHomeScreen, and both set take the Helper
                        // route with the widget stock code.
                        if (user.getCurrency() == null) {
                            intent = new Intent(SplashScreenActivity.this, PersonalInfoActivity.class);
                            intent.putExtra("auth_type",user.getLoginMethod());
                            startActivity(intent);
                        }else{
                            if (user.getHomeScreen() == null) {
                                intent = new Intent(SplashScreenActivity.this, SelectHomeScreen.class);
                                startActivity(intent);
                            }else{
                                Helper.checkLoginMethodAndStartIntentFromWidget(SplashScreenActivity.this,widgetStockCode);
                            }
                        }


                    }
                    // Runs after every branch under a non-null login method, including the Helper
                    // route.
                    finish();
                }

            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {
                // String.valueOf turns a missing message into the text "null".
                Log.d("retrofit", String.valueOf(t.getMessage()));
                // The splash has nowhere else to go: the dialog tries again
                final GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, getString(R.string.error), getString(R.string.something_went_wrong), getString(R.string.retry_process), null);
                // commitAllowingStateLoss lets the dialog be added even when the callback arrives
                // after the activity saved its state, where a plain commit would throw.
                getSupportFragmentManager().beginTransaction().add(alertDialog, "CustomDialog").commitAllowingStateLoss();
                // Both buttons dismiss and repeat the post with the same Firebase user, so
                // retrying is the only way forward from the dialog.
                alertDialog.setCallBack(new GenericDialogCallBack() {
                    @Override
                    public void primaryButtonCallBack() {
                        alertDialog.dismiss();
                        checkUserInformationAndNextPage(firebaseUser);
                    }

                    @Override
                    public void secondaryButtonCallBack() {
                        alertDialog.dismiss();
                        checkUserInformationAndNextPage(firebaseUser);
                    }
                });
            }

        });

    }

    /**
     * Resends the notification registration id only when "reg_id_is_changed" is true in
     * "shared_prefs" and a local first name exists. The flag is cleared on any HTTP response,
     * error statuses included, and stays set on a network failure, so a later launch tries again.
     */
    public void checkAndUpdateNotificationRegistrationId() {
        final SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        boolean isRefIdChanged = sharedPref.getBoolean("reg_id_is_changed", false);

        if (isRefIdChanged && !Strings.isEmptyOrWhitespace(Helper.getLocalUserFirstName())) {
            String regId = sharedPref.getString("reg_id", null);
            // A missing or empty id returns early and leaves the flag set.
            if (regId == null || regId.isEmpty())
                return;

            UserClient client = ServiceGenerator.createService(UserClient.class);
            client.updateRegistrationId(regId).enqueue(new Callback<Users>() {
                @Override
                public void onResponse(Call<Users> call, Response<Users> response) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("reg_id_is_changed", false);
                    // commit writes synchronously, unlike apply.
                    editor.commit();
                }

                @Override
                public void onFailure(Call<Users> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Fetches the full currency list and stores filter name, image URL, code and symbol for the
     * entry whose code equals currencyCode. Nothing is written on failure, on an unsuccessful
     * status or when no code matches; the symbol is the key the caller checks to skip future
     * fetches.
     */
    private void updateCurrencySharedPreferences(final String currencyCode) {
        CurrencyClient currencyClient = ServiceGenerator.createService(CurrencyClient.class);
        currencyClient.getCurrencyList().enqueue(new Callback<List<Currency>>() {
            @Override
            public void onResponse(Call<List<Currency>> call, Response<List<Currency>> response) {
                if (response.isSuccessful()) {
                    List<Currency> currencies = response.body();
                    for (Currency currency : currencies) {
                        // The loop does not stop at a match, so with duplicate codes the last
                        // matching entry's values remain stored.
                        if (currency.getCode().equals(currencyCode)) {
                            Helper.writeStringValueToUserSharedPreference("baseCurrencyFilterName", currency.getFilterName());
                            Helper.writeStringValueToUserSharedPreference("baseCurrencyImageUrl", currency.getCurrencyImageUrl());
                            Helper.writeStringValueToUserSharedPreference("baseCurrencyCode", currency.getCode());
                            Helper.writeStringValueToUserSharedPreference("baseCurrencySymbol", currency.getSymbol());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Currency>> call, Throwable t) {

            }
        });
    }

}
