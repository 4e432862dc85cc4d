/*
 * Retrofit interface for media under api/track/{id}/media: listing a track's media, deleting one
 * by its media id, and adding one as a multipart part.
 */
package com.lordavex.trackino.service;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface MediaService {
    @GET("api/track/{id}/media")
    Call<JSONObject> get(@Path("id") String trackId);

    @DELETE("api/track/{trackId}/media/{mediaId}")
    Call<JSONObject> delete(@Path("trackId") String trackId,
                            @Path("mediaId") String mediaId);

    /**
     * The part carries its own form name and file name, chosen by the caller.
     */
    @Multipart
    @POST("api/track/{id}/media")
    Call<JSONObject> add(@Path("id") String trackId,
                         @Part MultipartBody.Part data);
}
