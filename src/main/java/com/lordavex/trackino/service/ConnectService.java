/*
 * Retrofit interface for the api/connect endpoints, each picked by a name path segment. It lists
 * them, changes a sharing flag, and posts credentials to connect or log in. Each call returns a
 * Call of JSONObject.
 */
package com.lordavex.trackino.service;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ConnectService {
    @GET("api/connect")
    Call<JSONObject> list();

    @FormUrlEncoded
    @POST("api/connect/{name}")
    Call<JSONObject> update(@Path("name") String name,
                            @Field("sharing") Boolean sharing);

    /**
     * Retrofit leaves a null Field argument out of the form body, so unused credentials can be
     * passed as null.
     */
    @FormUrlEncoded
    @POST("api/connect/{name}/connect")
    Call<JSONObject> connect(@Path("name") String name,
                             @Field("authorizationCode") String authorizationCode,
                             @Field("accessToken") String accessToken,
                             @Field("accessSecret") String accessSecret);

    @FormUrlEncoded
    @POST("api/connect/{name}/login")
    Call<JSONObject> login(@Path("name") String name,
                           @Field("accessToken") String accessToken);
}
