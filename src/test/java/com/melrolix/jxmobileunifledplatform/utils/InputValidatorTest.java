/*
 * Checks isValidPassword against the stated rule. Lengths 8 and 12 pass while 7 and 13 fail. A
 * password lacking a letter, a digit or a symbol is refused, and so are one containing a space and
 * the empty string.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 密码规则：8-12位字母+字符+数字（登录、注册、找回密码页的提示）
public class InputValidatorTest {

    @Test
    public void passwordRule() {
        assertTrue(InputValidator.isValidPassword("abc123!@"));      // 8位
        assertTrue(InputValidator.isValidPassword("Abcdef12345#"));  // 12位
        assertFalse(InputValidator.isValidPassword("ab12!@c"));      // 7位
        assertFalse(InputValidator.isValidPassword("Abcdef12345#x")); // 13位
        assertFalse(InputValidator.isValidPassword("abcdefgh123"));  // 缺字符
        assertFalse(InputValidator.isValidPassword("abcdefg!@#"));   // 缺数字
        assertFalse(InputValidator.isValidPassword("12345678!@"));   // 缺字母
        assertFalse(InputValidator.isValidPassword("abc 123!@"));    // 含空格
        assertFalse(InputValidator.isValidPassword(""));
    }
}
