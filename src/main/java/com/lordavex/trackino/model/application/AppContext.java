package com.lordavex.trackino.model.application;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lordavex.trackino.listener.CallbackListener;
import com.lordavex.trackino.util.Callback;
import com.lordavex.trackino.util.PreferenceUtil;

import org.acra.ACRA;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Application context singleton.
 * 
 */
public class AppContext {
  /**
   * Singleton instance.
   */
  private static AppContext appContext;

  /**
   * Singleton access.
   * 
   * @return App context.
   */
  public static AppContext getInstance() {
    // The instance is created on first access and then kept in a static field for the life of the
    // process.
    if (appContext == null) {
      appContext = new AppContext();
    }
    return appContext;
  }

  /**
   * The last known user information.
   */
  private JSONObject userInfo;
  
  /**
   * API helper with App context.
   */
  private ApiHelper apiHelper;
  
  /**
   * Database with App context.
   */
  private SQLiteDatabase database;
  
  /**
   * Computation helper.
   */
  private ComputationHelper computationHelper;
  
  /**
   * Constructor, singleton.
   */
  private AppContext() {
  }

  /**
   * Returns true if the current user is logged in.
   *
   * @return true if the current user is logged in
   */
  public boolean isLoggedIn() {
    // A missing "anonymous" key counts as logged in here, whereas fetchUserInfo treats a missing
    // key as anonymous.
    return userInfo != null && !userInfo.optBoolean("anonymous");
  }

  /**
   * Getter of userInfo.
   *
   * @return Value of userInfo.
   */
  public JSONObject getUserInfo() {
    return userInfo;
  }

  /**
   * Setter of userInfo.
   *
   * @param userInfo New value of userInfo.
   */
  public void setUserInfo(Context context, JSONObject userInfo) {
    this.userInfo = userInfo;
    // The user info is also cached in preferences and attached to crash reports, and null clears
    // both.
    PreferenceUtil.setCachedUserInfoJson(context, userInfo);
    ACRA.getErrorReporter().putCustomData("pref_cachedUserInfoJson2", userInfo == null ? null : userInfo.toString());
  }

  /**
   * Fetch the current user info and call the callback when it is done.
   *
   * @param activity Calling activity
   * @param callbackListener Callback called after fetching user info
   */
  public void fetchUserInfo(Activity activity, CallbackListener callbackListener) {
    getInstance().getApi(activity)
        .user()
        .info()
        .enqueue(new Callback<JSONObject>(activity) {
          @Override
          public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
            // The response body is read without a null check. Anonymous replies leave the
            // previously stored user info unchanged.
            if (!response.body().optBoolean("anonymous", true)) {
              AppContext.this.setUserInfo(activity.getApplicationContext(), response.body());
            }
            // The listener may be null, and it is notified after both success and failure.
            if (callbackListener != null) {
              callbackListener.onComplete();
            }
          }

          @Override
          public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
            // Call callback even if there was an error
            if (callbackListener != null) {
              callbackListener.onComplete();
            }
          }
        });
  }

  /**
   * Getter of the computation helper.
   *
   * @return Helper helper
   */
  public ComputationHelper getComputationHelper() {
    if (computationHelper == null) {
      computationHelper = new ComputationHelper();
    }
    return computationHelper;
  }
  
  /**
   * Get the app database.
   * 
   * @param context Context
   * @return App database
   */
  public SQLiteDatabase getDatabase(Context context) {
    if (database == null) {
      // The database is opened once with the first context given and is then reused.
      database = context.openOrCreateDatabase("TRACKINODB", Context.MODE_PRIVATE, null);
    }
    return database;
  }

  /**
   * Returns the API helper.
   * 
   * @param context Application context
   * @return API helper
   */
  public ApiHelper getApi(Context context) {
    // The helper keeps the first context passed here, through its interceptor and cookie store,
    // for as long as the singleton lives.
    if (apiHelper == null) {
      apiHelper = new ApiHelper(context);
    }
    return apiHelper;
  }
}
