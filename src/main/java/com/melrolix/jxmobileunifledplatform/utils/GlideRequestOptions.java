/*
 * RequestOptions subclass whose chaining methods return GlideRequestOptions, so a chain such as
 * placeholder, error, circleCrop keeps the subclass type. Each method defers to RequestOptions and
 * casts the result. The cast holds because the base methods return either this object or a clone
 * of it, and the clone path here goes through copy, which keeps the runtime class.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} 的子类，提供了扩展Api
 */
public final class GlideRequestOptions extends RequestOptions {
    /**
     * clone delegates to copy, which calls RequestOptions.clone; the copy keeps this subclass,
     * which the casts in the other methods rely on whenever the base class clones before changing
     * options.
     */
    @Override
    public RequestOptions clone() {
        return copy();
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float multiplier) {
        // Scales the target size; Glide accepts multipliers from 0 to 1 and throws
        // IllegalArgumentException for values outside that range.
        return (GlideRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    public GlideRequestOptions placeholder(int resourceId) {
        // Sets the drawable resource shown while the load is in progress;
        // GlideRequestBuilder.placeholder calls this.
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    public GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    public GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        // Fixes the target size in pixels, so override(200, 200) decodes to fit 200×200 whatever
        // the size of the view.
        return (GlideRequestOptions) super.override(width, height);
    }

    public GlideRequestOptions signature(com.bumptech.glide.load.Key key) {
        // The key becomes part of the cache key, so a new key makes Glide treat the load as
        // distinct from earlier cached results.
        return (GlideRequestOptions) super.signature(key);
    }

    public GlideRequestOptions copy() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    public GlideRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    public <T> GlideRequestOptions transform(Class<T> resourceClass, Transformation<T> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    public GlideRequestOptions apply(RequestOptions requestOptions) {
        // Merges the given options into this one; GlideRequestManager and GlideRequestBuilder call
        // it on a fresh instance to turn a plain RequestOptions into this subclass.
        return (GlideRequestOptions) super.apply(requestOptions);
    }

    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }
}
