// Stand-in for ShareSDK's WeChat moments platform (its name only).
package cn.sharesdk.wechat.moments;

public final class WechatMoments {

    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
