// Stand-in for Xiaomi MiPush's Logger (obfuscated to b): setLogger keeps nothing, as this
// stand-in SDK has nothing to log.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class b_2 {

    private b_2() {
    }

    public static void a(Context context, com.xiaomi.a.a.c.a_2 logger) {
    }
}
