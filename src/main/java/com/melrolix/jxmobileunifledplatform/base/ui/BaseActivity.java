package com.melrolix.jxmobileunifledplatform.base.ui;

import android.util.Log;

import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;

/**
 * 应用内页面的基类。
 */
public class BaseActivity extends BasePermissionActivity {

    protected String TAG = getClass().getSimpleName();

    /**
     * 登录页收到的应用系统消息（serviceCode1205 的响应全文，经粘性 TextHolder 事件送达）。
     * 报文字段未知，这里只记日志。
     */
    protected void handleSystemInfo(String content) {
        if (ApiConfig.debugEnabled) {
            Log.i(TAG, "handleSystemInfo: " + content);
        }
    }
}
