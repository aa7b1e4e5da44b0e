/*
 * Holds one shared log tag string as a constant.
 */
package com.melrolix.library.jsinterface.utils.thumbnail;

public class TagConst {

    public final static String TAG = "Bitmapapplicationinterface";

}
