/*
 * Checks a password against one precompiled regular expression.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import java.util.regex.Pattern;

/**
 * 输入校验。
 */
public class InputValidator {

    // 8-12位，须同时含字母、字符（非字母数字）和数字，不含空白
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)(?=.*[^A-Za-z\\d\\s])\\S{8,12}$");

    /**
     * 密码须为8-12位字母+字符+数字
     */
    public static boolean isValidPassword(String password) {
        // For example, "Abc123!x" passes, "Abcdefg1" fails because it has no symbol, and a null
        // argument throws NullPointerException.
        return PASSWORD.matcher(password).matches();
    }
}
