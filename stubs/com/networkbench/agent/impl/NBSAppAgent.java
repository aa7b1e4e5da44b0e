// Stand-in for Tingyun/NetworkBench's com.networkbench.agent.impl.NBSAppAgent: the APM agent is
// not started; the builder calls return this and do nothing.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

    private static final NBSAppAgent INSTANCE = new NBSAppAgent();

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return INSTANCE;
    }

    public static void setUserIdentifier(String userIdentifier) {
    }

    public NBSAppAgent setRedirectHost(String host) {
        return this;
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public NBSAppAgent enableLogging(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }
}
