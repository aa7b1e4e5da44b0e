package com.melrolix.library.okhttp.cookie.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;

/**
 * 内存缓存，新cookie替换同名同域同路径的旧cookie
 */
public class InMemoryCookieCache implements MemoryCookieCache {

    private final CopyOnWriteArrayList<CachedCookie> cookies = new CopyOnWriteArrayList<>();

    @Override
    public void addCookies(List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            CachedCookie cachedCookie = new CachedCookie(cookie);
            cookies.remove(cachedCookie);
            cookies.add(cachedCookie);
        }
    }

    @Override
    public CopyOnWriteArrayList<CachedCookie> getCookies() {
        return cookies;
    }

    @Override
    public void removeCookies(List<Cookie> oldCookies) {
        for (Cookie cookie : oldCookies) {
            cookies.remove(new CachedCookie(cookie));
        }
    }
}
