/*
 * Declares two analytics endpoints; the portfolio graph takes its time span as the period query
 * parameter.
 */
package com.brarolor.stox.api.clients;

import com.brarolor.stox.model.Analytics;
import com.brarolor.stox.model.AnalyticsGraphByPeriod;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AnalyticsClient {

  @GET("analytics")
  public Call<Analytics> getAnalytics();

  @GET("analytics/graphHistory")
  public Call<AnalyticsGraphByPeriod> getPortfolioGraphByPeriod(@Query("period") String period);
}
