/*
 * Shows one text document (privacy policy, terms or about) chosen by an intent extra and fetched
 * for the device locale's country. Opened from settings, the screen hides the agree and done
 * controls and shows a back arrow instead. Agree, done and back all just close the screen. A
 * failed fetch shows a dialog that retries the same request or leaves.
 */
package com.brarolor.stox;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.DocumentClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.model.Document;
import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAgreementActivity extends BaseActivity {

    Button readAndAgreedButton;
    TextView agreementTextView;
    TextView doneTextView;
    TextView titleTextView;
    LinearLayout bottomButtonLayout;
    ImageView backImageView;


    /**
     * Saved in fields so the retry button can repeat the request with the same values.
     */
    String agreementType;
    String localeCountry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        readAndAgreedButton = findViewById(R.id.readAndAgreedButton);
        agreementTextView = findViewById(R.id.userAgreementTextView);
        doneTextView = findViewById(R.id.doneTextView);
        titleTextView = findViewById(R.id.titleTextView);
        bottomButtonLayout = findViewById(R.id.bottomButtonLayout);
        backImageView = findViewById(R.id.backImageView);

        // A type other than the three handled below leaves the title from the layout but still
        // fetches; a missing type skips the fetch and the text stays empty.
        agreementType = getIntent().getExtras().getString("agreement_type_key");

        // Defaults to false, so the agree button and done text stay visible unless the caller sets
        // this extra.
        boolean fromSettingsButton = getIntent().getExtras().getBoolean("FromSettingsButton", false);
        if (fromSettingsButton) {
            bottomButtonLayout.setVisibility(View.GONE);
            doneTextView.setVisibility(View.GONE);
            backImageView.setVisibility(View.VISIBLE);
        }

        // Country code of the configured locale, sent with the request alongside the document
        // type.
        localeCountry = getResources().getConfiguration().locale.getCountry();


        if (agreementType != null) {

            if ("privacy".equals(agreementType)) {
                titleTextView.setText(R.string.privacy_policy_title);
            } else if ("term".equals(agreementType)) {
                titleTextView.setText(R.string.terms_and_condition_title);

            } else if ("about".equals(agreementType)) {
                titleTextView.setText(R.string.about_title);
            }

            getDocumentAndUpdateUi(agreementType, localeCountry);
        }

        readAndAgreedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void getDocumentAndUpdateUi(String documentType, String localeCountry) {
        // Uses the service variant named as sending no token, unlike the token-based one used
        // elsewhere.
        DocumentClient service = ServiceGenerator.createServiceWithoutToken(DocumentClient.class);
        Call<Document> call = service.getDocument(documentType, localeCountry);
        call.enqueue(new Callback<Document>() {
            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {
                if (response.isSuccessful()) {
                    final Document takenDocument = response.body();
                    // The content is set as plain text, with no markup rendering.
                    agreementTextView.setText(takenDocument.getContent());
                } else {
                    showErrorDialogAndAfterRefresh();
                }
            }

            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                showErrorDialogAndAfterRefresh();
            }
        });
    }

    /**
     * Retry dismisses and re-requests with the saved type and country; each new failure shows
     * another dialog, so retries can repeat without limit.
     */
    private void showErrorDialogAndAfterRefresh(){
        final GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, getString(R.string.error), getString(R.string.something_went_wrong), getString(R.string.retry_process), getString(R.string.back_process));
        // A reply can come after the screen was left or put in the background: the dialog is
        // dropped with a destroyed screen, or shows when the user comes back
        getSupportFragmentManager().beginTransaction().add(alertDialog, "CustomDialog").commitAllowingStateLoss();
        alertDialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {
                alertDialog.dismiss();
                getDocumentAndUpdateUi(agreementType, localeCountry);
            }

            @Override
            public void secondaryButtonCallBack() {
                alertDialog.dismiss();
                finish();
            }
        });
    }
}
