/*
 * Retrofit interface for paged stream queries, each sending count and page query parameters.
 */
package com.lordavex.trackino.service;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StreamService {
    @GET("api/stream")
    Call<JSONObject> stream(@Query("userId") String userId,
                            @Query("count") int size, @Query("page") int page);

    /**
     * Overload that filters by a latitude/longitude box given as min and max corners; Retrofit
     * omits a null bound from the query string.
     */
    @GET("api/stream")
    Call<JSONObject> stream(@Query("latitudeMin") Double latitudeMin,
                            @Query("longitudeMin") Double longitudeMin,
                            @Query("latitudeMax") Double latitudeMax,
                            @Query("longitudeMax") Double longitudeMax,
                            @Query("count") int size, @Query("page") int page);

    @GET("api/stream/private")
    Call<JSONObject> streamPrivate(@Query("count") int size, @Query("page") int page);
}
