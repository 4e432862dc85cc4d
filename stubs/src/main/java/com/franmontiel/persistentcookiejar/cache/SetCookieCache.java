// Stand-in for PersistentCookieJar (not served): in-memory cookie set, one cookie per name, domain and path.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * In-memory cookies; a new cookie replaces the one with the same name, domain and path.
 */
public class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    /**
     * Add a cookie, replacing the one with the same identity.
     *
     * @param cookie Cookie
     */
    public void add(Cookie cookie) {
        cookies.put(identity(cookie), cookie);
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }

    /**
     * Return the identity of a cookie: its name, domain and path.
     *
     * @param cookie Cookie
     * @return Identity
     */
    public static String identity(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }
}
