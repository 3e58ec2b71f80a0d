/*
 * Declares the detail endpoints for a single instrument, each of which sends its code as a query
 * parameter. The graph, price-by-date and comparison lookups also send country and stockType
 * alongside it.
 */
package com.brarolor.stox.api.clients;

import com.brarolor.stox.model.CompareData;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.PriceValue;
import com.brarolor.stox.model.SearchStock;
import com.brarolor.stox.model.StockDetail;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StockDetailClient {

  @GET("detail/more")
  Call<StockDetail> getStockDetail(@Query("code") String code);

  @GET("detail/getGraphByPeriodAndCountry")
  Call<List<GraphData>> getPeriodGraphData(@Query("code") String code, @Query("country") String country,
                                           @Query("period") String period, @Query("stockType") String stockType);

  /**
   * The date travels as a plain string query parameter, so its format is whatever the caller
   * builds; Retrofit URL-encodes it.
   */
  @GET("detail/getValueByDate")
  Call<PriceValue> getValueByDate(@Query("code") String code, @Query("country") String country,
                                  @Query("stockType") String stockType, @Query("date") String date);

  @GET("detail/getCompareGraphByPeriodAndCountry")
  Call<CompareData> getCompareGraphByPeriodAndCountry(@Query("code") String code, @Query("country") String country,
                                                      @Query("period") String period, @Query("stockType") String stockType);

  /**
   * Takes both a code and a tag; results come back as SearchStock entries.
   */
  @GET("detail/tags")
  Call<List<SearchStock>> getStocksByTag(@Query("code") String code, @Query("tag") String tag);
}
