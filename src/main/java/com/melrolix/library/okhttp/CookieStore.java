package com.melrolix.library.okhttp;

import okhttp3.Cookie;

import java.util.ArrayList;
import java.util.List;

public class CookieStore {
    private List<Cookie> cookies = new ArrayList<>();

    public List<Cookie> getCookies() {
        return cookies;
    }
}
