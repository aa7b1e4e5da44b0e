// Stand-in for Xiaomi MiPush's MiPushClient (obfuscated to c). There is no push service on this
// machine: registering does nothing, the registration id stays empty ("", which the callers put
// into their requests), and pause/resume have nothing to act on.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class c_2 {

    private c_2() {
    }

    // registerPush
    public static void a(Context context, String appId, String appKey) {
    }

    // getRegId
    public static String k(Context context) {
        return "";
    }

    // pausePush
    public static void h(Context context) {
    }

    // resumePush
    public static void i(Context context) {
    }
}
