/*
 * Key strings for rows of the cached response table. Each constant names one cached payload, and
 * aliases that share a string read and write the same row.
 */
package com.melrolix.jxmobileunifledplatform.constants;

/**
 * 接口报文缓存（表 jx_jsoncache 的 jsonKey 列）的键。
 */
public class JsonKeys {

    // 主页（MainRequestClient 写，MainBusinessActivity 等读）
    public static final String mainTopKey = "mainTop";
    public static final String mainTaskmsgKey = "mainTaskmsg";
    public static final String mainLoucengKey = "mainLouceng";
    public static final String mainDaohangBaseKey = "mainDaohangBase";
    public static final String mainDaohangCustomKey = "mainDaohangCustom";
    public static final String mainDaohangEditKey = "mainDaohangEdit";
    public static final String mainWodeDrawerKey = "mainWodeDrawer";
    public static final String mainNoticeDrawerKey = "mainNoticeDrawer";
    public static final String mainNumDrawerKey = "mainNumDrawer";

    // 菜单内容（UnifiedNetManager.requestMenuContent 写，MenuDataReader 按 HomeFragment、cache.MenuCache 读）
    public static final String menuContentKey = "menuContent";
    /**
     * mainBanliKey and appBaseKey equal menuContentKey, so all three reach one cached row. Giving
     * one of them its own string would split that cache.
     */
    public static final String mainBanliKey = menuContentKey;
    public static final String appBaseKey = menuContentKey;
    public static final String appTopKey = "appTop";
    public static final String appCustomKey = "appCustom";

    // 编辑菜单内容（UnifiedNetManager.requestEditContent 与 CustomMenuActivity 取的是同一份）
    public static final String editMenuContentKey = mainDaohangEditKey;

    // 统一业务（UnifiedNetManager.requestBusinessContent 写，UnifiedBusinessActivity 读）
    public static final String businessContentKey = "unifiedBusiness";
    /**
     * Alias of businessContentKey; both names resolve to the same stored row.
     */
    public static final String unifiedBusinessKey = businessContentKey;

    /**
     * Changing any of these strings orphans rows already cached under the old key.
     */
    public static final String searchRecommendBaseKey = "searchRecommendBase";
    public static final String versionUpdateKey = "versionUpdate";
}
