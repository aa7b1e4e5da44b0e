/*
 * Request manager that hands out GlideRequestBuilder instances and stores its options as
 * GlideRequestOptions. as is the one place builders are created, and the superclass's asBitmap,
 * asDrawable and load go through it, so their results can be cast to GlideRequestBuilder here.
 * setRequestOptions converts plain options so that later builders start from the subclass type.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestManager} 的子类，返回 {@link GlideRequestBuilder} 并使用 {@link GlideRequestOptions}
 */
public final class GlideRequestManager extends RequestManager {

    /**
     * 构造函数
     * @param glide Glide实例
     * @param lifecycle 生命周期的回调
     * @param treeNode 用于查找父fragment/子fragment的接口
     */
    public GlideRequestManager(Glide glide, Lifecycle lifecycle,
                               RequestManagerTreeNode treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> load(Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // A plain RequestOptions is copied into a fresh GlideRequestOptions through apply before
        // it is stored, so the placeholder, error and circleCrop paths in GlideRequestBuilder find
        // the subclass already in place.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }
}
