/*
 * Declares the user endpoints; three of them PUT form fields to the same user path, each sending
 * only the fields it names.
 */
package com.brarolor.stox.api.clients;

import com.brarolor.stox.model.Users;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface UserClient {

  @POST("user")
  Call<Users> postUser(@Body Users user);

  @FormUrlEncoded
  @PUT("user")
  Call<Users> updateRegistrationId(@Field("registrationid") String registrationId);

  @FormUrlEncoded
  @PUT("user")
  Call<Users> updateHomeScreen(@Field("homescreen") String homeScreen);

  @FormUrlEncoded
  @PUT("user")
  Call<Users> updateUserNameAndEmail(@Field("firstname") String firstName, @Field("email") String email);

  /**
   * The currency change goes to its own route as a JSON map body rather than as form fields.
   */
  @POST("user/updateBaseCurrency")
  Call<Users> updateDefaultCurrency(@Body HashMap<String, String> body);
}
