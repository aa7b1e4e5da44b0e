// Stand-in for GrowingIO's com.growingio.android.sdk.data.UserInfo: no circle token or user id.
package com.growingio.android.sdk.data;

public class UserInfo {

    private static final UserInfo INSTANCE = new UserInfo();

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }
}
