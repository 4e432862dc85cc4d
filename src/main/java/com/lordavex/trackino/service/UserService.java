/*
 * Retrofit interface for account calls: registering, logging in and out, reading the current user
 * or one by id, updating profile fields and the picture, and requesting a lost password. Form
 * methods send their arguments as url-encoded fields, and Retrofit leaves a null argument out of
 * the body.
 */
package com.lordavex.trackino.service;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserService {
    @FormUrlEncoded
    @POST("api/user/update")
    Call<JSONObject> update(@Field("password") String password,
                            @Field("fullName") String fullName,
                            @Field("email") String email,
                            @Field("sex") String sex,
                            @Field("weight") Double weight,
                            @Field("description") String description,
                            @Field("homePage") String homePage,
                            @Field("birthDate") String birthDate,
                            @Field("localeName") String localeName,
                            @Field("timeZoneName") String timeZoneName,
                            @Field("unitSystemName") String unitSystemName);

    /**
     * Sends only a document id in the documentId field, not image bytes.
     */
    @FormUrlEncoded
    @POST("api/user/profilePicture")
    Call<JSONObject> updateProfilePicture(@Field("documentId") String id);

    /**
     * register and passwordLost both send appKey alongside the user's data.
     */
    @FormUrlEncoded
    @POST("api/user")
    Call<JSONObject> register(@Field("appKey") String appKey,
                              @Field("email") String email,
                              @Field("fullName") String fullName,
                              @Field("password") String password,
                              @Field("timeZoneName") String timeZoneName);

    @FormUrlEncoded
    @POST("api/user/loginv1")
    Call<JSONObject> loginv1(@Field("token") String token);

    @FormUrlEncoded
    @POST("api/user/passwordLost")
    Call<JSONObject> passwordLost(@Field("appKey") String appKey,
                                  @Field("email") String email);

    /**
     * login posts to api/login with a username field, while the other account calls live under
     * api/user.
     */
    @FormUrlEncoded
    @POST("api/login")
    Call<JSONObject> login(@Field("username") String username,
                           @Field("password") String password,
                           @Field("remember") Boolean remember);

    @POST("api/logout")
    Call<JSONObject> logout();

    @GET("api/user/info")
    Call<JSONObject> info();

    /**
     * The id fills the path segment; info reads the current user without one.
     */
    @GET("api/user/{id}")
    Call<JSONObject> get(@Path("id") String id);
}
