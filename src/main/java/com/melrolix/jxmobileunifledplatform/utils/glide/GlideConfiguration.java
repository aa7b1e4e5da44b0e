package com.melrolix.jxmobileunifledplatform.utils.glide;

import android.content.Context;

import com.bumptech.glide.c.b.b.f;
import com.bumptech.glide.d.c_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.j;
import com.melrolix.jxmobileunifledplatform.utils.glide.config.GlideCatchConfig;

public class GlideConfiguration implements c_2 {
    @Override
    public void applyOptions(Context context, f_2 builder) {
        // The cache directory name and byte limit come from GlideCatchConfig, so change them
        // there.
        builder.a(new f(context, GlideCatchConfig.GLIDE_CACHE_DIR,GlideCatchConfig.GLIDE_CACHE_SIZE));
    }

    /**
     * Nothing is registered here.
     */
    @Override
    public void registerComponents(Context context, j registry) {

    }
}
