/*
 * Converts images between Bitmap and base64 text, and estimates a byte count from a base64 string.
 * bitmapToBase64 compresses to JPEG and encodes the bytes on one line; base64ToBitmap decodes such
 * text back into a Bitmap. The three static methods share no state and can be called in any order.
 */
package com.melrolix.library.jsinterface.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@NBSInstrumented
public class ImageUtils {


    /**
     * 将bitmap转成base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            // A null bitmap skips all the work and returns null.
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 80 is lossy and keeps no alpha channel, so a round trip through
                // base64ToBitmap does not give back identical pixels.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP keeps the whole result on one line with no inserted line breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 将base64转换成bitmap
     */
    public static Bitmap base64ToBitmap(String imgBase64) {
        byte[] imgBytes = Base64.decode(imgBase64, Base64.NO_WRAP);
        return NBSBitmapFactoryInstrumentation.decodeByteArray(imgBytes, 0, imgBytes.length);
    }

    /**
     * 计算图片base64大小（以字节为单位）
     *
     * @param base64str base64
     * @return 字节
     */
    public static Integer imageSize(String base64str) {
        Integer size = 0;
        // Skips a fixed 22-character prefix, so input shorter than 22 characters throws
        // StringIndexOutOfBoundsException.
        String str = base64str.substring(22);
        Integer equalIndex = str.indexOf("=");
        String strTemp = "";
        Integer strLength = 0;
        // Only an '=' after position 0 cuts the string; an '=' at position 0 leaves the whole
        // string counted.
        if (str.indexOf("=") > 0) {
            strTemp = str.substring(0, equalIndex);
        } else {
            strTemp = str;
        }
        strLength = strTemp.length();
        // Integer division, e.g. 16 characters give 16 - (16/8)*2 = 12 bytes, and 10 characters
        // give 10 - 2 = 8.
        size = strLength - (strLength / 8) * 2;
        return size;
    }
}
