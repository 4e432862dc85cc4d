// Replacement of the maker's utility library (not served): Retrofit converter reading response bodies as org.json.JSONObject.
package com.lordavex.android.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter factory turning JSON response bodies into {@link JSONObject}.
 */
public class JSONConverterFactory extends Converter.Factory {
    /**
     * Create a new factory.
     *
     * @return New factory
     */
    public static JSONConverterFactory create() {
        return new JSONConverterFactory();
    }

    private JSONConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != JSONObject.class) {
            return null;
        }
        return (Converter<ResponseBody, JSONObject>) body -> {
            try {
                String json = body.string();
                // An empty body reads as an empty object
                if (json.trim().isEmpty()) {
                    return new JSONObject();
                }
                return new JSONObject(json);
            } catch (JSONException e) {
                throw new IOException("Invalid JSON response", e);
            } finally {
                body.close();
            }
        };
    }
}
