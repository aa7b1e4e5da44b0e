/*
 * Serializable holder for a push message's title and body plus a local timestamp text.
 */
package com.melrolix.jxmobileunifledplatform.base.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 小米推送消息，以类名为 key 放入 intent 传给 XMMsgDetailActivity。
 * time 为收到消息（创建对象）的时间。
 */
public class XMPushMsgEntity implements Serializable {

    private String title;
    private String content;
    /**
     * Filled by the initializer at construction in the device's default time zone; deserializing
     * restores the sent value instead of running it again.
     */
    private String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }
}
