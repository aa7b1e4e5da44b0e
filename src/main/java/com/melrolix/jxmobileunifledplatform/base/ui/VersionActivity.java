/*
 * Shows the version screen. It renders at once from the cached version-check response, requests a
 * fresh one, and on success caches and re-renders that reply. handleVersionResponse parses a
 * response and compares the installed version with the server's. It then either updates only the
 * label and red dot (type 0) or opens a dialog (type 1, from tapping the update row). The dialog's
 * OK button opens the upgrade URL in the stock browser and retries with any handler if that start
 * throws. A non-success response whose status is "offline" sends the user back to login.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.MainBusinessCache;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.entity.UpdateEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.AppUpdateManager;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.utils.ExitToLoginUtils;
import com.melrolix.jxmobileunifledplatform.utils.NetworkInfo;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 版本更新界面 · 显示版本信息，并且检测更新；
 *      点击更新按键时弹出提示，可跳转到浏览器进行更新
 *
 */

@NBSInstrumented
public class VersionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Alias of this, used as the context for the cache, the version lookup and the dialog.
     */
    private Activity activity;

    private AppUpdateManager versionHelper;
    /**
     * Holds the version response under JsonKeys.versionUpdateKey. It is written after each
     * successful request and read on each creation.
     */
    private MainBusinessCache configStore;

    /**
     * The latest response text, taken first from the cache and then replaced by the network reply.
     * checkVersion renders only from this field, so a tap shows whichever response was loaded
     * last.
     */
    private String versionResponse;
    private ImageButton closeButton;// 关闭按钮
    private ImageButton backButton;
    private TextView titleView;// 标题
    private LinearLayout updateLayout;// 版本更新栏
    private TextView versionContentView;// 版本更新内容

    private ImageView redCircleView;// 版本更新提示红色圆点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_version);

        activity = this;

        versionHelper = new AppUpdateManager();

        configStore = new MainBusinessCache(activity);

        titleView = (TextView) findViewById(R.id.common_center_title_textview);
        closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
        backButton = (ImageButton) findViewById(R.id.common_back_button);
        // 隐藏关闭按钮，显示返回按钮
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        versionContentView = (TextView) findViewById(R.id.update_version_content);
        redCircleView = (ImageView) findViewById(R.id.update_version_red_circle);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleView.setText("");
        updateLayout = (LinearLayout) findViewById(R.id.update_version_layout);
        updateLayout.setOnClickListener(this);

        /**
         * 每次进入此界面都优先显示缓存
         */
        versionResponse = configStore.loadDefaultJson(JsonKeys.versionUpdateKey);
        // A successful reply stores itself and re-renders through onSuccess. checkVersion(0) below
        // renders whatever the cache held at creation.
        requestVersion();
        checkVersion(0);
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        com.growingio.android.sdk.a.a_2.a(this, v);
        switch (v.getId()) {
            case R.id.common_back_button:
                finish();
                break;
            case R.id.common_left_close_button:
                finish();
                break;
            case R.id.update_version_layout:
                // Tapping the row runs the same handling with type 1, which opens a dialog instead
                // of only refreshing the label and dot.
                checkVersion(1);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 1.显示界面版本更新
     */
    private void checkVersion(int type) {
        handleVersionResponse(versionResponse, type);
    }

    /**
     * 1.版本处理
     *
     * @param response 版本接口返回内容
     * @param type     type=1则弹窗提示，type=0则不进行提示，只刷新界面显示
     */
    private void handleVersionResponse(String response, int type) {

        // Becomes true only when an update is offered, type is 1, and the force flag is non-empty.
        boolean forceUpdte = false;

        try {
            // Any exception thrown while parsing or displaying is caught and printed below, so a
            // bad or missing response shows the user no error.
            RootEntity rootEntity = RootEntity.getPublicEntity(response);
            UpdateEntity updateEntity = UpdateEntity.getUpdateEntity(rootEntity.getResdata());
            String vsname = versionHelper.getVersionCode(activity);

            /**
             * 正常的response状态
             */
            if (rootEntity.isSuccess()) {
                // A result of 0 or more from compareVersions(installed, server) counts as up to
                // date. Anything below 0 offers the update.
                if (AppUpdateManager.compareVersions(vsname, updateEntity.getNversion()) >= 0) {
                    if (type == 0) {// 不进行提示，隐藏更新红点
                        versionContentView.setText("当前已是最新版本");
                        redCircleView.setVisibility(View.GONE);
                    } else {// 当前已是最新版本
                        showUpdateDialog("", "当前已是最新版本", false, "", "");
                    }
                } else {// 需要更新版本
                    if (type == 0) {// 不进行提示，直接展示更新红点
                        versionContentView.setText("" + updateEntity.getSmallVersion());
                        redCircleView.setVisibility(View.VISIBLE);
                    } else {
                        // 判断是否是强制更新
                        if (!"".equalsIgnoreCase(updateEntity.getForceUpdte())) {
                            forceUpdte = true;
                        }
                        showUpdateDialog(updateEntity.getUpgradeUrl(), updateEntity.getUpgradeNotes(), forceUpdte, "", "");
                    }
                }
            } else {
                // A failed response with status "offline" logs the user out using the server's
                // message. Every other failure is ignored.
                if ("offline".equals(rootEntity.getStatus()) ) {// 踢出登录
                    ExitToLoginUtils.getInstance(this).exitLogin(rootEntity.getMsg());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示更新对话框
     *
     * @param upgradeUrl  新版本地址
     * @param upgradeInfo 新版本概述信息
     * @param isForce     是否强制更新： true强制、false非强制
     */
    private void showUpdateDialog(final String upgradeUrl, String upgradeInfo, boolean isForce, String title, String btnLabel) {

        // isForce is inverted before it reaches DialogHelper, so a forced update passes false
        // there.
        DialogHelper.showDialog(activity, "", upgradeInfo, !isForce, title, btnLabel, false, new DialogHelper.DialogCallback() {
            @Override
            public void onDialogShown() {

            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                // The up-to-date dialog passes an empty URL, so OK does nothing from this callback
                // in that case.
                if (!TextUtils.isEmpty(upgradeUrl)) {
                    openUpdateUrl(upgradeUrl);
                }
            }

            @Override
            public void onBackKey() {

            }

            @Override
            public void onDialogCancelled() {

            }
        });

    }

    /**
     * 打开更新URL地址
     *
     * @param upgradeUrl
     */
    private void openUpdateUrl(String upgradeUrl) {
        openInBrowser(upgradeUrl);
    }

    /**
     * 打开浏览器
     *
     * @param url String
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The URL goes through Html.fromHtml first, which turns HTML entities such as &amp; into
        // plain characters before parsing.
        intent.setData(Uri.parse(Html.fromHtml(url).toString()));
        // Targets the stock browser component. If starting it throws, the component is cleared and
        // the same view intent is retried for any app that can handle it.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            com.growingio.android.sdk.a.a_2.a((Context) this, intent);
        } catch (Exception e) {
            // 系统浏览器不可用时交给其他应用打开
            intent.setComponent(null);
            com.growingio.android.sdk.a.a_2.a((Context) this, intent);
        }
    }

    /**
     * 请求版本更新
     */
    private void requestVersion() {

        String url = ApiConfig.buildApiUrl(ApiConfig.versionCheckCode);

        // The shared common parameters get one extra "reqdata" entry, holding JSON with the stored
        // phone number and the network type as a string.
        Map<String, String> files = App.buildCommonParams();
        try {
            JSONObject obj = new JSONObject();

            obj.put("mobile", App.getPreferences().getString2(PrefKeys.phoneNumberKey));
            obj.put("network", NetworkInfo.getNetworkType(this) + "");

            files.put("reqdata", NBSJSONObjectInstrumentation.toString(obj));
            App.getHttpHelperWithConfig().request(url, files, new AsyncResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String response) {
                    super.onSuccess(statusCode, response);
                    try {

                        // 保存返回来的版本信息（设置页的更新红点读这份缓存）
                        versionResponse = response;
                        // The reply is kept both in the field, for later taps on the row, and in
                        // the cache, for the next creation of this screen.
                        configStore.saveDefaultJson(response, JsonKeys.versionUpdateKey);

                        // 刷新版本显示
                        checkVersion(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    // A failure changes nothing here, and the screen keeps what the cached
                    // response rendered.
                    super.onFailure(error, content);
                }

                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
