package com.brarolor.stox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brarolor.stox.utils.BaseActivity;
import com.brarolor.stox.utils.Constants;

/**
 * Shown once over the main screen on first launch: it tells what the app offers and closes back.
 */
public class PromotionActivity extends BaseActivity {

    Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        // MainActivity reads this flag from the same file; once it is false the screen never shows again
        getApplicationContext().getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(Constants.IS_FIRST_TIME_LAUNCH, false).apply();

        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
