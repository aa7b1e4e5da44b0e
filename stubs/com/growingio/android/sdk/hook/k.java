// Stand-in for GrowingIO's main class (GrowingIO, obfuscated to k): start-up, user id and
// people variables are analytics only and do nothing here.
package com.growingio.android.sdk.hook;

import android.app.Application;

public class k {

    private static final k INSTANCE = new k();

    public static k a(Application application, d_2 configuration) {
        return INSTANCE;
    }

    public static k b() {
        return INSTANCE;
    }

    public k d() {
        return this;
    }

    public k a(String userId) {
        return this;
    }

    public k a(String key, String value) {
        return this;
    }
}
