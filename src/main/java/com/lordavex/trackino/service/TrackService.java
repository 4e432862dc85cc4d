/*
 * Retrofit interface for tracks: reading and deleting a track, its comments and its like, updating
 * its text fields, and creating one from a multipart upload. Each method returns a Call of
 * JSONObject, and nothing is sent until the caller enqueues or executes it.
 */
package com.lordavex.trackino.service;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface TrackService {
    @GET("api/track/{id}")
    Call<JSONObject> get(@Path("id") String id);

    @DELETE("api/track/{id}")
    Call<JSONObject> delete(@Path("id") String id);

    @GET("api/track/{id}/comment")
    Call<JSONObject> getComments(@Path("id") String id);

    @DELETE("api/track/{trackId}/comment/{commentId}")
    Call<JSONObject> deleteComment(@Path("trackId") String trackId,
                                   @Path("commentId") String commentId);

    @FormUrlEncoded
    @POST("api/track/{id}/comment")
    Call<JSONObject> createComment(@Path("id") String id,
                                   @Field("text") String text);

    /**
     * Liking and unliking share one path and differ only by POST versus DELETE.
     */
    @POST("api/track/{id}/like")
    Call<JSONObject> createLike(@Path("id") String id);

    @DELETE("api/track/{id}/like")
    Call<JSONObject> deleteLike(@Path("id") String id);

    /**
     * Retrofit omits null arguments from the form body.
     */
    @FormUrlEncoded
    @POST("api/track/{id}")
    Call<JSONObject> update(@Path("id") String id,
                            @Field("title") String title,
                            @Field("description") String description,
                            @Field("activityName") String activityName,
                            @Field("mood") Integer mood);

    /**
     * Each publish flag is its own text part. TrackUploaderService passes the strings true or
     * false plus a gzip part named data.
     */
    @Multipart
    @POST("api/track/create")
    Call<JSONObject> create(@Part("publishFacebook") RequestBody publishFacebook,
                           @Part("publishTwitter") RequestBody publishTwitter,
                           @Part MultipartBody.Part data);
}
