package com.lordavex.trackino.model.application;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.lordavex.android.retrofit.JSONConverterFactory;
import com.lordavex.trackino.R;
import com.lordavex.trackino.service.ActivityService;
import com.lordavex.trackino.service.ApiService;
import com.lordavex.trackino.service.ConnectService;
import com.lordavex.trackino.service.DocumentService;
import com.lordavex.trackino.service.MediaService;
import com.lordavex.trackino.service.NotificationService;
import com.lordavex.trackino.service.StreamService;
import com.lordavex.trackino.service.SubscriptionService;
import com.lordavex.trackino.service.TrackService;
import com.lordavex.trackino.service.UserService;
import com.lordavex.trackino.util.ResourceUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retrofit2.Retrofit;

/**
 * Helper class giving access to API services.
 * 
 */
public class ApiHelper {
  /**
   * User API service.
   */
  private UserService userService;

  /**
   * Document API service.
   */
  private DocumentService documentService;

  /**
   * Picasso instance for image downloading.
   */
  private Picasso picasso;

  /**
   * API service.
   */
  private ApiService apiService;

  /**
   * Activity API service.
   */
  private ActivityService activityService;
  
  private TrackService trackService;
  
  private MediaService mediaService;
  
  private StreamService streamService;
  
  private NotificationService notificationService;
  
  private SubscriptionService subscriptionService;
  
  private ConnectService connectService;

  /**
   * A single OkHttp client serves Retrofit and Picasso, so image requests share the same cookies,
   * timeouts and headers as API calls.
   */
  ApiHelper(Context context) {
    // Retrofit initialization
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> com.lordavex.android.Log.e("OkHttp", message));
    // Request and response bodies and headers may carry credentials, only log the request lines
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

    // OkHttp client shared with Retrofit and Picasso
    OkHttpClient okHttp = new OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context)))
        .addInterceptor(loggingInterceptor)
        .addInterceptor(chain -> {
            // Client user agent
            return chain.proceed(chain.request().newBuilder()
                    .header("User-Agent", Build.MODEL + " (Android " + Build.VERSION.RELEASE + ") running Trackino " + ResourceUtil.getVersionName(context))
                    .header("Accept-Language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry())
            .build());
        })
        .build();

    // Retrofit rejects a base URL whose path does not end with "/", so api_url must end with one.
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(context.getString(R.string.api_url))
        .addConverterFactory(JSONConverterFactory.create())
        .client(okHttp)
        .build();
    // The shared client lets image downloads carry the session cookies.
    picasso = new Picasso.Builder(context)
        .downloader(new OkHttp3Downloader(okHttp))
        .build();
    // Each service proxy is created once here and reused for the helper's lifetime.
    documentService = retrofit.create(DocumentService.class);
    userService = retrofit.create(UserService.class);
    apiService = retrofit.create(ApiService.class);
    activityService = retrofit.create(ActivityService.class);
    trackService = retrofit.create(TrackService.class);
    mediaService = retrofit.create(MediaService.class);
    streamService = retrofit.create(StreamService.class);
    notificationService = retrofit.create(NotificationService.class);
    subscriptionService = retrofit.create(SubscriptionService.class);
    connectService = retrofit.create(ConnectService.class);
  }

  /**
   * Getter of picasso.
   * 
   * @return Value of picasso
   */
  public Picasso picasso() {
    return picasso;
  }

  /**
   * Getter of userService.
   * 
   * @return Value of userService
   */
  public UserService user() {
    return userService;
  }

  /**
   * Getter of documentService.
   * 
   * @return Value of documentService
   */
  public DocumentService document() {
    return documentService;
  }

  /**
   * Getter of apiService.
   * 
   * @return Value of apiService
   */
  public ApiService api() {
    return apiService;
  }

  /**
   * Getter of activityService.
   * 
   * @return Value of activityService
   */
  public ActivityService activity() {
    return activityService;
  }

  /**
   * Getter of trackService.
   * 
   * @return Value of trackService
   */
  public TrackService track() {
    return trackService;
  }

  /**
   * Getter of mediaService.
   * 
   * @return Value of mediaService
   */
  public MediaService media() {
    return mediaService;
  }

  /**
   * Getter of streamService.
   * 
   * @return Value of streamService
   */
  public StreamService stream() {
    return streamService;
  }

  /**
   * Getter of notificationService.
   * 
   * @return Value of notificationService
   */
  public NotificationService notification() {
    return notificationService;
  }

  /**
   * Getter of subscriptionService.
   *
   * @return Value of subscriptionService
   */
  public SubscriptionService subscription() {
    return subscriptionService;
  }

  /**
   * Getter of connectService.
   *
   * @return Value of connectService
   */
  public ConnectService connect() {
    return connectService;
  }

  /**
   * Creates a RequestBody from an URI.
   *
   * @param mediaType The media type
   * @param context The context
   * @param uri The URI
   * @return New RequestBody
   */
  public static RequestBody createRequestBody(final MediaType mediaType, final Context context, final Uri uri) {
    // These checks fail when the body is created, instead of later while the request is being
    // written.
    if (context == null) {
      throw new NullPointerException("context == null");
    }
    if (uri == null) {
      throw new NullPointerException("uri == null");
    }

    return new RequestBody() {
      @Override
      public MediaType contentType() {
        return mediaType;
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        // The source starts as null so the finally block can run even when opening the stream
        // fails.
        Source source = null;
        try {
          // The stream is reopened on each writeTo, so a body written more than once reads the
          // content again from the start. contentLength is not overridden, so the length is
          // unknown and the body is streamed.
          InputStream inputStream = context.getContentResolver().openInputStream(uri);
          // When the resolver returns no stream, the request is sent with an empty body.
          if (inputStream == null) {
            return;
          }
          source = Okio.source(inputStream);
          sink.writeAll(source);
        } finally {
          // Closing the Okio source also closes the underlying input stream.
          Util.closeQuietly(source);
        }
      }
    };
  }
}
