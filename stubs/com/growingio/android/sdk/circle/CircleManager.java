// Stand-in for GrowingIO's com.growingio.android.sdk.circle.CircleManager: no circle (visual
// tagging) session ever runs here.
package com.growingio.android.sdk.circle;

/**
 * Shared instance that reports no circle session, type or room.
 */
public class CircleManager {

    private static final CircleManager INSTANCE = new CircleManager();

    public static CircleManager getInstance() {
        return INSTANCE;
    }

    public boolean isMultiProcessCircle() {
        return false;
    }

    public String getCircleType() {
        return null;
    }

    public boolean isTokenCircle() {
        return false;
    }

    public boolean isRoomCircle() {
        return false;
    }

    public String getRoomNumber() {
        return null;
    }
}
