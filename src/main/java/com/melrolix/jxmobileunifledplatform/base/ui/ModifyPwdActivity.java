/*
 * Checks the form locally in a fixed order and shows only the first rule that fails. It then
 * builds a reqdata JSON holding the phone number, both new passwords hashed and encrypted the same
 * way, and the SMS code, and posts it with the common parameters. A non-cancelable loading dialog
 * covers the request. On a confirmed success the stored tokens are cleared and the opener's main
 * page is started with a flag that sends the user to login.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.ProgressDialog;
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
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.utils.AesUtil;
import com.melrolix.jxmobileunifledplatform.utils.HexUtils;
import com.melrolix.jxmobileunifledplatform.utils.InputValidator;
import com.melrolix.jxmobileunifledplatform.utils.Md5Utils;
import com.melrolix.jxmobileunifledplatform.view.CountDownButtonView;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import org.json.JSONObject;

import java.util.Map;

/**
 * 修改密码：核对原密码（登录时保存的 CurrentPhonePwd），再用短信验证码经设置新密码的接口
 * （serviceCode1202，与忘记密码相同）提交。成功后回到打开它的主页（intentParams：
 * "MainActivity" 为 MainActivity，"SettingActivity" 为 MainBusinessActivity），由主页转到登录页。
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountEdit;
    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private EditText rePasswordEdit;
    private EditText codeEdit;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        // Not cancelable, so the user cannot dismiss it while the request is in flight; onFinish
        // closes it.
        progressDialog = new LoadingDialog(this, R.style.CustomDialog);
        progressDialog.setCancelable(false);

        ((TextView) findViewById(R.id.common_center_title_textview)).setText("修改密码");
        findViewById(R.id.common_left_close_button).setVisibility(View.GONE);
        findViewById(R.id.common_back_button).setVisibility(View.VISIBLE);
        findViewById(R.id.common_back_button).setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.modify_account_edittext);
        // The field is prefilled with the signed-in account, and both the code button and the
        // request read the number from it.
        accountEdit.setText(UserManager.getInstance().getCurrentPhoneNumber());
        oldPasswordEdit = (EditText) findViewById(R.id.modify_old_password_edittext);
        passwordEdit = (EditText) findViewById(R.id.modify_password_edittext);
        rePasswordEdit = (EditText) findViewById(R.id.modify_repassword_edittext);
        codeEdit = (EditText) findViewById(R.id.modify_code_edittext);
        CountDownButtonView getCodeButton = (CountDownButtonView) findViewById(R.id.modify_get_code_button);
        getCodeButton.setTextView(accountEdit);
        // The code button reads the number from accountEdit and sends type "forget", so editing
        // that field changes which phone receives the code.
        getCodeButton.setType("forget");
        findViewById(R.id.modify_confirm_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_button:
                finish();
                break;
            case R.id.modify_confirm_button:
                modifyPassword();
                break;
            default:
                break;
        }
    }

    private void modifyPassword() {
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String rePassword = rePasswordEdit.getText().toString().trim();
        String smsCode = codeEdit.getText().toString().trim();
        String message = null;
        // Compared directly with the stored login password after trimming the input, so this check
        // needs no network call.
        if (!oldPassword.equals(App.getPreferences().getString2("CurrentPhonePwd"))) {
            message = "原密码不正确";
        } else if (!InputValidator.isValidPassword(password) || password.length() < 8) {
            // Both InputValidator and an 8-character minimum must pass; for example, a 7-character
            // password fails on the length test even if the validator accepts it.
            message = "请输入8-12位字母+字符+数字的密码";
        } else if (!password.equals(rePassword)) {
            message = "两次输入密码不一致";
        } else if (6 != smsCode.length()) {
            // Only the length is checked here: any 6 characters pass, and the server judges the
            // code itself.
            message = "请填写正确的短信验证码！";
        }
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = ApiConfig.buildUrl(ApiConfig.serviceCode1202);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject jsonReqdata = new JSONObject();
            jsonReqdata.put("mobile", accountEdit.getText().toString());
            // The password is MD5-hashed, the hash text's UTF-8 bytes are AES-encrypted with the
            // key and IV decoded from the hex literals, and the result is hex-encoded.
            jsonReqdata.put("newpwd", HexUtils.toHex(AesUtil.encrypt(Md5Utils.md5(password, Md5Utils.charsetName).getBytes("utf-8"), AesUtil.hexToBytes("REPLACE_WITH_AES_KEY_HEX"), AesUtil.hexToBytes("REPLACE_WITH_AES_IV_HEX"))));
            // Built from rePassword in the same way; the checks above already made it equal to
            // password, so both fields come from equal input.
            jsonReqdata.put("newpwd2", HexUtils.toHex(AesUtil.encrypt(Md5Utils.md5(rePassword, Md5Utils.charsetName).getBytes("utf-8"), AesUtil.hexToBytes("REPLACE_WITH_AES_KEY_HEX"), AesUtil.hexToBytes("REPLACE_WITH_AES_IV_HEX"))));
            jsonReqdata.put("smscode", smsCode);
            params.put("reqdata", jsonReqdata.toString());

            App.getHttpHelperWithConfig().post(url, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int code, String response) {
                    super.onSuccess(code, response);
                    // A busy status code is reported in a dialog before the body is parsed.
                    if (code == ApiConfig.SERVER_BUSY_CODE) {
                        App.showMessageDialog(ModifyPwdActivity.this, "当前使用人数过多，请稍后重试！");
                        return;
                    }
                    try {
                        JSONObject jsonResult = new JSONObject(response);
                        String msg = jsonResult.optString("msg");
                        // The server's msg is shown for every parsed response, failures included.
                        Toast.makeText(ModifyPwdActivity.this, msg, Toast.LENGTH_LONG).show();
                        // Success needs status "success" and resdata.result "0". If the reply has
                        // no resdata, optJSONObject returns null and the call throws; the catch
                        // below only prints it, after the msg toast has shown.
                        if ("success".equals(jsonResult.optString("status")) && "0".equals(jsonResult.optJSONObject("resdata").optString("result"))) {
                            // 旧 token 作废，回到主页后转登录页重新登录
                            App.clearTokens();
                            // Tokens were just cleared. Any intentParams other than
                            // "MainActivity", including none, routes to MainBusinessActivity.
                            Intent intent = new Intent(ModifyPwdActivity.this,
                                    "MainActivity".equals(getIntent().getStringExtra("intentParams")) ? MainActivity.class : MainBusinessActivity.class);
                            intent.putExtra("intentParams", "finish2LoginByModifyPwd");
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.setMessage("正在修改密码，请稍候");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Errors while building the request, for example from encryption, end here before
            // anything is posted, so the user gets no feedback.
            e.printStackTrace();
        }
    }
}
