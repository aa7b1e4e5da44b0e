/*
 * Runs a background polling loop that, while a user is logged in, repeatedly asks the server about
 * the session and hands the server's message to ExitToLoginUtils when the reply status is
 * "offline". onCreate reads the poll interval and creates the Handler that runs the loop.
 * onStartCommand stamps lastCheckTime and schedules checkRunnable, which reposts itself after
 * every run. Because lastCheckTime is public and static, other code can push the next check back
 * by updating it, and the runnable then waits out only the remaining time. The loop ends by
 * stopping the service once App reports the user as logged out.
 */
package com.melrolix.jxmobileunifledplatform.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.utils.DeviceHelper;
import com.melrolix.jxmobileunifledplatform.utils.ExitToLoginUtils;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GestureCheckService extends Service {
    private String tag = "GestureCheckService";
    private Runnable checkRunnable;
    private Handler handler;
    /**
     * Poll period in milliseconds, fixed once in onCreate and used both as the full delay and as
     * the threshold against lastCheckTime.
     */
    private long checkInterval;
    /**
     * Wall-clock milliseconds; set when the service starts and compared with the current time on
     * every run to decide whether a check is due.
     */
    public static long lastCheckTime = 0L;//记录上次判断输入手势密码的时间
    private ActivityManager activityManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (ApiConfig.debugEnabled) {
            Log.i(tag, "onCreate");
        }
        // The stored value is taken as seconds and turned into milliseconds, e.g. a stored 30
        // gives 30000.
        checkInterval = App.getPreferences().getInt2(PrefKeys.pollTimeKey) * 1000;
        // A stored 0, or a missing value read as 0, falls back to 20 seconds so the loop never
        // posts with zero delay.
        if (checkInterval == 0) {
            checkInterval = 20 * 1000;
        }
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Created in onCreate, so it is bound to the service's main thread, and every run of
        // checkRunnable happens there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ApiConfig.debugEnabled) {
            Log.i(tag, "onStartCommand");
        }
        // Resetting the stamp means the first check waits a full interval after each start
        // command.
        lastCheckTime = System.currentTimeMillis();
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                // Once logged out, pending posts are removed and nothing is reposted, so the loop
                // ends with the service.
                if (!App.isUserLoggedIn()) {
                    handler.removeCallbacks(checkRunnable);
                    stopSelf();
                } else if (System.currentTimeMillis() - lastCheckTime < checkInterval) {
                    handler.postDelayed(checkRunnable, checkInterval - (System.currentTimeMillis() - lastCheckTime));
                } else {

                    // Reads the top activity of the most recent task; the server is only polled
                    // while this app's own package is in front.
                    ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;

                    String packageName = cn.getPackageName();

                    if (ApiConfig.debugEnabled) {
                        Log.i(tag, "run>>>>packageName: " + packageName.trim());
                    }

                    // Another package on top: nothing is sent, but the repost below still keeps
                    // the loop alive.
                    if (!packageName.trim().equals("com.melrolix.jxmobileunifledplatform")) { //不是最上层页面
                    } else {
                        if (App.currentActivity != GestureCheckService.this.checkRunnable) {
                            if (ApiConfig.debugEnabled) {
                                Log.i(tag, "等待时间到-调用轮询接口");
                            }
                            //这里其实应该判断当前activity和最上层acitivity并且在runninghtask里面要有这个activitynamea
                            if (App.isUserLoggedIn()) {
                                if (ApiConfig.debugEnabled) {
                                    Log.i(tag, "账号已经登录, initSafe()方法调用了");
                                }
                                initSafe2();//账号被其他地方挤下线
                            }
                        }
                    }
                    // lastCheckTime is not updated here, so later runs keep reaching this branch
                    // every full interval unless other code resets the stamp.
                    handler.postDelayed(checkRunnable, checkInterval);

                }
            }
        };
        // The first run is one full interval after the start command.
        handler.postDelayed(checkRunnable, checkInterval);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends device details and the current phone number as the "reqdata" JSON string along with
     * the common parameters; the reply arrives asynchronously and only an "offline" status acts on
     * it.
     */
    private void initSafe2() {
        final String url = ApiConfig.buildApiUrl(ApiConfig.serviceCodeInitSafe);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject reqdataObj = new JSONObject();
            reqdataObj.put("brand", DeviceHelper.getManufacturer());
            reqdataObj.put("model", DeviceHelper.getModel());
            reqdataObj.put("", DeviceHelper.getOsVersionName());
            reqdataObj.put("release", DeviceHelper.getOsVersionCode());
            reqdataObj.put("mobile", UserManager.getInstance().getCurrentPhoneNumber());

            String reqdataStr;
            // The variable is declared as JSONObject, so this test holds and the instrumented
            // toString branch is the one that runs.
            if (reqdataObj instanceof JSONObject) {
                reqdataStr = NBSJSONObjectInstrumentation.toString((JSONObject) reqdataObj);
            } else {
                reqdataStr = reqdataObj.toString();
            }
            params.put("reqdata", reqdataStr);

            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        if (ApiConfig.debugEnabled) {
                            Log.i(tag, "initSafe>>>>onSuccess>>>>content: " + content);
                        }
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        // Any status other than "offline" leaves the session alone.
                        if ("offline".equals(rootEntity.getStatus())) {
                            ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
                            if (ApiConfig.debugEnabled) {
                                Log.i(tag, "initSafe>>>>onSuccess>>>>topActivity: " + cn.getClassName().trim());
                            }
                            // No exit is started while the top screen is the login, register or
                            // forgotten-password screen, so users already on those screens are not
                            // pushed out again.
                            if (!"com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity".equals(cn.getClassName().trim())) {
                                if (!"com.melrolix.jxmobileunifledplatform.base.ui.RegisterActivity".equals(cn.getClassName().trim())) {
                                    if (!"com.melrolix.jxmobileunifledplatform.base.ui.ForgetPwdActivity".equals(cn.getClassName().trim())) {
                                        ExitToLoginUtils.getInstance(App.getLastActivity()).exitLogin(rootEntity.getMsg());
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // A reply that RootEntity cannot parse is only printed; the loop keeps
                        // running.
                        e.printStackTrace();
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
            // Any failure while building or sending the request is printed and the check is
            // skipped until the next interval.
            e.printStackTrace();
        }

    }
}
