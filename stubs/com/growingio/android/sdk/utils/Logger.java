// Stand-in for GrowingIO's com.growingio.android.sdk.utils.Logger: writes to the debug log.
package com.growingio.android.sdk.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
