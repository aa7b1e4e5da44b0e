// Stand-in for GrowingIO's main class as referenced under package c (getInstance, clear user
// id, trackBanner): analytics only, no-ops.
package com.growingio.android.sdk.c;

import android.view.View;

import java.util.List;

public class k {

    private static final k INSTANCE = new k();

    public static k b() {
        return INSTANCE;
    }

    public k d() {
        return this;
    }

    public static void a(View banner, List<String> titles) {
    }
}
