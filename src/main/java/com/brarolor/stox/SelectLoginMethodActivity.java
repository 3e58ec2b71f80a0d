/*
 * Lets the user pick how the app will be unlocked: no lock, a PIN, or a fingerprint. Skipping and
 * a successful fingerprint scan each record the choice under login_method and replace this screen
 * with MainActivity. The PIN option hands off to SetPinActivity, which stores its own choice. The
 * fingerprint option is hidden when the device lacks biometric hardware or fingerprint support,
 * leaving only PIN and skip.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.BiometricUtils;
import com.brarolor.stox.utils.Helper;

import java.util.concurrent.Executor;

public class SelectLoginMethodActivity extends BaseActivity {

    private static final String TAG = SelectLoginMethodActivity.class.getName();
    Button fingerPrintButton, setPinButton;
    TextView skipTextButton, descriptionTextView;
    ImageView fingerPrintImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_login_method);

        fingerPrintButton = findViewById(R.id.btnUseFingerPrint);
        setPinButton = findViewById(R.id.btnUsePin);
        skipTextButton = findViewById(R.id.skipTextButton);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        fingerPrintImageView = findViewById(R.id.fingerPrintImageView);

        // Skip records login_method_not_used and finishes, so back from MainActivity does not
        // return here.
        skipTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.writeStringValueToUserSharedPreference("login_method","login_method_not_used");

                Intent intent = new Intent(SelectLoginMethodActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Unlike the other two paths this one does not finish, so this screen stays beneath
        // SetPinActivity and is reached again by pressing back there.
        setPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectLoginMethodActivity.this,SetPinActivity.class);
                startActivity(intent);
            }
        });

        // Both checks end the same way: fingerprint button and image hidden and the text reworded
        // to offer only a PIN. The click listener below is still attached but cannot be reached
        // while the button is gone.
        if (!BiometricUtils.isHardwareSupported(this)) {
            fingerPrintButton.setVisibility(View.GONE);
            fingerPrintImageView.setVisibility(View.GONE);
            descriptionTextView.setText(R.string.would_you_like_use_pin);
        } else if (!BiometricUtils.isFingerprintAvailable(this)) {
            fingerPrintButton.setVisibility(View.GONE);
            fingerPrintImageView.setVisibility(View.GONE);
            descriptionTextView.setText(R.string.would_you_like_use_pin);
        }

        fingerPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new prompt is built on each tap; its callbacks run on the main thread through
                // the main executor, so they can start activities directly.
                Executor executor = ContextCompat.getMainExecutor(SelectLoginMethodActivity.this);
                BiometricPrompt biometricPrompt = new BiometricPrompt(SelectLoginMethodActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull final CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Cancelling with the negative button is expected and not logged; any
                        // error, logged or not, leaves the user on this screen to choose again.
                        if(errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON){
                            Log.d(TAG, "An unrecoverable error occurred");
                        }

                    }
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        Log.d(TAG, "Fingerprint recognised successfully");
                        Helper.writeStringValueToUserSharedPreference("login_method","login_method_finger_print");

                        Intent intent = new Intent(SelectLoginMethodActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        Log.d(TAG, "Fingerprint not recognised");
                    }
                });

                // The negative button text is required here because the prompt offers no device
                // credential fallback.
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(R.string.app_name))
                        .setDescription(getString(R.string.finger_print_description))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .build();

                biometricPrompt.authenticate(promptInfo);
            }
        });
    }
}
