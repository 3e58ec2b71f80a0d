/*
 * Supplies the rows of a home-screen widget list of watched stocks. onDataSetChanged fetches the
 * list synchronously from the watchlist/widget endpoint through the token-carrying Retrofit
 * service and replaces watchListData. getCount and getViewAt then read that list, building each
 * row from R.layout.row with gain or loss styling and a click fill-in that carries the stock code.
 * Until a fetch succeeds the list is the initial empty one, so the widget shows no rows.
 */
package com.brarolor.stox.adapters;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.R;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.WatchListClient;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.model.WatchListWidgetData;
import com.brarolor.stox.utils.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class WatchListFactory implements RemoteViewsService.RemoteViewsFactory {

  private Context mContext = null;
  private int appWidgetId;
  private int colorRed;
  private int colorGreen;
  /**
   * Replaced as a whole on each successful refresh and never edited in place; the positions passed
   * to getViewAt index into it.
   */
  private List<Stock> watchListData = new ArrayList<>();


  public WatchListFactory(Context ctx, Intent intent) {
    mContext = ctx;
    appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID);
    colorRed = ctx.getColor(R.color.lostRed);
    colorGreen = ctx.getColor(R.color.gainGreen);
  }

  @Override
  public void onCreate() {
  }

  @Override
  public void onDestroy() {

  }

  @Override
  public int getCount() {
    return watchListData.size();
  }

  @Override
  public RemoteViews getViewAt(int position) {

    RemoteViews mView = new RemoteViews(mContext.getPackageName(),
            R.layout.row);
    Stock stock = watchListData.get(position);
    mView.setTextViewText(R.id.stockShortNameTextView, stock.getCode());
    mView.setTextViewText(R.id.stockNameTextView, stock.getName());

    // Dark theme only overrides these two text colors to white; otherwise the layout's own colors
    // stay.
    Boolean isDarkTheme = Helper.getBooleanValueFromCommonPreferenceByKey("app_theme_key");
    if (isDarkTheme) {
      mView.setTextColor(R.id.stockShortNameTextView, mContext.getColor(R.color.white));
      mView.setTextColor(R.id.stockValueTextView, mContext.getColor(R.color.white));
    }

    // A blank or whitespace-only volume name clears the field; otherwise the currency symbol is
    // prefixed, e.g. symbol "$" and volume "1.2M" give "$1.2M".
    if (!Strings.isEmptyOrWhitespace(stock.getVolumeName()))
      mView.setTextViewText(R.id.volumeTextView, stock.getCurrencySymbol() + stock.getVolumeName());
    else
      mView.setTextViewText(R.id.volumeTextView, "");

    mView.setTextViewText(R.id.differenceTextView, Helper.getStringValueFromDoubleWithTenDigit(stock.getDiffValue()));
    mView.setTextViewText(R.id.stockValueTextView, Helper.getStringValueFromDoubleWithTenDigit(stock.getValue()));

    // Zero counts as a gain: 0.0 gets a "+" before the formatted number and the green background,
    // up icon and green color. The negative branch adds no sign of its own and leaves it to the
    // formatted number.
    if (stock.getDiffPercentage() >= 0) {
      mView.setTextViewText(R.id.percentageTextView, "+" + Helper.getMoneyStringFromDouble(stock.getDiffPercentage()) + " %");
      mView.setInt(R.id.differenceLayout, "setBackgroundResource", R.drawable.stock_gain_background);
      mView.setImageViewResource(R.id.stockStatusImageView, R.drawable.up_icon);
      mView.setTextColor(R.id.differenceTextView, colorGreen);
    } else {
      mView.setTextViewText(R.id.percentageTextView, Helper.getMoneyStringFromDouble(stock.getDiffPercentage()) + " %");
      mView.setInt(R.id.differenceLayout, "setBackgroundResource", R.drawable.stock_lost_background);
      mView.setImageViewResource(R.id.stockStatusImageView, R.drawable.down_icon);
      mView.setTextColor(R.id.differenceTextView, colorRed);
    }

    // widget click event fill-intent
    Bundle extras = new Bundle();
    extras.putString("stockCode", stock.getCode());
    Intent fillInIntent = new Intent();
    fillInIntent.putExtras(extras);
    // When the row is tapped, Android merges this fill-in intent into the list's pending-intent
    // template, so the launched intent carries stockCode.
    mView.setOnClickFillInIntent(R.id.widgetItemContainer, fillInIntent);

    return mView;
  }

  @Override
  public RemoteViews getLoadingView() {
    // Returning null makes the widget host use its default loading view.
    return null;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public long getItemId(int position) {
    // The id is just the row position in watchListData.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public void onDataSetChanged() {

    // Runs on the widget's binder thread, where a blocking execute() is permitted; the interceptor
    // in ServiceGenerator also blocks here while it fetches a fresh ID token.
    WatchListClient client = ServiceGenerator.createService(WatchListClient.class);
    Call<WatchListWidgetData> call = client.getWatchListWidget();

    try {
      WatchListWidgetData data = call.execute().body();
      // An error status or empty answer has no body: the rows shown so far stay
      if (data != null)
        watchListData = data.getWatchlistData();
    } catch (IOException e) {
      // A signed-out user or a network failure arrives here as an IOException from the interceptor
      // or the transport, and the previous rows remain.
      e.printStackTrace();
    }

  }
}
