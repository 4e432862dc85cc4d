/*
 * Retrofit interface fetching the activity list as JSON from api/activity.
 */
package com.lordavex.trackino.service;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ActivityService {
    @GET("api/activity")
    Call<JSONObject> list();
}
