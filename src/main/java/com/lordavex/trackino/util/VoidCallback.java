package com.lordavex.trackino.util;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Retrofit callback ignoring the result, for requests whose outcome is not shown.
 */
public class VoidCallback<T> implements retrofit2.Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
    }
}
