/*
 * Collects the user's name, email and acceptance of the terms and privacy policy, in two modes
 * chosen by the FromSettingsButton extra. From settings, it edits the saved name and email, sends
 * them to the server, then closes. During sign-up, the auth_type extra decides the form: "Phone"
 * requires a name, an email and both acceptances before the update request, while any other type
 * asks only for the acceptances and moves straight on to currency selection. Leaving during
 * sign-up signs the user out. Failing fields turn red on submit and reset when the user edits or
 * touches them.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.UserClient;
import com.brarolor.stox.components.HorizontalDottedProgress;
import com.brarolor.stox.model.Users;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalInfoActivity extends BaseActivity {

    Button finalCreateAccountButton;
    EditText nameEditText, emailEditText;
    /**
     * Read only in sign-up mode; it stays null from settings, where the submit handler never looks
     * at it.
     */
    String authType;
    LinearLayout nameSurnameLayout;
    TextView topDescriptionTextView, titleTextView, privacyPolicyLink, termsAndConditionLink,
            agreePrivacyPolicyText, agreeTermsText, warningMessageTextView, nameSurnameTitle,
            emailTitle;
    Switch privacyPolicySwitch, termsAndConditionSwitch;
    LinearLayout warningMessageLayout, acceptTermsLayout;
    ImageView backButton;
    /**
     * Dotted progress view that takes the submit button's place while updateNameAndEmail waits for
     * the server.
     */
    HorizontalDottedProgress buttonDotsProgress;
    /**
     * Fixed in onCreate from the intent; it selects the branch in the submit, back and response
     * handlers.
     */
    boolean isFromSettingsPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        finalCreateAccountButton = findViewById(R.id.finalCreateAccountButton);
        nameEditText = findViewById(R.id.nameSurnameEditText);
        emailEditText = findViewById(R.id.emailEditText);
        nameSurnameLayout = findViewById(R.id.nameSurnameLayout);
        topDescriptionTextView = findViewById(R.id.topDescription);
        titleTextView = findViewById(R.id.titleTextView);
        backButton = findViewById(R.id.backImageView);
        privacyPolicyLink = findViewById(R.id.privacyPolicyLink);
        termsAndConditionLink = findViewById(R.id.termsAndConditionLink);
        agreePrivacyPolicyText = findViewById(R.id.agreePrivacyPolicyTextView);
        agreeTermsText = findViewById(R.id.agreeTermsTextView);
        privacyPolicySwitch = findViewById(R.id.privacyPolicySwitch);
        termsAndConditionSwitch = findViewById(R.id.termsSwitch);
        warningMessageLayout = findViewById(R.id.warningMessageLayout);
        warningMessageTextView = findViewById(R.id.warningMessageTextView);
        acceptTermsLayout = findViewById(R.id.acceptTermsLayout);
        buttonDotsProgress = findViewById(R.id.buttonDotsProgress);
        nameSurnameTitle = findViewById(R.id.nameSurnameTitle);
        emailTitle = findViewById(R.id.emailTitle);


        Bundle extras = getIntent().getExtras();
        // A missing flag means sign-up mode.
        isFromSettingsPage = extras.getBoolean("FromSettingsButton", false);

        if (isFromSettingsPage) {
            // Settings mode prefills both fields from the saved user preferences and hides the
            // acceptance switches, because only the name and email are checked there.
            finalCreateAccountButton.setText(getString(R.string.save_changes));
            nameEditText.setText(Helper.getStringValueToUserSharedPreferenceByKey("local_user_full_name"));
            emailEditText.setText(Helper.getStringValueToUserSharedPreferenceByKey("user_email"));
            acceptTermsLayout.setVisibility(View.GONE);
        } else {
            authType = extras.getString("auth_type");
            // Any auth type other than exactly "Phone", including a missing one, hides
            // nameSurnameLayout, shows the top description and uses the terms title.
            if (!"Phone".equals(authType)) {
                nameSurnameLayout.setVisibility(View.GONE);
                topDescriptionTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(getString(R.string.accept_terms_title));

            }
        }


        // Touching a switch clears the warning and restores the label color; returning false lets
        // the switch still handle the touch and toggle.
        termsAndConditionSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                warningMessageLayout.setVisibility(View.GONE);
                agreeTermsText.setTextColor(getColor(R.color.colorPrimaryDark));
                return false;
            }
        });

        privacyPolicySwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                warningMessageLayout.setVisibility(View.GONE);
                agreePrivacyPolicyText.setTextColor(getColor(R.color.colorPrimaryDark));
                return false;
            }
        });

        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a document also checks its switch, so reading it counts as accepting;
                // the agreement screen receives "privacy" or "term" to choose which text to show.
                privacyPolicySwitch.setChecked(true);
                Intent privacyIntent = new Intent(PersonalInfoActivity.this, UserAgreementActivity.class);
                privacyIntent.putExtra("agreement_type_key", "privacy");
                startActivity(privacyIntent);
            }
        });

        termsAndConditionLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsAndConditionSwitch.setChecked(true);
                Intent termsIntent = new Intent(PersonalInfoActivity.this, UserAgreementActivity.class);
                termsIntent.putExtra("agreement_type_key", "term");
                startActivity(termsIntent);
            }
        });

        // Any edit resets the email error styling set by the submit handler; the email is only
        // validated again on the next submit.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                emailTitle.setTextColor(getColor(R.color.darkBlue));
                emailEditText.setBackgroundTintList(getColorStateList(R.color.lightGray));
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same reset for the name field after any edit.
                nameSurnameTitle.setTextColor(getColor(R.color.darkBlue));
                nameEditText.setBackgroundTintList(getColorStateList(R.color.lightGray));
            }
        });

        finalCreateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings mode needs both a non-blank name and an email that Helper.isEmailValid
                // accepts; otherwise each failing field is marked on its own, so a blank name with
                // a valid email marks only the name.
                if (isFromSettingsPage) {
                    if (!Strings.isEmptyOrWhitespace(nameEditText.getText().toString())
                            && Helper.isEmailValid(emailEditText.getText().toString())) {
                        updateNameAndEmail();

                    } else {
                        if (Strings.isEmptyOrWhitespace(nameEditText.getText().toString())) {
                            nameSurnameTitle.setTextColor(getColor(R.color.warningRed));
                            nameEditText.setBackgroundTintList(getColorStateList(R.color.warningRed));
                        }
                        if (!Helper.isEmailValid(emailEditText.getText().toString())) {
                            emailTitle.setTextColor(getColor(R.color.warningRed));
                            emailEditText.setBackgroundTintList(getColorStateList(R.color.warningRed));
                        }
                    }
                } else {
                    // Non-phone sign-up needs only both switches and opens currency selection
                    // without a server call.
                    if (!"Phone".equals(authType)) {
                        if (privacyPolicySwitch.isChecked() && termsAndConditionSwitch.isChecked()) {
                            Intent intent = new Intent(PersonalInfoActivity.this, SelectCurrencyActivity.class);
                            startActivity(intent);
                        } else {
                            // There is one warning text: when both switches are off, both blocks
                            // run and the privacy message, set second, is the one shown, while
                            // both labels turn red.
                            if (!termsAndConditionSwitch.isChecked()) {
                                warningMessageLayout.setVisibility(View.VISIBLE);
                                warningMessageTextView.setText(getString(R.string.accept_terms_warning_message));
                                agreeTermsText.setTextColor(getColor(R.color.warningRed));
                            }

                            if (!privacyPolicySwitch.isChecked()) {
                                warningMessageLayout.setVisibility(View.VISIBLE);
                                warningMessageTextView.setText(getString(R.string.accept_privacy_policy_warning_message));
                                agreePrivacyPolicyText.setTextColor(getColor(R.color.warningRed));
                            }
                        }
                    } else {
                        // Phone sign-up needs all four conditions; on failure each check below
                        // runs separately, so every missing item is marked at once.
                        if (privacyPolicySwitch.isChecked() && termsAndConditionSwitch.isChecked() && !Strings.isEmptyOrWhitespace(nameEditText.getText().toString())
                                && Helper.isEmailValid(emailEditText.getText().toString())) {
                            updateNameAndEmail();
                        } else {
                            if (!termsAndConditionSwitch.isChecked()) {
                                warningMessageLayout.setVisibility(View.VISIBLE);
                                warningMessageTextView.setText(getString(R.string.accept_terms_warning_message));
                                agreeTermsText.setTextColor(getColor(R.color.warningRed));
                            }

                            if (!privacyPolicySwitch.isChecked()) {
                                warningMessageLayout.setVisibility(View.VISIBLE);
                                warningMessageTextView.setText(getString(R.string.accept_privacy_policy_warning_message));
                                agreePrivacyPolicyText.setTextColor(getColor(R.color.warningRed));
                            }
                            if (Strings.isEmptyOrWhitespace(nameEditText.getText().toString())) {
                                nameSurnameTitle.setTextColor(getColor(R.color.warningRed));
                                nameEditText.setBackgroundTintList(getColorStateList(R.color.warningRed));
                            }
                            if (!Helper.isEmailValid(emailEditText.getText().toString())) {
                                emailTitle.setTextColor(getColor(R.color.warningRed));
                                emailEditText.setBackgroundTintList(getColorStateList(R.color.warningRed));
                            }
                        }
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In sign-up mode, going back signs the user out and redirects to the login page
                // before this screen closes; from settings it just closes.
                if (!isFromSettingsPage) {
                    Helper.signOutAndRedirectLoginPage(PersonalInfoActivity.this);
                }
                finish();
            }
        });

    }

    /**
     * Sends the current field texts, not the prefilled values, to the server. The button is hidden
     * while the request is in flight, so it cannot be tapped again; both callbacks restore it
     * before handling the result.
     */
    private void updateNameAndEmail() {
        buttonDotsProgress.setVisibility(View.VISIBLE);
        finalCreateAccountButton.setVisibility(View.GONE);
        UserClient userClient = ServiceGenerator.createService(UserClient.class);
        userClient.updateUserNameAndEmail(nameEditText.getText().toString(), emailEditText.getText().toString()).enqueue(new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                finalCreateAccountButton.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    Users user = response.body();
                    // Each returned value is saved locally only if it is non-blank, so an empty
                    // value in the response keeps the stored one.
                    if (!Strings.isEmptyOrWhitespace(user.getFirstName())) {
                        Helper.saveLocalUserFirstNameAndFullName(user.getFirstName(), user.getFullName());
                    }
                    if (!Strings.isEmptyOrWhitespace(user.getEmail())) {
                        Helper.writeStringValueToUserSharedPreference("user_email", user.getEmail());
                    }

                    // Sign-up continues to currency selection; settings mode closes and returns to
                    // the previous screen.
                    if (!isFromSettingsPage) {
                        Intent intent = new Intent(PersonalInfoActivity.this, SelectCurrencyActivity.class);
                        startActivity(intent);
                    } else {
                        finish();
                    }

                } else {

                    // A non-successful response shows the generic error dialog and leaves the form
                    // as it is for another attempt.
                    Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
                }
            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {
                buttonDotsProgress.clearAnimation();
                buttonDotsProgress.setVisibility(View.GONE);
                finalCreateAccountButton.setVisibility(View.VISIBLE);
                Helper.showSomethingWentWrongErrorDialog(getApplicationContext(), getSupportFragmentManager());
            }
        });
    }

    /**
     * System back follows the same rule as the back arrow: sign out during sign-up, then close.
     */
    @Override
    public void onBackPressed() {
        if (!isFromSettingsPage) {
            Helper.signOutAndRedirectLoginPage(PersonalInfoActivity.this);
        }
        finish();
    }
}
