/*
 * Encodes bytes as lowercase hex, two characters per byte, with null input giving an empty string.
 */
package com.melrolix.jxmobileunifledplatform.utils;

/**
 * 十六进制转换工具类
 */

public class HexUtils {
    /**
     * hex字符串
     */
    private final static String HEX = "0123456789abcdef";

    /**
     * byte[]转十六进制字符串
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                // High nibble first, then low; masking with 0x0f drops sign extension, so byte -1
                // becomes "ff" and 0x0a becomes "0a".
                sb.append(HEX.charAt((bytes[i] >> 4) & 0x0f)).append(HEX.charAt(bytes[i] & 0x0f));
            }
            return sb.toString();
        }
    }
}
