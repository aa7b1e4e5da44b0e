package com.melrolix.jxmobileunifledplatform.utils.glide.config;

/**
 * 150000000 bytes is about 143 MiB, still within int range.
 */
public class GlideCatchConfig {

    // the size of the glide cache in bytes.
    public static final int GLIDE_CACHE_SIZE = 150000000;

    // the glide cache dir name.
    public static final String GLIDE_CACHE_DIR = "glide_image_cache";

}
