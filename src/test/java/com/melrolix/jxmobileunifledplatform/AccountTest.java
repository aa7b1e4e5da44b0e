package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.melrolix.jxmobileunifledplatform.base.ui.ForgetPwdActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.ModifyPwdActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.RegisterActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.ValidatePwdActivity;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens: register, forgotten password, change password, verify password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void registerSendsCodeCountsDownAndChecksFields() throws Exception {
        app.start(LoginActivity.class, new Intent()).findViewById(R.id.login_new_user_text).performClick();
        RegisterActivity register = app.runUntilFront(RegisterActivity.class, 5000);
        EditText phone = register.findViewById(R.id.login_account_edittext);
        Button getCode = register.findViewById(R.id.login_get_code_countdown_Button);
        // a registered phone gets no register code, and the button is reset
        phone.setText("13800000001");
        getCode.performClick();
        assertTrue(app.runUntil(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(getCode.isEnabled());
        // a busy server: its dialog, and the button is reset for another try
        app.server.data.put("busy", true);
        getCode.performClick();
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_textview) != null, 5000));
        assertTrue(getCode.isEnabled());
        app.server.data.put("busy", false);
        // a new phone gets its code (1203, register) and the 60 s countdown runs
        phone.setText("13900000009");
        getCode.performClick();
        assertTrue(app.runUntil(() -> app.server.lastSmsCode("13900000009") != null && getCode.getText().toString().endsWith("后重新获取"), 5000));
        assertFalse(getCode.isEnabled());

        ((EditText) register.findViewById(R.id.login_password_edittext)).setText("abc123!@");
        ((EditText) register.findViewById(R.id.login_repassword_edittext)).setText("abc123!@");
        EditText code = register.findViewById(R.id.login_code_edittext);
        code.setText("12345");
        register.findViewById(R.id.register_login_text).performClick();
        assertEquals("请填写正确的短信验证码！", ShadowToast.getTextOfLatestToast());
        // the passwords are encrypted with the hidden AES key, so 1204 is never sent: the phone stays unregistered
        code.setText(app.server.lastSmsCode("13900000009"));
        register.findViewById(R.id.register_login_text).performClick();
        assertEquals("1", app.call("1001", "13900000009", new JSONObject().put("mobile", "13900000009")).getString("result"));
        assertTrue(app.front instanceof RegisterActivity);
    }

    @Test
    public void forgottenPasswordSendsForgetCodeAndChecksFields() throws Exception {
        app.start(LoginActivity.class, new Intent()).findViewById(R.id.forget_pwd_text).performClick();
        ForgetPwdActivity forget = app.runUntilFront(ForgetPwdActivity.class, 5000);
        ((EditText) forget.findViewById(R.id.forget_account_edittext)).setText("13800000001");
        forget.findViewById(R.id.get_code_countdown_Button).performClick(); // 1203, forget: sent for registered phones only
        assertTrue(app.runUntil(() -> app.server.lastSmsCode("13800000001") != null, 5000));
        ((EditText) forget.findViewById(R.id.forget_password_edittext)).setText("abc123!@");
        ((EditText) forget.findViewById(R.id.forget_repassword_edittext)).setText("abc123!#");
        ((EditText) forget.findViewById(R.id.forget_code_edittext)).setText(app.server.lastSmsCode("13800000001"));
        forget.findViewById(R.id.confirm_button).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordChecksOldPasswordAndSendsCode() throws Exception {
        app.loggedInAs("13800000002");
        App.getPreferences().putString("CurrentPhonePwd", "abc123!@"); // as the login saved it
        ModifyPwdActivity modify = app.start(ModifyPwdActivity.class, new Intent().putExtra("intentParams", "MainActivity"));
        assertEquals("13800000002", ((EditText) modify.findViewById(R.id.modify_account_edittext)).getText().toString());
        ((EditText) modify.findViewById(R.id.modify_old_password_edittext)).setText("abc123!#");
        modify.findViewById(R.id.modify_confirm_button).performClick();
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
        modify.findViewById(R.id.modify_get_code_button).performClick();
        assertTrue(app.runUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000)); // 1203, forget
    }

    @Test
    public void verifyPasswordAnswersTheLockFlow() throws Exception {
        App.getPreferences().putString(PrefKeys.phoneNumberKey, "13800000002");
        App.getPreferences().putString("CurrentPhonePwd", "abc123!@");
        ValidatePwdActivity validate = app.start(ValidatePwdActivity.class, new Intent().putExtra("isFrom", "FingerPrintSettingActivity"));
        EditText password = validate.findViewById(R.id.validate_password_edittext);
        password.setText("abc123!#");
        validate.findViewById(R.id.validate_confirm_button).performClick();
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        password.setText("abc123!@");
        validate.findViewById(R.id.validate_confirm_button).performClick();
        assertTrue(validate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
        assertEquals("finger_verify_ok", shadowOf(validate).getResultIntent().getStringExtra("finger_verify_ok"));
    }
}
