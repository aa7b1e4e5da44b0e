/*
 * Runs the app's account and content requests against the server for one Activity: token refresh,
 * user-info loading, menu, edit-menu and business content, user-group switching, the password
 * check before an SMS code is sent, and share info. Each request builds App's common parameters,
 * puts a serialized JSON body under "reqdata" and passes an AsyncResponseHandler to App's HTTP
 * helper, whose onStart, onSuccess/onFailure and onFinish drive the UI feedback. Responses are
 * unwrapped with RootEntity. Content responses go into MainBusinessCache before the caller hears
 * that data loaded, while user-info results go into preferences and App's static role state.
 * requestMenuContent and requestEditContent read that role state, so requestUserInfo has to have
 * succeeded before them.
 */
package com.melrolix.jxmobileunifledplatform.base.cache;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.auth0.android.jwt.JWT;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.utils.AesUtil;
import com.melrolix.jxmobileunifledplatform.utils.ConnectivityUtil;
import com.melrolix.jxmobileunifledplatform.utils.DeviceHelper;
import com.melrolix.jxmobileunifledplatform.utils.ExitToLoginUtils;
import com.melrolix.jxmobileunifledplatform.utils.HexUtils;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.utils.Md5Utils;
import com.melrolix.jxmobileunifledplatform.utils.NetworkInfo;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.view.CountDownButtonView;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.okhttp.AsyncResponseHandler;
import com.xiaomi.mipush.sdk.c_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Activity and uses it for toasts, dialogs, UI-thread hops and the per-Activity cache
 * and log helpers, so an instance belongs to that Activity's lifetime.
 */
@NBSInstrumented
public class UnifiedNetManager {
    /**
     * Used only by login to cover the password check; the constructor makes it non-cancelable, so
     * the user cannot dismiss it while that request runs.
     */
    private LoadingDialog loadingDialog;
    private Activity activity;
    /**
     * Stores raw successful responses for the menu, edit-menu and business requests under their
     * JsonKeys, ahead of the caller's onDataLoaded.
     */
    private MainBusinessCache responseCache;
    private SharedPrefs prefs;
    /**
     * Writes failed requests to the error log together with their parameters, service code and the
     * response or error text.
     */
    private LogManager errorReporter;
    /**
     * Read from preferences once, in the constructor. The user-info, menu, edit-menu, business and
     * group-switch requests all send this copy, so a number saved later is only seen by a new
     * instance.
     */
    private String mobile;
    /**
     * Set by prepareUserInfo to the external address, the local address, or "" on failure, and
     * null before that. org.json's put with a null value removes the key, so calling
     * requestUserInfo directly sends no "ip" field.
     */
    private String clientIp;

    public UnifiedNetManager(Activity activity) {
        this.activity = activity;
        responseCache = new MainBusinessCache(this.activity);
        prefs = App.getPreferences();
        errorReporter = new LogManager(this.activity);
        // Captured here, at construction time, rather than at request time.
        mobile = prefs.getString2(PrefKeys.phoneNumberKey);

        // The dialog is built up front so that login's onStart and onRetry can change its message
        // and show it without creating a new one.
        loadingDialog = new LoadingDialog(activity, R.style.CustomDialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 刷新token
     */
    public void refreshToken() {
        // The current JWT is read from the "jiangxitoken" preference. An empty value skips the
        // expiry check and goes straight to a refresh.
        String jwtToken = prefs.getString2("jiangxitoken");
        //判断当前的jwtToken是否过期
        if (!TextUtils.isEmpty(jwtToken)) {
            try {
                // An unparseable token throws here, and a token with no expiry claim makes
                // before(null) throw below. The catch swallows both, so either case leads to a
                // refresh.
                JWT jwt = new JWT(jwtToken);
                Date expires = jwt.getExpiresAt();
                Calendar rightNow = Calendar.getInstance();
                rightNow.setTime(new Date());
                // The check asks whether the token outlives "now plus 10 days". For example, on
                // day 1 with expiry on day 20, day 11 is before day 20, so the method returns.
                // With expiry on day 8 it falls through and refreshes.
                rightNow.add(Calendar.DAY_OF_MONTH, 10);
                Date dateAfterM = rightNow.getTime();
                //如果超过10天，则不刷新
                if (dateAfterM.before(expires)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        //没有jwtToken或jwtToken即将过期
        String url = ApiConfig.buildUrl(ApiConfig.refreshTokenCode);
        // Reaching this point means there is no token, the token could not be read, or it expires
        // within 10 days.
        Map<String, String> requestParams = App.buildCommonParams();

        try {
            JSONObject reqDataJson = new JSONObject();
            reqDataJson.put("mobile", prefs.getString2(PrefKeys.phoneNumberKey));
            // The stored "CurrentPhonePwd" goes through the same chain as login: MD5 text, its
            // UTF-8 bytes, AES with the two hex-decoded byte arrays as parameters, then hex. The
            // server therefore gets the same password form on both calls.
            String md5PasswordString = Md5Utils.md5(App.getPreferences().getString2("CurrentPhonePwd"), Md5Utils.charsetName);
            byte[] bytePassword = md5PasswordString.getBytes("utf-8");
            byte[] encryptedPassword = AesUtil.encrypt(bytePassword, AesUtil.hexToBytes("YOUR_KEY_HEX_1"), AesUtil.hexToBytes("YOUR_KEY_HEX_2"));
            reqDataJson.put("password", HexUtils.toHex(encryptedPassword));
            // The refresh id saved with the last token pair, under "shuaxintoken", is sent along
            // with the credentials.
            reqDataJson.put("refreshid", prefs.getString2("shuaxintoken"));
            requestParams.put("reqdata", NBSJSONObjectInstrumentation.toString(reqDataJson));
            // The call is asynchronous and nothing is passed back to the caller; the only effects
            // are the saved tokens and the toasts.
            App.getHttpHelperWithConfig().request(url, requestParams, new AsyncResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()) {

                            JSONObject rootJson = rootEntity.getResdata();
                            String result = rootJson.optString("result");
                            // resdata.result "0" means new tokens were issued and "2" means a
                            // wrong password. Any other result changes nothing.
                            if ("0".equals(result)) {
                                String jwtToken = rootJson.optString("token");
                                String refresh = rootJson.optString("refreshid");

                                // The tokens are saved first, and the check below reads the token
                                // back through App.getJwtToken(). That way the "mob" claim is
                                // taken from whatever App now holds.
                                App.saveTokens(jwtToken, refresh);
                                JWT jwt = new JWT(App.getJwtToken());
                                String mobile = jwt.getClaim("mob").asString();
                                // A phone number in the token that differs from the logged-in
                                // number only raises a toast; the new tokens stay saved.
                                if (!prefs.getString2(PrefKeys.phoneNumberKey).equals(mobile)) {
                                    Toast.makeText(activity, "手机账号异常", Toast.LENGTH_LONG).show();
                                }

                            } else if ("2".equals(result)) {
                                Toast.makeText(activity, "密码错误，请重新登录", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (ApiConfig.debug) {
                                Log.i("UnifiedNetManager", "refreshToken>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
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
     * 请求获取用户信息
     */
    public void prepareUserInfo(final MainRequestClient.RequestCallback callback) {
        // Looks up the client address first and then loads user info. All three outcomes continue
        // to requestUserInfo, so the callback fires even when the lookup fails.
        NetworkInfo.fetchExternalIp(activity, new NetworkInfo.IpCallback() {

            @Override
            public void onSuccess(String proxyAddress) {
                // The field is set before posting, because requestUserInfo reads clientIp and not
                // a parameter.
                clientIp = proxyAddress;
                // runOnUiThread posts the request to the main thread, or runs it at once if
                // already there, so toasts and dialogs in the handler start from the UI thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        requestUserInfo(callback);
                    }

                });
            }

            @Override
            public void onFallback(String localAddress, String wifiAddress) {
                // The fallback uses the local address; the wifi address it also receives is not
                // used.
                clientIp = localAddress;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        requestUserInfo(callback);
                    }

                });
            }

            @Override
            public void onFailure() {
                // An empty string, rather than null, keeps an "ip" key in the request body.
                clientIp = "";
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        requestUserInfo(callback);
                    }

                });
            }

        });
    }

    /**
     * Sends the device and network profile, then stores the returned user settings and roles. The
     * callback gets onLoadSuccess or onLoadFailure after those writes, and onLoadFinish in
     * onFinish.
     */
    public void requestUserInfo(final MainRequestClient.RequestCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.userInfoCode);
        Map<String, String> requestParams = App.buildCommonParams();

        try {
            JSONObject reqDataJson = new JSONObject();
            reqDataJson.put("mobile", mobile);
            reqDataJson.put("xiaomi", c_2.k(activity));
            reqDataJson.put("ip", clientIp);
            // A fixed platform label, while osVersion carries the real OS version.
            reqDataJson.put("systemVersion", "android");
            reqDataJson.put("osVersion", DeviceHelper.getOsVersionName());
            reqDataJson.put("networkStatus", NetworkInfo.getNetworkTypeName(NetworkInfo.getNetworkType(activity)));
            reqDataJson.put("operator", NetworkInfo.getOperatorName(activity));
            reqDataJson.put("brand", DeviceHelper.getManufacturer());
            reqDataJson.put("model", DeviceHelper.getModel());
            requestParams.put("reqdata", NBSJSONObjectInstrumentation.toString(reqDataJson));
            App.getHttpHelperWithConfig().request(url, requestParams, 1, new AsyncResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    // A server-busy status shows a dialog and returns before parsing. Neither
                    // onLoadSuccess nor onLoadFailure is called on this path.
                    if (statusCode == ApiConfig.serverBusyStatusCode) {
                        App.showMessageDialog(activity, "当前使用人数过多，请稍后重试！");
                        return;
                    }
                    try {
                        JSONObject responseJson = NBSJSONObjectInstrumentation.init(content);
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        // If resdata is absent it is null. The first optString on it then throws,
                        // which lands in the catch with the parse-error toast.
                        JSONObject resdata = responseJson.optJSONObject("resdata");

                        if (rootEntity.isSuccess()) {
                            // The "XiaoMiSwitch" preference is read as true when it was never set.
                            if (prefs.getBooleanDefaultTrue("XiaoMiSwitch")) {
                                c_2.i(activity);
                            } else {
                                c_2.h(activity);
                            }

                            //保存用户信息
                            String defRole = resdata.optString("defRole");
                            prefs.putString(PrefKeys.getDefaultBusinessRoleKey(), defRole);
                            String troubleUrl = resdata.optString("troubleUrl");
                            prefs.putString(PrefKeys.troubleUrlKey, troubleUrl);
                            String feedbackUrl = resdata.optString("feedBackUrl");
                            prefs.putString(PrefKeys.feedbackUrlKey, feedbackUrl);
                            String bossCode = resdata.optString("bossCode");
                            prefs.putString(PrefKeys.bossCodeKey, bossCode);
                            String cityCode = resdata.optString("defGroup");
                            // App's city code is taken from the response's "defGroup".
                            App.setCityCode(cityCode);
                            JSONArray rolesArray = resdata.optJSONArray("roles");
                            JSONObject roleObject;

                            // This ends up as the role code of the last operations-group entry in
                            // the array. For example, roles [ops A, ops B] give B, and no
                            // operations entry leaves "".
                            String roleCode = "";//运营管理人员组角色Id
                            List<RoleEntity> rolesOrg = new ArrayList<RoleEntity>();//营销人员组
                            List<RoleEntity> rolesRun = new ArrayList<RoleEntity>();//运营管理人员组
                            // With no "roles" array, both lists stay empty and are still written
                            // to App below, which replaces any earlier roles.
                            if (rolesArray != null) {
                                for (int i = 0; i < rolesArray.length(); i++) {
                                    RoleEntity roleEntity;
                                    // A non-object element gives null here, and the next line then
                                    // throws into the parse-error catch.
                                    roleObject = rolesArray.optJSONObject(i);
                                    // Marketing-group roles are kept, except the one whose
                                    // roleName is "校园火种". They carry only a role id and name.
                                    if ("营销人员".equals(roleObject.optString("groupName")) && !"校园火种".equals(roleObject.optString("roleName"))) {
                                        roleEntity = new RoleEntity();
                                        roleEntity.setRoleId(roleObject.optString("roleCode"));
                                        roleEntity.setRoleName(roleObject.optString("roleName"));
                                        rolesOrg.add(roleEntity);
                                    }
                                    // Operations-group roles also carry their group id and name,
                                    // which changeUserGroup sends back when switching.
                                    if ("运营管理人员".equals(roleObject.optString("groupName"))) {
                                        roleCode = roleObject.optString("roleCode");
                                        roleEntity = new RoleEntity();
                                        roleEntity.setGroupId(roleObject.optString("groupId"));
                                        roleEntity.setGroupName(roleObject.optString("groupName"));
                                        roleEntity.setRoleId(roleObject.optString("roleCode"));
                                        roleEntity.setRoleName(roleObject.optString("roleName"));
                                        rolesRun.add(roleEntity);
                                    }
                                }

                            }
                            App.setOrgRoles(rolesOrg);
                            App.setRoleCode(roleCode);
                            App.setRoleList(rolesRun);

                            // Each "groupList" entry becomes a RoleEntity whose role id and name
                            // repeat the group id and group name.
                            JSONArray groupsArray = resdata.optJSONArray("groupList");
                            JSONObject groupObject;
                            List<RoleEntity> userRoles = new ArrayList<RoleEntity>();
                            if (groupsArray != null) {
                                for (int i = 0; i < groupsArray.length(); i++) {
                                    groupObject = groupsArray.optJSONObject(i);
                                    RoleEntity roleEntity = new RoleEntity();

                                    roleEntity.setGroupId(groupObject.optString("groupId"));
                                    roleEntity.setGroupName(groupObject.optString("group"));
                                    roleEntity.setRoleId(groupObject.optString("groupId"));
                                    roleEntity.setRoleName(groupObject.optString("group"));

                                    userRoles.add(roleEntity);
                                }
                                // Set only when "groupList" is present, so a response without it
                                // keeps the previous user roles.
                                App.setUserRoles(userRoles);
                            }
                        } else {
                            // An "offline" status sends the user back to login with the server's
                            // message. Other failures are only logged in debug builds.
                            if ("offline".equals(rootEntity.getStatus())) {
                                ExitToLoginUtils exitToLoginUtils = ExitToLoginUtils.getInstance(activity);
                                exitToLoginUtils.exitLogin(rootEntity.getMsg());
                            } else {
                                if (ApiConfig.debug) {
                                    Log.i("UnifiedNetManager", "requestUserInfoFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                                }
                            }
                        }
                        // This is reported after all the preference and App writes, so a listener
                        // reacting to success sees the new state.
                        if (rootEntity.isSuccess()) {
                            callback.onLoadSuccess();
                        } else {
                            callback.onLoadFailure();
                        }
                    } catch (Exception e) {
                        // The parse-error path shows a toast through the application context and
                        // calls neither onLoadSuccess nor onLoadFailure.
                        e.printStackTrace();
                        Toast.makeText(App.getInstance(), "解析返回用户信息异常", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
                    Toast.makeText(App.getInstance(), "请求用户信息异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onLoadFinish is called from onFinish and not from each branch.
                    callback.onLoadFinish();
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When App's city code equals the operations group name, the method prefers the saved default
     * role and falls back to the first role in App's list. Otherwise it always takes the first
     * entry. An empty role list makes get(0) throw IndexOutOfBoundsException.
     */
    public String getDefaultRoleId() {
        String defaultRoleId;
        if ("运营管理人员".equals(App.getCityCode())) {
            defaultRoleId = App.getPreferences().getString2(PrefKeys.getDefaultBusinessRoleKey());
            if (TextUtils.isEmpty(defaultRoleId)) {
                defaultRoleId = App.getRoleList().get(0).getRoleId();
            }
        } else {
            defaultRoleId = App.getRoleList().get(0).getRoleId();
        }
        return defaultRoleId;
    }
    /**
     * 请求获取菜单内容
     */
    public void requestMenuContent(final RequestCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.menuContentCode);
        Map<String, String> requestParams = App.buildCommonParams();

        try {
            JSONObject reqDataJson = new JSONObject();
            reqDataJson.put("mobile", mobile);
            reqDataJson.put("menucode", ApiConfig.menuCode);
            // If getDefaultRoleId throws, for example on an empty role list, the outer catch
            // reports onDataError without sending a request.
            reqDataJson.put("ruleid", getDefaultRoleId());
            requestParams.put("reqdata", NBSJSONObjectInstrumentation.toString(reqDataJson));

            App.getHttpHelperWithConfig().request(url, requestParams, new AsyncResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    callback.showProgress();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()) {
                            //成功
                            responseCache.saveJson(content, JsonKeys.menuContentKey, "");
                            callback.onDataLoaded();
                        } else {
                            //失败
                            callback.onDataError();
                            if (ApiConfig.debug) {
                                Log.i("UnifiedNetManager", "requestUifledContentFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorReporter.writeLogAsync(requestParams, ApiConfig.menuContentCode, "", content, requestParams.toString());
                        callback.onDataError();

                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
                    // On a transport failure the error message is logged in place of a response
                    // body.
                    errorReporter.writeLogAsync(requestParams, ApiConfig.menuContentCode, "", msg, requestParams.toString());
                    callback.onDataError();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // hideProgress pairs with the showProgress in onStart.
                    callback.hideProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onDataError();
        }
    }

    /**
     * 请求获取编辑菜单内容
     */
    public void requestEditContent(final RequestCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.editMenuContentCode);
        Map<String, String> requestParams = App.buildCommonParams();

        try {
            JSONObject reqDataJson = new JSONObject();
            reqDataJson.put("mobile", mobile);
            reqDataJson.put("menucode", ApiConfig.editMenuCode);
            // The rule id is the operations role code that requestUserInfo stored: the last
            // operations entry, or "" if there was none.
            reqDataJson.put("ruleid", App.getRoleCode());
            requestParams.put("reqdata", NBSJSONObjectInstrumentation.toString(reqDataJson));

            App.getHttpHelperWithConfig().request(url, requestParams, new AsyncResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    callback.showProgress();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()) {
                            //成功
                            responseCache.saveJson(content, JsonKeys.editMenuContentKey, "");
                            callback.onDataLoaded();
                        } else {
                            //失败
                            callback.onDataError();
                            if (ApiConfig.debug) {
                                Log.i("UnifiedNetManager", "requestUifledEditContentFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure is logged with the edit-menu service code so it can be
                        // told apart from menu failures.
                        errorReporter.writeLogAsync(requestParams, ApiConfig.editMenuContentCode, "", content, requestParams.toString());
                        callback.onDataError();

                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
                    errorReporter.writeLogAsync(requestParams, ApiConfig.editMenuContentCode, "", msg, requestParams.toString());
                    callback.onDataError();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    callback.hideProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求获取业务内容
     */
    public void requestBusinessContent(final RequestCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.businessContentCode);
        Map<String, String> requestParams = App.buildCommonParams();

        try {
            JSONObject reqDataJson = new JSONObject();
            reqDataJson.put("mobile", mobile);
            requestParams.put("reqdata", NBSJSONObjectInstrumentation.toString(reqDataJson));

            App.getHttpHelperWithConfig().request(url, requestParams, new AsyncResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    callback.showProgress();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()) {
                            //成功
                            responseCache.saveJson(content, JsonKeys.businessContentKey, "");
                            callback.onDataLoaded();
                        } else {
                            //失败
                            callback.onDataError();
                            if (ApiConfig.debug) {
                                Log.i("UnifiedNetManager", "requestUifledBusinessFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onDataError();

                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
                    callback.onDataError();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    callback.hideProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换用户组
     */
    public void changeUserGroup(RoleEntity currentRoleEntity, final RequestCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.changeUserGroupCode);
        if (ApiConfig.debug) {
            Log.i("UnifiedNetManager", "requestChangeUifledUserGroupFromServer>>>>url: " + url);
        }
        Map<String, String> requestParams = App.buildCommonParams();

        try {
            JSONObject reqDataJson = new JSONObject();
            reqDataJson.put("mobile", mobile);
            String defGroupID = "";
            String roleCode = "";
            // Marketing or back-office support entries send only their group id. Operations
            // entries also send their role id. For example, {groupName "运营管理人员", groupId "g1",
            // roleId "r1"} sends defGroupID "g1" and roleCode "r1", and any other group sends two
            // empty strings.
            if (("营销人员".equals(currentRoleEntity.getGroupName()))
                    || ("后台支持人员".equals(currentRoleEntity.getGroupName()))) {
                defGroupID = currentRoleEntity.getGroupId();
            } else if (("运营管理人员".equals(currentRoleEntity.getGroupName()))) {
                defGroupID = currentRoleEntity.getGroupId();
                roleCode = currentRoleEntity.getRoleId();
            }
            reqDataJson.put("defGroupID", defGroupID);
            reqDataJson.put("roleCode", roleCode);
            if (ApiConfig.debug) {
                Log.i("UnifiedNetManager", "requestChangeUifledUserGroupFromServer>>>>defGroupID: " + defGroupID + "    roleCode: " + roleCode);
            }
            requestParams.put("reqdata", NBSJSONObjectInstrumentation.toString(reqDataJson));

            App.getHttpHelperWithConfig().request(url, requestParams, new AsyncResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    callback.showProgress();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debug) {
                        Log.i("UnifiedNetManager", "onSuccess>>>>content: " + content);
                    }
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()) {
                            // On success the server's own message is shown, and the caller then
                            // refreshes through onDataLoaded.
                            Toast.makeText(activity, rootEntity.getMsg(), Toast.LENGTH_SHORT).show();
                            callback.onDataLoaded();
                        } else {
                            if (ApiConfig.debug) {
                                Log.i("UnifiedNetManager", "requestChangeUifledUserGroupFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                            callback.onDataError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onDataError();
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
                    callback.onDataError();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    callback.hideProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 登录
     */
    public void login(final CountDownButtonView countDownButton, String username, String password) {
        if (!TextUtils.isEmpty(username)) {
            // Only the account is trimmed, so an all-space account becomes empty and is rejected
            // below. The password is sent exactly as typed.
            username = username.trim();//去除头尾空格
        }

        // The checks run in this order: account, password, then connectivity. Each one stops with
        // a toast before any request is built.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(activity, "请填写账号！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(activity, "请填写密码！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectivityUtil.isNetworkAvailable()) {
            Toast.makeText(activity, "当前没有网络，请设置网络后重试！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The service code chosen here is also appended to the network-error toasts and used for
        // the error log.
        String url = ApiConfig.buildUrl(ApiConfig.serviceCode1207Alt);

        Map<String, String> requestParams = App.buildCommonParams();
        try {
            JSONObject reqDataJson = new JSONObject();
            reqDataJson.put("mobile", username);
            // The password becomes its MD5 text, then UTF-8 bytes, then AES output from the two
            // hex-decoded byte arrays, then hex. Only that hex string is sent.
            String md5PasswordString = Md5Utils.md5(password, Md5Utils.charsetName);
            byte[] bytePassword = md5PasswordString.getBytes("utf-8");
            byte[] encryptedPassword = AesUtil.encrypt(bytePassword, AesUtil.hexToBytes("YOUR_KEY_HEX_1"), AesUtil.hexToBytes("YOUR_KEY_HEX_2"));
            reqDataJson.put("password", HexUtils.toHex(encryptedPassword));
            requestParams.put("reqdata", NBSJSONObjectInstrumentation.toString(reqDataJson));

            App.getHttpHelperWithConfig().request(url, requestParams, 1,
                new AsyncResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The button is disabled while the dialog shows the check. The dialog is
                        // cancelled in onFinish.
                        countDownButton.setEnabled(false);
                        loadingDialog.setMessage("正在进行密码校验！");
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // App.isSuccessCode decides whether the body is parsed at all; any other
                        // status goes to the busy or network-error branch.
                        if (App.isSuccessCode(statusCode)) {
                            try {
                                JSONObject responseJson = NBSJSONObjectInstrumentation.init(content);
                                RootEntity rootEntity = RootEntity.getPublicEntity(content);
                                if (rootEntity.isSuccess()) {
                                    JSONObject resdata = NBSJSONObjectInstrumentation.init(content).optJSONObject("resdata");
                                    String result = resdata.optString("result");
                                    String msg = resdata.optString("msg");
                                    // resdata.result "0" moves on to sendSmsCode, and the button
                                    // is left to the countdown. Any other result shows resdata's
                                    // "msg", or a generic failure text when it is empty.
                                    if ("0".equals(result)) {
                                        countDownButton.sendSmsCode();
                                    } else {

                                        countDownButton.setClickable(true);
                                        countDownButton.resetButton();

                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(activity, "密码校验失败", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    countDownButton.setClickable(true);
                                    countDownButton.resetButton();

                                    // A failed envelope shows the server's message when there is
                                    // one, or the generic failure text otherwise.
                                    if (!TextUtils.isEmpty(rootEntity.getMsg())) {
                                        Toast.makeText(activity, rootEntity.getMsg(), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(activity, "密码校验失败", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                countDownButton.setClickable(true);
                                countDownButton.resetButton();

                                // A parse error adds the exception message to the failure toast.
                                Toast.makeText(activity, "密码校验失败 " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            countDownButton.setClickable(true);
                            countDownButton.resetButton();
                            // A server-busy status shows a dialog. Other HTTP statuses are logged
                            // with the status and body, shown with the service code, and turn on
                            // the preference that requests automatic upload of the error log.
                            if (statusCode == ApiConfig.serverBusyStatusCode) {
                                App.showMessageDialog(activity, "当前使用人数过多，请稍后重试！");
                            } else {
                                errorReporter.writeLogAsync(requestParams, ApiConfig.serviceCode1207Alt, "网络错误", "HttpStatusCode=" + statusCode + "  " + content, requestParams.toString());
                                Toast.makeText(activity, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1207Alt, Toast.LENGTH_LONG).show();
                                App.getPreferences().putBoolean(App.getInstance().getNeedToAutoUploadErrorLogKey(), true);//设置开启日志上传开关
                            }
                        }

                    }

                    @Override
                    public void onFailure(Exception error, String msg) {
                        super.onFailure(error, msg);
                        countDownButton.setClickable(true);
                        countDownButton.resetButton();
                        // A transport failure logs the exception message and sets the same
                        // auto-upload flag as the HTTP-error branch.
                        errorReporter.writeLogAsync(requestParams, ApiConfig.serviceCode1207Alt, "网络错误", error.getMessage(), requestParams.toString());
                        Toast.makeText(activity, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1207Alt, Toast.LENGTH_LONG).show();
                        App.getPreferences().putBoolean(App.getInstance().getNeedToAutoUploadErrorLogKey(), true);//设置开启日志上传开关
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Cancelling here closes the dialog once the request has ended, whichever
                        // branch ran.
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onRetry(Exception error, String msg) {
                        // On a retry, PrefKeys.encryptedKey is set to 1 and the dialog text
                        // changes to a reconnecting message that includes the service code.
                        super.onRetry(error, msg);
                        App.getPreferences().putInt(PrefKeys.encryptedKey, 1);
                        loadingDialog.setMessage("当前网络状况不佳，正在重新连接！" + ApiConfig.serviceCode1207Alt);
                    }
                });
        } catch (Exception e) {
            // Reached when building the body fails, for example while encrypting, before any
            // request goes out.
            Toast.makeText(activity, "密码校验失败", Toast.LENGTH_LONG).show();
            countDownButton.setClickable(true);
            countDownButton.resetButton();
            e.printStackTrace();
        }
    }

    /**
     * 请求获取分享信息
     */
    public void requestShareInfo(String url, String type, String shareTitle) {
        String requestUrl = ApiConfig.buildUrl(ApiConfig.shareInfoCode);
        Map<String, String> requestParams = App.buildCommonParams();

        try {
            JSONObject reqDataJson = new JSONObject();
            reqDataJson.put("url", url);
            reqDataJson.put("type", type);
            reqDataJson.put("shareTitle", shareTitle);
            requestParams.put("reqdata", NBSJSONObjectInstrumentation.toString(reqDataJson));

            App.getHttpHelperWithConfig().request(requestUrl, requestParams, new AsyncResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        // Only a failed envelope is handled: "offline" forces a return to login,
                        // and any other failure is logged in debug builds only.
                        if (!rootEntity.isSuccess()) {
                            if ("offline".equals(rootEntity.getStatus())) {
                                ExitToLoginUtils exitToLoginUtils = ExitToLoginUtils.getInstance(activity);
                                exitToLoginUtils.exitLogin(rootEntity.getMsg());
                            } else {
                                if (ApiConfig.debug) {
                                    Log.i("UnifiedNetManager", "requestShareInfo>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures are written to the error log under the share service code
                        // together with the raw content.
                        LogManager logManager = new LogManager(activity);
                        logManager.writeLogAsync(requestParams, ApiConfig.shareInfoCode, "", content, requestParams.toString());

                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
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
     * 请求状态回调接口
     */
    public interface RequestCallback {
        /**
         * 显示进度
         */
        void showProgress();

        /**
         * 数据加载完毕
         */
        void onDataLoaded();

        /**
         * 数据加载失败
         */
        void onDataError();

        /**
         * 隐藏进度
         */
        void hideProgress();
    }

}
