/*
 * Declares the watchlist endpoints; the widget variant is the one WatchListFactory fetches to fill
 * its rows.
 */
package com.brarolor.stox.api.clients;

import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.IndexesGraphData;
import com.brarolor.stox.model.WatchList;
import com.brarolor.stox.model.WatchListWidgetData;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WatchListClient {

  @GET("watchlist")
  public Call<WatchList> getWatchListData();

  @GET("watchlist/widget")
  public Call<WatchListWidgetData> getWatchListWidget();

  @GET("watchlist/graphByPeriod")
  public Call<IndexesGraphData> getGraphByPeriodAndCountry(@Query("period") String period, @Query("country") String country);

  @POST("watchlist")
  public Call<BaseResponse> addWatchList(@Query("code") String code);

  @DELETE("watchlist")
  public Call<BaseResponse> deleteWatchList(@Query("code") String code);

}
