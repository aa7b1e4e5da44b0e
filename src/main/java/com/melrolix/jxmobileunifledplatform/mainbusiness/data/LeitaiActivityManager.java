/*
 * Fetches a picture and a link from service 1320. When the reply's code is "0", it shows a modal
 * dialog with the picture, a sign-up button that opens the link in a web view, and a close button.
 * One shared instance holds the current activity, the dialog, and the image and link from the last
 * reply. getInstance must be called with a live activity before fetchActivityInfo, because the
 * reply is shown only while an activity is set. A lifecycle callback, registered with the
 * application on first use, dismisses and drops the dialog and clears the activity when that
 * activity is destroyed.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;
import com.melrolix.library.jsinterface.utils.UIUtils;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LeitaiActivityManager {

    /**
     * Created on the first getInstance call and kept in a static field for the life of the
     * process.
     */
    private static LeitaiActivityManager instance;

    /**
     * The dialog is built in and launched from this activity. Every getInstance call replaces it,
     * and it is cleared when that activity is destroyed.
     */
    private Activity activity;
    /**
     * Built on the first showDialog and reused afterwards; the close button and the owning
     * activity's destruction both set it back to null.
     */
    private Dialog dialog;
    /**
     * Set from the last successful reply. A reused dialog keeps the picture it was built with,
     * while the sign-up button reads linkUrl when it is clicked.
     */
    private String imageUrl;
    private String linkUrl;

    /**
     * Replaces the stored activity on every call, so the instance follows whichever activity
     * called it last.
     */
    public static LeitaiActivityManager getInstance(Activity currentActivity) {
        if (instance == null) {
            instance = new LeitaiActivityManager();
            // Registered only when the instance is first created, so a single callback serves all
            // later activities.
            currentActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    // The dialog is released when the destroyed activity is either the current one
                    // or the one the dialog was built in. These differ once getInstance has been
                    // called from a new activity.
                    if (instance.dialog != null && (a == instance.activity || a == instance.dialog.getOwnerActivity())) {
                        if (instance.dialog.isShowing()) {
                            instance.dialog.dismiss();
                        }
                        instance.dialog = null;
                    }
                    if (a == instance.activity) {
                        instance.activity = null;
                    }
                }
            });
        }
        instance.activity = currentActivity;
        return instance;
    }

    /**
     * Asks the server whether to show the dialog; the result arrives asynchronously, and failures
     * are only printed.
     */
    public void fetchActivityInfo() {
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1320);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject jsonObject = new JSONObject();
            // Only the current phone number is sent, as JSON in the reqdata parameter.
            jsonObject.put("mobile", UserManager.getInstance().getCurrentPhoneNumber());
            params.put("reqdata", !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)jsonObject));

            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        Log.i("LeitaiActivityManager", "initLeiTaiActivity>>>>onSuccess>>>>content: " + content);
                    }

                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()) {
                            JSONObject obj = jsonObject.optJSONObject("resdata");

                            // Stored before the code check, so a reply with a non-zero code still
                            // replaces the values a later dialog would use.
                            imageUrl = obj.optString("imgUrl");
                            linkUrl = obj.optString("link");

                            String code = obj.optString("code");
                            // If the last activity has been destroyed by the time the reply
                            // arrives, the reply is dropped.
                            if ("0".equals(code) && activity != null) {
                                showDialog();
                            }
                        } else {
                            if (ApiConfig.debugEnabled) {
                                Log.i("LeitaiActivityManager", "initLeiTaiActivity>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }
                    } catch (JSONException e) {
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
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog only on first use or after it was closed; otherwise the existing one is
     * reused.
     */
    private void showDialog() {
        if (dialog == null) {
            createDialog();
        }

        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            a_2.a(dialog);
        }
    }

    private void createDialog() {
        // The dialog can't be cancelled with back or an outside touch, so within this code only
        // the close button dismisses it.
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.widthPixels;

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.CustomPopWindowStyle); //添加动画
        dialogWindow.setDimAmount(0.8f);

        View dialogView = View.inflate(activity, R.layout.leitai_activity_dialog, null);
        final ImageView ivPic = (ImageView) dialogView.findViewById(R.id.iv_pic);
        // The picture loads only when a URL came back, and it is cropped to a circle.
        if (!TextUtils.isEmpty(imageUrl)) {
            GlideHelper.getRequestManager(activity.getApplicationContext())
                    .load(imageUrl)
                    .circleCrop()
                    .into(ivPic);
        }
        ViewGroup.LayoutParams layoutParams = ivPic.getLayoutParams();
        // The picture's width is 70% of the screen width, and its height keeps a 637:467 ratio. On
        // a screen 1000 pixels wide that is 700 by 513 pixels.
        layoutParams.width = (int) (UIUtils.getScreenWidth(activity) * 0.7);
        layoutParams.height = layoutParams.width * 467 / 637;
        ivPic.setLayoutParams(layoutParams);
        // Sign-up opens linkUrl in a web view and leaves the dialog open.
        dialogView.findViewById(R.id.tv_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                a_2.a(this, v);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", linkUrl);
                if (!(activity instanceof Context)) {
                    activity.startActivity(intent);
                } else {
                    a_2.a(activity, intent);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        dialogView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                a_2.a(this, v);
                // Dropping the dialog makes the next showDialog build a fresh one with the latest
                // imageUrl.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        dialogWindow.setContentView(dialogView);
        // -2 is WRAP_CONTENT for both sizes, so the window fits the inflated layout.
        dialogWindow.setLayout(-2, -2);
    }
}
