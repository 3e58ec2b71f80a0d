/*
 * Declares one GET that fetches a Document chosen by the type and country query parameters.
 */
package com.brarolor.stox.api.clients;

import com.brarolor.stox.model.Document;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DocumentClient {

  @GET("document")
  public Call<Document> getDocument(@Query("type") String type, @Query("country") String country);
}
