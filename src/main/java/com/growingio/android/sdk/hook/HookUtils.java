/*
 * Wraps the current ActivityThread's Instrumentation in a MultiProcessInstrumentation through
 * reflection, keeping the original inside the wrapper; a static flag makes repeated calls return
 * early.
 */
package com.growingio.android.sdk.hook;

import android.app.Instrumentation;

import com.growingio.android.sdk.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HookUtils {

    /**
     * Set only after the field has been replaced, so a call that throws partway leaves it false
     * and a later call tries again.
     */
    private static boolean hooked = false;

    public static void hookInstrumentation() throws Throwable {
        if (hooked) {
            return;
        }

        Logger.log("GIO.HookUtils", "hookInstrumentation");
        // Replace the ActivityThread's Instrumentation with a wrapping instance via reflection
        Class<?> atClass = Class.forName("android.app.ActivityThread");
        Method currentActivityThread = atClass.getDeclaredMethod("currentActivityThread");
        currentActivityThread.setAccessible(true);
        // currentActivityThread is static, so the receiver passed to invoke is ignored.
        Object activityThread = currentActivityThread.invoke(atClass);

        Field mInstrumentationField = atClass.getDeclaredField("mInstrumentation");
        mInstrumentationField.setAccessible(true);
        Instrumentation mInstrumentation = (Instrumentation) mInstrumentationField.get(activityThread);
        mInstrumentationField.set(activityThread, new MultiProcessInstrumentation(mInstrumentation));

        hooked = true;
    }
}
