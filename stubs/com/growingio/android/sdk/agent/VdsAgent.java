// Stand-in for GrowingIO's com.growingio.android.sdk.agent.VdsAgent: click tracking does nothing,
// startActivity starts the activity.
package com.growingio.android.sdk.agent;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class VdsAgent {

    private VdsAgent() {
    }

    public static void onClick(Object listener, View view) {
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
