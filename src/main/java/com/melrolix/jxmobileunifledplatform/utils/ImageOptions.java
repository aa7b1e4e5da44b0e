/*
 * Glide app module with an empty body; it adds no options or components.
 */
package com.melrolix.jxmobileunifledplatform.utils;

public class ImageOptions extends com.bumptech.glide.module.AppGlideModule {
}
