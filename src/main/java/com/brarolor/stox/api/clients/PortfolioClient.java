/*
 * Declares the portfolio endpoints: reads of the dashboard, period graphs, historical values by
 * period and type, stock graphs and widget data, plus one delete.
 */
package com.brarolor.stox.api.clients;

import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.DashBoard;
import com.brarolor.stox.model.DashBoardStockGraphs;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.HistoricalValue;
import com.brarolor.stox.model.PortfolioWidget;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PortfolioClient {

  @GET("portfolio")
  Call<DashBoard> getPortfolio();

  @GET("portfolio/graphHistory")
  Call<List<GraphData>> getGraphByPeriod(@Query("period") String period);

  @GET("portfolio/getValuesByPeriod")
  Call<List<HistoricalValue>> getHistoricalValuesByPeriod(@Query("period") String period, @Query("type") String type);

  @GET("portfolio/stockGraphs")
  Call<DashBoardStockGraphs> getDashboardStocksGraph();

  @GET("portfolio/widget")
  Call<PortfolioWidget> getPortfolioWidget();

  /**
   * The item to remove is named only by its code query parameter, so this DELETE needs no body.
   */
  @DELETE("portfolio")
  Call<BaseResponse> deletePortfolioItem(@Query("code") String code);
}
