/*
 * Retrofit interface that posts one multipart part to document/upload and returns the JSON reply.
 */
package com.lordavex.trackino.service;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface DocumentService {
    @Multipart
    @POST("document/upload")
    Call<JSONObject> upload(@Part MultipartBody.Part data);
}
