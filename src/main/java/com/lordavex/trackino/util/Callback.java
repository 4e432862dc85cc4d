/*
 * Adapts Retrofit's two callbacks into three optional hooks (onSuccess, the three-argument
 * onFailure, onFinish) that subclasses override. It is tied to a single Activity or Fragment, and
 * each response is dropped once that caller is gone. Non-2xx responses and network errors both go
 * to the same failure hook, and onFinish follows either one.
 */
package com.lordavex.trackino.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

public class Callback<T> implements retrofit2.Callback<T> {

    private Activity activity;
    private Fragment fragment;

    public Callback(Activity activity) {
        this.activity = activity;
    }

    public Callback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Call<T> call, final Response<T> response) {
        // When the screen is closing or the fragment view is destroyed, no hook runs, not even
        // onFinish.
        if (callerDead()) {
            Log.i(Callback.class.getSimpleName(), "Caller is dead, cancelling HTTP response callback");
        } else {
            // HTTP error statuses count as failures with a null throwable and the response kept,
            // so subclasses tell the two failure kinds apart by which argument is null.
            if (!response.isSuccessful()) {
                onFailure(call, null, response);
            } else {
                onSuccess(call, response);
            }
            onFinish();
        }
    }

    @Override
    public final void onFailure(Call<T> call, final Throwable throwable) {
        // Network errors reach the three-argument onFailure with a null response, then onFinish.
        if (!callerDead()) {
            onFailure(call, throwable, null);
            onFinish();
        }
    }

    /**
     * Only the constructor's argument is non-null, so only that one is checked; the Activity is
     * checked for finishing and the Fragment for a missing view.
     */
    private boolean callerDead() {
        return (activity != null && activity.isFinishing()) ||
                (fragment != null && fragment.getView() == null);
    }

    public void onSuccess(Call<T> call, final Response<T> response) {}

    public void onFailure(Call<T> call, final Throwable throwable, final Response<T> response) {}

    public void onFinish() {}
}
