/*
 * Implements the settings screen: it shows the signed-in user's name, department, phone, head
 * photo and current role from preferences and app state, and sends taps on each row to dialogs or
 * other activities. The root view is inflated once and reused across view recreation, and a flag
 * keeps listener setup to the first onActivityCreated. Changing the head photo is a chain of
 * activity results: a camera shot or gallery pick goes to a system crop, whose output file is
 * decoded, Base64-encoded and uploaded. Other flows switch the default role, clear caches, sign
 * out and show an update dot from cached version data.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.MainBusinessCache;
import com.melrolix.jxmobileunifledplatform.base.cache.UnifiedNetManager;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.entity.UpdateEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.AppUpdateManager;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.RoleSelectDialog;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.utils.ExitToLoginUtils;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.utils.StorageHelper;
import com.melrolix.jxmobileunifledplatform.utils.glide.GlideCatchUtil;
import com.melrolix.jxmobileunifledplatform.view.CircularImage;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.jxmobileunifledplatform.view.GuideManager;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;
import com.melrolix.library.jsinterface.utils.ImageUtils;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置页面fragment
 */
@NBSInstrumented
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag, taken from the runtime class name so subclasses log under their own name.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Root view kept after the first inflate so onCreateView can hand back the same widgets, with
     * their state and listeners, instead of inflating again.
     */
    private View cachedView;
    private ImageButton closeButton;
    private TextView backTitleText, centerTitleText, rightTitleText;
    /**
     * Captured once in onCreate and used by every dialog, toast and callback, including
     * asynchronous ones that may run after the fragment detaches.
     */
    private Activity hostActivity;
    private SharedPrefs appPrefs;
    private UserManager userInfo;
    private ProgressDialog progressDialog;
    private RoleSelectDialog roleSelector;
    private MainBusinessCache accountHelper;
    private UnifiedNetManager roleHelper;
    private AppUpdateManager versionChecker;
    /**
     * Raw cached JSON of the last version-update response, read in onCreate and parsed only by
     * checkUpdate.
     */
    private String updateResponse;
    private ImageView updateRedCircle;
    /**
     * Guards the one-time setup in onActivityCreated(): because the view is reused, it can run again on the same
     * widgets, and without this flag listeners would be re-added and checkUpdate and the guide
     * would run each time.
     */
    private boolean initialized = false;
    /**
     * Set by openCamera just before the capture intent starts, and read back when the camera
     * result arrives, so it must still hold the same file at that point.
     */
    private File cameraFile;
    /**
     * Set each time buildCropIntent runs; onActivityResult decodes it after a crop, and
     * uploadHeadPhoto stores its path as the head image after a successful upload.
     */
    private File cropFile;
    /**
     * Holds the JPEG (quality 50) made from the last cropped bitmap; the upload encodes the bitmap
     * itself rather than these bytes.
     */
    private byte[] imageBytes;

    private ToggleButton noticeToggle;
    private Button exitLoginButton;
    private CircularImage headerImage;
    private LinearLayout userHeadLayout, roleLayout, modifyPwdLayout, versionLayout, qrCodeLayout, logLayout, safeLayout, cleanCacheLayout;
    private TextView usernameText, roleText, departmentText, telNumberText, cleanCacheText;
    private ImageView roleArrowImage;
    private GlideCatchUtil cacheUtil;
    private GuideManager guideTip;
    private LogManager loadingHelper;
    /**
     * The three request codes must stay distinct, because onActivityResult tells the camera,
     * crop and gallery results apart only by these values.
     */
    private final int requestCodeCamera = 100;
    /**
     * Distinct from the camera and gallery codes so a crop result is never mistaken for a capture
     * or pick.
     */
    private final int requestCodeCrop = 101;
    private final int requestCodeGallery = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Helpers and cached data are built here, before any view exists, because onCreateView and
        // onActivityCreated read appPrefs, cacheUtil and updateResponse.
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        progressDialog = new LoadingDialog(hostActivity, R.style.CustomDialog);
        appPrefs = App.getPreferences();
        userInfo = UserManager.getInstance();
        roleSelector = new RoleSelectDialog(hostActivity);
        accountHelper = new MainBusinessCache(hostActivity);
        roleHelper = new UnifiedNetManager(hostActivity);
        cacheUtil = new GlideCatchUtil();
        versionChecker = new AppUpdateManager();
        // If nothing is cached under this key, checkUpdate fails to parse it, catches the
        // exception and leaves the update dot as inflated.
        updateResponse = accountHelper.loadDefaultJson(JsonKeys.versionUpdateKey);
        loadingHelper = new LogManager(hostActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A view can have only one parent, so a reused root must be detached from its old
        // container first or adding it again would throw IllegalStateException.
        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
            view = cachedView;
        } else {
            // First creation only: look up every widget and fill the fields that come from
            // preferences; none of this repeats when the cached view is reused.
            view = inflater.inflate(R.layout.setting_fragment, container, false);
            closeButton = (ImageButton) view.findViewById(R.id.common_left_close_button);
            backTitleText = (TextView) view.findViewById(R.id.common_left_back_title_text);
            centerTitleText = (TextView) view.findViewById(R.id.common_center_title_textview);
            rightTitleText = (TextView) view.findViewById(R.id.common_right_title_text);
            userHeadLayout = (LinearLayout) view.findViewById(R.id.setting_user_head_layout);
            roleLayout = (LinearLayout) view.findViewById(R.id.setting_role_layout);
            versionLayout = (LinearLayout) view.findViewById(R.id.version_layout);
            modifyPwdLayout = (LinearLayout) view.findViewById(R.id.setting_modify_pwd_layout);
            exitLoginButton = (Button) view.findViewById(R.id.exit_login_button);
            headerImage = (CircularImage) view.findViewById(R.id.image_header);
            cleanCacheLayout = (LinearLayout) view.findViewById(R.id.clean_cache_layout);
            qrCodeLayout = (LinearLayout) view.findViewById(R.id.erweima_layout);
            logLayout = (LinearLayout) view.findViewById(R.id.log_layout);
            safeLayout = (LinearLayout) view.findViewById(R.id.setting_safe_layout);
            roleText = (TextView) view.findViewById(R.id.text_rolers);
            roleArrowImage = (ImageView) view.findViewById(R.id.role_jiantou_image);
            telNumberText = (TextView) view.findViewById(R.id.text_telnumber);
            noticeToggle = (ToggleButton) view.findViewById(R.id.setting_notice_toggle);
            usernameText = (TextView) view.findViewById(R.id.text_username);
            usernameText.setText(appPrefs.getString2("CurrentUserName"));
            departmentText = (TextView) view.findViewById(R.id.text_department);
            String department = appPrefs.getString2("CurrentUserDepartment");
            // The literal text "null" stored for a missing department is shown as an empty label.
            if ("null".equals(department)) {
                department = "";
            }
            departmentText.setText(department);
            updateRedCircle = (ImageView) view.findViewById(R.id.update_version_red_circle);
            cleanCacheText = (TextView) view.findViewById(R.id.text_cleancache);
            // The cache size is computed only at first inflate; after a clear, the label is set
            // directly to "0.0KB" rather than measured again.
            cleanCacheText.setText(cacheUtil.getCacheSize());

            // The log row is hidden when no trouble URL is stored; onClick checks the URL again,
            // so the row does nothing even if it becomes visible without one.
            if (TextUtils.isEmpty(appPrefs.getString2(PrefKeys.troubleUrlKey))) {
                logLayout.setVisibility(View.GONE);
            } else {
                logLayout.setVisibility(View.VISIBLE);
            }
            cachedView = view;
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The body runs once per fragment instance; on later calls the widgets are the cached ones
        // and already configured.
        if (!initialized) {
            initialized = true;
            closeButton.setVisibility(View.GONE);
            backTitleText.setVisibility(View.GONE);
            rightTitleText.setVisibility(View.GONE);
            centerTitleText.setText("设置");

            // Needs updateRedCircle from onCreateView and updateResponse from onCreate, so it
            // cannot move earlier than this callback.
            checkUpdate();

            userHeadLayout.setOnClickListener(this);
            roleLayout.setOnClickListener(this);
            versionLayout.setOnClickListener(this);
            modifyPwdLayout.setOnClickListener(this);
            exitLoginButton.setOnClickListener(this);
            cleanCacheLayout.setOnClickListener(this);
            qrCodeLayout.setOnClickListener(this);
            logLayout.setOnClickListener(this);
            safeLayout.setOnClickListener(this);

            telNumberText.setText(userInfo.getCurrentPhoneNumber());
            // The stored state (default true) is applied before the listener is attached, so this
            // setChecked does not trigger the push toggle or write the preference again.
            noticeToggle.setChecked(appPrefs.getBooleanDefaultTrue("XiaoMiSwitch"));
            noticeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    com.growingio.android.sdk.a.a_2.a(this, buttonView, isChecked);
                    if (isChecked) {
                        com.xiaomi.mipush.sdk.c_2.i(hostActivity);
                    } else {
                        com.xiaomi.mipush.sdk.c_2.h(hostActivity);
                    }
                    // The new state is saved after the branch, so the next setup shows whatever
                    // the user last chose.
                    appPrefs.putBoolean("XiaoMiSwitch", isChecked);
                }
            });
            // Called last so the role row it points at already has its click listener.
            showGuideTip();
        }
    }

    /**
     * Returns whatever App.setCityCode last stored; the role dialog stores the chosen role name
     * there, which is what onResume shows as the current role.
     */
    public String getBaseUrl() {
        return App.getCityCode();
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so a new head photo or role set elsewhere is picked
        // up without rebuilding the view.
        super.onResume();
        // The stored head URL may be a remote address or the absolute path of the local crop file
        // written by uploadHeadPhoto; both load the same way, with ic_header_img shown
        // when loading fails.
        GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(appPrefs.getString2(PrefKeys.getUserHeadUrlKey()))
                .error(R.drawable.ic_header_img)
                .into(headerImage);
        String selectedRole = getBaseUrl();
        // With no roles, the arrow is hidden and the label reads "当前：无"; showRoleDialog also does
        // nothing in that case.
        if (App.getUserRoles() == null || App.getUserRoles().size() == 0) {
            roleText.setText("当前：无");
            roleArrowImage.setVisibility(View.GONE);
        } else {
            // An empty stored role is shown as "无" with a trailing space, for example "当前：无 ", so
            // showRoleDialog later passes "无 " as the current group.
            if (TextUtils.isEmpty(selectedRole)) {
                selectedRole = "无";
                roleText.setText("当前：" + selectedRole + " ");
            } else {
                roleText.setText("当前：" + selectedRole);
            }
            roleArrowImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The capture wrote into cameraFile, so that file, not the returned intent, feeds the
            // crop; the File overload converts it to a URI the cropper may read.
            if (requestCode == requestCodeCamera && resultCode == Activity.RESULT_OK) {
                cropPhoto(cameraFile);
            }

            // The picked image's content URI goes straight to the crop; a null data intent skips
            // it, and the result code is not checked here.
            if (requestCode == requestCodeGallery && data != null) {
                cropPhoto(data.getData());
            }

            if (requestCode == requestCodeCrop && resultCode == Activity.RESULT_OK) {
                Bitmap bmp;
                try {
                    // A missing crop file or an undecodable one ends the flow silently, with no
                    // toast.
                    if (!cropFile.exists()) {
                        return;
                    }
                    Uri cameraUri = Uri.fromFile(cropFile);
                    // The stream is closed in the finally block even when decoding throws; the
                    // outer catch then shows the failure toast.
                    InputStream cropStream = hostActivity.getContentResolver().openInputStream(cameraUri);
                    try {
                        bmp = NBSBitmapFactoryInstrumentation.decodeStream(cropStream);
                    } finally {
                        if (cropStream != null) {
                            cropStream.close();
                        }
                    }
                    if (bmp == null) {
                        return;
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                    imageBytes = bytes.toByteArray();
                    NBSBitmapFactoryInstrumentation.decodeByteArray(imageBytes, 0, imageBytes.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    com.growingio.android.sdk.a.a_2.a(Toast.makeText(hostActivity, "头像上传失败！", Toast.LENGTH_SHORT));
                    return;
                }
                // Upload failures are only logged, without the decode-failure toast
                try {
                    // The decoded bitmap from the crop file is what gets Base64-encoded and sent.
                    String base64Encoded = ImageUtils.bitmapToBase64(bmp);
                    uploadHeadPhoto(base64Encoded);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        // Every path out of the switch falls through to onClickEventExit at the end, which keeps
        // the enter and exit trace calls paired.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        com.growingio.android.sdk.a.a_2.a(this, view);
        switch (view.getId()) {
            case R.id.setting_user_head_layout:
                showHeadPhotoDialog();
                break;
            case R.id.setting_role_layout:
                showRoleDialog();
                break;
            case R.id.setting_modify_pwd_layout:
                Intent modifyPwdIntent = new Intent(hostActivity, ModifyPwdActivity.class);
                // Tells the password screen it was opened from the main screen.
                modifyPwdIntent.putExtra("intentParams", "MainActivity");
                startActivity(modifyPwdIntent);
                break;
            case R.id.version_layout:
                Intent versionIntent = new Intent(getActivity(), VersionActivity.class);
                startActivity(versionIntent);
                break;
            case R.id.exit_login_button:
                showExitDialog();
                break;
            case R.id.clean_cache_layout:
                showClearCacheDialog();
                break;
            case R.id.erweima_layout:
                // Opens the stored settings QR-code URL in the in-app web view; the URL is not
                // checked for emptiness here.
                Intent saoqianpeiwangIntent = new Intent(hostActivity, WebViewActivity.class);
                saoqianpeiwangIntent.putExtra("url", appPrefs.getString2(PrefKeys.settingQrCodeUrlKey));
                startActivity(saoqianpeiwangIntent);
                break;
            case R.id.log_layout:
                if (!TextUtils.isEmpty(appPrefs.getString2(PrefKeys.troubleUrlKey))) {
                    Intent intent = new Intent(hostActivity, WebViewActivity.class);
                    intent.putExtra("url", appPrefs.getString2(PrefKeys.troubleUrlKey));
                    intent.putExtra("title", "终端信息采集");
                    startActivity(intent);
                }
                break;
            case R.id.setting_safe_layout:
                Intent safeIntent = new Intent(hostActivity, SafeSettingActivity.class);
                startActivity(safeIntent);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void showRoleDialog() {
        if (App.getUserRoles() != null && App.getUserRoles().size() != 0) {
            // Relies on the label always having the form "当前：<role>", as onResume and onConfirm
            // set it; for "当前：营销人员" the text after the full-width colon, "营销人员", is passed as the
            // selected group.
            roleSelector.selectGroupRole(roleText.getText().toString().split("：")[1], App.getUserRoles());
            roleSelector.setSubRoles(App.getRoleList());
            roleSelector.showExpandRoleDialog("请选择默认登录的角色", true, "取消", "确定", false, false, new RoleSelectDialog.OnRoleSelectListener() {
                @Override
                public void onConfirm(String roleName, RoleEntity entity) {
                    // Any role other than the two named ones is recorded as "运营管理人员", so the three
                    // values are the only ones stored.
                    if (!"营销人员".equals(roleName) && !"后台支持人员".equals(roleName)) {
                        roleName = "运营管理人员";
                    }

                    if (!TextUtils.isEmpty(roleName)) {
                        roleText.setText("当前：" + roleName);
                        // Setting the city code to the role name is what makes getBaseUrl, and so
                        // onResume, show this role later.
                        App.setCityCode(roleName);
                        // The role id is saved locally before the server call, so it stays the
                        // default even if the group change fails; a failure only shows a toast.
                        appPrefs.putString(PrefKeys.getDefaultBusinessRoleKey(), entity.getRoleId());
                        roleHelper.changeUserGroup(entity, new UnifiedNetManager.RequestCallback() {
                            @Override
                            public void onDataLoaded() {

                            }

                            @Override
                            public void onDataError() {
                                com.growingio.android.sdk.a.a_2.a(Toast.makeText(hostActivity, "切换角色失败", Toast.LENGTH_SHORT));
                            }

                            @Override
                            public void showProgress() {

                            }

                            @Override
                            public void hideProgress() {

                            }
                        });
                    } else {
                        roleText.setText("当前：无");
                    }

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onAddRole() {

                }

            });
        }

    }

    /**
     * 显示退出登录提示框
     */
    private void showExitDialog() {
        DialogHelper.showDialogWithOutsideCancel(hostActivity, "", "是否退出登录！", true,
                "取消", "确定", true, false, new DialogHelper.DialogClickListener() {

                    @Override
                    public void onClickOk() {
                        // Local sign-out comes first: auto-login flag, tokens, the stored
                        // "shuaxintoken" value and cookies are cleared before the login screen
                        // opens and this activity finishes.
                        appPrefs.remove("CurrentAutoLoginStatus");
                        App.clearTokens();
                        appPrefs.putString("shuaxintoken", "");
                        com.xiaomi.mipush.sdk.c_2.h(hostActivity);
                        clearCookies(hostActivity);
                        Intent logoutIntent = new Intent(hostActivity, LoginActivity.class);
                        startActivity(logoutIntent);
                        hostActivity.finish();
                        com.growingio.android.sdk.c.k.b().d();
                        // Sent last and its result ignored, so signing out locally never waits on
                        // or depends on the server.
                        requestLogout();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
    }

    public void uploadHeadPhoto(String imageData) {
        // The request body goes as a single "reqdata" parameter holding the JSON string, added to
        // the common parameters from App.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1313);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", userInfo.getCurrentPhoneNumber());
            jsonObject.put("headPic", imageData);
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(jsonObject));
            if (ApiConfig.debugEnabled) {
                Log.i(tag, "退出用户登录接口参数----------" + params.toString());
            }
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    super.onSuccess(statusCode, responseString);
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(responseString);
                        // On success with a non-empty headUrl in resdata, the local crop file
                        // path, not the returned URL, is shown and saved as the head image.
                        if (rootEntity.isSuccess()) {
                            if (!TextUtils.isEmpty(rootEntity.getMsg())) {
                                com.growingio.android.sdk.a.a_2.a(Toast.makeText(hostActivity, rootEntity.getMsg(), Toast.LENGTH_LONG));
                            }
                            String resultImageUrl = rootEntity.getResdata().optString("headUrl");
                            if (!TextUtils.isEmpty(resultImageUrl)) {
                                GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(cropFile.getAbsolutePath())
                                        .error(R.drawable.ic_header_img)
                                        .into(headerImage);
                                appPrefs.putString(PrefKeys.getUserHeadUrlKey(), cropFile.getAbsolutePath());
                            }
                        } else {
                            // An "offline" status sends the user back to login with the server's
                            // message; other failures are only logged, and only when debug is on.
                            if ("offline".equals(rootEntity.getStatus())) {
                                ExitToLoginUtils.getInstance(hostActivity).exitLogin(rootEntity.getMsg());
                            } else {
                                if (ApiConfig.debugEnabled) {
                                    Log.i(tag, "commitPhoto>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        com.growingio.android.sdk.a.a_2.a(Toast.makeText(hostActivity, e.getMessage(), Toast.LENGTH_LONG));
                    }
                }

                @Override
                public void onFailure(Exception tr, String content) {
                    super.onFailure(tr, content);
                    // Network failure shows a long toast; the head image and stored path are left
                    // unchanged.
                    com.growingio.android.sdk.a.a_2.a(Toast.makeText(hostActivity, "上传头像失败", Toast.LENGTH_LONG));
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestLogout() {
        // Sends only the current phone number; the handler overrides add nothing to the base class
        // behaviour.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1304);
        Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", userInfo.getCurrentPhoneNumber());
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(jsonObject));
            if (ApiConfig.debugEnabled) {
                Log.i(tag, "退出用户登录接口参数----------" + params.toString());
            }
            App.getHttpHelperWithConfig().request(url, params, new AsyncResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    super.onSuccess(statusCode, responseString);
                }

                @Override
                public void onFailure(Exception tr, String content) {
                    super.onFailure(tr, content);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCookies(Context context) {
        // CookieSyncManager must exist before CookieManager is used on older Android versions, so
        // the instance is created first.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    public void showHeadPhotoDialog() {
        // Bottom action sheet with close, camera and gallery buttons; each button closes the sheet
        // once its action has started.
        final Dialog actionSheet = new Dialog(hostActivity, R.style.photo_dialog_style);
        LinearLayout dialogView = (LinearLayout) hostActivity.getLayoutInflater().inflate(R.layout.setting_head_photo_dialog, null);
        dialogView.findViewById(R.id.photo_dialog_close_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                actionSheet.cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        dialogView.findViewById(R.id.photo_dialog_pz_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                try {
                    // The camera path needs mounted external storage; otherwise a toast asks for
                    // an SD card and the camera is not opened.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Requires the host to be a BasePermissionActivity; the camera opens only
                        // when the check reports all three permissions granted, and any exception,
                        // including a failed cast, is caught below.
                        boolean usePermission = ((BasePermissionActivity) hostActivity).permissionCheck(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        if (usePermission) {
                            openCamera();
                        }

                    } else {
                        com.growingio.android.sdk.a.a_2.a(Toast.makeText(hostActivity, "请插入SD卡。。", Toast.LENGTH_SHORT));
                    }
                    // Reached after both branches, so the sheet closes whether or not the camera
                    // opened, unless an exception skipped it.
                    actionSheet.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        dialogView.findViewById(R.id.photo_dialog_gallery_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                openGallery();
                actionSheet.cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        actionSheet.setContentView(dialogView);
        actionSheet.setCancelable(true);
        actionSheet.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = actionSheet.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window dialogWindow = actionSheet.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.photo_dialog_animation);
        com.growingio.android.sdk.a.a_2.a(actionSheet);
    }

    /**
     * 照相
     */
    private void openCamera() {
        try {
            File externalPath;
            // Falls back to the app cache directory when there is no external storage directory;
            // both paths end in /DCIM/Camera, created if missing.
            if (Environment.getExternalStorageDirectory() == null) {
                externalPath = new File(StorageHelper.getCacheDirectory(hostActivity) + "/DCIM/Camera");
            } else {
                externalPath = new File(StorageHelper.getExternalStoragePath() + "/DCIM/Camera");
            }
            if (!externalPath.exists()) {
                externalPath.mkdirs();
            }
            Date date = new Date(System.currentTimeMillis());
            // The name is the quoted prefix followed by the time to the second, plus ".jpg", so
            // two shots in the same second share one file name.
            SimpleDateFormat format = new SimpleDateFormat("'IM_IMG'_yyyyMMdd_HHmmss");
            String photofile = format.format(date);
            photofile = photofile + ".jpg";
            cameraFile = new File(externalPath, photofile);

            Uri cameraUri = getFileUri(cameraFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= 24) {
                // Lets the camera app write the captured image into the content URI on API 24 and
                // above.
                cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(cameraIntent, requestCodeCamera);
        } catch (ActivityNotFoundException e) {
            com.growingio.android.sdk.a.a_2.a(Toast.makeText(hostActivity, "相机设备启动失败！", Toast.LENGTH_LONG));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 切图
     */
    private void cropPhoto(File uri) {
        try {
            if (ApiConfig.debugEnabled) {
                Log.i(tag, "doCropPhoto-------------------");
            }
            // Converts the file through getFileUri so the cropper receives a content URI on API
            // 24+ and a file URI below.
            Uri tempImageUri = getFileUri(uri);
            Intent intent = buildCropIntent(tempImageUri);
            startActivityForResult(intent, requestCodeCrop);
        } catch (Exception e) {
            // Any failure to start the crop is shown as the exception message followed by dashes.
            com.growingio.android.sdk.a.a_2.a(Toast.makeText(hostActivity, e.getMessage() + "------", Toast.LENGTH_LONG));
        }
    }

    /**
     * Used for gallery picks, whose URI already comes from the content provider and needs no
     * conversion.
     */
    private void cropPhoto(Uri uri) {
        try {
            if (ApiConfig.debugEnabled) {
                Log.i(tag, "doCropPhoto-------------------");
            }
            Intent intent = buildCropIntent(uri);
            startActivityForResult(intent, requestCodeCrop);
        } catch (Exception e) {
            com.growingio.android.sdk.a.a_2.a(Toast.makeText(hostActivity, e.getMessage() + "------", Toast.LENGTH_LONG));
        }
    }

    /**
     * Builds the system crop intent for a square 1:1 crop scaled to 150×150, and as a side effect
     * points cropFile at a new file for the result.
     */
    private Intent buildCropIntent(Uri tempImageUri) {
        Intent intent = new Intent();
        Uri outPutUri = null;
        intent.setAction("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            // Read and write grants let the cropper open the source content URI on API 24+.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(tempImageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);

        // Unlike openCamera, the crop output always goes under the external storage directory,
        // with no cache-directory fallback.
        File externalPath = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        if (!externalPath.exists()) {
            externalPath.mkdirs();
        }
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'IM_IMG_cropsamll'_yyyyMMdd_HHmmss");
        String photofile = format.format(date);
        photofile = photofile + ".jpg";
        cropFile = new File(externalPath, photofile);

        // The cropper is told to write to this file URI, and onActivityResult reads the same
        // cropFile, so both must refer to the same file.
        outPutUri = Uri.parse("file:///" + cropFile.getAbsolutePath());
        intent.putExtra("output", outPutUri);
        return intent;
    }

    /**
     * 相册
     */
    private void openGallery() {
        try {
            // Opens a picker over external image media; the result arrives with
            // requestCodeGallery.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, requestCodeGallery);
        } catch (Exception e) {
            com.growingio.android.sdk.a.a_2.a(Toast.makeText(hostActivity, "打开相册失败!", Toast.LENGTH_LONG));
        }
    }

    private Uri getFileUri(File cameraFile) {
        Uri tempImageUri;
        // On API 24+ the URI comes from the FileProvider registered under "<package
        // name>.provider", so the manifest authority and file paths must match; older versions use
        // a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            tempImageUri = FileProvider.getUriForFile(hostActivity, hostActivity.getPackageName() + ".provider", cameraFile);
        } else {
            tempImageUri = Uri.fromFile(cameraFile);
        }
        return tempImageUri;
    }

    /**
     * 清除缓存
     */
    private void showClearCacheDialog() {
        DialogHelper.showDialog(getActivity(), "提示", "是否清除缓存？", true, "取消", "确定", true, new DialogHelper.DialogCallback() {
            @Override
            public void onOkClick() {
                // Clears the image disk cache kept by cacheUtil, then sets the label directly
                // rather than measuring again.
                cacheUtil.clearCacheDiskSelf();
                cleanCacheText.setText("0.0KB");
                // A temporary WebView is created only to clear the shared WebView cache;
                // clearCache(true) includes files on disk.
                WebView webView = new WebView(hostActivity);
                webView.clearCache(true);
            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onDialogShown() {

            }

            @Override
            public void onDialogCancelled() {

            }

            @Override
            public void onBackKey() {

            }
        });
    }

    /**
     * 新手导览
     */
    public void showGuideTip() {
        // The guide shows only while the stored flag is empty; nothing in this method sets that
        // flag.
        if (TextUtils.isEmpty(appPrefs.getString2(PrefKeys.checkMainSettingGuideFlagKey))) {
            // Waits for the first layout pass so the role row has its size and position before the
            // guide points at it.
            hostActivity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the guide attaches once; API 16
                    // renamed the removal method, hence the two branches.
                    if (Build.VERSION.SDK_INT >= 16) {
                        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    guideTip = GuideManager.attach(hostActivity);
                    guideTip.showSingleGuide(roleLayout);
                }
            });
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        try {
            // Any parse failure or missing field is caught below, leaving the dot as the layout
            // inflated it.
            UpdateEntity updateEntity = UpdateEntity.getUpdateEntity(RootEntity.getPublicEntity(updateResponse).getResdata());
            String localVersion = versionChecker.getVersionCode(hostActivity);
            // Versions are compared part by part, numerically. For example, local "2.10" against
            // new "2.9" is newer, so the dot is hidden; local "2.0" against "2.0.1" is older, so
            // the dot is shown.
            if (AppUpdateManager.compareVersions(localVersion, updateEntity.getNversion()) >= 0) {
                updateRedCircle.setVisibility(View.GONE);
            } else {
                updateRedCircle.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
