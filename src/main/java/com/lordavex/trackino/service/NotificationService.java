/*
 * Retrofit interface for notifications: reading types and notifications, marking all read, and
 * updating a type.
 */
package com.lordavex.trackino.service;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface NotificationService {
    @GET("api/notificationType")
    Call<JSONObject> getTypes();

    @GET("api/notification")
    Call<JSONObject> get();

    @POST("api/notification/readAll")
    Call<JSONObject> readAll();

    /**
     * The field names address the first element of a notificationTypes list, so one call updates
     * one type; a null Boolean is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/notificationType")
    Call<JSONObject> update(@Field("notificationTypes[0].id") String notificationTypes0_id,
                            @Field("notificationTypes[0].notificationBox") Boolean notificationTypes0_notificationBox,
                            @Field("notificationTypes[0].email") Boolean notificationTypes0_email);
}
