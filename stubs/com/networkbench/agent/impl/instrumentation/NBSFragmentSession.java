// Stand-in for Tingyun/NetworkBench's NBSFragmentSession: fragment session tracing, no-ops.
package com.networkbench.agent.impl.instrumentation;

/**
 * Shared instance whose session start and stop calls record nothing.
 */
public class NBSFragmentSession {

    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public void fragmentSessionStarted(String name) {
    }

    public void fragmentSessionStopped(String name, boolean visible) {
    }
}
