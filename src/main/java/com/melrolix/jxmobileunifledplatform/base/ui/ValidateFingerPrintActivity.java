/*
 * Runs the fingerprint check screen and, once the check passes, routes the user according to the
 * "isFrom" extra it was started with, carrying the serializable "data" extra onward. Fingerprint
 * results arrive in onAuthEvent from the FingerprintHelper created in onCreate. Both onResume and
 * a tap on the fingerprint image restart the prompt according to the helper's status. The switch
 * link hands off to the lock-pattern screen when the gesture toggle is on and a pattern exists for
 * the current phone number, and to the password screen otherwise. Pattern results come back to
 * onActivityResult, which repeats the same isFrom routing as a fingerprint success.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.utils.LockPatternLauncher;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.fingerprint.FingerprintHelper;

import java.io.Serializable;

/**
 * 指纹验证界面，可切换到手势密码或密码验证
 */
@NBSInstrumented
public class ValidateFingerPrintActivity extends BaseActivity implements View.OnClickListener, FingerprintHelper.FingerprintListener {

    // 1、切换其他验证方式
    private TextView switchWayView;
    /**
     * Caller tag from the launching intent, compared by exact string against four caller names to
     * choose the title and the destination after success. If it is null or any other value, the
     * title keeps its layout text, and a successful check matches no branch, so the screen stays
     * open.
     */
    private String isFrom;
    /**
     * Pass-through payload from the launching intent, cast to Serializable and handed unchanged to
     * whichever screen comes next. It is null when the extra is absent.
     */
    private Object data;

    // 2、指纹识别
    private ImageView fingerprintImage;
    /**
     * Built with this activity as both context and listener, so its events come back to
     * onAuthEvent, onSetupAcknowledged and onUsePassword.
     */
    private FingerprintHelper fingerprintHelper;

    private ImageButton closeButton; // 关闭按钮
    private ImageButton backButton;// 返回按钮

    // 3、指纹验证失败次数，达到3次时停止识别
    private int failCount;

    private TextView titleView;// 标题


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are read once here, and every later branch compares isFrom as captured at
        // this point.
        isFrom = getIntent().getStringExtra("isFrom");
        data = getIntent().getSerializableExtra("data");

        if (ApiConfig.debugEnabled) {
            Log.i("ValidateFingerPrintActi", "onCreate>>>>isFromStr: " + isFrom);
            Log.i("ValidateFingerPrintActi", "onCreate>>>>data: " + data);
        }

        // The helper must exist before onResume runs, because onResume queries its status right
        // after this method returns.
        fingerprintHelper = new FingerprintHelper(this, this);

        setContentView(R.layout.activity_validatefingerprint);

        titleView = (TextView) findViewById(R.id.common_center_title_textview);

        // Only the gesture-setting caller gets a visible title. The other three known callers
        // clear it to empty, and an unknown caller keeps whatever the layout defines.
        if ("GestureSettingActivity".equals(isFrom)) { // 从设置的图案界面（切换指纹验证）
            titleView.setText("设置手势密码");
        } else if ("FingerPrintSettingActivity".equals(isFrom)) {
            titleView.setText("");
        } else if ("MainActivity".equals(isFrom)) {
            titleView.setText("");
        } else if ("MainBusinessActivity".equals(isFrom)) {
            titleView.setText("");
        }


        fingerprintImage = (ImageView) findViewById(R.id.imageview_fingerprint);
        switchWayView = (TextView) findViewById(R.id.switch_validate_way);
        closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
        backButton = (ImageButton) findViewById(R.id.common_back_button);
        // 隐藏关闭按钮，显示返回按钮
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        switchWayView.setOnClickListener(this);

        fingerprintImage.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        com.growingio.android.sdk.a.a_2.a(this, v);
        Intent intent;
        switch (v.getId()) {
            case R.id.common_back_button:
                finish();
                break;
            /**
             * 关闭按钮：从指纹设置界面进入时返回取消结果
             */
            case R.id.common_left_close_button:
                // When opened from the fingerprint settings screen, the caller receives
                // RESULT_CANCELED with a "finger_verify_cancel" marker extra. Any other caller
                // just sees this screen close.
                if ("FingerPrintSettingActivity".equals(isFrom)) {
                    intent = new Intent();
                    intent.putExtra("finger_verify_cancel", "finger_verify_cancel");
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                } else {
                    finish();
                }

                break;

            /**
             * 切换其他验证方式
             */
            case R.id.switch_validate_way:
                // Gesture validation is offered only when the stored toggle under the current
                // user's key is true and a pattern is saved for the current phone number. If
                // either check fails, the password screen opens directly.
                boolean isGestureOK = App.getPreferences().getBoolean2(App.getInstance().getGesturePwdToggleKey());
                if (isGestureOK && LockPatternLauncher.hasLockPattern(getApplicationContext(), UserManager.getInstance().getCurrentPhoneNumber())) { // 开启手势密码，已经设置手势密码

                    // The callback lives in a static field on LockPatternActivity, so it is
                    // assigned before the pattern screen starts and replaces any earlier one. Its
                    // methods capture this activity's data and isFrom.
                    LockPatternActivity.callback = new LockPatternActivity.Callback() {
                        @Override
                        public void onBackPressed(Activity activity) {

                        }

                        @Override
                        public void onUsePassword(Activity activity) {
                            // 转到密码验证界面
                            Intent intent = new Intent(ValidateFingerPrintActivity.this, ValidatePwdActivity.class);
                            // The same payload and caller tag this screen received are passed on
                            // to the password screen.
                            intent.putExtra("data", (Serializable) data);
                            intent.putExtra("isFrom", isFrom);
                            com.growingio.android.sdk.a.a_2.a((Context) ValidateFingerPrintActivity.this, intent);
                        }

                        @Override
                        public void onMaxRetriesReached() {
                            // Hitting the retry limit turns the gesture toggle off. The next tap
                            // on the switch link then fails the check above and goes straight to
                            // the password screen.
                            App.getPreferences().putBoolean(App.getInstance().getGesturePwdToggleKey(), false);

                            com.growingio.android.sdk.a.a_2.a(Toast.makeText(ValidateFingerPrintActivity.this, "重试次数过多, 请尝试其他方式!", Toast.LENGTH_SHORT));

                        }

                        @Override
                        public void onForgotPattern(Activity activity) {
                            // Starts from the pattern activity handed in, not from this one, and
                            // tags the caller as "LockPatternActivity".
                            Intent intent = new Intent(activity, ForgetPwdActivity.class);
                            intent.putExtra("isFrom", "LockPatternActivity");
                            com.growingio.android.sdk.a.a_2.a((Context) activity, intent);
                        }
                    };

                    String phoneNumber = UserManager.getInstance().getCurrentPhoneNumber();

                    // Passes the current phone number and this screen's isFrom tag on to the
                    // pattern launcher.
                    LockPatternLauncher.startLockPatternForResult(this, phoneNumber, true,isFrom,"");

                } else {// 没有开启手势密码，或没有设置手势密码
                    // 跳转密码验证界面
                    intent = new Intent(this, ValidatePwdActivity.class);
                    intent.putExtra("data", (Serializable) data);
                    intent.putExtra("isFrom", isFrom);
                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                }


                break;

            /**
             * 点击指纹图标，按当前指纹状态重新提示或开始识别
             */
            case R.id.imageview_fingerprint:
                // The helper's status picks the action: 2 shows the setup prompt, 0 shows the
                // verify prompt and starts listening, and 1 or any other value does nothing.
                if (1 != fingerprintHelper.getStatus()) {
                    if (2 == fingerprintHelper.getStatus()) {
                        fingerprintHelper.showSetupPrompt();
                    }
                    else if (fingerprintHelper.getStatus() == 0) {

                        fingerprintHelper.showVerifyPrompt();

                        fingerprintHelper.startListening();

                    }
                }

                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 处理手势密码设置与验证界面的返回结果
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ApiConfig.debugEnabled) {
            Log.i("ValidateFingerPrintActi", "从解锁界面返回  requestCode:" + requestCode + " resultCode: " + resultCode);
        }

        //设置成功的返回
        if (requestCode == 2400 && resultCode == RESULT_OK) {
            // A successful 2400 result switches the gesture toggle on before choosing where to go
            // next.
            App.getPreferences().putBoolean(App.getInstance().getGesturePwdToggleKey(), true);
            // Here data is the returned intent, which shadows the payload field. The payload is
            // reached as this.data further down.
            String fromPintFlag = data.getStringExtra("gesture_verify_ok");
            // If the "gesture_verify_ok" extra is present, control moves to GestureSettingActivity
            // with a finger-OK marker. Otherwise only a toast is shown. Both branches finish this
            // screen.
            if (fromPintFlag != null) {
                // 带有验证成功标记时回到手势设置界面
                Intent newIntent = new Intent(this, GestureSettingActivity.class);
                newIntent.putExtra("finger_verify_ok", "FINGER_VERIFY_OK");

                com.growingio.android.sdk.a.a_2.a((Context) this, newIntent);
                finish();
            } else {
                //普通的返回流程
                com.growingio.android.sdk.a.a_2.a(Toast.makeText(this, "手势密码设置成功!", Toast.LENGTH_SHORT));
                finish();
            }
        }


        //验证成功后的返回
        if (requestCode == 2401 && resultCode == RESULT_OK) {
            if (ApiConfig.debugEnabled) {
                Log.i("ValidateFingerPrintActi", "onActivityResult>>>>stringExtra: " + "解锁成功");
            }

            // Uses the same four-way isFrom routing as a fingerprint success in onAuthEvent, so a
            // new caller needs a branch in both places. The gesture caller leaves this screen
            // open, while the other three finish it.
            if ("GestureSettingActivity".equals(isFrom)) { // 从设置的图案界面（切换指纹验证）
                // 去设置页面，重新设置手势密码
                LockPatternLauncher.startLockPatternWithType(this, UserManager.getInstance().getCurrentPhoneNumber(), "", false, isFrom,"");
            } else if ("MainBusinessActivity".equals(isFrom)) {

                    // 跳转到MainBusinessActivity
                    Intent intent = new Intent(this, MainBusinessActivity.class);
                    // this.data is required because the parameter named data hides the field.
                    intent.putExtra("data", (Serializable) this.data);
                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                    finish();
            } else if ("FingerPrintSettingActivity".equals(isFrom)) {
                Intent intent = new Intent();
                intent.putExtra("finger_verify_ok", "finger_verify_ok");
                intent.putExtra("isFrom", "ValidateFingerPrintActivity");
                // The settings caller gets RESULT_OK with marker extras naming this screen as the
                // source.
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if ("MainActivity".equals(isFrom)) {

                    // 跳转到MainActivity
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("data", (Serializable) this.data);
                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                    finish();

            }
        }
    }


    @Override
    public void onAuthEvent(int eventCode, Activity dialog) {
        Intent intent;
        switch (eventCode) {
            case 100: // 指纹验证成功
                com.growingio.android.sdk.a.a_2.a(Toast.makeText(this, "指纹验证成功", Toast.LENGTH_LONG));
                // Listening is stopped and the dialog closed before any navigation begins.
                fingerprintHelper.stopListening();
                fingerprintHelper.dismissDialog();

                // For an unknown isFrom, success only shows the toast and cleans up the helper,
                // and this screen remains.
                if ("GestureSettingActivity".equals(isFrom)) { // 从设置的图案界面（切换指纹验证）
                    // 去设置页面，重新设置手势密码
                    LockPatternLauncher.startLockPatternWithType(this, UserManager.getInstance().getCurrentPhoneNumber(), "", false, isFrom,"");

                } else if ("MainBusinessActivity".equals(isFrom)) {
                        // 跳转到MainBusinessActivity
                        intent = new Intent(this, MainBusinessActivity.class);
                        intent.putExtra("data", (Serializable) data);
                        com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                        finish();
                } else if ("FingerPrintSettingActivity".equals(isFrom)) {
                    intent = new Intent();
                    intent.putExtra("finger_verify_ok", "finger_verify_ok");
                    intent.putExtra("isFrom", "ValidateFingerPrintActivity");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if ("MainActivity".equals(isFrom)) {

                        // 跳转到MainActivity
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("data", (Serializable) data);
                        com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                        finish();

                }
                break;
            case 101: // 指纹验证失败
                if (ApiConfig.debugEnabled) {
                    Log.i("ValidateFingerPrintActi", "");
                }
                // Each failure shows an empty error message through the helper before the count is
                // checked.
                fingerprintHelper.showErrorMessage("");
                failCount++;
                // The third failure since the last reset closes the dialog, stops listening and
                // sets the count back to 0. For example, failures one and two only show the error,
                // and the third ends the round. A later tap or onResume then starts a fresh round
                // of three.
                if (failCount == 3) {
                    fingerprintHelper.dismissDialog();
                    failCount = 0;
                    fingerprintHelper.stopListening();
                    com.growingio.android.sdk.a.a_2.a(Toast.makeText(this, "指纹验证失败，请使用系统中添加的指纹\n进行验证", Toast.LENGTH_LONG));
                }
                break;
        }
    }

    @Override
    public void onSetupAcknowledged() {
        // Acknowledging the setup prompt also clears failCount and stops listening.
        failCount = 0;
        fingerprintHelper.stopListening();
    }

    @Override
    public void onUsePassword() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is handled here. It mirrors the close button,
        // returning RESULT_CANCELED with a marker to the settings caller, and consumes the event.
        // Key repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if ("FingerPrintSettingActivity".equals(isFrom)) {
                Intent intent = new Intent();
                intent.putExtra("finger_verify_cancel", "finger_verify_cancel");
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // After the base resume, the same status check as a tap on the fingerprint image runs, so
        // each return to the foreground re-prompts. Status 2 shows setup, and 0 shows verify and
        // starts listening.
        super.onResume();

        // 按当前指纹状态重新提示或开始识别
        if (1 != fingerprintHelper.getStatus()) {
            if (2 == fingerprintHelper.getStatus()) {

                fingerprintHelper.showSetupPrompt();

            } else if (fingerprintHelper.getStatus() == 0) {
                fingerprintHelper.showVerifyPrompt();
                fingerprintHelper.startListening();
            }
        }
    }

}
