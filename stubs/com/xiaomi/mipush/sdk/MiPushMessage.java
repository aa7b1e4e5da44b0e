// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushMessage (a push message).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds four fields; the SDK's message also has an id, topic and alias.
 */
public class MiPushMessage implements Serializable {

    private final String content;
    private final String title;
    private final String description;
    private final Map<String, String> extra;

    public MiPushMessage(String content, String title, String description, Map<String, String> extra) {
        this.content = content;
        this.title = title;
        this.description = description;
        this.extra = extra;
    }

    // getContent
    public String c() {
        return content;
    }

    // getTitle
    public String h() {
        return title;
    }

    // getDescription
    public String g() {
        return description;
    }

    // getExtra
    public Map<String, String> k() {
        return extra;
    }
}
