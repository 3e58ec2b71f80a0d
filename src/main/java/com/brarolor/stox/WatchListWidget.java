/*
 * Home-screen widget provider that lists the watch list through a remote views service. Each
 * update gives every widget instance its list adapter, today's date, an optional dark theme, a
 * refresh button and a click template for rows. onReceive handles the refresh broadcast and row
 * clicks, then passes every intent to the base class so standard widget broadcasts still reach
 * onUpdate.
 */
package com.brarolor.stox;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.brarolor.stox.services.WatchListWidgetService;
import com.brarolor.stox.utils.Helper;

import java.util.Date;

public class WatchListWidget extends AppWidgetProvider {
    /**
     * Action of the refresh button's broadcast, compared against in onReceive.
     */
    public static String ACTION_WIDGET_WATCH_LIST_REFRESH = "ActionReceiverRefreshWatchList";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent serviceIntent = new Intent(context, WatchListWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Storing the intent's own URI form as its data makes intents for different widget ids
            // unequal under Intent.filterEquals, which ignores extras; without it all instances
            // would share one adapter intent.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.watch_list_widget);
            remoteView.setRemoteAdapter(R.id.listViewWidget, serviceIntent);
            Date currentDate = new Date();
            remoteView.setTextViewText(R.id.dateTextView, Helper.dateFormat.format(currentDate));


            // True gives white title, light logo and dark background; false keeps the layout's
            // default look.
            boolean themeValue = Helper.getBooleanValueFromCommonPreferenceByKey("app_theme_key");
            if (themeValue) {
                remoteView.setTextColor(R.id.titleTextView, context.getColor(R.color.white));
                remoteView.setInt(R.id.logoView, "setImageResource", R.drawable.light_logo);
                remoteView.setInt(R.id.rootLayout, "setBackgroundResource", R.drawable.widget_dark_background);
            }

            Intent refreshIntent = new Intent(context, WatchListWidget.class);
            refreshIntent.setAction(ACTION_WIDGET_WATCH_LIST_REFRESH);

            // Request code 0 and no flags: all instances share one refresh broadcast, which
            // updates every widget anyway.
            remoteView.setOnClickPendingIntent(R.id.refreshButton, PendingIntent.getBroadcast(context, 0, refreshIntent, 0));
            Intent profileIntent = new Intent(context, WatchListWidget.class);
            // Rows fill in their own intent, which is merged into this template, so the
            // "stockCode" extra read in onReceive comes through that merge.
            profileIntent.setAction("stockCode");
            profileIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            profileIntent.setData(Uri.parse(profileIntent.toUri(Intent.URI_INTENT_SCHEME)));
            final PendingIntent profilePendingIntent = PendingIntent
                    .getBroadcast(context, 0, profileIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setPendingIntentTemplate(R.id.listViewWidget, profilePendingIntent);
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteView);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Refresh asks every instance's list to reload its data, which makes the platform call
        // onDataSetChanged on the service's factory.
        if (intent.getAction().equals(ACTION_WIDGET_WATCH_LIST_REFRESH)) {
            Toast toast = Toast.makeText(context, context.getString(R.string.refresh_widget), Toast.LENGTH_LONG);
            toast.show();
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, WatchListWidget.class);
            mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listViewWidget);
        } else if (intent.getAction().equals("stockCode")) {
            final String stockCode = intent.getStringExtra("stockCode");
            Intent myIntent = new Intent(context, SplashScreenActivity.class);
            myIntent.putExtra("stockCode", stockCode);
            // NEW_TASK is required to start an activity from a receiver's context, which is not an
            // activity.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        }
        // Passing on every action lets the base class dispatch update, delete and similar
        // broadcasts to their callbacks.
        super.onReceive(context, intent);
    }
}
