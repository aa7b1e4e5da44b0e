package com.melrolix.jxmobileunifledplatform.common;

import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

/**
 * 插件用的常量。
 */
public class Constants {

    // 调试开关，与 ApiConfig.debugEnabled 同一个值
    public static final boolean DEBUG = ApiConfig.debugEnabled;

    // 10085实名信息采集 APP 的下载地址（本机后台）
    public static String shareUrl = ApiConfig.getBaseUrl() + "/download/cm10085.apk";
}
