/*
 * Counts app launches in the "apprater" preferences and, once both the launch count and the days
 * since the first recorded launch reach their limits, shows RateAlertDialog. The dialog gets the
 * same editor, so its buttons write into these preferences. Example: with a first launch on day 0,
 * the third launch on day 1 still waits, and a launch on day 3 prompts.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // A stored 0 means no first launch is recorded yet, so the current time is saved; the
        // dialog's "remind" choice resets it to 0 to restart the wait.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        editor.commit();
    }

    public static void showRateDialog(Context mContext, SharedPreferences.Editor editor) {
        RateAlertDialog rateAlertDialog = new RateAlertDialog(mContext, editor);
        rateAlertDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "rateDialog");
    }
}
