package com.brarolor.stox;

import android.app.Application;

import com.brarolor.stox.utils.Helper;

/**
 * Hands Helper the application context before any activity, widget or service needs preferences.
 */
public class StoxApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Helper.setApplicationContext(this);
    }
}
