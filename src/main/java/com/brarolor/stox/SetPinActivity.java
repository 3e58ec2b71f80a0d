/*
 * Collects a four-character PIN across four text boxes and saves it as the unlock method. The text
 * watchers move focus forward when a character is typed and back when one is deleted, and after
 * each change changeBackgroundColor repaints every box from its content and focus. On continue,
 * setPinToSharedPreferences joins the boxes, rejects anything but exactly four characters with red
 * borders and a shake, and otherwise records login_method_pin and the PIN. It then either closes
 * back to settings or opens MainActivity.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Helper;

public class SetPinActivity extends BaseActivity {
    EditText pinEditText1, pinEditText2, pinEditText3, pinEditText4;
    Button continueButton;
    /**
     * Set from the boolean FromSettingsButton extra; decides the button label and where a saved
     * PIN leads.
     */
    boolean isFromSettingsPage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);

        pinEditText1 = findViewById(R.id.pinEditText1);
        pinEditText2 = findViewById(R.id.pinEditText2);
        pinEditText3 = findViewById(R.id.pinEditText3);
        pinEditText4 = findViewById(R.id.pinEditText4);
        continueButton = findViewById(R.id.continueButton);

        // The intent may carry no extras at all (e.g. when started from the login method screen)
        isFromSettingsPage = getIntent().getBooleanExtra("FromSettingsButton", false);
        if (isFromSettingsPage)
            continueButton.setText(R.string.save);

        // Starting in the first box makes the first digit typed land there, so the focus rules
        // below begin from box one.
        pinEditText1.requestFocus();
        textChangeListeners();

        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setPinToSharedPreferences();
            }
        });
    }


    /**
     * Each box takes one of three looks: filled background when it has text, dark outline when
     * empty and focused, light outline when empty and unfocused. For example, after typing 5 into
     * box 1 with focus moved to box 2, box 1 is filled, box 2 dark and boxes 3 and 4 light.
     */
    public void changeBackgroundColor() {

        if (pinEditText1.getText().toString().isEmpty() && !pinEditText1.hasFocus())
            pinEditText1.setBackground(
                    getDrawable(R.drawable.circular_light_edit_text));
        else if (!pinEditText1.getText().toString().isEmpty())
            pinEditText1.setBackground(
                    getDrawable(R.drawable.circular_light_fill_background_edit_text));
        else
            pinEditText1.setBackground(
                    getDrawable(R.drawable.circular_dark_edit_text));

        if (pinEditText2.getText().toString().isEmpty() && !pinEditText2.hasFocus())
            pinEditText2.setBackground(
                    getDrawable(R.drawable.circular_light_edit_text));
        else if (!pinEditText2.getText().toString().isEmpty())
            pinEditText2.setBackground(
                    getDrawable(R.drawable.circular_light_fill_background_edit_text));
        else
            pinEditText2.setBackground(
                    getDrawable(R.drawable.circular_dark_edit_text));

        if (pinEditText3.getText().toString().isEmpty() && !pinEditText3.hasFocus())
            pinEditText3.setBackground(
                    getDrawable(R.drawable.circular_light_edit_text));
        else if (!pinEditText3.getText().toString().isEmpty())
            pinEditText3.setBackground(
                    getDrawable(R.drawable.circular_light_fill_background_edit_text));
        else
            pinEditText3.setBackground(
                    getDrawable(R.drawable.circular_dark_edit_text));

        if (pinEditText4.getText().toString().isEmpty() && !pinEditText4.hasFocus())
            pinEditText4.setBackground(
                    getDrawable(R.drawable.circular_light_edit_text));
        else if (!pinEditText4.getText().toString().isEmpty())
            pinEditText4.setBackground(
                    getDrawable(R.drawable.circular_light_fill_background_edit_text));
        else
            pinEditText4.setBackground(
                    getDrawable(R.drawable.circular_dark_edit_text));
    }

    /**
     * In each watcher, count is the number of characters just inserted: 1 means a digit was typed
     * and focus moves to the next box, 0 means text was removed and focus moves back. Focus
     * changes before changeBackgroundColor so the repaint sees the new focused box.
     */
    public void textChangeListeners() {
        pinEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Box 1 has no previous box, so any change other than a single typed character
                // keeps focus here.
                if (count == 1)
                    pinEditText2.requestFocus();
                else
                    pinEditText1.requestFocus();
                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pinEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1)
                    pinEditText3.requestFocus();
                // Any other count, such as a multi-character paste, leaves focus where it is but
                // still repaints.
                if (count == 0)
                    pinEditText1.requestFocus();
                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pinEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1)
                    pinEditText4.requestFocus();
                if (count == 0)
                    pinEditText2.requestFocus();
                changeBackgroundColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pinEditText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Last box: a typed digit does not move focus on, it only repaints; deleting moves
                // back to box 3.
                if (count == 1)
                    changeBackgroundColor();
                if (count == 0){
                    pinEditText3.requestFocus();
                    changeBackgroundColor();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reads the four boxes at the moment of the tap, so the saved PIN is whatever they hold then.
     */
    public void setPinToSharedPreferences() {
        String editText1 = pinEditText1.getText().toString();
        String editText2 = pinEditText2.getText().toString();
        String editText3 = pinEditText3.getText().toString();
        String editText4 = pinEditText4.getText().toString();

        String pin = editText1 + editText2 + editText3 + editText4;
        // The joined text must be exactly four characters; for example boxes holding 1, 2, nothing
        // and 4 join to 124, length 3, and are rejected.
        if (pin == null || pin.isEmpty() || pin.length() != 4) {
            pinEditText1.setBackground(
                    getDrawable(R.drawable.circular_red_edit_text));
            pinEditText2.setBackground(
                    getDrawable(R.drawable.circular_red_edit_text));
            pinEditText3.setBackground(
                    getDrawable(R.drawable.circular_red_edit_text));
            pinEditText4.setBackground(
                    getDrawable(R.drawable.circular_red_edit_text));

            // One shake animation is shared by all four boxes so they move together; nothing is
            // saved and the user stays to correct the entry.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
            pinEditText1.startAnimation(animation);
            pinEditText2.startAnimation(animation);
            pinEditText3.startAnimation(animation);
            pinEditText4.startAnimation(animation);
        } else {
            Helper.writeStringValueToUserSharedPreference("login_method","login_method_pin");
            Helper.writeStringValueToUserSharedPreference("login_pin_key",pin);
            // From settings, closing returns to the caller; otherwise onboarding continues to
            // MainActivity and this screen is finished.
            if (isFromSettingsPage) {
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
