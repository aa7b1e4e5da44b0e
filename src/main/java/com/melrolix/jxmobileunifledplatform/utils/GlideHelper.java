/*
 * Returns Glide's RequestManager for a context cast to GlideRequestManager, so the cast only
 * succeeds when Glide has been set up to create that subclass.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 使用本类来获取一个GlideRequestManager对象
 */
public final class GlideHelper {

    /**
     * 根据上下文得到一个RequestManager
     * @param context 上下文
     * @return 一个RequestManager
     */
    public static GlideRequestManager getRequestManager(final Context context) {
        return (GlideRequestManager) Glide.with(context);
    }
}
