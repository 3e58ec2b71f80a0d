/*
 * Declares one search GET that sends the query text as searchtext together with a stockType
 * parameter and is answered with SearchStock entries.
 */
package com.brarolor.stox.api.clients;

import com.brarolor.stox.model.SearchStock;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchClient {

  @GET("search")
  Call<List<SearchStock>> getSearchedList(@Query("searchtext") String query, @Query("stockType") String stockType);
}
