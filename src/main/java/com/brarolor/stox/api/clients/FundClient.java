/*
 * Declares the fund endpoints under the fund path. Detail and benchmark look up a fund by its code
 * query parameter, and the full list comes back as SearchStock entries. Comparison sends mainCode
 * and secondCode together with a period.
 */
package com.brarolor.stox.api.clients;

import com.brarolor.stox.model.FundBenchmark;
import com.brarolor.stox.model.FundCompare;
import com.brarolor.stox.model.FundDetail;
import com.brarolor.stox.model.SearchStock;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FundClient {

  @GET("fund")
  Call<FundDetail> getFundDetail(@Query("code") String code);

  @GET("fund/all")
  Call<List<SearchStock>> getFundList();

  @GET("fund/getBenchmarkByPeriod")
  Call<List<FundBenchmark>> getBenchmarkByPeriod(@Query("code") String code, @Query("period") String period);

  @GET("fund/getCompareByPeriod")
  Call<FundCompare> getCompareByPeriod(@Query("mainCode") String mainCode, @Query("secondCode") String secondCode, @Query("period") String period);
}
