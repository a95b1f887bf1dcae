package com.ixrerex.m2planehybrid.core.network;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.Date;

/**
 * Cookie store that can also look up and remove cookies by name. It stays a CookieStore, so
 * HttpClient keeps the server's cookies in it.
 */
public class CookieStoreImpl extends BasicCookieStore {

    private static final long serialVersionUID = -6408924153762201043L;

    /**
     * @return the first cookie with that name, or null.
     */
    public Cookie getCookie(String name) {
        for (Cookie cookie : getCookies()) {
            if (cookie.getName().equals(name)) {
                return cookie;
            }
        }
        return null;
    }

    /**
     * Removes every cookie with that name and keeps the others.
     */
    public void removeCookies(String name) {
        for (Cookie cookie : getCookies()) {
            if (cookie.getName().equals(name)) {
                // addCookie replaces the cookie with the same name, domain and path, and does not
                // keep an expired one, so each removal is one locked step of the base store.
                BasicClientCookie expired = new BasicClientCookie(cookie.getName(), cookie.getValue());
                expired.setDomain(cookie.getDomain());
                expired.setPath(cookie.getPath());
                expired.setExpiryDate(new Date(0));
                addCookie(expired);
            }
        }
    }
}
