/*
 * Asks the server whether the current phone number and role may enter MainBusinessActivity, then
 * either opens it or shows the server's message in a dialog. forActivity keeps one shared instance
 * and rebinds it to the given activity on each call, so the callbacks of a request still in flight
 * act on whichever activity was bound last. On alert_code "1" the check moves from MainActivity or
 * CustomerSystemActivity to MainBusinessActivity; on "0" showAlert offers a way out of
 * MainBusinessActivity.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.CustomerSystemActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PermissionChecker {
    /**
     * Overwritten by every forActivity call; the response callbacks and dialog callbacks all read
     * it when they run.
     */
    private Activity activity;
    private static PermissionChecker instance;

    /**
     * Creates the instance only on first use, then rebinds it; callers must use the returned
     * object straight away for the activity they passed.
     */
    public static PermissionChecker forActivity(Activity activity) {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * 进入现场管理需要进行权限判断
     */
    public void checkEnterMainBusinessPermission() {
        // The request carries the current phone number and the stored current role code as the
        // "reqdata" JSON string.
        final String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1323);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject reqdataObj = new JSONObject();
            reqdataObj.put("mobile", UserManager.getInstance().getCurrentPhoneNumber());
            reqdataObj.put("roleCode", App.getPreferences().getString2(PrefKeys.getCurrentRoleKey()));
            String reqdataStr;
            // Always true for the declared type, so the instrumented toString branch runs.
            if (reqdataObj instanceof JSONObject) {
                reqdataStr = NBSJSONObjectInstrumentation.toString((JSONObject) reqdataObj);
            } else {
                reqdataStr = reqdataObj.toString();
            }
            params.put("reqdata", reqdataStr);
            if (ApiConfig.debugEnabled) {
                Log.i("CheckPermissionManager", "checkEnterMainBusinessPermission: " + params);
            }
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        Log.i("CheckPermissionManager", "checkEnterMainBusinessPermission>>>>onSuccess>>>>content: " + content);
                    }
                    try {
                        // The reply is parsed twice: RootEntity supplies the overall success flag
                        // and message, and the raw object supplies the "resdata" block.
                        JSONObject object = NBSJSONObjectInstrumentation.init(content);
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()) {
                            JSONObject resdata = object.optJSONObject("resdata");
                            String alertCode = resdata.optString("alert_code");
                            String alertMesg = resdata.optString("alert_mesg");
                            // "1" means allowed, "0" means show alert_mesg, and any other code
                            // does nothing.
                            if ("1".equals(alertCode)) {
                                // Already on the target screen: nothing happens.
                                if (!(activity instanceof MainBusinessActivity)) {
                                    //校验通过：进入现场管理
                                    if (activity instanceof MainActivity || activity instanceof CustomerSystemActivity) {
                                        Intent intent = new Intent(activity, MainBusinessActivity.class);
                                        //growingio重载
                                        if (activity instanceof Context && intent instanceof Intent) {
                                            com.growingio.android.sdk.a.a_2.a((Context) activity, intent);
                                        } else {
                                            activity.startActivity(intent);
                                        }
                                        activity.finish();
                                    }
                                }
                            } else if ("0".equals(alertCode)) {
                                showAlert(alertMesg);
                            }
                        } else {
                            // A failed status is only logged; the user sees nothing.
                            if (ApiConfig.debugEnabled) {
                                Log.i("CheckPermissionManager", "requestShareInfo>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    Toast toast = Toast.makeText(activity, content, Toast.LENGTH_SHORT);
                    //growingio重载
                    if (toast instanceof Toast) {
                        com.growingio.android.sdk.a.a_2.a(toast);
                    } else {
                        toast.show();
                    }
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

    /**
     * The dialog's OK button acts only when the bound activity is MainBusinessActivity; the other
     * buttons and the other screens do nothing.
     */
    private void showAlert(String content) {
        DialogHelper.showDialog(activity, "", content, false, "", "", false, new DialogHelper.DialogCallback() {

            @Override
            public void onOkClick() {
                if (activity instanceof MainBusinessActivity) {
                    //取不到此前的角色列表就登出
                    if (App.getRoleList() != null && App.getRoleList().size() > 0) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        //growingio重载
                        if (activity instanceof Context && intent instanceof Intent) {
                            com.growingio.android.sdk.a.a_2.a((Context) activity, intent);
                        } else {
                            activity.startActivity(intent);
                        }

                        activity.finish();
                    } else {
                        App.getInstance().logout(activity);
                    }
                } else if (activity instanceof MainActivity) {

                } else if (activity instanceof CustomerSystemActivity) {

                }
            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onBackKey() {

            }

            @Override
            public void onDialogCancelled() {

            }

            @Override
            public void onDialogShown() {

            }
        });
    }
}
