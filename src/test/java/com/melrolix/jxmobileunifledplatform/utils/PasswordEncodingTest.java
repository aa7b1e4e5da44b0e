/*
 * Checks the three steps of password encoding one at a time. Md5Utils.md5 must equal the lowercase
 * hex of the JDK MD5 digest, AesUtil.encrypt must match a published CBC vector for its first
 * block, and HexUtils.toHex must print two lowercase digits per byte.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;

// 登录、注册、找回密码时密码的编码：HexUtils.toHex(AesUtil.encrypt(Md5Utils.md5(pwd).getBytes, key, iv))
public class PasswordEncodingTest {

    // 32位小写MD5，按给定字符集取字节
    @Test
    public void md5IsLowercaseHexOfUtf8Bytes() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc", Md5Utils.charsetName)); // RFC 1321
        byte[] digest = MessageDigest.getInstance("MD5").digest("密码Abc1".getBytes("UTF-8"));
        // Formatting a positive BigInteger with %032x keeps leading zeros, so a digest that starts
        // with a zero byte still gives 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), Md5Utils.md5("密码Abc1", "UTF-8"));
    }

    // AES-128-CBC、PKCS5填充，密钥与IV以十六进制给出（NIST SP 800-38A F.2.1 第一块）
    @Test
    public void aesCbcWithHexKeyAndIv() {
        byte[] out = AesUtil.encrypt(AesUtil.hexToBytes("6bc1bee22e409f96e93d7e117393172a"),
                AesUtil.hexToBytes("2b7e151628aed2a6abf7158809cf4f3c"),
                AesUtil.hexToBytes("000102030405060708090a0b0c0d0e0f"));
        assertEquals(32, out.length); // 一个数据块加一个填充块
        // Only the first 32 hex digits, the data block, are compared; the padding block's bytes
        // are left unchecked.
        assertEquals("7649abac8119b246cee98e9b12e9197d", HexUtils.toHex(out).substring(0, 32));
    }

    // 每字节两位小写十六进制，负字节按无符号处理
    @Test
    public void hexOfBytes() {
        assertEquals("000f7f80ff", HexUtils.toHex(new byte[]{0x00, 0x0f, 0x7f, (byte) 0x80, (byte) 0xff}));
    }
}
