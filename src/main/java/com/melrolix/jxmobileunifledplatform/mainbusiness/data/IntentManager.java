/*
 * Routes menu entries, handling items, goods, adverts, templates and roles to the screen their
 * target string names. Each open method that has a matching handleLocal method asks it first
 * whether the target is one of the fixed LOCAL_ keywords. If so, that method starts a native
 * screen or dialog and returns true. Otherwise the caller opens WebViewActivity with the target as
 * its "url" extra, and does nothing when the target is empty or null. The LOCAL_UNIFIED_APP
 * keyword goes through checkIdentity, which asks the server for a destination and routes the reply
 * by the same keywords.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.commonmenu.CustomMenuActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.AdvertiseEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.BanliItemEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.GoodsEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.BanliActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainTemplateActivity;
import com.melrolix.jxmobileunifledplatform.utils.ExitToLoginUtils;
import com.melrolix.jxmobileunifledplatform.utils.PermissionChecker;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class IntentManager {
    /**
     * Preferences handle, taken once when the class loads and shared by every call; the notice
     * dialog reads the registration address from it.
     */
    private static SharedPrefs config = App.getPreferences();

    /**
     * A keyword target is handled locally; any other non-empty menuURL opens in the web view with
     * the menu's title, id, back mode and show flag as extras. menuURL must not be null, because
     * handleLocalMenu trims it before this emptiness check runs.
     */
    public static void openMenu(Activity currentActivity, MenuEntity menu, String isPush) {
        if (!handleLocalMenu(currentActivity, menu, isPush)) {
            if (!TextUtils.isEmpty(menu.getMenuURL())) {
                Intent intent = new Intent(currentActivity, WebViewActivity.class);
                intent.putExtra("url", menu.getMenuURL());
                intent.putExtra("title", menu.getMenuTitle());
                intent.putExtra("menuId", menu.getMenuId());
                intent.putExtra("backMode", menu.getBackMode());
                intent.putExtra("isShow", menu.getIsShow());
                if (!(currentActivity instanceof Context)) {
                    currentActivity.startActivity(intent);
                } else {
                    a_2.a(currentActivity, intent);
                }
            }
        }
    }

    /**
     * Wraps the item's url in a fresh MenuEntity so the same keyword routing applies, with an
     * empty isPush. Only the url is copied into it, so no other menu field comes from the item.
     */
    public static void openBanliItem(Activity currentActivity, BanliItemEntity banliItem) {
        MenuEntity menu = new MenuEntity();
        menu.setMenuURL(banliItem.getUrl());
        if (!handleLocalMenu(currentActivity, menu, "")) {
            if (!TextUtils.isEmpty(banliItem.getUrl())) {
                Intent intent = new Intent(currentActivity, WebViewActivity.class);
                intent.putExtra("url", banliItem.getUrl());
                intent.putExtra("title", banliItem.getName());
                intent.putExtra("isShow", banliItem.getIsShow());
                if (!(currentActivity instanceof Context)) {
                    currentActivity.startActivity(intent);
                } else {
                    a_2.a(currentActivity, intent);
                }
            }
        }

    }

    /**
     * Returns true after starting the screen or dialog for a recognised keyword, and false
     * otherwise, so the caller falls back to the web view. The keyword match trims menuURL and
     * ignores case, so " local_banli " takes the first branch.
     */
    public static boolean handleLocalMenu(Activity context, MenuEntity menu, final String isPush) {
        boolean intercept = false;
        if ("LOCAL_BANLI".equalsIgnoreCase(menu.getMenuURL().trim())) {
            intercept = true;
            Intent intent = new Intent(context, BanliActivity.class);
            // The menu's type goes to BanliActivity under the menuType extra.
            intent.putExtra("menuType", menu.getMenuType());
            if (!(context instanceof Context)) {
                context.startActivity(intent);
            } else {
                a_2.a(context, intent);
            }
        } else if ("LOCAL_UNIFIED_APP".equalsIgnoreCase(menu.getMenuURL().trim())) {
            intercept = true;
            // No screen is chosen here; the destination comes from the server reply in
            // checkIdentity.
            checkIdentity(context);
        } else if ("LOCAL_NOTICE".equalsIgnoreCase(menu.getMenuURL().trim())) {
            intercept = true;
            // The dialog tells the user they are not marketing staff and cannot handle business,
            // and it offers a register button; the cancel callback is empty.
            DialogHelper.showDialogWithOutsideCancel(context,
                    "温馨提示",
                    "您不是营销人员，无法办理业务，请先注册为营销人员或者切换为营销人员角色。",
                    false,
                    "",
                    "注册",
                    true,
                    true,
                    new DialogHelper.DialogClickListener() {
                        @Override
                        public void onClickOk() {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            // The registration address is read from preferences when the button is
                            // clicked, not when the dialog is built.
                            intent.putExtra("url", config.getString2(PrefKeys.registerUrlKey));
                            if (!(context instanceof Context)) {
                                context.startActivity(intent);
                            } else {
                                a_2.a(context, intent);
                            }
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
        } else if ("LOCAL_UNIFLED_SCAN".equalsIgnoreCase(menu.getMenuURL().trim())) {
            intercept = true;
            Intent intent = new Intent(context, CaptureActivity.class);
            // Request code 1002 lets the calling activity pick out the scanner result in
            // onActivityResult; checkIdentity starts the same scanner with the same code.
            context.startActivityForResult(intent, 1002);
        } else if ("LOCAL_UNIFLED_CUSTOM".equalsIgnoreCase(menu.getMenuURL())) {
            intercept = true;
            Intent intent = new Intent(context, CustomMenuActivity.class);
            if (!(context instanceof Context)) {
                context.startActivity(intent);
            } else {
                a_2.a(context, intent);
            }
        }
        return intercept;
    }

    /**
     * Goods have no keyword handling: a non-empty link opens in the web view tagged with the
     * isFromMainbuness extra, and an empty or null link does nothing.
     */
    public static void openGoods(Context context, GoodsEntity goodsEntity) {
        if (!TextUtils.isEmpty(goodsEntity.getGoodsLinkURL())) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", goodsEntity.getGoodsLinkURL());
            intent.putExtra("isFromMainbuness", "isFromMainbuness");
            if (!(context instanceof Context)) {
                context.startActivity(intent);
            } else {
                a_2.a(context, intent);
            }
        }
    }

    /**
     * Behaves like openGoods, using the advert's target URL.
     */
    public static void openAdvertise(Context context, AdvertiseEntity advertiseEntity) {
        if (!TextUtils.isEmpty(advertiseEntity.getAdvertiseTargetURL())) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", advertiseEntity.getAdvertiseTargetURL());
            intent.putExtra("isFromMainbuness", "isFromMainbuness");
            if (!(context instanceof Context)) {
                context.startActivity(intent);
            } else {
                a_2.a(context, intent);
            }
        }
    }

    /**
     * The template's "more" link goes through handleLocalTemplate first; any other non-empty link
     * opens in the web view with the isFromMainbuness extra.
     */
    public static void openTemplate(Activity activity, TemplateEntity templateEntity) {
        if (!handleLocalTemplate(activity, templateEntity)) {
            if (!TextUtils.isEmpty(templateEntity.getTemplateMoreUrl())) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", templateEntity.getTemplateMoreUrl());
                intent.putExtra("isFromMainbuness", "isFromMainbuness");
                if (!(activity instanceof Context)) {
                    activity.startActivity(intent);
                } else {
                    a_2.a(activity, intent);
                }
            }
        }

    }

    /**
     * Only LOCAL_TEMPLATE_MORE is handled, opening MainTemplateActivity with the template's
     * groupType. templateMoreUrl must not be null, since it is trimmed before the comparison.
     */
    private static boolean handleLocalTemplate(Activity activity, TemplateEntity templateEntity) {
        boolean intercept = false;
        if ("LOCAL_TEMPLATE_MORE".equalsIgnoreCase(templateEntity.getTemplateMoreUrl().trim())) {
            intercept = true;
            Intent intent = new Intent(activity, MainTemplateActivity.class);
            intent.putExtra("groupType", templateEntity.getGroupType());
            if (!(activity instanceof Context)) {
                activity.startActivity(intent);
            } else {
                a_2.a(activity, intent);
            }
        }
        return intercept;
    }

    /**
     * LOCAL_BUSINESS_APP switches to the business screen; any other non-empty target opens in the
     * web view with no extra besides the url.
     */
    public static void openRole(Activity activity, RoleEntity roleEntity) {
        if (!handleLocalRole(activity, roleEntity)) {
            if (!TextUtils.isEmpty(roleEntity.getTargetUrl())) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", roleEntity.getTargetUrl());
                if (!(activity instanceof Context)) {
                    activity.startActivity(intent);
                } else {
                    a_2.a(activity, intent);
                }
            }
        }

    }

    /**
     * The target is trimmed and compared ignoring case, so it must not be null.
     */
    public static boolean handleLocalRole(Activity activity, RoleEntity roleEntity) {
        boolean intercept = false;
        if ("LOCAL_BUSINESS_APP".equalsIgnoreCase(roleEntity.getTargetUrl().trim())) {
            intercept = true;
            Intent intent = new Intent(activity, MainBusinessActivity.class);
            if (!(activity instanceof Context)) {
                activity.startActivity(intent);
            } else {
                a_2.a(activity, intent);
            }
            // The calling activity is finished after MainBusinessActivity starts, which removes it
            // from the back stack.
            activity.finish();
        }
        return intercept;
    }

    /**
     * Sends the user's identity to service 1321 and lets the reply pick the destination. The
     * request is asynchronous, so this returns before any screen opens. The reply's url is routed
     * by the same keywords that the menu handling uses.
     */
    public static void checkIdentity(final Activity activity) {
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1321);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body holds the current phone number and the stored boss code, sent as a
            // JSON string in the reqdata parameter.
            jsonObject.put("mobile", UserManager.getInstance().getCurrentPhoneNumber());
            jsonObject.put("bossCode", App.getPreferences().getString2(PrefKeys.bossCodeKey));
            params.put("reqdata", !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)jsonObject));

            // The onFailure, onStart and onFinish overrides below only call the base handler, so a
            // network failure produces no toast.
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        Log.i("IntentManager", "checkIdentity>>>>onSuccess>>>>content: " + content);
                    }

                    try {
                        // Parses content first, so malformed text raises JSONException and reaches
                        // the failure toast in the catch.
                        NBSJSONObjectInstrumentation.init(content);
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        // Inside resdata, code "0" routes to the returned url and code "1" shows
                        // msg in a dialog; any other code does nothing.
                        if (rootEntity.isSuccess()) {

                            JSONObject obj = rootEntity.getResdata();
                            String url = obj.optString("url");
                            String code = obj.optString("code");
                            String codeDesc = obj.optString("msg");
                            if ("0".equals(code)) {
                                // A LOCAL_BUSINESS_APP reply is handed to PermissionChecker,
                                // LOCAL_UNIFLED_SCAN opens the scanner, and any other value, even
                                // an empty one, opens in the web view.
                                if ("LOCAL_BUSINESS_APP".equalsIgnoreCase(url)) {

                                    //权限检查
                                    PermissionChecker.forActivity(activity).checkEnterMainBusinessPermission();
                                } else if ("LOCAL_UNIFLED_SCAN".equalsIgnoreCase(url)) {
                                    Intent intent = new Intent(activity, CaptureActivity.class);
                                    activity.startActivityForResult(intent, 1002);
                                } else {
                                    Intent intent = new Intent(activity, WebViewActivity.class);
                                    intent.putExtra("url", url);
                                    if (!(activity instanceof Context)) {
                                        activity.startActivity(intent);
                                    } else {
                                        a_2.a(activity, intent);
                                    }
                                }
                            } else if ("1".equals(code)) {
                                showMessage(activity, codeDesc);
                            }
                        } else {
                            // An "offline" status ends the session and returns to login with the
                            // server's message. Any other failure shows a short toast saying
                            // identity verification failed.
                            if ("offline".equals(rootEntity.getStatus())) {
                                ExitToLoginUtils.getInstance(activity).exitLogin(rootEntity.getMsg());
                            } else {
                                Toast toast1 = Toast.makeText(activity, "身份校验失败", Toast.LENGTH_SHORT);
                                if (!(toast1 instanceof Toast)) {
                                    toast1.show();
                                } else {
                                    a_2.a(toast1);
                                }
                                if (ApiConfig.debugEnabled) {
                                    Log.i("IntentManager", "checkIdentity>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is printed and shows the same short toast as other failures.
                        e.printStackTrace();
                        Toast toast2 = Toast.makeText(activity, "身份校验失败", Toast.LENGTH_SHORT);
                        if (!(toast2 instanceof Toast)) {
                            toast2.show();
                        } else {
                            a_2.a(toast2);
                        }
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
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
            // Errors while building the request body or issuing the call are printed and nothing
            // is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Shows msg in a dialog titled "提示" with cancel and confirm buttons. Every callback is empty,
     * so nothing follows from the button the user picks.
     */
    private static void showMessage(Activity activity, String msg) {
        DialogHelper.showDialog(activity, "提示", msg, false, "取消", "确定", true, new DialogHelper.DialogCallback() {
            @Override
            public void onDialogShown() {

            }

            @Override
            public void onDialogCancelled() {

            }

            @Override
            public void onOkClick() {

            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onBackKey() {

            }
        });
    }
}
