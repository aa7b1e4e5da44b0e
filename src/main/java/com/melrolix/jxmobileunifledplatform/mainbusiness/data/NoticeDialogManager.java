/*
 * Requests notice settings for the current user from the service-code 1322 endpoint and, when the
 * response asks for it, shows a WebViewDialog that loads the returned page. getInstance keeps one
 * lazily created manager and overwrites its activity on every call, and the response callback
 * reads that field only when it runs. Errors while building the request and JSON errors while
 * reading the response are printed and swallowed, so callers get neither a result nor an
 * exception.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.view.WebViewDialog;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoticeDialogManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NoticeDialogManager instance;
    private Activity activity;

    public static NoticeDialogManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new NoticeDialogManager();
        }
        // Assigned on every call, even when the instance already exists, so a response that is
        // still pending shows its dialog over the most recently passed activity.
        instance.activity = activity;
        return instance;
    }

    public void showNoticeDialog() {
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1322);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject paramjObj = new JSONObject();
            // reqdata carries the mobile number and the stored role code as one JSON string, added
            // on top of the common parameters.
            paramjObj.put("mobile", UserManager.getInstance().getCurrentPhoneNumber());
            paramjObj.put("roleCode", App.getPreferences().getString2(PrefKeys.getRoleCodeKey()));
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(paramjObj));
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) Log.i("NoticeDialogManager", "CheckIsShowNoticeDialog>>>>onSuccess>>>>content: " + content);
                    try {
                        JSONObject rootJsonObj = NBSJSONObjectInstrumentation.init(content);
                        // The content is parsed twice: as a raw JSONObject to read resdata, and
                        // into RootEntity for the success flag and message.
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()) {
                            // 弹窗内容
                            JSONObject resDataObj = rootJsonObj.optJSONObject("resdata");
                            String h5_url = resDataObj.optString("h5_url");
                            String alert_close = resDataObj.optString("alert_close");
                            String auto_close_time = resDataObj.optString("auto_close_time");
                            String btn_show = resDataObj.optString("btn_show");
                            String time_show = resDataObj.optString("time_show");
                            String alert_show = resDataObj.optString("alert_show");
                            // The dialog appears only when alert_show is the string "0" and the
                            // activity is still alive. isDestroyed exists from API 17, so the SDK
                            // check short-circuits before it is called on older devices.
                            if ("0".equals(alert_show) && activity != null && !activity.isFinishing()
                                    && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
                                WebViewDialog newsDialog = new WebViewDialog(activity);
                                // The four settings are passed as the raw strings from resdata,
                                // without parsing. setupControls is called after them, and showUrl
                                // then loads h5_url.
                                newsDialog.setExtra(alert_close);
                                newsDialog.setCountdownSeconds(auto_close_time);
                                newsDialog.setCloseFlag(btn_show);
                                newsDialog.setCountdownFlag(time_show);
                                newsDialog.setupControls();
                                newsDialog.showUrl(h5_url);
                                com.growingio.android.sdk.a.a_2.a((Dialog) newsDialog);
                            }
                        } else {
                            // An unsuccessful result only logs its message, and only in debug
                            // builds.
                            if (ApiConfig.debugEnabled) Log.i("NoticeDialogManager", "initNoticeDialog>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
