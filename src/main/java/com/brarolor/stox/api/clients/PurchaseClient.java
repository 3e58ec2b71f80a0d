/*
 * Declares one POST that sends a PurchaseValidate body to the Android purchase validation route
 * and returns a BaseResponse.
 */
package com.brarolor.stox.api.clients;

import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.PurchaseValidate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PurchaseClient {

  @POST("purchase/validateAndroidPurchase")
  Call<BaseResponse> postValidatePurchase(@Body PurchaseValidate purchase);

}
