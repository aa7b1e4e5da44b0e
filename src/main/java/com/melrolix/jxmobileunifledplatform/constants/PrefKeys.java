/*
 * Preference key names. Most are constants, while the current-role, default-role and head-image
 * keys come from static methods that return fixed strings. The strings are stored on the device,
 * so changing one leaves values saved under the old name unreachable.
 */
package com.melrolix.jxmobileunifledplatform.constants;

/**
 * 首选项（App.getPreferences()）的键。
 */
public class PrefKeys {

    // 登录用户手机号
    public static final String phoneNumberKey = "phoneNumber";
    public static final String bossCodeKey = "bossCode";

    // 入口配置（WelcomeActivity）
    public static final String pollTimeKey = "pollTime";
    public static final String backTimeKey = "backTime";
    public static final String encryptedKey = "encrypted";
    public static final String timeoutKey = "timeout";
    public static final String showPopupKey = "showPopup";
    public static final String popupMsgKey = "popupMsg";
    public static final String forcePopupKey = "forcePopup";
    public static final String forceMsgKey = "forceMsg";

    // 用户信息中的页面地址
    public static final String troubleUrlKey = "troubleUrl";
    public static final String feedbackUrlKey = "feedbackUrl";
    public static final String registerUrlKey = "registerUrl";
    public static final String settingQrCodeUrlKey = "settingQrCodeUrl";
    public static final String customServiceUrlKey = "customServiceUrl";

    // 引导页是否已显示
    public static final String checkGuideFlagKey = "checkGuideFlag";
    public static final String checkMainHomeGuideFlagKey = "checkMainHomeGuideFlag";
    public static final String checkMainSettingGuideFlagKey = "checkMainSettingGuideFlag";
    public static final String checkMainBusinessGuideFlagKey = "checkMainBusinessGuideFlag";

    // 当前角色：选择角色时写入（getCustomerRoleKey），其余地方读取（getCurrentRoleKey、getRoleCodeKey），同一个值
    public static String getCurrentRoleKey() {
        return "currentRole";
    }

    /**
     * Delegates to getCurrentRoleKey, so the value written on role selection is exactly what the
     * readers find. Changing getCurrentRoleKey moves all three keys together.
     */
    public static String getCustomerRoleKey() {
        return getCurrentRoleKey();
    }

    /**
     * Uses the same key as getCurrentRoleKey, so a role code is read from the same entry as the
     * current role.
     */
    public static String getRoleCodeKey() {
        return getCurrentRoleKey();
    }

    // 默认业务角色
    public static String getDefaultBusinessRoleKey() {
        // A separate entry from the current role, so setting one never changes the other.
        return "defaultBusinessRole";
    }

    // 头像地址
    public static String getUserHeadUrlKey() {
        return "userHeadUrl";
    }
}
