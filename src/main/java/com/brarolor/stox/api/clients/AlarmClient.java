/*
 * Declares the alarm endpoints; all four use the path alarm and differ only by HTTP method.
 */
package com.brarolor.stox.api.clients;

import com.google.gson.JsonObject;
import com.brarolor.stox.model.Alarm;
import com.brarolor.stox.model.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AlarmClient {

  @GET("alarm")
  Call<List<Alarm>> getAlarms();

  @PUT("alarm")
  Call<Alarm> updateAlarm(@Body Alarm alarm);

  @POST("alarm")
  Call<BaseResponse> postAlarm(@Body Alarm alarm);

  @HTTP(method = "DELETE", path = "alarm", hasBody = true)
  Call<BaseResponse> deleteAlarm(@Body JsonObject alarm);

}
