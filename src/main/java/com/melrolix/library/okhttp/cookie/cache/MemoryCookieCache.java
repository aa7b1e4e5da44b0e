package com.melrolix.library.okhttp.cookie.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;

/**
 * cookie的内存缓存
 */
public interface MemoryCookieCache {

    void addCookies(List<Cookie> cookies);

    CopyOnWriteArrayList<CachedCookie> getCookies();

    void removeCookies(List<Cookie> cookies);
}
