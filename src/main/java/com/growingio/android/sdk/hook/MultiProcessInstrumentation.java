/*
 * Copies the circle state from CircleManager and UserInfo into an intent's extras before an
 * activity is started, then hands the intent to the wrapped Instrumentation. HookUtils installs it
 * in place of ActivityThread's own instance, so the receiving activity, possibly in another
 * process, can read the circle type and either the token and user id or the room number.
 */
package com.growingio.android.sdk.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import com.growingio.android.sdk.data.UserInfo;
import com.growingio.android.sdk.circle.CircleManager;
import com.growingio.android.sdk.utils.Logger;

public class MultiProcessInstrumentation extends Instrumentation {
    /**
     * The original Instrumentation taken from ActivityThread; the intercepted call is forwarded to
     * it.
     */
    private Instrumentation instrumentation;

    public MultiProcessInstrumentation(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        // Extras are added before the delegated call because the intent is passed on after that.
        enableMultiProcessCircle(intent);
        return instrumentation.startActivitySync(intent);
    }

    // Passes the current circle state to the started activity through intent extras
    private void enableMultiProcessCircle(Intent intent) {
        Logger.log("GIO.GrowingIOInstrumentation", "enableMultiprocessCircle " + intent.toString());
        // No extras are added unless multi-process circling is on; because of the else-if, token
        // extras win over the room number when both checks would pass.
        if (CircleManager.getInstance().isMultiProcessCircle()) {
            intent.putExtra("multiProcess", true);
            intent.putExtra("multiProcessCircleType", CircleManager.getInstance().getCircleType());
            Logger.log("GIO.GrowingIOInstrumentation", "multiProcessCircleType " + CircleManager.getInstance().getCircleType());
            if (CircleManager.getInstance().isTokenCircle()) {
                intent.putExtra("multiProcessCricleToken", UserInfo.getInstance().getToken());
                intent.putExtra("multiProcessCircleUserid", UserInfo.getInstance().getUserId());
                Logger.log("GIO.GrowingIOInstrumentation", "multiProcessCricleToken set");
                Logger.log("GIO.GrowingIOInstrumentation", "multiProcessCircleUserid set");
            } else if (CircleManager.getInstance().isRoomCircle()) {
                intent.putExtra("multiProcessCircleRoomNumber", CircleManager.getInstance().getRoomNumber());
            }
        }
    }
}
