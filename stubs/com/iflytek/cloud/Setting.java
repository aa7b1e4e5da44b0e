// Stand-in for iFlytek MSC's com.iflytek.cloud.Setting: this stand-in SDK has no log to switch.
package com.iflytek.cloud;

public final class Setting {

    private Setting() {
    }

    public static void setShowLog(boolean show) {
    }
}
