/*
 * Reads isFrom and a Serializable data payload from the launching intent and checks the typed
 * password against the stored login password; on a match onVerified hands off by origin. The
 * fingerprint settings page gets an activity result whether the user confirms or backs out.
 * Gesture settings continue to the pattern screen, and this page finishes on that screen's result
 * 2400. Both main pages are restarted with the payload.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.utils.LockPatternLauncher;

import java.io.Serializable;

/**
 * 验证登录密码（手势/指纹之外的验证方式）。
 * 与登录时保存的密码（CurrentPhonePwd）比对，通过后按 isFrom 继续：
 * MainActivity / MainBusinessActivity 带回待执行的 data；GestureSettingActivity 重新设置手势；
 * FingerPrintSettingActivity 以 2401 的结果返回（finger_verify_ok / finger_verify_cancel）。
 */
public class ValidatePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEdit;
    private String isFrom;
    /**
     * Opaque to this page; it is only forwarded, never read.
     */
    private Serializable data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_pwd);
        // A missing isFrom leaves it null, which matches no branch in onVerified.
        isFrom = getIntent().getStringExtra("isFrom");
        data = getIntent().getSerializableExtra("data");

        ((TextView) findViewById(R.id.common_center_title_textview)).setText("验证登录密码");
        findViewById(R.id.common_left_close_button).setVisibility(View.GONE);
        findViewById(R.id.common_back_button).setVisibility(View.VISIBLE);
        findViewById(R.id.common_back_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.validate_account_text)).setText(UserManager.getInstance().getCurrentPhoneNumber());
        passwordEdit = (EditText) findViewById(R.id.validate_password_edittext);
        findViewById(R.id.validate_confirm_button).setOnClickListener(this);
        findViewById(R.id.validate_forget_pwd_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_button:
                onBackPressed();
                break;
            case R.id.validate_confirm_button:
                String password = passwordEdit.getText().toString().trim();
                // Empty input is rejected before comparing, so an empty stored password can never
                // be matched by a blank field.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请输入登录密码！", Toast.LENGTH_SHORT).show();
                } else if (password.equals(App.getPreferences().getString2("CurrentPhonePwd"))) {
                    onVerified();
                } else {
                    Toast.makeText(this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.validate_forget_pwd_text:
                // This page is not finished, so returning from the reset flow lands here again.
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                intent.putExtra("isFrom", "ValidatePwdActivity");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void onVerified() {
        if ("FingerPrintSettingActivity".equals(isFrom)) {
            Intent intent = new Intent();
            intent.putExtra("finger_verify_ok", "finger_verify_ok");
            intent.putExtra("isFrom", "ValidatePwdActivity");
            // RESULT_OK plus the finger_verify_ok extra tells the fingerprint settings page that
            // the password matched.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if ("GestureSettingActivity".equals(isFrom)) {
            // 去设置页面，重新设置手势密码（结果 2400）
            LockPatternLauncher.startLockPatternWithType(this, UserManager.getInstance().getCurrentPhoneNumber(), "", false, isFrom, "");
        } else if ("MainActivity".equals(isFrom) || "MainBusinessActivity".equals(isFrom)) {
            // 两个主页都是 singleTask，在 onNewIntent 里执行 data 对应的跳转
            Intent intent = new Intent(this, "MainActivity".equals(isFrom) ? MainActivity.class : MainBusinessActivity.class);
            // Only the data extra is sent; if the launcher gave none, it is null.
            intent.putExtra("data", data);
            startActivity(intent);
            finish();
        } else {
            // Any other or missing isFrom closes the page with no result and no navigation.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, such as the user backing out of the pattern screen, leave this page open.
        if (requestCode == 2400 && resultCode == RESULT_OK) {
            // The gesture toggle is turned on only after the new pattern has been confirmed.
            App.getPreferences().putBoolean(App.getInstance().getGesturePwdToggleKey(), true);
            Toast.makeText(this, "手势密码设置成功!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the fingerprint origin gets an explicit cancel result with an extra; other callers
        // just see the page close.
        if ("FingerPrintSettingActivity".equals(isFrom)) {
            Intent intent = new Intent();
            intent.putExtra("finger_verify_cancel", "finger_verify_cancel");
            setResult(Activity.RESULT_CANCELED, intent);
        }
        super.onBackPressed();
    }
}
