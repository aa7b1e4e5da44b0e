/*
 * Each page registers itself in ActivityStack when created and records itself in App as the
 * current activity on every resume. It watches the system image store for screenshots only between
 * onResume and onPause.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.utils.ActivityStack;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;

/**
 * 应用内页面的基类。
 */
public class BaseActivity extends BasePermissionActivity {

    /**
     * Uses the runtime subclass's simple name, so one value serves as the ActivityStack key and
     * the log tag for each page type.
     */
    protected String TAG = getClass().getSimpleName();

    /** 记下前台页面：踢线看门狗（GestureCheckService）在它上面弹出重新登录的对话框 */
    @Override
    protected void onResume() {
        super.onResume();
        App.currentActivity = this;
        App.setLastActivity(this);
        // Registered again on each resume and removed in onPause, so only one registration is
        // active at a time.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver);
    }

    /**
     * 页面在前台时（onResume 注册、onPause 注销）监听新截屏，显示缩略图，点击进入意见反馈页。
     */
    private ScreenshotObserver screenshotObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 退出登录时 App.logout 用 ActivityStack.finishAll() 关闭这里登记的页面
        ActivityStack.getInstance().addActivity(TAG, this);
        // Created in onCreate, which runs before the first onResume, so registration never
        // receives a null observer.
        screenshotObserver = new ScreenshotObserver(new ScreenshotHandler(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(screenshotObserver);
    }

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
