package com.brarolor.stox.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brarolor.stox.R;

/**
 * Applies the light or dark app theme from the stored "app_theme_key" choice. Screens that change
 * the choice call recreate() to apply it.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, so every view is inflated with it
        if (Helper.getBooleanValueFromCommonPreferenceByKey(Constants.USE_DARK_THEME))
            setTheme(R.style.AppTheme_Dark);
        else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }
}
