/*
 * Declares the transaction endpoints: history by code, creation from a Transaction body, deletion,
 * and a query for latest and top items.
 */
package com.brarolor.stox.api.clients;

import com.google.gson.JsonObject;
import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.SearchScreen;
import com.brarolor.stox.model.Transaction;
import com.brarolor.stox.model.TransactionHistory;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TransactionClient {

  @GET("transaction")
  Call<TransactionHistory> getTransactionHistory(@Query("code") String code);

  @POST("transaction")
  Call<Transaction> postTransaction(@Body Transaction transaction);

  /**
   * Deletion sends both the transaction id and the stock code as query parameters.
   */
  @DELETE("transaction")
  Call<BaseResponse> deleteTransaction(@Query("transactionid") String transactionID, @Query("code") String code);

  /**
   * A POST whose JsonObject body the caller assembles returns the SearchScreen data.
   */
  @POST("transaction/latestAndTopItems")
  Call<SearchScreen> getLatestAndTopItems(@Body JsonObject body);
}
