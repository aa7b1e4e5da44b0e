/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters, using one
 * MessageDigest per thread held in md5Holder.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5 工具类，生成32位的小写MD5串, 如果需要生成大写的MD5串，请使用String.toUpperCase()方法.
 */
@SuppressWarnings("restriction")
public class Md5Utils {

    /**
     * 设置默认的字符编码
     */
    public static String charsetName = "UTF-8";

    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * MessageDigest is not thread-safe, so each thread gets its own instance. digest() resets the
     * instance, so reusing it across calls on one thread gives independent results.
     */
    private static ThreadLocal<MessageDigest> md5Holder = new ThreadLocal<MessageDigest>() {
        @Override
        protected MessageDigest initialValue() {
            return createDigest();
        }

        protected MessageDigest createDigest() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("no md5 algorythm found");
            }
        }
    };

    /**
     * Each byte becomes two characters, high nibble first; for example, 0x0A gives "0a", so a
     * 16-byte digest yields 32 characters.
     */
    public static String toHex(final byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buf.append(byteToHex(bytes[i], true));
        }
        return buf.toString();
    }

    private static String byteToHex(final byte b, boolean upperCase) {
        // Java bytes are signed. Adding 256 maps -1 to 255, which splits into d1 = 15 and d2 = 15
        // for "ff".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        if (upperCase) {
            return HEX_DIGITS[d1] + HEX_DIGITS[d2];
        } else {
            return HEX_DIGITS[d2] + HEX_DIGITS[d1];
        }
    }

    /**
     * 生成字符串的md5校验值
     */
    public static String md5(final String source, String code) {
        try {
            String s = new String(source);
            // 获取当前线程绑定的MessageDigest对象
            MessageDigest algorithm = md5Holder.get();
            // 把目标字符串转换为字节，
            if (code == null) {
                // With a null code, getBytes() encodes with the platform default charset.
                return toHex(algorithm.digest(s.getBytes()));
            } else {
                return toHex(algorithm.digest(s.getBytes(code)));
            }
        } catch (Exception e) {
            // Any failure, such as an unknown charset name or a null source, is rethrown wrapped
            // in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
