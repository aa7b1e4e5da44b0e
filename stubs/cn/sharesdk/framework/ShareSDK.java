// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK.
package cn.sharesdk.framework;

/**
 * Hands out a Platform for any name.
 */
public final class ShareSDK {

    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
