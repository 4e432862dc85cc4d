// Stand-in for PersistentCookieJar (not served): saves cookies in SharedPreferences, one JSON entry per cookie.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cookie storage in the "CookiePersistence" SharedPreferences file.
 */
public class SharedPrefsCookiePersistor {
    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        sharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    /**
     * Return the saved cookies.
     *
     * @return Cookies
     */
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : sharedPreferences.getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) value);
                Cookie.Builder builder = new Cookie.Builder()
                        .name(json.getString("name"))
                        .value(json.getString("value"))
                        .expiresAt(json.getLong("expiresAt"))
                        .path(json.getString("path"));
                if (json.getBoolean("hostOnly")) {
                    builder.hostOnlyDomain(json.getString("domain"));
                } else {
                    builder.domain(json.getString("domain"));
                }
                if (json.getBoolean("secure")) {
                    builder.secure();
                }
                if (json.getBoolean("httpOnly")) {
                    builder.httpOnly();
                }
                cookies.add(builder.build());
            } catch (JSONException e) {
                // An unreadable entry is skipped
            }
        }
        return cookies;
    }

    /**
     * Save a cookie, replacing the one with the same identity.
     *
     * @param cookie Cookie
     */
    public void save(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.name());
            json.put("value", cookie.value());
            json.put("expiresAt", cookie.expiresAt());
            json.put("domain", cookie.domain());
            json.put("path", cookie.path());
            json.put("secure", cookie.secure());
            json.put("httpOnly", cookie.httpOnly());
            json.put("hostOnly", cookie.hostOnly());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sharedPreferences.edit().putString(SetCookieCache.identity(cookie), json.toString()).apply();
    }

    /**
     * Remove the saved cookie with the same identity.
     *
     * @param cookie Cookie
     */
    public void remove(Cookie cookie) {
        sharedPreferences.edit().remove(SetCookieCache.identity(cookie)).apply();
    }
}
