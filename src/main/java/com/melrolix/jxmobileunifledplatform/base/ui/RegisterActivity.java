/*
 * Registers a new account from a mobile number, two password entries and a six-digit SMS code,
 * then signs the user straight in. onClick sends the submit tap to submitRegister, which checks
 * the fields in a fixed order and posts them to ApiConfig.serviceCode1204. When the inner result
 * is "0", the returned tokens are saved and obtainClientIpAndLogin looks up the client IP.
 * Whichever IP callback fires, requestUserInfo then posts device details to serviceCode1301 and
 * copies profile values and role lists into App and into instance fields. saveUserSession and
 * navigateAfterLogin then persist those values and open the next screen, so each step depends on
 * fields written by the step before it.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.auth0.android.jwt.JWT;
import com.growingio.android.sdk.a.a_2;
import com.growingio.android.sdk.hook.k;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.LoginEntiy;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.entity.User;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.service.GestureCheckService;
import com.melrolix.jxmobileunifledplatform.utils.AesUtil;
import com.melrolix.jxmobileunifledplatform.utils.ConnectivityUtil;
import com.melrolix.jxmobileunifledplatform.utils.DeviceHelper;
import com.melrolix.jxmobileunifledplatform.utils.HexUtils;
import com.melrolix.jxmobileunifledplatform.utils.InputValidator;
import com.melrolix.jxmobileunifledplatform.utils.Md5Utils;
import com.melrolix.jxmobileunifledplatform.utils.NetworkInfo;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.view.CountDownButtonView;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for its own login-link, close and submit views. Values
 * that one network callback produces and a later callback reads are kept in instance fields rather
 * than locals.
 */
@NBSInstrumented
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {
    // url
    private String registerUrl;
    /**
     * This field and the neighbouring URL and code fields are filled only from the serviceCode1301
     * response in requestUserInfo, and are written to preferences in saveUserSession. They stay
     * null if that response never succeeds.
     */
    private String troubleUrl;
    private String feedBackUrl;
    private String bossCode;
    private String customServiceUrl;
    /**
     * Refers to the same object as this. It lets anonymous listeners and callbacks pass the
     * activity as a Context without writing RegisterActivity.this.
     */
    private Activity activity;
    /**
     * Set from the register response's jump value. navigateAfterLogin reads the jump from the
     * LoginEntiy it is given, not from this field.
     */
    private String jumpUrl;

    /**
     * Used only as the log tag for the debug line in saveUserSession.
     */
    private final String tag = this.getClass().getSimpleName();
    private CountDownButtonView countDownButton;
    private TextView registerLoginText;
    private CheckBox passwordCheckBox;
    private CheckBox repasswordCheckBox;
    private ImageButton closeButton;
    // 登录
    private String clientIp;
    /**
     * Profile values are read from the resdata object with optString, so a missing key gives an
     * empty string rather than null. clientIp, just above, is set by obtainClientIpAndLogin and is
     * an empty string when the lookup fails.
     */
    private String userName;
    private String department;
    private String iconUrl;
    private String defaultRole;
    /**
     * Passed to App.setCityCode after the profile request succeeds.
     */
    private String defaultGroup;
    /**
     * Serves two purposes: it is passed to App.setAreaCode, and navigateAfterLogin uses it to pick
     * the landing screen when no jump URL is present.
     */
    private String indexPage;
    private String qrCodeUrl;
    /**
     * Taken from the launching intent's "mobile" extra. It stays null when the extra is absent or
     * the intent is null.
     */
    private String initialMobile;// 传递过来的手机号。
    /**
     * Because this field is static, it is read from App once, when the class is initialised, and
     * is then shared by every instance.
     */
    private static SharedPrefs prefs = App.getPreferences();
    private EditText accountEditText;
    private EditText codeEditText;
    private EditText passwordEditText;
    private EditText repasswordEditText;
    /**
     * submitRegister takes snapshots of the trimmed field values here. The network callbacks and
     * saveUserSession read these fields, not the EditTexts, so edits made after submit change
     * neither what is sent nor what is saved.
     */
    private String mobile;
    private String smsCode;
    /**
     * Besides submitRegister, the show-password checkbox listener also overwrites this field (and
     * secondPassword) each time its box is toggled.
     */
    private String password;
    private String secondPassword;
    private RelativeLayout loginLayout;
    /**
     * One dialog is shared by the register request and the profile request. Each request's onStart
     * shows it and its onFinish dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;
        // Both the back key and outside touches are disabled for the dialog, so the user cannot
        // dismiss it while a request is running.
        progressDialog = new LoadingDialog(RegisterActivity.this, R.style.CustomDialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Intent intent = getIntent();
        // A null intent or a missing extra leaves initialMobile null, and initViews then leaves
        // the account field empty.
        if (intent != null) {
            String mobile = intent.getStringExtra("mobile");
            this.initialMobile = mobile;
        }
        // Must run after initialMobile is assigned, because initViews copies that value into the
        // account field.
        initViews();
    }

    private void initViews() {
        accountEditText = (EditText) findViewById(R.id.login_account_edittext);
        // 填入传递过来的手机号
        if (!TextUtils.isEmpty(initialMobile)) {
            accountEditText.setText(initialMobile);
            // Puts the cursor after the prefilled number, so typing continues at the end instead
            // of in front of it.
            accountEditText.setSelection(initialMobile.length());
        }
        passwordEditText = (EditText) findViewById(R.id.login_password_edittext);
        codeEditText = (EditText) findViewById(R.id.login_code_edittext);
        repasswordEditText = (EditText) findViewById(R.id.login_repassword_edittext);
        countDownButton = (CountDownButtonView) findViewById(R.id.login_get_code_countdown_Button);
        // The countdown button is given the account field and the "register" type before any
        // listener below is attached.
        countDownButton.setTextView(accountEditText);
        countDownButton.setType("register");

        passwordCheckBox = (CheckBox) findViewById(R.id.login_isShowpwd_checkBox);
        repasswordCheckBox = (CheckBox) findViewById(R.id.login_isShowRepwd_checkBox);
        registerLoginText = (TextView) findViewById(R.id.register_login_text);
        loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
        // 点击监听
        loginLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        registerLoginText.setOnClickListener(this);

        // 显示密码监听事件接口
        this.passwordCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                        a_2.a(this, buttonView, isChecked);
                        // When checked, HideReturnsTransformationMethod shows the text in plain
                        // form; when unchecked, PasswordTransformationMethod masks it. The same
                        // branch is repeated for the second password field below.
                        if (isChecked) {
                            passwordEditText
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                        } else {
                            passwordEditText
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        }
                        // 切换明文密文后把光标移到末尾。
                        password = a_2.a(passwordEditText).toString()
                                .trim();
                        // The cursor position comes from the trimmed length. For " abc" the length
                        // is 3, so the cursor lands before the final c, not at the very end. An
                        // empty field skips setSelection entirely.
                        if (!TextUtils.isEmpty(password)) {
                            passwordEditText.setSelection(password.length());
                        }
                    }
                });// 设置收听接口

        // Mirrors the first listener for the confirmation field and writes the trimmed text into
        // secondPassword.
        this.repasswordCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                        a_2.a(this, buttonView, isChecked);
                        if (isChecked) {
                            repasswordEditText
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                        } else {
                            repasswordEditText
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        }
                        // 切换明文密文后把光标移到末尾。
                        secondPassword = a_2.a(repasswordEditText)
                                .toString().trim();
                        // As above, the trimmed length decides the cursor position, and an empty
                        // confirmation field is left alone.
                        if (!TextUtils.isEmpty(secondPassword)) {
                            repasswordEditText.setSelection(secondPassword
                                    .length());
                        }
                    }
                });// 设置收听接口

        this.passwordEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
            public void onFocusChange(View v, boolean hasFocus) {
                        // Validation runs only when focus leaves the field. submitRegister applies
                        // the same rule again, so this toast is only a hint and does not block
                        // submission.
                        if (!hasFocus) {
                            // The rule is: fail when isValidPassword rejects the text or when it
                            // has fewer than 8 characters. A seven-character entry fails on
                            // length, whatever isValidPassword returns.
                            if (!InputValidator.isValidPassword(a_2.a(passwordEditText)
                                    .toString().trim())
                                    || a_2.a(passwordEditText).toString()
                                    .trim().length() < 8) {
                                Toast toast = Toast.makeText(activity,
                                        "请输入8-12位字母+字符+数字的密码", Toast.LENGTH_LONG);
                                if (toast instanceof Toast) {
                                    a_2.a((Toast) toast);
                                } else {
                                    toast.show();
                                }
                            }
                        }
                    }
                });

        this.repasswordEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
            public void onFocusChange(View v, boolean hasFocus) {
                        // For the confirmation field, the format check comes first. The match
                        // check against the first field runs only if the format passes and the
                        // first field is not empty, so at most one of the two toasts appears.
                        if (!hasFocus) {
                            if (!InputValidator.isValidPassword(a_2.a(repasswordEditText)
                                    .toString().trim())
                                    || a_2.a(repasswordEditText).toString()
                                    .trim().length() < 8) {
                                Toast toast = Toast.makeText(activity,
                                        "请输入8-12位字母+字符+数字的密码", Toast.LENGTH_LONG);
                                if (toast instanceof Toast) {
                                    a_2.a((Toast) toast);
                                } else {
                                    toast.show();
                                }
                            } else if (!TextUtils.isEmpty(a_2.a(passwordEditText)
                                    .toString().trim())
                                    && !a_2.a(passwordEditText)
                                    .toString()
                                    .trim()
                                    .equals(a_2.a(repasswordEditText)
                                            .toString().trim())) {
                                // Comparing "Abc12345!" with "Abc12345?" reaches this branch,
                                // because both pass the format check but differ in their last
                                // character.
                                Toast toast = Toast.makeText(activity, "两次输入密码不一致",
                                        Toast.LENGTH_LONG);
                                if (toast instanceof Toast) {
                                    a_2.a((Toast) toast);
                                } else {
                                    toast.show();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // onClickEventEnter and onClickEventExit bracket the switch. Every case ends in break, so
        // the exit call runs after each click, including clicks on ids the switch does not handle.
        NBSEventTraceEngine.onClickEventEnter(v,this);
        a_2.a(this, v);
        switch (v.getId()) {
            case R.id.login_layout:
                // Returns to LoginActivity, and finish removes the register screen so it is not
                // kept underneath.
                Intent mIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                if (this instanceof Context) {
                    a_2.a((Context) this, mIntent);
                } else {
                    startActivity(mIntent);
                }
                finish();
                break;
            case R.id.common_left_close_button: // 关闭
                // Gives the same outcome as tapping the login layout: LoginActivity starts and
                // this activity finishes.
                Intent registerIntent = new Intent(activity, LoginActivity.class);
                if (this instanceof Context) {
                    a_2.a((Context) this, registerIntent);
                } else {
                    startActivity(registerIntent);
                }
                activity.finish();
                break;

            case R.id.register_login_text: // 注册提交
                // All validation and the request happen inside submitRegister; nothing is sent
                // unless every check passes.
                submitRegister(LoginActivity.class);
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 校验输入并提交注册
     */
    private void submitRegister(final Class clazz) {
        // All four fields are read together before any check, and are stored in instance fields
        // that the later callbacks and saveUserSession rely on.
        mobile = a_2.a(accountEditText).toString().trim();
        password = a_2.a(passwordEditText).toString().trim();
        secondPassword = a_2.a(repasswordEditText).toString().trim();
        smsCode = a_2.a(codeEditText).toString().trim();

        // Checks run from top to bottom and stop at the first failure, showing exactly one toast.
        // The order is: account present, length 11, both passwords present, each password's
        // format, equality, SMS code present, code length 6, network.
        if (TextUtils.isEmpty(mobile)) {
            Toast toast = Toast.makeText(activity, "请填写账号！", Toast.LENGTH_SHORT);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } else if (11 != mobile.length()) {
            // Length is the only test at this step. "13800138000" passes, while "1380013800", with
            // ten characters, stops here.
            Toast toast = Toast.makeText(activity, "请填写正确的手机号！",
                    Toast.LENGTH_SHORT);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } else if (TextUtils.isEmpty(password)) {
            Toast toast = Toast.makeText(activity, "请填写密码！", Toast.LENGTH_SHORT);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } else if (TextUtils.isEmpty(secondPassword)) {
            Toast toast = Toast.makeText(activity, "请再次输入密码！", Toast.LENGTH_SHORT);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } else if (!InputValidator.isValidPassword(password)
                || password.length() < 8) {
            // The first password is checked before the second, so a bad first entry is reported
            // even when the second entry is also bad.
            final Toast toast = Toast.makeText(activity, "请输入8-12位字母+字符+数字的密码",
                    Toast.LENGTH_LONG);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } else if (!InputValidator.isValidPassword(secondPassword)
                || secondPassword.length() < 8) {
            final Toast toast = Toast.makeText(activity, "请输入8-12位字母+字符+数字的密码",
                    Toast.LENGTH_LONG);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } else if (!password.equals(secondPassword)) {
            // Equality is tested only after both entries have passed the format rule, so this
            // toast always concerns two well-formed passwords that differ.
            final Toast toast = Toast.makeText(activity, "两次输入密码不一致",
                    Toast.LENGTH_LONG);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } else if (TextUtils.isEmpty(smsCode)) {
            Toast toast = Toast.makeText(activity, "请填写短信验证码！", Toast.LENGTH_SHORT);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } else if (6 != smsCode.length()) {
            // "123456" passes this check, and "12345" stops here. Only the count of characters is
            // compared.
            Toast toast = Toast.makeText(activity, "请填写正确的短信验证码！",
                    Toast.LENGTH_SHORT);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } else if (!ConnectivityUtil.isNetworkAvailable()) {
            // Connectivity is checked last, after every local check, so input mistakes are
            // reported even while offline.
            Toast toast = Toast.makeText(
                    RegisterActivity.this,
                    "当前没有网络，请设置网络后重试！",
                    Toast.LENGTH_SHORT);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } else {
            // 清除之前的token
            App.clearTokens();
            // 注册接口
            String url = ApiConfig
                    .buildApiUrl(ApiConfig.serviceCode1204);
            // The common parameters from App are extended with a single "reqdata" entry that
            // carries the JSON body as a string.
            final Map<String, String> params = App.buildCommonParams();
            // Any exception while building the body or starting the post, such as an unsupported
            // encoding from getBytes, is only printed, and no toast is shown.
            try {
                JSONObject reqdataJson = new JSONObject();
                // The mobile number and the SMS code go into the body as typed; the two passwords
                // are transformed first.
                reqdataJson.put("mobile", mobile);
                // 密码先MD5再AES加密，转十六进制
                reqdataJson.put("password", HexUtils.toHex(AesUtil.encrypt(Md5Utils.md5(password, Md5Utils.charsetName).getBytes("utf-8"), AesUtil.hexToBytes("YOUR_AES_KEY_HEX"),
                        AesUtil.hexToBytes("YOUR_AES_IV_HEX"))));
                // Each password is hashed to its MD5 string. That string's UTF-8 bytes are
                // AES-encrypted with the key and IV decoded by hexToBytes, and the cipher bytes
                // are hex-encoded. secondpwd goes through the identical chain, so equal passwords
                // produce equal values.
                reqdataJson.put("secondpwd", HexUtils.toHex(AesUtil.encrypt(Md5Utils.md5(secondPassword, Md5Utils.charsetName).getBytes("utf-8"), AesUtil.hexToBytes("YOUR_AES_KEY_HEX"),
                        AesUtil.hexToBytes("YOUR_AES_IV_HEX"))));
                reqdataJson.put("smscode", smsCode);
                // A freshly built JSONObject is never null, so the instrumentation helper is the
                // branch that turns it into text.
                params.put("reqdata", !(reqdataJson instanceof JSONObject) ? reqdataJson.toString()
                        : NBSJSONObjectInstrumentation.toString((JSONObject) reqdataJson));
                // The handler's callbacks drive the rest of the flow. onStart shows the dialog,
                // onSuccess either continues to the IP lookup or reports an error, and onFinish
                // dismisses the dialog.
                App.getHttpHelperWithConfig().post(url,
                        params, new AsyncResponseHandler() {
                            @Override
                            public void onSuccess(int responseCode,
                                                  String responseBody) {
                                super.onSuccess(responseCode, responseBody);
                                // A response code equal to ApiConfig.httpErrorCode is treated as
                                // an overload. It is shown in a message dialog, and the body is
                                // not parsed.
                                if (responseCode == ApiConfig.httpErrorCode) {
                                    App.showMessageDialog(
                                            activity,
                                            "当前使用人数过多，请稍后重试！");
                                } else {
                                    try {
                                        RootEntity rootEntity = RootEntity
                                                .getPublicEntity(responseBody);
                                        // Success has two levels: the envelope's isSuccess, then
                                        // the inner result, which must be the string "0". Any
                                        // other result shows the server's message followed by a
                                        // space.
                                        if (rootEntity.isSuccess()) {
                                            LoginEntiy loginEntiy = LoginEntiy.getLoginEntity(rootEntity.getResdata());
                                            if ("0".equals(loginEntiy.getResult())) {
                                                //NBS
                                                NBSAppAgent.setUserIdentifier(mobile);
                                                // Tokens are saved before the next step.
                                                // requestUserInfo decodes App.getJwtToken() and
                                                // compares its mob claim with the entered mobile.
                                                App.saveTokens(loginEntiy.getToken(), loginEntiy.getRefreshid());
                                                jumpUrl = loginEntiy.getJump();
                                                // The flow continues asynchronously. The profile
                                                // request starts only after the IP lookup reports
                                                // back.
                                                obtainClientIpAndLogin(loginEntiy);
                                            } else {
                                                Toast toast = Toast.makeText(
                                                        activity,
                                                        loginEntiy.getMsg()
                                                                + " ",
                                                        Toast.LENGTH_SHORT);
                                                if (toast instanceof Toast) {
                                                    a_2.a((Toast) toast);
                                                } else {
                                                    toast.show();
                                                }
                                                // Dismisses the dialog right away on a non-zero
                                                // result; onFinish also dismisses it.
                                                progressDialog.dismiss();
                                            }
                                        } else {
                                            Toast toast = Toast.makeText(
                                                    activity,
                                                    rootEntity.getMsg() + " ",
                                                    Toast.LENGTH_SHORT);
                                            if (toast instanceof Toast) {
                                                a_2.a((Toast) toast);
                                            } else {
                                                toast.show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any exception thrown while parsing the body or during
                                        // the calls in the success path ends here, in a generic
                                        // registration-failure toast.
                                        e.printStackTrace();
                                        Toast toast = Toast.makeText(
                                                activity, "注册失败!",
                                                Toast.LENGTH_SHORT);
                                        if (toast instanceof Toast) {
                                            a_2.a((Toast) toast);
                                        } else {
                                            toast.show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Exception error,
                                                  String content) {
                                super.onFailure(error, content);
                                // The toast adds the failure content after the fixed prefix, so an
                                // empty content shows the prefix alone.
                                Toast toast = Toast.makeText(activity,
                                        "注册失败:" + content,
                                        Toast.LENGTH_LONG);
                                if (toast instanceof Toast) {
                                    a_2.a((Toast) toast);
                                } else {
                                    toast.show();
                                }
                            }

                            @Override
                            public void onStart() {
                                // 记录手机号
                                prefs.putString(PrefKeys.phoneNumberKey,
                                        mobile);
                                // The phone number is written to preferences in onStart, so it is
                                // kept even if registration then fails. Cookies are cleared before
                                // the dialog is shown with the registering message.
                                super.onStart();
                                clearCookies(activity);
                                progressDialog.setMessage("正在注册 请稍候");
                                ProgressDialog dialog = progressDialog;
                                if (dialog instanceof ProgressDialog) {
                                    a_2.a((ProgressDialog) dialog);
                                } else {
                                    dialog.show();
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Dismisses the dialog whichever path onSuccess or onFailure took.
                                progressDialog.dismiss();
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 获取ip的回调
     */
    public void obtainClientIpAndLogin(final LoginEntiy loginEntiy) {
        // All three outcomes set clientIp and then call requestUserInfo through runOnUiThread, so
        // a failed lookup still goes ahead, with an empty IP. The request, its dialog and its
        // toasts are started on the main thread whichever thread delivers the callback.
        NetworkInfo.fetchExternalIp(activity, new NetworkInfo.IpCallback() {
            @Override
            public void onSuccess(String ip) {
                clientIp = ip;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestUserInfo(loginEntiy);
                    }
                });
            }

            @Override
            public void onFallback(String ip, String json) {
                // Uses the fallback IP and ignores the accompanying json string.
                clientIp = ip;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestUserInfo(loginEntiy);
                    }
                });
            }

            @Override
            public void onFailure() {
                // An empty string is sent as "ip" when no address could be obtained.
                clientIp = "";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestUserInfo(loginEntiy);
                    }
                });
            }
        });

    }

    /**
     * @param loginEntiy
     * @desc 获取用户信息及角色
     */
    private void requestUserInfo(final LoginEntiy loginEntiy) {
        // 登陆接口
        String url = ApiConfig
                .buildApiUrl(ApiConfig.serviceCode1301);
        // Built on the same common parameters as the register request, plus a "reqdata" JSON body
        // describing the device and network.
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject reqdataJson = new JSONObject();
            reqdataJson.put("mobile", mobile);
            reqdataJson.put("xiaomi", com.xiaomi.mipush.sdk.c_2.k(activity));
            reqdataJson.put("ip", clientIp);
            // systemVersion is the fixed string "android"; the actual release name goes in
            // osVersion.
            reqdataJson.put("systemVersion", "android");
            reqdataJson.put("osVersion", DeviceHelper.getOsVersionName());
            // getNetworkType returns a type value, and getNetworkTypeName converts it into the
            // text that is sent.
            reqdataJson.put("networkStatus", NetworkInfo.getNetworkTypeName(NetworkInfo.getNetworkType(activity)));
            reqdataJson.put("operator", NetworkInfo.getOperatorName(activity));
            reqdataJson.put("brand", DeviceHelper.getManufacturer());
            reqdataJson.put("model", DeviceHelper.getModel());
            // The stored token is decoded locally, without a network call, to read its mob claim.
            // A mismatch, including a missing claim that reads as null, only shows a toast, and
            // the request below is still sent. A token that cannot be decoded throws into the
            // outer catch.
            JWT jwt = new JWT(App.getJwtToken());
            if (!mobile.equals(jwt.getClaim("mob").asString())) {
                Toast toast = Toast.makeText(activity, "输入的手机号和token中的不一致", Toast.LENGTH_LONG);
                if (toast instanceof Toast) {
                    a_2.a((Toast) toast);
                } else {
                    toast.show();
                }
            }
            params.put("reqdata", !(reqdataJson instanceof JSONObject) ? reqdataJson.toString()
                    : NBSJSONObjectInstrumentation.toString((JSONObject) reqdataJson));
            App.getHttpHelperWithConfig().post(url, params, 1, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int responseCode, String responseBody) {
                    super.onSuccess(responseCode, responseBody);
                    // Uses the same overload check as the register response, and shows the same
                    // message dialog.
                    if (responseCode == ApiConfig.httpErrorCode) {
                        App.showMessageDialog(RegisterActivity.this, "当前使用人数过多，请稍后重试！");
                    } else {
                        try {
                            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseBody);
                            // Only a status of exactly "success" is treated as success. Any other
                            // status shows the server's msg.
                            String status = jsonObject.optString("status");
                            if ("success".equals(status)) {
                                // optJSONObject returns null when resdata is missing or is not an
                                // object. The optString calls below would then throw, and that
                                // exception ends in the catch with the role-failure toast.
                                JSONObject dataJsonObject = jsonObject
                                        .optJSONObject("resdata");
                                userName = dataJsonObject.optString("name");
                                department = dataJsonObject
                                        .optString("department");
                                iconUrl = dataJsonObject.optString("iconURL");
                                defaultRole = dataJsonObject
                                        .optString("defRole");
                                defaultGroup = dataJsonObject
                                        .optString("defGroup");
                                indexPage = dataJsonObject
                                        .optString("indexPage");
                                qrCodeUrl = dataJsonObject
                                        .optString("qrCodeUrl");

                                registerUrl = dataJsonObject
                                        .optString("registerUrl");
                                troubleUrl = dataJsonObject
                                        .optString("troubleUrl");
                                feedBackUrl = dataJsonObject
                                        .optString("feedBackUrl");
                                bossCode = dataJsonObject
                                        .optString("bossCode");
                                customServiceUrl = dataJsonObject
                                        .optString("customservice_url");
                                k.b().a(mobile);
                                // city, country and channel are each passed on as received, or as
                                // "0" when the value is missing or empty.
                                String city = dataJsonObject.optString("city");
                                if (!TextUtils.isEmpty(city)) {
                                    k.b().a("city", city);
                                } else {
                                    k.b().a("city", "0");
                                }
                                String country = dataJsonObject.optString("country");
                                if (!TextUtils.isEmpty(country)) {
                                    k.b().a("country", country);
                                } else {
                                    k.b().a("country", "0");
                                }
                                String channel = dataJsonObject.optString("channel");
                                if (!TextUtils.isEmpty(channel)) {
                                    k.b().a("channel", channel);
                                } else {
                                    k.b().a("channel", "0");
                                }

                                // defGroup becomes the city code and indexPage becomes the area
                                // code, before the role lists are built.
                                App.setCityCode(defaultGroup);
                                App.setAreaCode(indexPage);

                                // Each role entry is sorted by groupName. For example,
                                // {groupName:"营销人员", roleName:"A", roleCode:"R1"} adds a
                                // RoleEntity with id R1 and name A to roleList.
                                // {groupName:"运营管理人员", roleCode:"R9"} sets groupCode to R9 and
                                // adds a full entity to orgRoles.
                                JSONArray roleJsonArray = dataJsonObject
                                        .optJSONArray("roles");
                                String groupCode = "";
                                List<RoleEntity> roleList = new ArrayList<>();
                                List<RoleEntity> orgRoles = new ArrayList<>();
                                if (roleJsonArray != null) {
                                    for (int i = 0; i < roleJsonArray.length(); i++) {
                                        JSONObject role = roleJsonArray
                                                .optJSONObject(i);
                                        // Marketing roles are kept unless their roleName is
                                        // "校园火种". For these entries only the role id and the role
                                        // name are set.
                                        if ("营销人员".equals(role
                                                .optString("groupName"))) {
                                            if (!"校园火种".equals(role.optString("roleName"))) {

                                                RoleEntity roleEntity = new RoleEntity();
                                                roleEntity.setRoleId(role.optString("roleCode"));
                                                roleEntity.setRoleName(role.optString("roleName"));
                                                roleList.add(roleEntity);
                                            }
                                        }
                                        // groupCode is overwritten on each matching entry, so with
                                        // several operations-management roles the last roleCode
                                        // wins.
                                        if ("运营管理人员".equals(role
                                                .optString("groupName"))) {
                                            // 运营管理人员id
                                            groupCode = role
                                                    .optString("roleCode");

                                            RoleEntity roleEntity = new RoleEntity();
                                            roleEntity.setGroupId(role.optString("groupId"));
                                            roleEntity.setGroupName(role.optString("groupName"));
                                            roleEntity.setRoleId(role.optString("roleCode"));
                                            roleEntity.setRoleName(role.optString("roleName"));

                                            orgRoles.add(roleEntity);
                                        }
                                    }
                                }
                                // The marketing list goes to setOrgRoles, the operations list to
                                // setRoleList, and the last operations roleCode to setRoleCode.
                                // All three are set even when roles is absent, as empty lists and
                                // an empty string.
                                App.setOrgRoles(roleList);
                                App.setRoleCode(groupCode);
                                App.setRoleList(orgRoles);
                                // Each groupList entry gives one RoleEntity whose two ids both
                                // come from groupId and whose two names both come from group. For
                                // example, {groupId:"G1", group:"Sales"} gives ids G1/G1 and names
                                // Sales/Sales.
                                JSONArray groupJsonArray = dataJsonObject
                                        .optJSONArray("groupList");
                                List<RoleEntity> userRoleList = new ArrayList<>();
                                if (groupJsonArray != null) {
                                    // 清空角色列表
                                    userRoleList.clear();
                                    for (int i = 0; i < groupJsonArray.length(); i++) {
                                        JSONObject role = groupJsonArray
                                                .optJSONObject(i);
                                        RoleEntity roleEntity = new RoleEntity();
                                        roleEntity.setGroupId(role.optString("groupId"));
                                        roleEntity.setGroupName(role.optString("group"));
                                        roleEntity.setRoleId(role.optString("groupId"));
                                        roleEntity.setRoleName(role.optString("group"));
                                        userRoleList.add(roleEntity);
                                    }

                                }
                                // Set even when groupList is absent, as an empty list. The session
                                // is saved before navigation because navigateAfterLogin may finish
                                // this activity.
                                App.setUserRoles(userRoleList);
                                //保存用户信息
                                saveUserSession();
                                //登录跳转
                                navigateAfterLogin(loginEntiy);
                            } else {
                                // The "" + prefix means the toast receives text even if msg would
                                // otherwise be problematic; a missing msg shows an empty toast.
                                Toast toast = Toast.makeText(activity,
                                        "" + jsonObject.optString("msg"),
                                        Toast.LENGTH_SHORT);
                                if (toast instanceof Toast) {
                                    a_2.a((Toast) toast);
                                } else {
                                    toast.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast toast = Toast.makeText(activity,
                                    "获取角色信息失败!", Toast.LENGTH_SHORT);
                            if (toast instanceof Toast) {
                                a_2.a((Toast) toast);
                            } else {
                                toast.show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    Toast toast = Toast.makeText(activity, "获取角色信息失败!",
                            Toast.LENGTH_SHORT);
                    if (toast instanceof Toast) {
                        a_2.a((Toast) toast);
                    } else {
                        toast.show();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // If the dialog is still showing from registration, it is left as it is and
                    // its message is not replaced.
                    if (!progressDialog.isShowing()) {
                        progressDialog.setMessage("正在加载请稍后");
                        ProgressDialog dialog = progressDialog;
                        if (dialog instanceof ProgressDialog) {
                            a_2.a((ProgressDialog) dialog);
                        } else {
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Dismisses the dialog only if it is showing, so a second dismiss cannot
                    // follow the one made in the register handler.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown before the post starts, for example from JSON building or
            // JWT decoding, and shows the same role-failure toast.
            e.printStackTrace();
            Toast toast = Toast.makeText(activity, "获取角色信息失败!",
                    Toast.LENGTH_SHORT);
            if (toast instanceof Toast) {
                a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        }

    }

    /**
     * Writes the phone number, the password as typed, a logged-in flag, the default role, the
     * profile strings and the URL values to preferences. It then passes a newly constructed User
     * to UserManager.
     */
    private void saveUserSession() {
        User user = new User();
        prefs.putString(PrefKeys.phoneNumberKey, mobile);
        prefs.putString("CurrentPhonePwd", password);
        prefs.putBoolean("UserLoginStatus", true);// 登录状态
        prefs.putString(PrefKeys.getDefaultBusinessRoleKey(), defaultRole);
        prefs.putString("CurrentUserDepartment", department);
        prefs.putString("CurrentUserName", userName);
        prefs.putString(PrefKeys.settingQrCodeUrlKey, qrCodeUrl);
        prefs.putString(PrefKeys.registerUrlKey, registerUrl);
        prefs.putString(PrefKeys.troubleUrlKey, troubleUrl);
        prefs.putString(PrefKeys.feedbackUrlKey, feedBackUrl);
        prefs.putString(PrefKeys.bossCodeKey, bossCode);
        prefs.putString(PrefKeys.customServiceUrlKey, customServiceUrl);

        try {
            // An exception from saveUser is printed and ignored. The preference writes above have
            // already happened and remain in place.
            UserManager.saveUser(user);//设置缓存中的用户
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The debug line reads the number and the login state back through UserManager and App,
        // and is written only when ApiConfig.debugEnabled is set.
        if (ApiConfig.debugEnabled) {
            Log.i(tag,
                    "登录用户手机号和登录状态-----"
                            + UserManager.getInstance()
                            .getCurrentPhoneNumber() + "-"
                            + App.isUserLoggedIn());
        }
    }

    /**
     * @param loginEntiy
     * @desc 登陆后跳转
     */
    private void navigateAfterLogin(LoginEntiy loginEntiy) {
        // The service is found by its fully qualified class name and is started only if it is not
        // already running, so repeated logins do not start a second copy.
        if (!App.getInstance().isServiceRunning((Context) this, "com.melrolix.jxmobileunifledplatform.service.GestureCheckService")) {
            // 启动手势密码校验服务
            Intent service = new Intent(RegisterActivity.this, GestureCheckService.class);
            startService(service);
        }
        // The jump is treated as absent when loginEntiy is null, when the jump is null or empty,
        // or when it is the literal text "null".
        if (loginEntiy == null || loginEntiy.getJump() == null || "null".equals(loginEntiy.getJump()) || TextUtils.isEmpty(loginEntiy.getJump())) {
            // Four indexPage values lead to four screens, and each of them finishes this activity.
            // Marketing goes to MainBusinessActivity, operations management to MainActivity, the
            // unified platform to UnifiedBusinessActivity, and back-office support to
            // CustomerSystemActivity.
            if ("营销人员".equals(indexPage)) {
                // 营销人员
                Intent businessActivity = new Intent(
                        RegisterActivity.this, MainBusinessActivity.class);
                if (RegisterActivity.this instanceof Context) {
                    a_2.a((Context) RegisterActivity.this, businessActivity);
                } else {
                    startActivity(businessActivity);
                }
                RegisterActivity.this.finish();
            } else if ("运营管理人员".equals(indexPage)) {
                // 运营管理人员
                Intent homeActivity = new Intent(RegisterActivity.this, MainActivity.class);
                if (RegisterActivity.this instanceof Context) {
                    a_2.a((Context) RegisterActivity.this, homeActivity);
                } else {
                    startActivity(homeActivity);
                }
                RegisterActivity.this.finish();
            } else if ("统一营销平台".equals(indexPage)) {
                // 统一营销人员
                Intent businessActivity = new Intent(
                        RegisterActivity.this, UnifiedBusinessActivity.class);
                if (RegisterActivity.this instanceof Context) {
                    a_2.a((Context) RegisterActivity.this, businessActivity);
                } else {
                    startActivity(businessActivity);
                }
                RegisterActivity.this.finish();
            } else if ("后台支持人员".equals(indexPage)) {
                Intent businessActivity = new Intent(
                        RegisterActivity.this, CustomerSystemActivity.class);
                if (RegisterActivity.this instanceof Context) {
                    a_2.a((Context) RegisterActivity.this, businessActivity);
                } else {
                    startActivity(businessActivity);
                }
                RegisterActivity.this.finish();
            } else {
                // An unrecognised indexPage, including an empty one, is shown in a toast and the
                // activity is not finished. The user stays on this screen with tokens and session
                // already saved.
                Toast toast = Toast.makeText(RegisterActivity.this,
                        "数据异常(indexpage):" + indexPage,
                        Toast.LENGTH_SHORT);
                if (toast instanceof Toast) {
                    a_2.a((Toast) toast);
                } else {
                    toast.show();
                }
            }
        } else {
            // 有跳转地址时打开主页和WebView
            Intent homeActivity = new Intent(RegisterActivity.this, MainActivity.class);
            // MainActivity is started first and WebViewActivity second, with the jump in its "url"
            // extra, so the web page opens on top of the main screen.
            if (RegisterActivity.this instanceof Context) {
                a_2.a((Context) RegisterActivity.this, homeActivity);
            } else {
                startActivity(homeActivity);
            }
            Intent mIntent = new Intent(activity, WebViewActivity.class);
            mIntent.putExtra("url", loginEntiy.getJump());
            if (RegisterActivity.this instanceof Context) {
                a_2.a((Context) RegisterActivity.this, mIntent);
            } else {
                startActivity(mIntent);
            }
            RegisterActivity.this.finish();
        }
    }

    /**
     * Creates the CookieSyncManager before using CookieManager, which older Android releases
     * require. It then removes every cookie, including session cookies left from earlier logins.
     */
    public void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
