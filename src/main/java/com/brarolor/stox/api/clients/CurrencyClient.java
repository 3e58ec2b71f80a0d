/*
 * Declares the currency endpoints: GET lists currencies, and POST sends a Deposit to the same
 * currency path and is answered with a BaseResponse.
 */
package com.brarolor.stox.api.clients;

import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.Currency;
import com.brarolor.stox.model.Deposit;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CurrencyClient {

  @GET("currency")
  public Call<List<Currency>> getCurrencyList();

  @POST("currency")
  public Call<BaseResponse> postCurrencyTransaction(@Body Deposit deposit);
}
