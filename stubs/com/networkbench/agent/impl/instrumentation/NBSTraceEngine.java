// Stand-in for Tingyun/NetworkBench's NBSTraceEngine: tracing, no-op.
package com.networkbench.agent.impl.instrumentation;

public final class NBSTraceEngine {

    private NBSTraceEngine() {
    }

    public static void startTracing(String name) {
    }
}
