package com.melrolix.library.okhttp;

import c.l;

import java.util.ArrayList;
import java.util.List;

public class CookieStore {
    private List<l> cookies = new ArrayList<>();

    public List<l> getCookies() {
        return cookies;
    }
}
