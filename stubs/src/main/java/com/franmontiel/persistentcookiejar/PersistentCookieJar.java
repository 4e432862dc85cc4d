// Stand-in for PersistentCookieJar (not served): OkHttp cookie jar keeping cookies in memory and the lasting ones in SharedPreferences.
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar: every cookie is kept in the cache, the persistent ones (with an expiry date) are
 * also saved by the persistor and loaded back when the jar is created.
 */
public class PersistentCookieJar implements CookieJar {
    private final SetCookieCache cache;

    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        for (Cookie cookie : persistor.loadAll()) {
            cache.add(cookie);
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            cache.add(cookie);
            if (cookie.persistent()) {
                persistor.save(cookie);
            } else {
                // A session cookie replaces a saved one of the same name
                persistor.remove(cookie);
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> iterator = cache.iterator(); iterator.hasNext(); ) {
            Cookie cookie = iterator.next();
            if (cookie.expiresAt() < now) {
                iterator.remove();
                persistor.remove(cookie);
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }
}
