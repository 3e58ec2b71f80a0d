/*
 * Builds the settings screen: onCreate sets the layout, looks up the back arrow and six text rows,
 * then gives each one a click handler. The back arrow closes the screen. The personal info and
 * change-PIN rows start their own screens with the settings flag set to true. The three document
 * rows go through openDocument, and the sign-out row hands off to Helper. Every handler relies on
 * the lookups running after setContentView.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;

/**
 * Opens the settings modes of the personal info, PIN and document screens, and signs out. Those
 * screens read "FromSettingsButton" as a boolean.
 */
public class SettingsActivity extends BaseActivity {

    ImageView backImageView;
    TextView personalInfoTextView, changePinTextView, termsTextView, privacyPolicyTextView, aboutTextView, signOutTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which search this layout; called later, they
        // would return null and setOnClickListener would throw.
        setContentView(R.layout.activity_settings);

        backImageView = findViewById(R.id.backImageView);
        personalInfoTextView = findViewById(R.id.personalInfoTextView);
        changePinTextView = findViewById(R.id.changePinTextView);
        termsTextView = findViewById(R.id.termsTextView);
        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        aboutTextView = findViewById(R.id.aboutTextView);
        signOutTextView = findViewById(R.id.signOutTextView);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only this screen, so the one below it on the back stack shows again.
                finish();
            }
        });

        personalInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, PersonalInfoActivity.class);
                intent.putExtra(Constants.FROM_SETTING_BUTTON, true);
                startActivity(intent);
            }
        });

        changePinTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SetPinActivity.class);
                intent.putExtra(Constants.FROM_SETTING_BUTTON, true);
                startActivity(intent);
            }
        });

        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three document rows differ only in the type constant they pass.
                openDocument(Constants.AGREEMENT_TYPE_TERMS);
            }
        });

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocument(Constants.AGREEMENT_TYPE_PRIVACY_POLICY);
            }
        });

        aboutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocument(Constants.AGREEMENT_TYPE_ABOUT_US);
            }
        });

        // Sign-out opens the start page as a new task, which closes this screen too
        signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.signOutAndRedirectLoginPage(SettingsActivity.this);
            }
        });
    }

    /**
     * Starts UserAgreementActivity with the given type under AGREEMENT_TYPE_KEY and the settings
     * flag set to true, the same flag the two rows above send. With no intent flags set, the new
     * screen stacks on top, so back returns here.
     */
    private void openDocument(String agreementType) {
        Intent intent = new Intent(SettingsActivity.this, UserAgreementActivity.class);
        intent.putExtra(Constants.AGREEMENT_TYPE_KEY, agreementType);
        intent.putExtra(Constants.FROM_SETTING_BUTTON, true);
        startActivity(intent);
    }
}
