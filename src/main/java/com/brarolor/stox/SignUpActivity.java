package com.brarolor.stox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brarolor.stox.utils.BaseActivity;

/**
 * Sign-up and log-in both start here: the user gives a phone number in international form and
 * GsmCodeActivity verifies it with an SMS code.
 */
public class SignUpActivity extends BaseActivity {

    EditText phoneNumberEditText;
    Button sendCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        sendCodeButton = findViewById(R.id.sendCodeButton);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneNumberEditText.getText().toString().trim();
                // A "+", the country code and the number; spaces are allowed, e.g. "+1 555 123 4567"
                if (!phoneNumber.replace(" ", "").matches("\\+[0-9]{8,15}")) {
                    phoneNumberEditText.setError(getString(R.string.sign_up_phone_number_error));
                    return;
                }
                Intent intent = new Intent(SignUpActivity.this, GsmCodeActivity.class);
                intent.putExtra("phoneNumber", phoneNumber);
                startActivity(intent);
            }
        });
    }
}
