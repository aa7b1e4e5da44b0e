/*
 * A Glide module that places the disk image cache in the app's internal cache directory, using the
 * folder name and 150,000,000-byte limit from GlideCatchConfig.
 */
package com.melrolix.jxmobileunifledplatform.utils.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.melrolix.jxmobileunifledplatform.utils.glide.config.GlideCatchConfig;

public class GlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, GlideCatchConfig.GLIDE_CACHE_DIR,GlideCatchConfig.GLIDE_CACHE_SIZE));
    }

    /**
     * This is left empty, so Glide's default components apply.
     */
    @Override
    public void registerComponents(Context context, Registry registry) {

    }
}
