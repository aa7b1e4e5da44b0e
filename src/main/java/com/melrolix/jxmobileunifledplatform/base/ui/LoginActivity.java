/*
 * Drives the login screen, covering automatic sign-in from a stored token and manual sign-in with
 * phone, password and SMS code. onCreate builds the helpers, fills the form from preferences and,
 * when a saved auto-login flag and an unexpired JWT are both present, goes straight to fetching
 * the user profile. A manual login runs attemptLogin, then an IP lookup, then requestLogin, then
 * requestUserInfo, which caches the profile and roles, calls saveLoginState and finally
 * navigateAfterLogin or an alert. Fields such as phone, password, deviceId and indexPage carry
 * values from one step to the next. All four network calls share one progress dialog, and the
 * system-info response comes back to this activity through a sticky EventBus event.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.melrolix.jxmobileunifledplatform.base.cache.UnifiedNetManager;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.LoginEntiy;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.entity.User;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.service.GestureCheckService;
import com.melrolix.jxmobileunifledplatform.utils.ConnectivityUtil;
import com.melrolix.jxmobileunifledplatform.utils.AesUtil;
import com.melrolix.jxmobileunifledplatform.utils.DeviceHelper;
import com.melrolix.jxmobileunifledplatform.utils.HexUtils;
import com.melrolix.jxmobileunifledplatform.utils.InputValidator;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.utils.MeizuPushHelper;
import com.melrolix.jxmobileunifledplatform.utils.Md5Utils;
import com.melrolix.jxmobileunifledplatform.utils.NetworkInfo;
import com.melrolix.jxmobileunifledplatform.utils.PushHelper;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.view.CountDownButtonView;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆页面
 */
@NBSInstrumented
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /*配置文件*/
    private SharedPrefs prefs;
    /**
     * One dialog shared by every request in this class: each request's onStart shows it and its
     * onFinish cancels it. When two requests overlap, such as system info and user info in
     * onCreate, whichever finishes first hides it for both.
     */
    private ProgressDialog progressDialog;//提示框

    /*UI 控件*/
    private LinearLayout rootLayout;
    /**
     * Typing into this field triggers the registration check once the text is exactly 11
     * characters long. It is also handed to the countdown button together with the password field.
     */
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    /**
     * Countdown button for the SMS code, configured in initViews with the account and password
     * inputs and the type "login".
     */
    private CountDownButtonView getCodeButton;
    private CheckBox showPwdCheckBox;
    private CheckBox autoLoginCheckBox;
    private TextView forgetPwdText;
    private TextView newUserText;
    private TextView businessText;



    /**
     * Holds this activity so that anonymous callbacks, where `this` means the callback object, can
     * still pass a Context to toasts, helpers and intents.
     */
    private Activity activity;
    private UnifiedNetManager dataHelper;
    /**
     * Receives an asynchronous error-log entry from every failure path of the login, user-info,
     * system-info and token-refresh requests, tagged with that request's service code.
     */
    private LogManager errorReporter;
    private UserManager userManager;

    /**
     * Simple class name used as the log tag; every log call that uses it is guarded by
     * ApiConfig.debugEnabled.
     */
    private final String tag = getClass().getSimpleName();

    /*用户信息*/
    private String phone;
    /**
     * Filled by the IP lookup just before requestLogin or requestUserInfo. It holds the IP on
     * success, the first callback argument on fallback and an empty string on failure, so a
     * request is sent in every case.
     */
    private String deviceId;
    /**
     * Trimmed password captured by attemptLogin and refreshed whenever the show-password box
     * toggles. requestLogin hashes it, and saveLoginState stores it only when it is not empty.
     */
    private String password;
    /**
     * SMS code from the form; attemptLogin rejects anything that is not exactly 6 characters long.
     */
    private String smsCode;
    /**
     * The profile fields from here to customServiceUrl are set from the "resdata" object of the
     * user-info response. optString turns missing keys into empty strings, and saveLoginState then
     * persists them.
     */
    private String userName;
    private String department;
    private String iconUrl;
    private String userCode;
    private String bossCode;
    private String defaultGroup;
    /**
     * Picks the next screen in navigateAfterLogin and is also passed to App.setAreaCode; an empty
     * value leads to MainBusinessActivity.
     */
    private String indexPage;
    private String qrCodeUrl;
    private String registerUrl;
    private String troubleUrl;
    private String feedBackUrl;
    private String customServiceUrl;

    /**
     * Used only when indexPage equals "运营管理人员". A non-empty esopUrl opens WebViewActivity with
     * "url" set to it and "isShow" set to esopShowHead, and an empty one opens MainActivity
     * instead.
     */
    private String esopUrl;
    private boolean esopShowHead; //是否显示导航栏

    private String jumpUrl;
    /**
     * These three lists are reused for every user-info response and cleared before they are
     * refilled, so repeated calls replace entries instead of adding duplicates.
     */
    private List<RoleEntity> roleList;
    private List<RoleEntity> groupList; //权限和群组
    private List<RoleEntity> adminRoleList;


    /**
     * Creates the helpers and the non-cancelable dialog, fills the form, attempts auto-login when
     * a token exists, and always requests system info last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        dataHelper = new UnifiedNetManager(activity);
        errorReporter = new LogManager(activity);
        progressDialog = new LoadingDialog(this, R.style.CustomDialog);
        // With cancel, back and outside touches all disabled, only a request's onFinish or an
        // exception handler can close the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        prefs = App.getPreferences();
        userManager = UserManager.getInstance();
        roleList = new ArrayList<>();
        groupList = new ArrayList<>();
        adminRoleList = new ArrayList<>();

        //标记不需要再展示欢迎页面了
        prefs.putString(PrefKeys.checkGuideFlagKey,"已展示过欢迎页");

        // Must run before the token check, because that block writes into passwordEdit, which
        // initViews assigns.
        initViews();

        String token = App.getJwtToken(); //jwt token

        // Auto-login needs both a non-empty stored token and the saved "CurrentAutoLoginStatus"
        // flag, which saveLoginState copies from the auto-login checkbox.
        if (!TextUtils.isEmpty(token)) {
            if (prefs.getBoolean2("CurrentAutoLoginStatus")){
                // This first decode only builds a debug message; the real expiry test is inside
                // the try below.
                JWT jwt = new JWT(token);
                Date expiresAt = jwt.getExpiresAt();
                String expiresAtStr = String.format("The Token has expired on %s.", expiresAt);
                if (ApiConfig.debugEnabled) {
                    Log.i(tag, "onCreate>>>>expiresAtStr: " + expiresAtStr);
                }
                // Puts the stored password back into the field; the password field variable stays
                // unchanged, so saveLoginState later keeps the stored value instead of overwriting
                // it.
                passwordEdit.setText(prefs.getString2("CurrentPhonePwd"));

                try {
                    JWT jWT = new JWT(token);
                    Date expiresAt1 = jWT.getExpiresAt();
                    // If the token carries no expiry claim, the JWT library returns a null Date,
                    // the getTime call throws, and the catch below skips auto-login.
                    long time1 = expiresAt1.getTime(); //时间戳
                    Calendar cl = Calendar.getInstance();
                    Date date = new Date();
                    cl.setTime(date);
                    // Adding 0 days leaves the calendar at the current moment, so `time` is simply
                    // now.
                    cl.add(Calendar.DATE, 0);
                    Date time = cl.getTime();
                    String expiresAtStr1 = String.format("The Token has expired on %s.", time);
                    if (ApiConfig.debugEnabled) {
                        Log.i(tag, "" + expiresAtStr1);
                    }
                    // Auto-login goes ahead only while now is before the expiry: a token expiring
                    // at 10:00 passes at 09:30 and fails at 10:01.
                    if (time.before(expiresAt1)) {
                        passwordEdit.setText(prefs.getString2("CurrentPhonePwd"));
                        //走自动登录流程
                        NetworkInfo.fetchExternalIp(activity, new NetworkInfo.IpCallback() {
                            @Override
                            public void onSuccess(String ip) {
                                deviceId = ip;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestUserInfo(null);
                                    }
                                });
                            }

                            @Override
                            public void onFallback(String source, String backupIp) {
                                // The fallback stores the first argument, source, not backupIp.
                                deviceId = source;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestUserInfo(null);
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                // A failed lookup still continues to the user-info request, just
                                // with an empty device id.
                                deviceId = "";
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestUserInfo(null);
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Clears only App.debugEnabled; the ApiConfig.debugEnabled flag that guards this class's
        // logging is left as it was.
        App.debugEnabled = false;
        // Runs on every creation, whether or not auto-login started; its result comes back through
        // onMessageEvent.
        requestSystemInfo();
    }

    @Override
    protected void onStart() {
        // Registration is tied to start and stop. A sticky event posted while the activity is
        // stopped is delivered as soon as it registers again.
        super.onStart();        //注册EventBus消息处理subscriber
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the raw system-info response posted by requestSystemInfo and passes it to
     * handleSystemInfo on the main thread. The sticky event is never removed, so each later
     * onStart delivers it again. Any exception is printed and dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(TextHolder event) {
        try {
            if (ApiConfig.debugEnabled){
                Log.i("CESHI", "MainActivity-onMessageEvent");
            }
            handleSystemInfo(event.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化UI控件
     **/
    private void initViews() {
        // Binds the views, restores the last phone number and attaches the listeners; the push
        // buttons at the end only trigger helper calls.
        rootLayout = (LinearLayout) findViewById(R.id.login_roolayout);
        phone = prefs.getString2(PrefKeys.phoneNumberKey);
        accountEdit = (EditText) findViewById(R.id.login_account_edittext);
        accountEdit.setText(phone);
        // Moves the cursor to the end of a restored number; an empty value is skipped because no
        // text exists to select after.
        if (!TextUtils.isEmpty(phone)) {
            accountEdit.setSelection(phone.length());
        }
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s.toString())){
                    //手机号为空，不进行查询
                }else if (s.toString().length() == 11){
                    //校验是否已注册
                    checkHasRegister(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit = (EditText) findViewById(R.id.login_password_edittext);
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //获取焦点
                } else {
                    //失去焦点
                    if (
                            !InputValidator.isValidPassword(a_2.a(passwordEdit).toString().trim())
                                    || a_2.a(passwordEdit).toString().trim().length() < 8) {
                        a_2.a(Toast.makeText(activity, "", Toast.LENGTH_LONG));
                    }
                }
            }
        });

        codeEdit = (EditText) findViewById(R.id.login_code_edittext);

        showPwdCheckBox = (CheckBox) findViewById(R.id.login_isShowpwd_checkBox);

        businessText = (TextView) findViewById(R.id.login_business_text);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.login_auto_checkbox);
        // Defaults to checked when the preference has never been written.
        autoLoginCheckBox.setChecked(prefs.getBooleanDefaultTrue("CurrentAutoLoginStatus"));
        forgetPwdText = (TextView) findViewById(R.id.forget_pwd_text);
        getCodeButton = (CountDownButtonView) findViewById(R.id.login_get_code_countdown_Button);

        getCodeButton.setInputViews(accountEdit, passwordEdit);
        getCodeButton.setType("login");
        getCodeButton.setClickable(true);
        // The root layout also sends clicks to onClick, but its id has no case in the switch, so
        // those clicks only pass through the tracing calls.
        forgetPwdText.setOnClickListener(this);
        businessText.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                a_2.a(this, buttonView, isChecked);
                // Switches between plain text and the masked dot display for the password field.
                if (isChecked) {
                    //显示明文
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    //显示密码，用小黑点代替明文
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the transformation changes, the trimmed text is stored in password and the
                // cursor is moved back to its end; an empty field is skipped because it has no
                // length to select.
                password = a_2.a(passwordEdit).toString().trim();
                if (!TextUtils.isEmpty(password)) {
                    passwordEdit.setSelection(password.length());
                }
            }
        });

        newUserText = (TextView)findViewById(R.id.login_new_user_text);
        newUserText.setOnClickListener(this);
//华为push接口
        findViewById(R.id.push_huawei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                a_2.a(this, v);
                PushHelper.sendPushMessage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //魅族pushid
        findViewById(R.id.push_meizu_pushid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                a_2.a(this, v);
                MeizuPushHelper.createPushTask();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //魅族向所有人推送
        findViewById(R.id.push_meizu_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                a_2.a(this, v);
                MeizuPushHelper.sendPushMessageToAll();
                NBSEventTraceEngine.onClickEventExit();
            }
        });


    }

    /**
     * 监听事件
     **/
    @Override
    public void onClick(View v) {
        // The tracing enter and exit calls bracket the whole switch, so every click is reported,
        // matched or not.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        a_2.a(this, v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.forget_pwd_text:
                // Before leaving for the forgot-password or register screen, a running
                // GestureCheckService is stopped; navigateAfterLogin starts it again after a
                // successful login.
                if (App.getInstance().isServiceRunning(this, "com.melrolix.jxmobileunifledplatform.service.GestureCheckService")) {
                    stopService(new Intent(LoginActivity.this, GestureCheckService.class));
                }
                intent = new Intent(this, ForgetPwdActivity.class);
                a_2.a((Context) this, intent);
                break;
            case R.id.login_business_text:
                attemptLogin();
                break;
            case R.id.login_new_user_text:
                if (App.getInstance().isServiceRunning(this, "com.melrolix.jxmobileunifledplatform.service.GestureCheckService")) {
                    stopService(new Intent(LoginActivity.this, GestureCheckService.class));
                }
                intent = new Intent(this, RegisterActivity.class);
                a_2.a((Context) this, intent);
                // Only the register path finishes this activity; the forgot-password path keeps it
                // on the back stack.
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Attempt to log in
     */
    public void attemptLogin() {
        // Checks run in a fixed order and only the first failure shows its toast: empty phone,
        // phone length not 11, empty password, invalid or shorter than 8, empty SMS code, code
        // length not 6, no network. For example, "1380013800" has 10 characters and stops at the
        // second check.
        phone = a_2.a(accountEdit).toString().trim();
        password = a_2.a(passwordEdit).toString().trim();
        smsCode = a_2.a(codeEdit).toString().trim();
        // Check account
        if (TextUtils.isEmpty(phone)) {
            a_2.a(Toast.makeText(this, "请填写手机号！", Toast.LENGTH_SHORT));
        } else if (11 != phone.length()) {
            a_2.a(Toast.makeText(this, "请填写正确的手机号！", Toast.LENGTH_SHORT));
        } else if (TextUtils.isEmpty(password)) {
            a_2.a(Toast.makeText(this, "", Toast.LENGTH_SHORT));
        } else if (!InputValidator.isValidPassword(password) || password.length() < 8) {
            a_2.a(Toast.makeText(this,
                    "", Toast.LENGTH_LONG));
        } else if (TextUtils.isEmpty(smsCode)) {
            a_2.a(Toast.makeText(this, "", Toast.LENGTH_SHORT));
        } else if (6 != smsCode.length()) {
            a_2.a(Toast.makeText(this, "", Toast.LENGTH_SHORT));
        } else if (!ConnectivityUtil.isNetworkAvailable()) {
            a_2.a(Toast.makeText(this, "当前没有网络，请设置网络后重试！", Toast.LENGTH_SHORT));
        } else {
            // The phone is saved before the request, so a failed login still leaves the number
            // pre-filled next time.
            prefs.putString(PrefKeys.phoneNumberKey, phone);

            // Login is sent only after the IP lookup finishes; every outcome moves to the UI
            // thread and calls requestLogin.
            NetworkInfo.fetchExternalIp(activity, new NetworkInfo.IpCallback() {
                @Override
                public void onSuccess(String ip) {
                    deviceId = ip;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestLogin();
                        }
                    });
                }

                @Override
                public void onFallback(String source, String backupIp) {
                    deviceId = source;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestLogin();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    deviceId = "";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestLogin();
                        }
                    });
                }
            });
        }
    }

    /**
     * 用户登录请求
     */
    private void requestLogin() {
        // Sends service 1201 with the credentials and device details. On result "0" it stores the
        // tokens and continues to requestUserInfo; any other result shows the server message.
        String reqUrl = ApiConfig.buildApiUrl(ApiConfig.serviceCode1201);
        if (ApiConfig.debugEnabled) {
            Log.i(tag, "loginRequest>>>> url: " + reqUrl);
        }
        Map<String, String> params = App.buildCommonParams();

        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("mobile", phone);
            // The password is hashed with MD5, the digest string is encoded as UTF-8, encrypted
            // with AesUtil.encrypt and hex-encoded. refreshToken builds the same value from the
            // stored password, so both must change together.
            String pwdMd5 = Md5Utils.md5(password, Md5Utils.charsetName);
            String pwdAES = HexUtils.toHex(AesUtil.encrypt(pwdMd5.getBytes("utf-8"), AesUtil.hexToBytes(""), AesUtil.hexToBytes("")));
            jsonData.put("password", pwdAES);
            jsonData.put("smscode", smsCode);
            jsonData.put("", deviceId);
            jsonData.put("systemVersion","android");
            jsonData.put("osVersion", DeviceHelper.getOsVersionName());
            jsonData.put("networkStatus",NetworkInfo.getNetworkTypeName(NetworkInfo.getNetworkType(activity)));
            jsonData.put("operator", NetworkInfo.getOperatorName(activity));
            jsonData.put("brand",DeviceHelper.getManufacturer());
            jsonData.put("model",DeviceHelper.getModel());

            // The whole JSON body goes into the single "reqdata" form parameter, next to the
            // common parameters from App.buildCommonParams.
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(jsonData));

            App.getHttpHelperWithConfig().post(reqUrl, params, 1, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        Log.d(tag, "onSuccess>>>>content: " + content);
                    }
                    // Results are checked in three layers: the HTTP status, then the envelope's
                    // isSuccess, then the login result "0".
                    if (App.isSuccessCode(statusCode)) {
                        try {
                            RootEntity rootEntity = RootEntity.getPublicEntity(content);
                            if (rootEntity.isSuccess()) {
                                // The need-to-check flag is cleared as soon as the envelope
                                // reports success, even when the login result itself is not "0".
                                App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(),false);
                                JSONObject jsonObject = rootEntity.getResdata();
                                LoginEntiy loginEntiy = LoginEntiy.getLoginEntity(jsonObject);
                                if ("0".equals(loginEntiy.getResult())) {
                                    // On result "0" the phone number becomes the user identifier
                                    // and the role id, and the new token and refresh id are saved
                                    // before the profile is requested.
                                    NBSAppAgent.setUserIdentifier(phone); //更新登录用户手机号
                                    App.setRoleId(phone);
                                    App.saveTokens(loginEntiy.getToken(), loginEntiy.getRefreshid());
                                    jumpUrl = loginEntiy.getJump();
                                    requestUserInfo(loginEntiy);
                                } else {
                                    if (ApiConfig.debugEnabled) {
                                        Log.d(tag, "loginRequest>>>>onSuccess>>>loginEntiy>>>>msg: " + loginEntiy.getMsg());
                                    }
                                    // Shows the server message when one exists and a generic toast
                                    // otherwise; the envelope failure branch below does the same
                                    // with its own message.
                                    if (!TextUtils.isEmpty(loginEntiy.getMsg())) {
                                        a_2.a(Toast.makeText(activity, "" + loginEntiy.getMsg() + " ", Toast.LENGTH_LONG));
                                    } else {
                                        a_2.a(Toast.makeText(activity, "", Toast.LENGTH_LONG));
                                    }
                                }
                            } else {
                                if (ApiConfig.debugEnabled) {
                                    Log.d(tag, "loginRequest>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                                }
                                if (!TextUtils.isEmpty(rootEntity.getMsg())) {
                                    a_2.a(Toast.makeText(activity, "" + rootEntity.getMsg() + " ", Toast.LENGTH_LONG));
                                } else {
                                    a_2.a(Toast.makeText(activity, "", Toast.LENGTH_LONG));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            a_2.a(Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG));
                        }
                    } else if (statusCode == ApiConfig.httpErrorCode) {
                        App.showMessageDialog(LoginActivity.this, "当前使用人数过多，请稍后重试！");
                    } else {
                        // Any other HTTP status sets the auto-upload flag, shows the service code
                        // in the toast and writes the parameters and response to the error log.
                        App.getPreferences().putBoolean(App.getInstance().getNeedToAutoUploadErrorLogKey(),true);
                        a_2.a(Toast.makeText(activity, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1201, Toast.LENGTH_LONG));
                        errorReporter.writeLogAsync(params, ApiConfig.serviceCode1201, "", "HttpStatusCode=" + statusCode + "  " + content, params.toString());
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    App.getPreferences().putBoolean(App.getInstance().getNeedToAutoUploadErrorLogKey(),true);
                    a_2.a(Toast.makeText(activity, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1201, Toast.LENGTH_LONG));
                    errorReporter.writeLogAsync(params, ApiConfig.serviceCode1201, "", error.getMessage(), params.toString());
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Runs before the request is sent: it saves the phone again, removes the old
                    // tokens and all WebView cookies so the new session starts without them, and
                    // shows the dialog.
                    prefs.putString(PrefKeys.phoneNumberKey, phone);
                    App.clearTokens();
                    clearCookies(activity);
                    progressDialog.setMessage("正在登陆中，请稍后！");
                    a_2.a(progressDialog);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.cancel();
                }

                @Override
                public void onRetry(Exception e, String content) {
                    // A retry keeps the dialog open and changes its message to a reconnecting
                    // notice that includes the service code.
                    super.onRetry(e, content);
                    App.getPreferences().putInt(PrefKeys.encryptedKey, 1);
                    progressDialog.setMessage("当前网络状况不佳，正在重新连接！" + ApiConfig.serviceCode1201);
                }
            });


        } catch (Exception e) {
            // Reached when building the body or encrypting fails before anything is sent; the
            // dialog is cancelled in case it was shown.
            e.printStackTrace();
            progressDialog.cancel();
            a_2.a(Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG));
        }

    }

    /**
     * 请求用户详细信息
     */
    private void requestUserInfo(final LoginEntiy loginEntiy) {
        // Sends service 1301 and, on success, caches the profile, roles and groups, saves the
        // login state, then navigates or shows an alert. A "relogin" status leads to refreshToken
        // instead.
        if (!ConnectivityUtil.isNetworkAvailable()) {
            // Without a network nothing is sent and no dialog appears, which on the auto-login
            // path simply leaves the login form on screen.
            a_2.a(Toast.makeText(this, "当前没有网络，请设置网络后重试！", Toast.LENGTH_SHORT));
        } else {
            String reqUrl = ApiConfig.buildApiUrl(ApiConfig.serviceCode1301);
            Map<String, String> params = App.buildCommonParams();
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("mobile", phone);
                jsonData.put("", com.xiaomi.mipush.sdk.c_2.k(activity));
                jsonData.put("", deviceId);
                jsonData.put("systemVersion", "android");
                jsonData.put("osVersion", DeviceHelper.getOsVersionName());
                jsonData.put("networkStatus", NetworkInfo.getNetworkTypeName(NetworkInfo.getNetworkType(activity)));
                jsonData.put("operator", NetworkInfo.getOperatorName(activity));
                jsonData.put("brand", DeviceHelper.getManufacturer());
                jsonData.put("model", DeviceHelper.getModel());
                params.put("reqdata", NBSJSONObjectInstrumentation.toString(jsonData));
                App.getHttpHelperWithConfig().post(reqUrl, params, 1, new AsyncResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        if (App.isSuccessCode(statusCode)) {
                            try {
                                if (ApiConfig.debugEnabled) {
                                    Log.i(tag, "onSuccess>>>>content: " + content);
                                }
                                // The content is parsed twice: as a raw JSONObject to read
                                // "resdata", and as a RootEntity for the status and message.
                                JSONObject json = NBSJSONObjectInstrumentation.init(content);
                                RootEntity rootEntity = RootEntity.getPublicEntity(content);
                                if (rootEntity.isSuccess()) {
                                    //开启小米推送
                                    if (prefs.getBooleanDefaultTrue("")) {
                                        com.xiaomi.mipush.sdk.c_2.i(activity);
                                    } else{
                                        com.xiaomi.mipush.sdk.c_2.h(activity);
                                    }
                                    JSONObject jsonObject = json.optJSONObject("resdata");
                                    userName = jsonObject.optString("name");
                                    department = jsonObject.optString("department");
                                    iconUrl = jsonObject.optString("iconURL");
                                    userCode = jsonObject.optString("");
                                    defaultGroup = jsonObject.optString("defGroup");
                                    indexPage = jsonObject.optString("indexPage");
                                    qrCodeUrl = jsonObject.optString("qrCodeUrl");
                                    registerUrl = jsonObject.optString("registerUrl");
                                    troubleUrl = jsonObject.optString("troubleUrl");
                                    feedBackUrl = jsonObject.optString("feedBackUrl");
                                    bossCode = jsonObject.optString("bossCode");
                                    customServiceUrl = jsonObject.optString("customservice_url");
                                    esopUrl = jsonObject.optString("esopUrl");
                                    // optBoolean yields false when "esopShowHead" is missing, so
                                    // the web page's header is hidden by default.
                                    esopShowHead = jsonObject.optBoolean("esopShowHead");
                                    k.b().a(phone);
                                    // city, country and channel are each passed on as received, or
                                    // as "0" when missing or empty; a response without "country"
                                    // sends ("country", "0").
                                    String city = jsonObject.optString("city");
                                    if (!TextUtils.isEmpty(city)) {
                                        k.b().a("city", city);
                                    } else k.b().a("city", "0");
                                    String country = jsonObject.optString("country");
                                    if (!TextUtils.isEmpty(country)) {
                                        k.b().a("country", country);
                                    } else k.b().a("country", "0");
                                    String channel= jsonObject.optString("channel");
                                    if (!TextUtils.isEmpty(channel)) {
                                        k.b().a("channel", channel);
                                    } else k.b().a("channel", "0");

                                    // defGroup is cached as the city code and indexPage as the
                                    // area code.
                                    App.setCityCode(defaultGroup);

                                    App.setAreaCode(indexPage);

                                    JSONArray rolesArray = jsonObject.optJSONArray("roles");
                                    String adminRoleCode = "";
                                    roleList.clear();
                                    adminRoleList.clear();
                                    if (rolesArray != null) {
                                        // Sorts roles into two lists. An entry with an empty
                                        // groupName and a non-empty roleName goes to roleList, and
                                        // an entry in the "运营管理人员" group goes to adminRoleList.
                                        // adminRoleCode keeps the roleCode of the last such group
                                        // entry.
                                        for (int i = 0; i < rolesArray.length(); i++) {
                                            JSONObject roleObj = rolesArray.optJSONObject(i);
                                            if ("".equals(roleObj.optString("groupName"))&&!"".equals(roleObj.optString("roleName"))) {
                                                RoleEntity obj = new RoleEntity();
                                                obj.setRoleId(roleObj.optString("roleCode"));
                                                obj.setRoleName(roleObj.optString("roleName"));
                                                roleList.add(obj);
                                            }
                                            // Example: roles {groupName "", roleName "A"}, {group
                                            // "运营管理人员", roleCode "7"} and {same group, roleCode
                                            // "9"} give roleList [A], two admin entries and
                                            // adminRoleCode "9"; with no admin entries the code
                                            // stays "".
                                            if ("运营管理人员".equals(roleObj.optString("groupName"))) {
                                                adminRoleCode =  roleObj.optString("roleCode");
                                                RoleEntity obj = new RoleEntity();
                                                obj.setGroupId(roleObj.optString("groupId"));
                                                obj.setGroupName(roleObj.optString("groupName"));
                                                obj.setRoleId(roleObj.optString("roleCode"));
                                                obj.setRoleName(roleObj.optString("roleName"));
                                                adminRoleList.add(obj);
                                            }
                                        }
                                    }
                                    //缓存
                                    App.setOrgRoles(roleList);
                                    App.setRoleCode(adminRoleCode);

                                    App.setRoleList(adminRoleList);

                                    JSONArray groupListArray = jsonObject.optJSONArray("groupList");
                                    groupList.clear();
                                    if (groupListArray != null) {
                                        // Each groupList entry copies groupId into both the group
                                        // id and the role id, and "group" into both names, so
                                        // group entries look the same as role entries to
                                        // App.setUserRoles.
                                        for (int i = 0; i < groupListArray.length(); i++) {
                                            JSONObject groupObj = groupListArray.optJSONObject(i);
                                            RoleEntity obj = new RoleEntity();
                                            obj.setGroupId(groupObj.optString("groupId"));
                                            obj.setGroupName(groupObj.optString("group"));
                                            obj.setRoleId(groupObj.optString("groupId"));
                                            obj.setRoleName(groupObj.optString("group"));
                                            groupList.add(obj);
                                        }
                                    }
                                    App.setUserRoles(groupList);

                                    //记录登录
                                    saveLoginState();

                                    // Below API 21 the stored force-update flag is checked first:
                                    // "1" shows the stored message with a dialog that finishes the
                                    // activity on OK, "0" falls through to the server code, and
                                    // any other value, including empty, does nothing.
                                    if (Build.VERSION.SDK_INT < 21) {
                                        String forceIfShow = App.getPreferences().getString2(PrefKeys.forcePopupKey);
                                        String forceUpdateMsg = App.getPreferences().getString2(PrefKeys.forceMsgKey);
                                        if ("1".equals(forceIfShow)) {
                                            showAlertDialog(LoginActivity.this.activity, forceUpdateMsg, true);
                                        } else if ("0".equals(forceIfShow)) {
                                            String code = jsonObject.optString("code");
                                            String msg = jsonObject.optString("msg");
                                            if ("1".equals(code)) {
                                                showAlertDialog(LoginActivity.this.activity, msg, false);
                                            } else if ("0".equals(code)) {
                                                navigateAfterLogin();
                                            }
                                        }
                                    } else {
                                        // On API 21 and above only the response's own code is
                                        // checked: "1" shows msg in a dialog that does not close
                                        // the activity, "0" navigates on, and any other value
                                        // leaves the user on the login screen.
                                        String code = jsonObject.optString("code");
                                        String msg = jsonObject.optString("msg");
                                        if ("1".equals(code)) {
                                            showAlertDialog(LoginActivity.this.activity, msg, false);
                                        } else if ("0".equals(code)) {
                                            navigateAfterLogin();
                                        }
                                    }
                                } else {
                                    //是否需要重新登录
                                    if ("relogin".equals(rootEntity.getStatus())) {
                                        //获取refreshToken和phoneNum，如果有值，则直接调用刷新token接口
                                        if (!TextUtils.isEmpty(prefs.getString2("shuaxintoken")) && !TextUtils.isEmpty(prefs.getString2(PrefKeys.phoneNumberKey))) {
                                            refreshToken();
                                        } else {
                                            a_2.a(Toast.makeText(activity, "", Toast.LENGTH_SHORT));
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(rootEntity.getMsg())) {
                                            if (ApiConfig.debugEnabled) {
                                                Log.i(tag, "requestUserInfoFromServer>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                                            }
                                        }
                                        //offline状态不提示
                                        if (!"offline".equals(rootEntity.getStatus())) {
                                            a_2.a(Toast.makeText(App.getInstance(), "" + rootEntity.getMsg(), Toast.LENGTH_SHORT));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Parse errors anywhere in the success branch end here, and the
                                // user is shown the exception message.
                                e.printStackTrace();
                                if (ApiConfig.debugEnabled) {
                                    Log.i(tag, "onSuccess>>>>Exception: " + e.getMessage());
                                }
                                a_2.a(Toast.makeText(App.getInstance(), "解析用户信息异常" + e.getMessage(), Toast.LENGTH_SHORT));
                            }
                        } else if (statusCode == ApiConfig.httpErrorCode) {
                            App.showMessageDialog(LoginActivity.this, "当前使用人数过多，请稍后重试！");
                        } else {
                            App.getPreferences().putBoolean(App.getInstance().getNeedToAutoUploadErrorLogKey(),true);
                            a_2.a(Toast.makeText(activity, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1301, Toast.LENGTH_LONG));
                            errorReporter.writeLogAsync(params, ApiConfig.serviceCode1301, "", "HttpStatusCode=" + statusCode + "  " + content, params.toString());
                        }
                    }

                    @Override
                    public void onFailure(Exception error, String content) {
                        super.onFailure(error, content);
                        App.getPreferences().putBoolean(App.getInstance().getNeedToAutoUploadErrorLogKey(),true);
                        a_2.a(Toast.makeText(activity, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1301, Toast.LENGTH_LONG));
                        errorReporter.writeLogAsync(params, ApiConfig.serviceCode1301, "", error.getMessage(), params.toString());
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog.setMessage("正在获取用户信息中，请稍后！");
                        a_2.a(progressDialog);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressDialog.cancel();
                    }

                    @Override
                    public void onRetry(Exception e, String content) {
                        super.onRetry(e, content);
                        App.getPreferences().putInt(PrefKeys.encryptedKey, 1);
                        progressDialog.setMessage("当前网络状况不佳，正在重新连接！" + ApiConfig.serviceCode1301);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.cancel();
                a_2.a(Toast.makeText(activity, "请求用户信息失败 " + e.getMessage(), Toast.LENGTH_LONG));
            }
        }

    }

    /**
     * 登陆成功
     **/
    private void saveLoginState() {
        // Writes the session and profile values into preferences and saves a newly constructed
        // User through UserManager; a failure while saving the user is printed and ignored.
        User user = new User();
        prefs.putString(PrefKeys.phoneNumberKey, phone);
        // The password is written only when non-empty. On the auto-login path the password field
        // variable is still null, so the stored password is kept.
        if (!TextUtils.isEmpty(password)) {
            prefs.putString("CurrentPhonePwd", password);
        }
        // An empty icon URL leaves the previous head image URL in place, while the string fields
        // below are always written, even when they are empty.
        if (!TextUtils.isEmpty(iconUrl)) {
            prefs.putString(PrefKeys.getUserHeadUrlKey(), iconUrl);
        }
        prefs.putBoolean("UserLoginStatus", true);
        // This flag, copied from the checkbox, decides whether onCreate attempts auto-login on the
        // next launch.
        prefs.putBoolean("CurrentAutoLoginStatus", autoLoginCheckBox.isChecked());
        prefs.putString(PrefKeys.getDefaultBusinessRoleKey(), userCode);
        prefs.putString("CurrentUserDepartment", department);
        prefs.putString("CurrentUserName", userName);
        prefs.putString(PrefKeys.settingQrCodeUrlKey, qrCodeUrl);
        prefs.putString(PrefKeys.registerUrlKey, registerUrl);
        prefs.putString(PrefKeys.troubleUrlKey, troubleUrl);
        prefs.putString(PrefKeys.feedbackUrlKey, feedBackUrl);
        prefs.putString(PrefKeys.bossCodeKey, bossCode);
        prefs.putString(PrefKeys.customServiceUrlKey, customServiceUrl);
        try {
            UserManager.saveUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ApiConfig.debugEnabled) {
            Log.i(tag, "登录用户手机号和登录状态-----" + UserManager.getInstance().getCurrentPhoneNumber()
                    + "-" + App.isUserLoggedIn());
        }
    }


    //登陆成功之后跳转
    private void navigateAfterLogin() {
        // Starts GestureCheckService if it is not running, then opens a screen chosen by
        // indexPage; every branch that starts a screen finishes this activity.
        if (!App.getInstance().isServiceRunning(this, "com.melrolix.jxmobileunifledplatform.service.GestureCheckService")) {
            startService(new Intent(LoginActivity.this, GestureCheckService.class));
        }
        // An empty indexPage, which is also what a missing key gives, goes to
        // MainBusinessActivity; "运营管理人员" goes to the web page or MainActivity.
        if ("".equals(indexPage)) {
            Intent intent = new Intent(this, MainBusinessActivity.class);
            a_2.a((Context) this, intent);
            finish();
        } else if ("运营管理人员".equals(indexPage)) {
            if (TextUtils.isEmpty(esopUrl)) {
                Intent intent = new Intent(this, MainActivity.class);
                a_2.a((Context) this, intent);
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", esopUrl);
                intent.putExtra("isShow", esopShowHead);
                a_2.a((Context) this, intent);
            }
            finish();
        } else if ("统一营销平台".equals(indexPage)) {
            Intent intent = new Intent(this, UnifiedBusinessActivity.class);
            a_2.a((Context) this, intent);
            finish();
        } else if ("后台支持人员".equals(indexPage)) {
            Intent intent = new Intent(this, CustomerSystemActivity.class);
            a_2.a((Context) this, intent);
            finish();
        } else {
            // Any unrecognized value is shown in a toast and the user stays on the login screen.
            a_2.a(Toast.makeText(this, "" + indexPage, Toast.LENGTH_SHORT));
        }
    }


    //确定手机号是否已经注册，决定跳转到登录或者注册页面
    private void checkHasRegister(String mobile) {
        // Sends service 1001 for the typed number. It acts only on status "success" with result
        // "1", where it opens RegisterActivity with the account text as "mobile" and closes this
        // screen; every other outcome, including a failure, is silently ignored.
        String reqUrl = ApiConfig.buildApiUrl(ApiConfig.serviceCode1001);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("mobile", mobile);
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(jsonData));
            App.getHttpHelperWithConfig().post(reqUrl, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if ("success".equals(rootEntity.getStatus())) {
                            JSONObject jsonObject = rootEntity.getResdata();
                            String result = jsonObject.optString("result");
                            if ("1".equals(result)) {
                                // A running GestureCheckService is stopped before the switch to
                                // the register screen, as in onClick's register path.
                                if (App.getInstance().isServiceRunning(LoginActivity.this, "com.melrolix.jxmobileunifledplatform.service.GestureCheckService")){
                                    stopService(new Intent(LoginActivity.this,GestureCheckService.class));
                                }
                                Intent intent = new Intent(activity,RegisterActivity.class);
                                intent.putExtra("mobile",a_2.a(accountEdit).toString());
                                a_2.a((Context) LoginActivity.this, intent);
                                activity.finish();
                                if (ApiConfig.debugEnabled) {
                                    Log.i(tag, "checkHasRegister>>>>onSuccess>>>>msg: " + jsonObject.optString("msg"));
                                }
                                a_2.a(Toast.makeText(App.getInstance(), "" + jsonObject.optString("msg"), Toast.LENGTH_SHORT));
                            }
                        }
                    } catch (Exception e) {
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
     * 获取应用系统消息
     **/
    private void requestSystemInfo() {
        // Sends service 1205 with the saved phone and the network type converted to a string; the
        // progress dialog is used like in the other requests.
        String reqUrl = ApiConfig.buildApiUrl(ApiConfig.serviceCode1205);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("mobile", App.getPreferences().getString2(PrefKeys.phoneNumberKey));
            jsonData.put("network", "" + NetworkInfo.getNetworkType(this));
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(jsonData));
            App.getHttpHelperWithConfig().post(reqUrl, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        Log.d(tag, "onSuccess-poststicky");
                    }
                    // The raw content is posted as a sticky event for any status code; all
                    // interpretation is left to onMessageEvent, and only transport failures are
                    // reported here.
                    EventBus.getDefault().postSticky(new TextHolder(content));
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // The transport failure is shown with the service code and logged, but unlike
                    // the other requests it does not set the auto-upload flag.
                    a_2.a(Toast.makeText(LoginActivity.this, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1205, Toast.LENGTH_LONG));
                    errorReporter.writeLogAsync(params, ApiConfig.serviceCode1205, "", error.getMessage(), params.toString());
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.setMessage("正在获取系统信息，请稍后！");
                    a_2.a(progressDialog);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.cancel();
                }

                @Override
                public void onRetry(Exception e, String content) {
                    super.onRetry(e, content);
                    App.getPreferences().putInt(PrefKeys.encryptedKey, 1);
                    progressDialog.setMessage("当前网络状况不佳，正在重新连接！" + ApiConfig.serviceCode1205);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 刷新token
     */
    private void refreshToken() {
        // Exchanges the stored refresh id and password for new tokens through service 1003, then
        // repeats requestUserInfo, which takes the same branches again, including another refresh
        // if it still gets "relogin".
        String reqUrl = ApiConfig.buildApiUrl(ApiConfig.serviceCode1003);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("mobile", prefs.getString2(PrefKeys.phoneNumberKey));
            // Builds the same MD5, AES and hex value as requestLogin, but from the password stored
            // in preferences rather than the form field.
            jsonData.put("password", HexUtils.toHex(AesUtil.encrypt(Md5Utils.md5(prefs.getString2("CurrentPhonePwd"), Md5Utils.charsetName).getBytes("utf-8"), AesUtil.hexToBytes(""), AesUtil.hexToBytes(""))));
            jsonData.put("refreshid", prefs.getString2("shuaxintoken"));
            jsonData.put("", com.xiaomi.mipush.sdk.c_2.k(activity));
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(jsonData));
            App.getHttpHelperWithConfig().post(reqUrl, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (App.isSuccessCode(statusCode)) {
                        try {
                            RootEntity rootEntity = RootEntity.getPublicEntity(content);
                            if (rootEntity.isSuccess()) {
                                JSONObject jsonObject = rootEntity.getResdata();
                                // Only result "0" saves the new token and refresh id; any other
                                // result, or an envelope failure, shows a toast and stops.
                                if ("0".equals(jsonObject.optString("result"))) {
                                    App.saveTokens(jsonObject.optString("token"), jsonObject.optString("refreshid"));
                                    requestUserInfo(null);
                                } else {
                                    a_2.a(Toast.makeText(activity, "", Toast.LENGTH_LONG));
                                }
                            } else {
                                a_2.a(Toast.makeText(activity, "", Toast.LENGTH_LONG));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            a_2.a(Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG));
                        }
                    } else {
                        // Every status that is not a success is treated the same here: there is no
                        // separate busy dialog and no auto-upload flag, just a toast and a log
                        // entry.
                        a_2.a(Toast.makeText(activity, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1003, Toast.LENGTH_LONG));
                        errorReporter.writeLogAsync(params, ApiConfig.serviceCode1003, "", "HttpStatusCode=" + statusCode + "  " + content, params.toString());
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    a_2.a(Toast.makeText(activity, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1003, Toast.LENGTH_LONG));
                    errorReporter.writeLogAsync(params, ApiConfig.serviceCode1003, "", error.getMessage(), params.toString());
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.setMessage("刷新Token...");
                    a_2.a(progressDialog);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.cancel();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.cancel();
            a_2.a(Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG));
        }

    }

    /**
     * 清除Cookie
     */
    public void clearCookies(Context context) {
        // The CookieSyncManager instance is created before CookieManager is used, then every
        // cookie held by the app's WebView is removed, not just those of one server.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Shows a dialog that cannot be dismissed by the user; only when canQuit is true does OK
     * finish the activity, as on the force-update path. The other callbacks do nothing, so a
     * non-quitting alert just leaves the login screen in place.
     */
    private void showAlertDialog(Activity context, String msg, final boolean canQuit) {
        DialogHelper.showDialog(context, "", msg, false, "", "", true, new DialogHelper.DialogCallback() {
            @Override
            public void onDialogShown() {

            }

            @Override
            public void onOkClick() {
                //强制更新
                if (canQuit) {
                    finish();
                }
            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onBackKey() {

            }

            @Override
            public void onDialogCancelled() {

            }
        });
    }
}
