/*
 * Retrofit interface with a single GET on the api root, returning JSON.
 */
package com.lordavex.trackino.service;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {
    @GET("api")
    Call<JSONObject> version();
}
