package com.melrolix.library.okhttp.cookie.persistence;

import java.util.List;

import okhttp3.Cookie;

/**
 * cookie的永久存储
 */
public interface PersistentCookieStore {

    List<Cookie> loadCookies();

    void saveCookies(List<Cookie> cookies);

    void removeCookies(List<Cookie> cookies);
}
