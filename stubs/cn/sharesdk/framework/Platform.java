// Stand-in for ShareSDK's cn.sharesdk.framework.Platform. No share client (WeChat, QQ) can be
// reached from here, so share() reports an error "client not installed" to the listener.
package cn.sharesdk.framework;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new Throwable(name + " client not installed"));
        }
    }

    // 分享内容：无客户端可分享，参数不保留
    public static class ShareParams {

        public void setShareType(int shareType) {
        }

        public void setImageUrl(String imageUrl) {
        }
    }
}
