/*
 * Signs a user in by phone number: the number from the launching intent starts Firebase SMS
 * verification, the user types the six-digit code into six single-character fields, and that code
 * plus the verification id from Firebase becomes a credential. A successful Firebase sign-in then
 * posts the user to the app's API, and the fields missing in the reply decide which setup screen
 * opens next. Firebase callbacks share state with the entry path through mVerificationId, which
 * must be set before any typed code can be checked. The two-minute countdown only updates a label.
 * Back and cancel both hand off to Helper.signOutAndRedirectLoginPage and finish.
 */
package com.brarolor.stox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.Strings;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.CurrencyClient;
import com.brarolor.stox.api.clients.UserClient;
import com.brarolor.stox.model.Currency;
import com.brarolor.stox.model.Users;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Helper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GsmCodeActivity extends BaseActivity {
    /**
     * The six code fields in digit order; each watcher moves focus along this order and the code
     * is read back by concatenating them in the same order.
     */
    EditText pass1, pass2, pass3, pass4, pass5, pass6;
    TextView descriptionTextView;
    LinearLayout warningLayout;
    TextView timerTextView;
    TextView phoneValidateErrorTextView;
    TextView cancelTextView;

    String mPhoneNumber;
    String TAG = "VERIFYPHONE";
    /**
     * Set only in onCodeSent; while it is null, verifyVerificationCode shows an error instead of
     * building a credential.
     */
    String mVerificationId;
    PhoneAuthProvider.ForceResendingToken mToken;
    /**
     * Set from onVerificationCompleted when Firebase supplies a credential itself; sign-in in this
     * class still goes through the typed code.
     */
    PhoneAuthCredential mCredential;
    /**
     * Shown by sendGsmActivationCodeToApi and dismissed on each failure path or when the API reply
     * to signInApp arrives, so every new exit path must dismiss it too.
     */
    ProgressDialog progressDialog;

    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gsm_code);

        progressDialog = new ProgressDialog(GsmCodeActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it while a Firebase or API call is pending.
        progressDialog.setCancelable(false);

        Bundle bundle = getIntent().getExtras();
        // Defaults to an empty string so the blank check below skips verification when the intent
        // has no extras.
        mPhoneNumber = "";
        if (bundle != null) {
            mPhoneNumber = bundle.getString("phoneNumber");
        }
        mAuth = FirebaseAuth.getInstance();
        if (!Strings.isEmptyOrWhitespace(mPhoneNumber)){
            // The callbacks are bound to this activity, and the 60-second value is the
            // auto-retrieval timeout passed to Firebase, separate from the 120-second timer below.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    mPhoneNumber,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    GsmCodeActivity.this,               // Activity (for callback binding)
                    mCallbacks);        // OnVerificationStateChangedCallbacks
        }

        pass1 = findViewById(R.id.pass1);
        pass2 = findViewById(R.id.pass2);
        pass3 = findViewById(R.id.pass3);
        pass4 = findViewById(R.id.pass4);
        pass5 = findViewById(R.id.pass5);
        pass6 = findViewById(R.id.pass6);
        descriptionTextView = findViewById(R.id.txt_send_code_desc);
        warningLayout = findViewById(R.id.layout_wrong_validation_code);
        timerTextView = findViewById(R.id.timerTextView);
        phoneValidateErrorTextView = findViewById(R.id.phone_validate_error);
        cancelTextView = findViewById(R.id.cancelTextView);

        // Counts down 120 seconds in one-second ticks for display only; reaching zero does not
        // disable input or stop verification.
        new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {

                // Seconds within the current minute are total seconds minus whole minutes
                // converted back to seconds, e.g. 75,000 ms gives 75 - 60 = 15 and the label
                // "01:15", while 65,000 ms gives 5, which is under 10 and so is padded to "01:05".
                // The leading "0" on minutes holds because the timer never exceeds two minutes.
                if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)) < 10) {
                    timerTextView.setText("" + String.format("0%d:0%d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                } else {
                    timerTextView.setText("" + String.format("0%d:%d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

            }

            public void onFinish() {
                timerTextView.setText("00:00");
            }
        }.start();

        // The first field starts dark and focused so typing begins at digit one.
        pass1.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
        pass1.requestFocus();
        String description = getString(R.string.send_code_description);
        descriptionTextView.setText(description);

        textChangeListeners();

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.signOutAndRedirectLoginPage(GsmCodeActivity.this);
                finish();
            }
        });
    }

    /**
     * Restyles all six fields after each edit: a field turns light only when it is empty and
     * unfocused, otherwise dark. The warning is hidden first, so a red error state clears as soon
     * as the user edits any field.
     */
    public void changeBackgroundColor() {
        warningLayout.setVisibility(View.GONE);
        if (pass1.getText().toString().isEmpty() && !pass1.hasFocus())
            pass1.setBackground((getDrawable(R.drawable.circular_light_edit_text)));
        else pass1.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
        if (pass2.getText().toString().isEmpty() && !pass2.hasFocus())
            pass2.setBackground((getDrawable(R.drawable.circular_light_edit_text)));
        else pass2.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
        if (pass3.getText().toString().isEmpty() && !pass3.hasFocus())
            pass3.setBackground((getDrawable(R.drawable.circular_light_edit_text)));
        else pass3.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
        if (pass4.getText().toString().isEmpty() && !pass4.hasFocus())
            pass4.setBackground((getDrawable(R.drawable.circular_light_edit_text)));
        else pass4.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
        if (pass5.getText().toString().isEmpty() && !pass5.hasFocus())
            pass5.setBackground((getDrawable(R.drawable.circular_light_edit_text)));
        else pass5.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
        if (pass6.getText().toString().isEmpty() && !pass6.hasFocus())
            pass6.setBackground((getDrawable(R.drawable.circular_light_edit_text)));
        else pass6.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
    }

    /**
     * Each watcher treats count == 1 (one character inserted) as a request to move forward and
     * count == 0 (a deletion) as a request to move back. For example, typing "7" into pass3
     * focuses pass4, and deleting it focuses pass2. A paste of several characters has count > 1
     * and moves focus nowhere. Programmatic setText also fires these watchers.
     */
    public void textChangeListeners() {
        pass1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // pass1 has no backward step because it is the first digit.
                if (count == 1) {
                    pass2.requestFocus();
                }
                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        pass2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    pass3.requestFocus();
                }
                if (count == 0) {
                    pass1.requestFocus();
                }
                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        pass3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    pass4.requestFocus();
                }
                if (count == 0) {
                    pass2.requestFocus();
                }
                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        pass4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    pass5.requestFocus();
                }
                if (count == 0) {
                    pass3.requestFocus();
                }
                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pass5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    pass6.requestFocus();
                }
                if (count == 0) {
                    pass4.requestFocus();
                }
                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        pass6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the sixth digit submits the whole code immediately; the snackbar autofill
                // also ends here because it sets pass6 last.
                if (count == 1) {
                    sendGsmActivationCodeToApi();
                }
                // The background refresh runs only on deletion here, so the red state set after a
                // failed submit stays until the user edits.
                if (count == 0) {
                    pass5.requestFocus();
                    changeBackgroundColor();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Builds the code by concatenating the six fields in order, e.g. "1","2","3","4","5","6" gives
     * "123456"; an empty field shortens the result.
     */
    public void sendGsmActivationCodeToApi() {
        String gsmValidationCode = pass1.getText().toString() + pass2.getText().toString() + pass3.getText().toString() + pass4.getText().toString() + pass5.getText().toString() + pass6.getText().toString();

        // A code shorter than six characters marks every field red and shows the warning.
        if (gsmValidationCode.isEmpty() || gsmValidationCode.length() < 6){
            pass1.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass2.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass3.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass4.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass5.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass6.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            warningLayout.setVisibility(View.VISIBLE);
        }
        // The keyboard is hidden and the blocking dialog shown before the asynchronous
        // verification starts.
        Helper.hideSoftKeyboard(GsmCodeActivity.this);
        progressDialog.show();
        verifyVerificationCode(gsmValidationCode);

    }

    /**
     * getCredential only combines the stored verification id with the typed code locally; the
     * server check happens in signInWithPhoneAuthCredential. If onCodeSent has not fired yet, for
     * example because the SMS was never sent or verification failed first, the error state is
     * shown instead.
     */
    private void verifyVerificationCode(String code) {
        if(mVerificationId!=null){
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithPhoneAuthCredential(credential);
        }else{
            progressDialog.dismiss();
            pass1.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass2.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass3.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass4.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass5.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass6.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            warningLayout.setVisibility(View.VISIBLE);
            phoneValidateErrorTextView.setText(getResources().getString(R.string.enter_invalid_code));
        }
    }

    /**
     * Uses an activity-scoped listener, so the result is delivered only while this activity is
     * alive. On success the progress dialog stays open until signInApp's API reply arrives.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            signInApp();
                        } else {
                            progressDialog.dismiss();
                            // Sign in failed, display a message and update the UI
                            pass1.setBackground(getDrawable(R.drawable.circular_red_edit_text));
                            pass2.setBackground(getDrawable(R.drawable.circular_red_edit_text));
                            pass3.setBackground(getDrawable(R.drawable.circular_red_edit_text));
                            pass4.setBackground(getDrawable(R.drawable.circular_red_edit_text));
                            pass5.setBackground(getDrawable(R.drawable.circular_red_edit_text));
                            pass6.setBackground(getDrawable(R.drawable.circular_red_edit_text));
                            warningLayout.setVisibility(View.VISIBLE);
                            // A wrong or expired code arrives as
                            // FirebaseAuthInvalidCredentialsException and gets the invalid-code
                            // text; any other failure gets the generic message.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                phoneValidateErrorTextView.setText(getResources().getString(R.string.enter_invalid_code));
                            } else {
                                phoneValidateErrorTextView.setText(getResources().getString(R.string.something_went_wrong));
                            }
                        }
                    }
                });
    }

    /**
     * Downloads the full currency list and copies the filter name, image URL, code and symbol of
     * the entry whose code equals currencyCode into user preferences. If nothing matches or the
     * request fails, the preferences stay as they were, and if two entries match, the later one
     * wins.
     */
    private void updateCurrencySharedPreferences(String currencyCode) {
        CurrencyClient currencyClient = ServiceGenerator.createService(CurrencyClient.class);
        currencyClient.getCurrencyList().enqueue(new Callback<List<Currency>>() {
            @Override
            public void onResponse(Call<List<Currency>> call, Response<List<Currency>> response) {
                if (response.isSuccessful()) {
                    List<Currency> currencies = response.body();
                    for (Currency currency : currencies) {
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

    /**
     * Registers or fetches the user on the API after Firebase sign-in, then routes to the first
     * missing setup step. The phone is sent without spaces, e.g. "+90 555 123" becomes
     * "+90555123".
     */
    public void signInApp() {
        UserClient userClient = ServiceGenerator.createService(UserClient.class);

        Users user = new Users();
        user.setPhone(mPhoneNumber.replace(" ", ""));
        user.setLoginMethod("Phone");
        user.setDeviceType("ANDROID");

        Call<Users> call = userClient.postUser(user);
        call.enqueue(new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    Helper.writeBooleanValueToCommonSharedPreference("sign_auth_key", false);
                    Users returnedUser = response.body();
                    String baseCurrencySymbol = Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencySymbol");
                    // Currency preferences are filled only when none are stored and the server has
                    // a currency. The request is asynchronous, so it may finish after this
                    // activity has finished.
                    if (baseCurrencySymbol == null && !Strings.isEmptyOrWhitespace(returnedUser.getCurrency())) {
                        updateCurrencySharedPreferences(returnedUser.getCurrency());
                    }

                    // Routing order: missing first name or email goes to personal info, then a
                    // missing currency goes to currency selection, then a missing home screen goes
                    // to home-screen selection; only a complete profile reaches the helper that
                    // picks the main screen.
                    if (returnedUser.getFirstName() == null || returnedUser.getEmail() == null) {
                        Intent intent = new Intent(GsmCodeActivity.this, PersonalInfoActivity.class);
                        intent.putExtra("auth_type", "Phone");
                        startActivity(intent);
                    } else {
                        if (returnedUser.getCurrency() == null) {
                            Intent intent = new Intent(GsmCodeActivity.this, SelectCurrencyActivity.class);
                            startActivity(intent);
                        } else {
                            if (returnedUser.getHomeScreen() == null) {
                                Intent intent = new Intent(GsmCodeActivity.this, SelectHomeScreen.class);
                                startActivity(intent);
                            } else {
                                if (returnedUser.getFirstName() != null){
                                    Helper.saveLocalUserFirstNameAndFullName(returnedUser.getFirstName(), returnedUser.getFullName());
                                }
                                // An existing stored home screen is kept; the server value is
                                // written only when none is stored locally.
                                if (Helper.getStringValueToUserSharedPreferenceByKey("user_home_screen")==null){
                                    Helper.writeStringValueToUserSharedPreference("user_home_screen",returnedUser.getHomeScreen());
                                }
                                Helper.checkLoginMethodAndStartIntent(GsmCodeActivity.this);
                            }
                        }
                    }
                    // The activity finishes after any successful routing. On an error reply it
                    // stays open with the digits still entered, so the user can retry by editing
                    // the last field.
                    finish();
                } else {
                    Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
                }
            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {
                progressDialog.dismiss();
                Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
            }
        });
    }

    /**
     * Initialised as a field so it exists before onCreate passes it to verifyPhoneNumber.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        // Called when Firebase obtains the credential without the user typing, either by instant
        // verification or by reading the SMS. The code can be null for instant verification, and
        // then no prompt appears.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            Log.d(TAG, "onVerificationCompleted:" + credential);
            mCredential = credential;
            String code = mCredential.getSmsCode();
            // Requiring at least six characters keeps charAt(0) through charAt(5) in range.
            if(code!=null && code.length()>5) {
                // The indefinite snackbar stays until its action is used; accepting writes one
                // character per field, which fires the watchers and submits through pass6's
                // watcher.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.constraintLayout), getString(R.string.copy_sms_code), Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction(getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pass1.setText(String.valueOf(code.charAt(0)));
                        pass2.setText(String.valueOf(code.charAt(1)));
                        pass3.setText(String.valueOf(code.charAt(2)));
                        pass4.setText(String.valueOf(code.charAt(3)));
                        pass5.setText(String.valueOf(code.charAt(4)));
                        pass6.setText(String.valueOf(code.charAt(5)));
                    }
                });
                snackbar.show();
            }
        }

        // Shows the same red error state as a failed sign-in. Only the two listed exception types
        // change the message text, so any other failure leaves whatever text was there before.
        @Override
        public void onVerificationFailed(FirebaseException e) {
            Log.w(TAG, "onVerificationFailed", e);

            progressDialog.dismiss();
            pass1.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass2.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass3.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass4.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass5.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pass6.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            warningLayout.setVisibility(View.VISIBLE);
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                phoneValidateErrorTextView.setText(getResources().getString(R.string.enter_invalid_code));
            } else if (e instanceof FirebaseTooManyRequestsException) {
                phoneValidateErrorTextView.setText(getResources().getString(R.string.too_many_request_exception));
            }
        }

        // Stores the verification id needed by verifyVerificationCode; until this runs, a fully
        // typed code cannot be checked.
        @Override
        public void onCodeSent(String verificationId,
                               PhoneAuthProvider.ForceResendingToken token) {
            Log.d(TAG, "onCodeSent:" + verificationId);
            mVerificationId = verificationId;
            mToken = token;

        }
    };

    /**
     * Back behaves like the cancel link.
     */
    @Override
    public void onBackPressed() {
        Helper.signOutAndRedirectLoginPage(this);
        finish();
    }
}
