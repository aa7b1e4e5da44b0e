/*
 * Encrypts byte arrays with AES in CBC mode with PKCS5 padding, and decodes hex strings into
 * bytes.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class AesUtil {

    private static SecureRandom random = new SecureRandom();

    /**
     * 加密
     * @param clearText 明文字符
     * @param key 密钥
     * @param ivs iv向量
     * @return 返回加密字符byte[]
     */
    public static byte[] encrypt(byte[] clearText, byte[] key, byte[] ivs) {
        return crypt(clearText, key, ivs, Cipher.ENCRYPT_MODE);
    }

    //加密解密
    private static byte[] crypt(byte[] toCrypt, byte[] secretKey, byte[] ivs, int mode) {
        byte[] result = null;

        try {
            SecretKeySpec secret = new SecretKeySpec(secretKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivs);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secret, iv);
            result = cipher.doFinal(toCrypt);
        } catch (GeneralSecurityException e) {

        }
        return result;
    }

    /**
     * Two hex characters become one byte, e.g. "0a1f" gives {0x0a, 0x1f}; odd length or a non-hex
     * character raises IllegalStateException wrapping the decoder's exception.
     */
    public static byte[] hexToBytes(final String hex) {
        try {
            return Hex.decodeHex(hex.toCharArray());
        } catch (final DecoderException exception) {
            throw new IllegalStateException("Hex Decoder exception", exception);
        }
    }

}
