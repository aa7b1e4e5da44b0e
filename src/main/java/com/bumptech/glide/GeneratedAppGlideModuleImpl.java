package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.melrolix.jxmobileunifledplatform.utils.GlideRequestManager;
import com.melrolix.jxmobileunifledplatform.utils.ImageOptions;

import java.util.Collections;
import java.util.Set;

/**
 * The app's generated Glide API entry (what Glide's annotation processor writes for the app's
 * AppGlideModule {@link ImageOptions}): Glide loads it by name, and its factory makes the
 * app's {@link GlideRequestManager}, which GlideHelper casts Glide.with(...) to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ImageOptions appGlideModule = new ImageOptions();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Registry registry) {
        appGlideModule.registerComponents(context, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
                return new GlideRequestManager(glide, lifecycle, treeNode);
            }
        };
    }
}
