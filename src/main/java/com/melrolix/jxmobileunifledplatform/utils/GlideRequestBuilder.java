/*
 * Glide request builder whose chaining methods return GlideRequestBuilder instead of the base
 * type, so calls chain without casts. placeholder, error and circleCrop write into the builder's
 * options, first converting them to GlideRequestOptions when they are a plain RequestOptions. The
 * overridden base methods just cast what the superclass returns, and instances are created by
 * GlideRequestManager.as.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * An extension of {@link RequestBuilder} that applies {@link GlideRequestOptions}.
 *
 * @param <TranscodeType> The type of resource that this RequestBuilder will decode into.
 */
public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * clone routes to copy, which calls RequestBuilder.clone rather than this method, so there is
     * no recursion and both names give the same kind of copy.
     */
    @Override
    public RequestBuilder<TranscodeType> clone() {
        return copy();
    }

    GlideRequestBuilder(Glide glide, RequestManager requestManager,
                        Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // If the mutable options are already GlideRequestOptions they are changed in place;
        // otherwise a new GlideRequestOptions is filled from the current requestOptions, the
        // placeholder is set on it, and it replaces the field.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).error(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).error(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> circleCrop() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).circleCrop();
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).circleCrop();
        }
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        // These casts hold because the superclass returns this builder from apply, transition and
        // load.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transition) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transition);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
