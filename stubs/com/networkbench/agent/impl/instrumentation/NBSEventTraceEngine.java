// Stand-in for Tingyun/NetworkBench's NBSEventTraceEngine: event tracing, no-ops.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

/**
 * Enter and exit hooks around click handlers record nothing here.
 */
public final class NBSEventTraceEngine {

    private NBSEventTraceEngine() {
    }

    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(View view, int position, Object listener) {
    }

    public static void onItemClickExit() {
    }
}
