/*
 * Retrofit interface that adds or removes a subscription by id with POST and DELETE on the same
 * path.
 */
package com.lordavex.trackino.service;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SubscriptionService {
    @POST("api/subscription/{id}")
    Call<JSONObject> add(@Path("id") String id);

    @DELETE("api/subscription/{id}")
    Call<JSONObject> delete(@Path("id") String id);
}
