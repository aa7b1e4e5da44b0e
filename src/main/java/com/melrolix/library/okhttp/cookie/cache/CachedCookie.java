package com.melrolix.library.okhttp.cookie.cache;

import okhttp3.Cookie;

/**
 * 缓存中的cookie，名称、域名和路径相同即视为同一个cookie
 */
public class CachedCookie {

    private final Cookie cookie;

    public CachedCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        return cookie;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CachedCookie)) return false;
        Cookie that = ((CachedCookie) other).cookie;
        return that.name().equals(cookie.name()) && that.domain().equals(cookie.domain()) && that.path().equals(cookie.path());
    }

    @Override
    public int hashCode() {
        return (cookie.name() + cookie.domain() + cookie.path()).hashCode();
    }
}
