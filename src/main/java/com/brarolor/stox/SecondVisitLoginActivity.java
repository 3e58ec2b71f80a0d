/*
 * Lets a returning user unlock the app with either a four-digit PIN or a fingerprint, chosen by
 * the "login_method" value saved in user preferences. onCreate reads that value and either shows
 * the PIN boxes or opens the biometric prompt straight away. The four PIN fields share text
 * watchers that move focus forward on each typed digit and back on each deletion, recolouring
 * every box after each change. Both a correct PIN and a recognised fingerprint open MainActivity,
 * passing on any stock code the launching intent carried, and then finish this screen.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Helper;

import java.util.concurrent.Executor;

public class SecondVisitLoginActivity extends BaseActivity {
    private static final String TAG = SecondVisitLoginActivity.class.getName();
    LinearLayout pinLayout;
    Button loginButton;
    TextView switchAccountTextView, welcomeMessageTitle;
    EditText pinEditText1, pinEditText2, pinEditText3, pinEditText4;

    /**
     * Stock code from the launching intent's "stockCode" extra. It is handed on to MainActivity
     * only when it is not null, empty or blank.
     */
    String stockCodeFromWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_visit_login);

        pinLayout = findViewById(R.id.pinLayout);
        loginButton = findViewById(R.id.loginButton);
        switchAccountTextView = findViewById(R.id.switchAccountText);
        welcomeMessageTitle = findViewById(R.id.welcomeBackTitle);

        // Stored login method. It is compared against two literal values; any other value, or
        // none, leaves both the PIN layout and the biometric prompt hidden.
        String loginMethodType = Helper.getStringValueToUserSharedPreferenceByKey("login_method");

        stockCodeFromWidget = getIntent().getStringExtra("stockCode");

        // Greeting is the localised "welcome back" text, a space, then the locally stored first
        // name.
        welcomeMessageTitle.setText(getString(R.string.welcome_back) + ' ' + Helper.getLocalUserFirstName());

        if (loginMethodType != null && !loginMethodType.isEmpty()) {
            if (loginMethodType.equals("login_method_pin")) {
                pinLayout.setVisibility(View.VISIBLE);
            } else if (loginMethodType.equals("login_method_finger_print")) {
                // The prompt is only requested here and its callbacks run later, so the PIN fields
                // looked up below are bound before any callback fires.
                openBiometricLogin();
            }
        }

        pinEditText1 = findViewById(R.id.pinEditText1);
        pinEditText2 = findViewById(R.id.pinEditText2);
        pinEditText3 = findViewById(R.id.pinEditText3);
        pinEditText4 = findViewById(R.id.pinEditText4);

        // Focus starts in the first box so the first digit typed lands there.
        pinEditText1.requestFocus();

        // Watchers are attached after the fields are looked up, because each watcher refers to its
        // neighbouring fields.
        textChangeListeners();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPinIsCorrect();
            }
        });

        switchAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signing out and moving to the login page are both done by the helper; this
                // screen adds nothing of its own.
                Helper.signOutAndRedirectLoginPage(SecondVisitLoginActivity.this);
            }
        });
    }

    /**
     * BiometricPrompt runs these callbacks on the main thread's executor, as the screen changes
     * they make need.
     */
    private void openBiometricLogin() {
        Executor executor = ContextCompat.getMainExecutor(SecondVisitLoginActivity.this);
        BiometricPrompt biometricPrompt = new BiometricPrompt(SecondVisitLoginActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Only a tap on the cancel button is kept out of the log; any other error is
                // logged, and in either case the screen stays as it is.
                super.onAuthenticationError(errorCode, errString);
                // Pressing the negative button is not treated as an error
                if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    Log.d(TAG, "An unrecoverable error occurred");
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Log.d(TAG, "Fingerprint recognised successfully");
                Intent intent = new Intent(SecondVisitLoginActivity.this, MainActivity.class);
                if (!Strings.isEmptyOrWhitespace(stockCodeFromWidget)) {
                    intent.putExtra("stockCode", stockCodeFromWidget);
                }
                startActivity(intent);
                // Finishing takes this login screen off the back stack, so Back from MainActivity
                // does not come back to it.
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A single failed match only logs; the prompt itself stays open so the user can
                // try again.
                Log.d(TAG, "Fingerprint not recognised");
            }
        });
        // The negative button text is the localised "cancel" string; pressing it arrives in
        // onAuthenticationError as ERROR_NEGATIVE_BUTTON.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setDescription(getString(R.string.finger_print_description))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Each box gets one of three backgrounds: light when it is empty and unfocused, filled when it
     * holds a digit, and dark when it is empty and focused. The branch order matters because the
     * last branch is only reached when the box is empty and focused. This method is called after
     * the focus moves, so hasFocus() already reflects the new focus.
     */
    public void changeBackgroundColor() {
        // pin edit text 1
        if (pinEditText1.getText().toString().isEmpty() && !pinEditText1.hasFocus()) {
            pinEditText1.setBackground(getDrawable(R.drawable.circular_light_edit_text));
        } else if (!pinEditText1.getText().toString().isEmpty()) {
            pinEditText1.setBackground(getDrawable(R.drawable.circular_light_fill_background_edit_text));
        } else {
            pinEditText1.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
        }

        // pin edit text 2
        if (pinEditText2.getText().toString().isEmpty() && !pinEditText2.hasFocus()) {
            pinEditText2.setBackground(getDrawable(R.drawable.circular_light_edit_text));
        } else if (!pinEditText2.getText().toString().isEmpty()) {
            pinEditText2.setBackground(getDrawable(R.drawable.circular_light_fill_background_edit_text));
        } else {
            pinEditText2.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
        }

        // pin edit text 3
        if (pinEditText3.getText().toString().isEmpty() && !pinEditText3.hasFocus()) {
            pinEditText3.setBackground(getDrawable(R.drawable.circular_light_edit_text));
        } else if (!pinEditText3.getText().toString().isEmpty()) {
            pinEditText3.setBackground(getDrawable(R.drawable.circular_light_fill_background_edit_text));
        } else {
            pinEditText3.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
        }

        // pin edit text 4
        if (pinEditText4.getText().toString().isEmpty() && !pinEditText4.hasFocus()) {
            pinEditText4.setBackground(getDrawable(R.drawable.circular_light_edit_text));
        } else if (!pinEditText4.getText().toString().isEmpty()) {
            pinEditText4.setBackground(getDrawable(R.drawable.circular_light_fill_background_edit_text));
        } else {
            pinEditText4.setBackground(getDrawable(R.drawable.circular_dark_edit_text));
        }
    }

    public void textChangeListeners() {
        pinEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // count is the number of characters just inserted. Typing one digit moves to box
                // 2. Any other change, such as a deletion with count 0, keeps focus in box 1.
                if (count == 1) {
                    pinEditText2.requestFocus();
                } else {
                    pinEditText1.requestFocus();
                }

                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        pinEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // One new character moves forward to box 3, and a deletion (count 0) moves back to
                // box 1. Any other count leaves the focus where it is.
                if (count == 1) {
                    pinEditText3.requestFocus();
                }
                if (count == 0) {
                    pinEditText1.requestFocus();
                }

                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        pinEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count == 1) {
                    pinEditText4.requestFocus();
                }
                if (count == 0) {
                    pinEditText2.requestFocus();
                }

                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        pinEditText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Box 4 is the last, so a typed digit only recolours the boxes. A deletion moves
                // back to box 3 first, so that the dark, focused style lands on the right box.
                if (count == 1) {
                    changeBackgroundColor();
                }
                if (count == 0) {
                    pinEditText3.requestFocus();
                    changeBackgroundColor();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public void checkPinIsCorrect() {
        // The PIN is the four boxes joined in order. If any box is empty the result is shorter
        // than four and is rejected. For example "1"+"2"+""+"4" gives "124", length 3.
        String pin = pinEditText1.getText().toString() + pinEditText2.getText().toString() +
                pinEditText3.getText().toString() + pinEditText4.getText().toString();

        String previousPinKey = Helper.getStringValueToUserSharedPreferenceByKey("login_pin_key");

        // The length test and the stored-value match are both applied to the joined string. A null
        // stored PIN never equals it, so it always fails.
        if (pin != null && pin.length() == 4 && pin.equals(previousPinKey)) {
            //Open main page
            Intent i = new Intent(SecondVisitLoginActivity.this, MainActivity.class);
            if (!Strings.isEmptyOrWhitespace(stockCodeFromWidget)) {
                i.putExtra("stockCode", stockCodeFromWidget);
            }
            startActivity(i);
            finish();
        } else {
            // Every box turns red on failure. The colour stays until the next text change calls
            // changeBackgroundColor again.
            pinEditText1.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pinEditText2.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pinEditText3.setBackground(getDrawable(R.drawable.circular_red_edit_text));
            pinEditText4.setBackground(getDrawable(R.drawable.circular_red_edit_text));

            // One loaded Animation instance is started on all four boxes, so they shake together.
            Animation shakeAnimation = AnimationUtils.loadAnimation(SecondVisitLoginActivity.this, R.anim.shake);
            pinEditText1.startAnimation(shakeAnimation);
            pinEditText2.startAnimation(shakeAnimation);
            pinEditText3.startAnimation(shakeAnimation);
            pinEditText4.startAnimation(shakeAnimation);
        }
    }
}
