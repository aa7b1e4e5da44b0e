/*
 * Fetches the home screen's data blocks from the server and caches each good response so the
 * screen can be drawn from local storage. Each request method builds the shared parameter map,
 * adds a JSON "reqdata" string, sends it without blocking, and parses the reply as a RootEntity
 * inside the handler. On a successful entity the raw response text is saved, either to
 * MainDataStore under a JsonKeys key or to MenuCache2 under a menuType, and then
 * RequestCallback.onLoadSuccess runs; otherwise onLoadFailure runs. The caches, the UserManager
 * singleton and the preferences are all created in the constructor and shared by every request.
 * Only requestTemplate, requestMenuContent and requestDrawerContent also pass onLoadStart and
 * onLoadFinish on to the caller.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.utils.ExitToLoginUtils;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页各模块数据请求，成功后写入本地缓存
 */

@NBSInstrumented
public class MainRequestClient {

    /**
     * Tag for debug logging, taken from the runtime class name; it is only used when
     * ApiConfig.debugEnabled is true.
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * Local store that receives the unparsed response text of most requests, each under its own
     * JsonKeys constant, so whatever reads those keys sees the latest successful reply.
     */
    private MainDataStore dataCache;
    private ActivityHelper activityHelper;
    /**
     * Menu storage; menu responses are saved per current phone number and per caller-given
     * menuType rather than under a JsonKeys key.
     */
    private MenuCache2 menuCache;
    /**
     * Shared user singleton; the current phone number is read when a request is built, and the
     * menu methods read it again when they save the reply.
     */
    private UserManager userInfo;
    /**
     * App preferences; the current role id is read fresh on every request through
     * PrefKeys.getCurrentRoleKey(), so a role change affects the next request.
     */
    private SharedPrefs appConfig;
    /**
     * Writes failure records with the request parameters, the service code and the raw response
     * text.
     */
    private LogManager errorReporter;
    /**
     * Kept for the offline logout in requestMainTop and the busy dialog in requestMenuContent,
     * which both need an Activity.
     */
    private Activity activity;

    /**
     * Every collaborator is built at once from the given activity, so each instance has its own
     * store and menu helpers bound to that activity.
     */
    public MainRequestClient(Activity activity) {
        this.dataCache = new MainDataStore(activity);
        this.activityHelper = new ActivityHelper(activity);
        this.menuCache = new MenuCache2(activity);
        this.userInfo = UserManager.getInstance();
        this.activity = activity;
        this.appConfig = App.getPreferences();
        this.errorReporter = new LogManager(this.activity);
    }


  /**
    * 主页面顶部排名
    * */

    public void requestMainTop(final RequestCallback callback) {
        // Each method uses its own service code, and it passes the same code to errorReporter so a
        // failure log can be matched to its endpoint.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1312);

        // Common parameters from App; only "reqdata" is added on top of them.
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject json = new JSONObject();
            // The role id goes out under "ruleId" here, while the menu requests send it as
            // "ruleid"; each key is sent exactly as the server endpoint receives it.
            json.put("mobile", userInfo.getCurrentPhoneNumber());
            json.put("ruleId", appConfig.getString2(PrefKeys.getCurrentRoleKey()));
            // The instrumented toString turns the JSON object into the string sent as reqdata.
            params.put("reqdata",NBSJSONObjectInstrumentation.toString(json));
            if (ApiConfig.debugEnabled) {
                Log.i(logTag, "请求顶部排名数据的参数" + params.toString());
            }

            // The request is asynchronous: this method returns at once, and the handler methods
            // below run later. An exception thrown while building the parameters is only printed
            // by the outer catch, and no callback method runs in that case.
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler(){
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        // A response that cannot be parsed throws here and lands in the catch
                        // below, which logs it and reports failure.
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if(rootEntity.isSuccess()){
                            // Only a successful entity is cached, so a failed reply never
                            // overwrites earlier top-ranking data.
                            dataCache.saveCache(content, JsonKeys.mainTopKey, "");
                            callback.onLoadSuccess();
                        }else if ("offline".equals(rootEntity.getStatus())) {
                            ExitToLoginUtils.getInstance(activity).exitLogin(rootEntity.getMsg());
                        }else{
                            callback.onLoadFailure();
                            if (ApiConfig.debugEnabled) {
                                Log.i(logTag, "requestMainTopFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }

                    } catch (Exception e) {
                        // A parse failure is logged with the parameters and the raw content under
                        // code 1312 before failure is reported.
                        e.printStackTrace();
                        errorReporter.writeLogAsync(params, ApiConfig.serviceCode1312, "", content, params.toString());
                        callback.onLoadFailure();
                    }

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // Transport failures are logged the same way as parse failures, and then
                    // reported to the caller.
                    errorReporter.writeLogAsync(params, ApiConfig.serviceCode1312, "", content, params.toString());
                    callback.onLoadFailure();
                }

                @Override
                public void onStart() {
                    // Start and finish are not passed on here, so a caller of this method gets
                    // only onLoadSuccess or onLoadFailure.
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
     * 任务消息
     * */
    public void requestMainTaskMsg(String phoneNumber,final RequestCallback callback){
        // The phone number comes from the caller, not from UserManager as in the other requests.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1310);

        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", phoneNumber);
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(json));
            if (ApiConfig.debugEnabled) {
                Log.i(logTag, "请求任务消息的参数" + params.toString());
            }

            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler(){
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if(rootEntity.isSuccess()){
                            // A successful reply is stored under mainTaskmsgKey.
                            dataCache.saveCache(content, JsonKeys.mainTaskmsgKey, "");
                            callback.onLoadSuccess();
                        }else{
                            callback.onLoadFailure();
                            if (ApiConfig.debugEnabled) {
                                Log.i(logTag, "requestMainTaskMsgLayout>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        errorReporter.writeLogAsync(params, ApiConfig.serviceCode1310, "", content, params.toString());
                        callback.onLoadFailure();
                    }

                }

                @Override
                public void onFailure(Exception error, String content) {
                    // Unlike the other requests, a transport failure here is reported to the
                    // caller but not written by errorReporter.
                    super.onFailure(error, content);
                    callback.onLoadFailure();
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
     * 楼层模板数据
     * */

    public void requestTemplate(final RequestCallback callback){

        // The template is chosen by "categoryId", which is filled with the current role id from
        // preferences.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1307);
        Map<String, String> params = App.buildCommonParams();
        ArrayList<String> labels = new ArrayList<>();

        try {
            JSONObject json = new JSONObject();
            json.put("categoryId", appConfig.getString2(PrefKeys.getCurrentRoleKey()));
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(json));
            if(ApiConfig.debugEnabled){
                Log.i(logTag,"楼层模板数据入参-----------"+params.toString());
            }
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Passing onStart on lets the caller show progress; it gets onLoadStart, then
                    // success or failure, then onLoadFinish.
                    callback.onLoadStart();
                }
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        // The full response body is logged only in debug builds.
                        Log.i(logTag, "楼层模板返回报文-----------" + content);
                    }
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()) {
                            // A successful template reply is stored under mainLoucengKey.
                            dataCache.saveCache(content, JsonKeys.mainLoucengKey, "");
                            callback.onLoadSuccess();
                        } else {
                            callback.onLoadFailure();
                            if (ApiConfig.debugEnabled) {
                                Log.i(logTag, "getTemplateFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        errorReporter.writeLogAsync(params, ApiConfig.serviceCode1307, "", content, params.toString());
                        callback.onLoadFailure();
                    }

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // Transport failure: logged under code 1307 and reported, and the cached
                    // template stays as it was.
                    errorReporter.writeLogAsync(params, ApiConfig.serviceCode1307, "", content, params.toString());
                    callback.onLoadFailure();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The finish event is passed on after the success or failure handling, so the
                    // caller can end its progress display here.
                    callback.onLoadFinish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求导航菜单内容，结果按 menuType 保存
     * */

    public void requestMenuContent(final String menuType, final RequestCallback callback) {
        // Navigation menu request; the menu code is always ApiConfig.serviceCode100, unlike
        // requestEditMenuContent which takes it from the caller.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1303);

        Map<String, String> params = App.buildCommonParams();
        ArrayList<String> labels = new ArrayList<>();

        try {
            JSONObject json = new JSONObject();
            json.put("mobile", userInfo.getCurrentPhoneNumber());
            json.put("menucode",ApiConfig.serviceCode100);
            json.put("ruleid", appConfig.getString2(PrefKeys.getCurrentRoleKey()));
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(json));
            if (ApiConfig.debugEnabled) {
                Log.i(logTag, "导航菜单数据入参" + params.toString());
            }
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The caller is told the load has begun, matching the onLoadFinish call below.
                    callback.onLoadStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        Log.i(logTag, "导航菜单数据返回报文---" + content);
                    }
                    // When the status equals ApiConfig.httpErrorCode, a "too many users" dialog is
                    // shown, the body is not parsed or cached, and neither success nor failure is
                    // reported; onLoadFinish still reaches the caller from onFinish.
                    if (statusCode == ApiConfig.httpErrorCode) {
                        App.showMessageDialog(activity, "当前使用人数过多，请稍后重试！");
                    } else {
                        try {
                            RootEntity rootEntity = RootEntity.getPublicEntity(content);
                            if(rootEntity.isSuccess()){
                                // Saved per current phone number and menuType, with "0" as the
                                // last argument, so menus for different users and types are kept
                                // apart.
                                menuCache.saveMenuJson(userInfo.getCurrentPhoneNumber(), content, menuType, "0");
                                callback.onLoadSuccess();
                            }else{
                                callback.onLoadFailure();
                                if (ApiConfig.debugEnabled) {
                                    Log.i(logTag, "getMenuContentFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                                }
                            }

                        } catch (Exception e) {
                            // A parse failure is reported to the caller first and then logged
                            // under code 1303.
                            e.printStackTrace();
                            callback.onLoadFailure();
                            errorReporter.writeLogAsync(params, ApiConfig.serviceCode1303, "", content, params.toString());
                        }
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    errorReporter.writeLogAsync(params, ApiConfig.serviceCode1303, "", content, params.toString());
                    callback.onLoadFailure();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    callback.onLoadFinish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 按指定菜单编码请求导航菜单内容，结果按 menuType 保存
     * */

    public void requestEditMenuContent(String menuCode,final String menuType, final RequestCallback callback) {
        // Uses service 13031 and a caller-given menu code, but saves through the same saveMenuJson
        // call as requestMenuContent, so both feed the same menuType-keyed storage.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode13031);
        Map<String, String> params = App.buildCommonParams();
        ArrayList<String> labels = new ArrayList<>();

        try {
            JSONObject json = new JSONObject();
            json.put("mobile", userInfo.getCurrentPhoneNumber());
            json.put("menucode",menuCode);
            json.put("ruleid", appConfig.getString2(PrefKeys.getCurrentRoleKey()));
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(json));
            if (ApiConfig.debugEnabled) {
                Log.i(logTag, "导航菜单数据入参" + params.toString());
            }
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onStart() {
                    // Start and finish are not passed on here, so only onLoadSuccess or
                    // onLoadFailure reaches the caller.
                    super.onStart();
                }
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if(rootEntity.isSuccess()){
                            // The phone number is read again at save time, not taken from when the
                            // request was built.
                            menuCache.saveMenuJson(userInfo.getCurrentPhoneNumber(), content, menuType, "0");
                            callback.onLoadSuccess();
                        }else{
                            callback.onLoadFailure();
                            if (ApiConfig.debugEnabled) {
                                Log.i(logTag, "getEditMenuContentFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        errorReporter.writeLogAsync(params, ApiConfig.serviceCode13031, "", content, params.toString());
                        callback.onLoadFailure();
                    }

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // Transport failure is logged under code 13031 and then reported.
                    errorReporter.writeLogAsync(params, ApiConfig.serviceCode13031, "", content, params.toString());
                    callback.onLoadFailure();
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
     * 请求抽屉菜单内容
     * */

    public void requestDrawerContent(final RequestCallback callback) {
        // Drawer menu request; the menu code comes from ApiConfig.drawerMenuCode and the role id
        // is sent as "ruleid".
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode107);
        Map<String, String> params = App.buildCommonParams();
        ArrayList<String> labels = new ArrayList<>();

        try {
            JSONObject json = new JSONObject();
            json.put("mobile", userInfo.getCurrentPhoneNumber());
            json.put("menucode", ApiConfig.drawerMenuCode);
            // The role id is read once into a local, so the logged value and the sent value are
            // the same.
            String roleId = appConfig.getString2(PrefKeys.getCurrentRoleKey());
            if (ApiConfig.debugEnabled) {
                Log.i(logTag, "requestDrawerContentFromServer>>>>roleId: " + roleId);
            }

            json.put("ruleid", roleId);
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(json));

           if (ApiConfig.debugEnabled) {
                Log.i(logTag, "抽屉菜单数据入参" + params.toString());
            }

            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Start is passed on, so this method reports the full start, result, finish
                    // sequence.
                    callback.onLoadStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()){
                            // A successful drawer reply is stored under mainWodeDrawerKey.
                            dataCache.saveCache(content, JsonKeys.mainWodeDrawerKey, "");
                            callback.onLoadSuccess();
                        }else{
                            callback.onLoadFailure();
                            if (ApiConfig.debugEnabled) {
                                Log.i(logTag, "requestDrawerContentFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorReporter.writeLogAsync(params, ApiConfig.serviceCode107, "", content, params.toString());
                        callback.onLoadFailure();
                    }

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // Transport failure is logged under code 107 and reported.
                    errorReporter.writeLogAsync(params, ApiConfig.serviceCode107, "", content, params.toString());
                    callback.onLoadFailure();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The finish event is passed on so the caller can close its loading state.
                    callback.onLoadFinish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求抽屉通知内容
     * */

    public void requestDrawerNoticeContent(final RequestCallback callback) {
        // The notice request sends only the current phone number, with no role id.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1308);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", userInfo.getCurrentPhoneNumber());
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(json));
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if(rootEntity.isSuccess()){
                            // A successful notice reply is stored under mainNoticeDrawerKey.
                            dataCache.saveCache(content, JsonKeys.mainNoticeDrawerKey, "");
                            callback.onLoadSuccess();
                        }else{
                            callback.onLoadFailure();
                            if (ApiConfig.debugEnabled) {
                                Log.i(logTag, "requestDrawerNoticeContentFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        errorReporter.writeLogAsync(params, ApiConfig.serviceCode1308, "", content, params.toString());
                        callback.onLoadFailure();
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // Transport failure is logged under code 1308 and reported.
                    errorReporter.writeLogAsync(params, ApiConfig.serviceCode1308, "", content, params.toString());
                    callback.onLoadFailure();
                }

                @Override
                public void onStart() {
                    // Start and finish are not passed on for notices.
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
     * 请求抽屉数量内容，resdata 中 code 为 "0" 时才缓存
     * */

    public void requestDrawerNumContent(final RequestCallback callback) {
        // The count request sends only the phone number and adds a second check on the reply
        // before caching it.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1309);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", userInfo.getCurrentPhoneNumber());
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(json));
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if(rootEntity.isSuccess()){
                            // A successful entity is also needed to carry resdata.code equal to
                            // "0". For example, resdata {"code":"1"} gives failure with nothing
                            // cached and nothing logged. A missing code gives "" from optString,
                            // which also fails. A null resdata throws, and the catch logs it.
                            if ("0".equals(rootEntity.getResdata().optString("code"))) {
                                dataCache.saveCache(content, JsonKeys.mainNumDrawerKey, "");
                                callback.onLoadSuccess();
                            } else {
                                callback.onLoadFailure();
                            }
                        }else{
                            callback.onLoadFailure();
                            if (ApiConfig.debugEnabled) {
                                Log.i(logTag, "requestDrawerNumContentFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors, including a null resdata, are logged under code 1309 and
                        // reported as failure.
                        errorReporter.writeLogAsync(params, ApiConfig.serviceCode1309, "",content, params.toString());
                        callback.onLoadFailure();
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // Transport failure is logged under code 1309 and reported.
                    errorReporter.writeLogAsync(params, ApiConfig.serviceCode1309, "",content, params.toString());
                    callback.onLoadFailure();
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
     * Callback events for one request. Success and failure exclude each other for a given reply.
     * Only three methods send start and finish. The offline status and the busy-status dialog
     * produce neither success nor failure.
     */
    public interface RequestCallback{
        void onLoadStart();
        void onLoadSuccess();
        void onLoadFailure();
        void onLoadFinish();
    }

}
