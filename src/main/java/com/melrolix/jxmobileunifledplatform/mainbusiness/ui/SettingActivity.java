/*
 * Runs the settings screen, which shows the user's head photo, the current role, the image cache
 * size and an update marker, and has rows that open the version, password, log, safe-setting and
 * role screens, plus logout. onCreate finds the views, registers this activity as click listener,
 * reads the cached version JSON and calls checkUpdate to show or hide the red dot. Changing the
 * head photo is a chain of activity results: the camera or gallery result feeds cropPhoto, the
 * crop result is decoded, and uploadHeadPhoto sends it as Base64. The cameraPhotoFile and
 * cropPhotoFile fields carry file paths between these steps, so each step reads whatever file the
 * previous step last set. Logout clears local login state, opens MainBusinessActivity with an exit
 * marker, finishes this screen and then sends the logout request.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.ui;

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
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.AppUpdateManager;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.base.cache.MainBusinessCache;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.entity.UpdateEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.BaseActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.ModifyPwdActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.SafeSettingActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.VersionActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.RoleSelectDialog;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.utils.ExitToLoginUtils;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.utils.StorageHelper;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;
import com.melrolix.jxmobileunifledplatform.utils.glide.GlideCatchUtil;
import com.melrolix.jxmobileunifledplatform.view.CircularImage;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.jsinterface.utils.ImageUtils;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Single activity that is both the screen and the click listener for its rows; onClick dispatches
 * by view id.
 */
@NBSInstrumented
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = this.getClass().getSimpleName();
    private Activity hostActivity;
    private UserManager userManager;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView titleText;
    private TextView rightTitleText;
    private LinearLayout headLayout;
    private CircularImage headImage;
    private GlideCatchUtil cacheUtil;
    private LinearLayout cleanCacheLayout;
    private LinearLayout versionLayout;
    private LinearLayout modifyPwdLayout;
    private LinearLayout logLayout;
    private LinearLayout roleLayout;
    private Button exitLoginButton;
    private TextView roleText;
    private TextView cacheSizeText;
    /**
     * Application-wide preferences that hold the current role id, the head photo location, the
     * trouble URL and the login flags read and written on this screen.
     */
    private SharedPrefs prefs;
    private ProgressDialog loadingDialog;
    /**
     * Store that onCreate reads once to get the cached version-update JSON.
     */
    private MainBusinessCache configStore;
    private RoleSelectDialog roleDialog;
    /**
     * Replaced in onCreate by App.getOrgRoles(), so it may end up null; the role dialog receives
     * whatever list is held when it opens.
     */
    private List<RoleEntity> roleList;
    private LogManager appHelper;
    /**
     * Request codes that onActivityResult uses to tell the camera, crop and gallery results apart,
     * so the three values must stay distinct.
     */
    private final int cameraRequestCode = 100;
    private final int cropRequestCode = 101;
    private final int galleryRequestCode = 102;
    /**
     * Target file of the camera capture. openCamera sets it and the camera result reads it, so it
     * is null if no capture was started from this instance.
     */
    private File cameraPhotoFile;
    /**
     * Crop output file, replaced by every buildCropIntent call; both the crop result handler and
     * the upload success callback read the file that was set last.
     */
    private File cropPhotoFile;
    /**
     * JPEG bytes, at quality 50, of the last decoded crop.
     */
    private byte[] headPhotoBytes;
    /**
     * Name of the role whose id equals the stored current role id; it stays null when no role
     * matches.
     */
    private String currentRoleName;
    private ImageView updateRedDot;
    private LinearLayout safeSettingLayout;

    /**
     * 升级相关
     */
    private AppUpdateManager versionChecker;
    /**
     * Cached JSON of the last version check, as returned by loadDefaultJson; checkUpdate parses
     * it.
     */
    private String updateResponse;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_drawer);
        hostActivity = SettingActivity.this;
        userManager = UserManager.getInstance();
        configStore = new MainBusinessCache(hostActivity);
        // LoadingDialog is assigned to a ProgressDialog field, so it must be a ProgressDialog
        // subclass.
        loadingDialog = new LoadingDialog(hostActivity, R.style.CustomDialog);
        prefs = App.getPreferences();
        cacheUtil = new GlideCatchUtil();
        appHelper = new LogManager(hostActivity);
        roleDialog = new RoleSelectDialog(hostActivity);
        roleList = new ArrayList<>();
        //设置头部区域
        closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
        backButton = (ImageButton) findViewById(R.id.common_back_button);
        // The close button is hidden and the back button shown, so the back button's own listener
        // is how the user leaves the screen; the close button still gets this activity as listener
        // further down.
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleText = (TextView) findViewById(R.id.common_center_title_textview);
        rightTitleText = (TextView) findViewById(R.id.common_right_title_text);
        headLayout = (LinearLayout) findViewById(R.id.setting_userHead_layout);
        headImage = (CircularImage) findViewById(R.id.setting_user_head_image);
        cleanCacheLayout = (LinearLayout) findViewById(R.id.clean_cache_layout);
        versionLayout = (LinearLayout) findViewById(R.id.version_layout);
        modifyPwdLayout = (LinearLayout) findViewById(R.id.setting_modify_pwd_layout);
        logLayout = (LinearLayout) findViewById(R.id.log_layout);
        roleLayout = (LinearLayout) findViewById(R.id.role_layout);
        exitLoginButton = (Button) findViewById(R.id.exit_login_button);
        updateRedDot = (ImageView) findViewById(R.id.update_version_red_circle);

        safeSettingLayout = (LinearLayout) findViewById(R.id.setting_safe_drawer_layout);
        roleText = (TextView) findViewById(R.id.text_role);
        // The empty list created above is replaced here by the organisation roles, which may be
        // null.
        roleList = App.getOrgRoles();
        String currentRoleId = prefs.getString2(PrefKeys.getCurrentRoleKey());
        if(roleList != null) {
            // The loop does not stop at the first match, so if role ids repeat, the name of the
            // last matching role is kept.
            for(int i=0; i<roleList.size(); i++) {
                if(currentRoleId.equals(roleList.get(i).getRoleId())) {
                    currentRoleName = roleList.get(i).getRoleName();
                }
            }
        }
        if(!TextUtils.isEmpty(currentRoleName)) {
            roleText.setText("当前："+currentRoleName);
        } else if (roleList != null && !roleList.isEmpty()) {
            // With no match the first role is shown; with no roles the text stays empty.
            roleText.setText("当前："+App.getOrgRoles().get(0).getRoleName());
        }
        cacheSizeText = (TextView) findViewById(R.id.text_cleancache);
        // The size string from the cache helper is shown as given; clearing the cache later
        // overwrites it with a fixed value.
        String sizeString = cacheUtil.getCacheSize();
        cacheSizeText.setText(sizeString);//glide缓存处理
        closeButton.setOnClickListener(this);
        titleText.setText("设置");
        headLayout.setOnClickListener(this);
        cleanCacheLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        logLayout.setOnClickListener(this);
        roleLayout.setOnClickListener(this);
        exitLoginButton.setOnClickListener(this);

        safeSettingLayout.setOnClickListener(this);
        //用户头像
        GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(prefs.getString2(PrefKeys.getUserHeadUrlKey())).error(R.drawable.ic_header_img)
                .into(headImage);//显示图像

        /**
         * 升级相关
         */
        versionChecker = new AppUpdateManager();
        //读取缓存的版本信息
        updateResponse = configStore.loadDefaultJson(JsonKeys.versionUpdateKey);
        // Installing a policy built from a fresh builder sets the VM policy to detect nothing, so
        // passing a plain file Uri to another app, as the crop output does, does not trip the file
        // Uri exposure check.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
        //检查更新
        checkUpdate();
    }

    /**
     * 接收到新的Intent时调用
     */
    @Override
    protected void onNewIntent(Intent intent) {
        com.growingio.android.sdk.a.a_2.a((Object) this, intent);
        super.onNewIntent(intent);
        new Intent();
        String intentParam = intent.getStringExtra("intentParams");
        // Only the marker for a session ended by a password change is handled; an intent with any
        // other value leaves this screen as it is.
        if("finish2LoginByModifyPwd".equals(intentParam)){
            // The same marker is passed on to MainBusinessActivity, and this screen finishes so
            // that it does not stay on the back stack.
            Intent i = new Intent(hostActivity, MainBusinessActivity.class);
            i.putExtra("intentParams", "finish2LoginByModifyPwd");
            if(this instanceof Context) {
                com.growingio.android.sdk.a.a_2.a((Context) this, i);
            } else {
                startActivity(i);
            }
            finish();
        }
    }

    /**
     * 结果返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: on RESULT_OK the photo written to cameraPhotoFile is sent to the crop
        // step; a cancelled capture does nothing.
        if (requestCode == cameraRequestCode) { //请求相机
            if (resultCode == hostActivity.RESULT_OK) {
                cropPhoto(cameraPhotoFile);
            }
        }
        // Gallery result: resultCode is not checked, and only a returned Intent triggers the crop
        // with its data Uri, so a pick that returns no Intent does nothing.
        if (requestCode == galleryRequestCode) { //请求相册
            if (data != null) {
                cropPhoto(data.getData());
            }
        }
        if (requestCode == cropRequestCode) { //裁剪完成
            if (resultCode == hostActivity.RESULT_OK) {
                try {
                    // The crop app writes to cropPhotoFile; if no file exists there, nothing is
                    // uploaded and no message is shown.
                    if (cropPhotoFile.exists()) {
                        Uri realUri = Uri.fromFile(cropPhotoFile);
                        // The crop file is opened through the content resolver and decoded to a
                        // bitmap; a null bitmap, as from a file that cannot be decoded, skips the
                        // upload without a message.
                        Bitmap mBitmap = NBSBitmapFactoryInstrumentation.decodeStream(hostActivity.getContentResolver().openInputStream(realUri));
                        if (mBitmap != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The quality 50 JPEG is kept in headPhotoBytes, while the upload
                            // below sends the Base64 of mBitmap itself through
                            // ImageUtils.bitmapToBase64.
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                            headPhotoBytes = baos.toByteArray();
                            NBSBitmapFactoryInstrumentation.decodeByteArray(headPhotoBytes, 0, headPhotoBytes.length);
                            //头像裁剪完成可直接进行网络请求
                            try {
                                uploadHeadPhoto(ImageUtils.bitmapToBase64(mBitmap));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while opening or decoding the crop file lands here and shows the
                    // upload failure toast; an exception from the upload call is caught and
                    // printed by the inner catch and shows nothing.
                    e.printStackTrace();
                    Toast toast = Toast.makeText(hostActivity, "头像上传失败！", Toast.LENGTH_SHORT);
                    if (toast instanceof Toast) {
                        com.growingio.android.sdk.a.a_2.a((Toast) toast);
                    } else {
                        toast.show();
                    }
                }
            }
        }
    }

    //请求上传头像接口
    public void uploadHeadPhoto(String headPhoto) {
        // The service URL is built from the configured service code, and the common parameter map
        // gets one more entry, reqdata, which holds the JSON text with mobile and headPic.
        String serviceCodeStr = ApiConfig.uploadHeadPicService;
        String url = ApiConfig.buildApiUrl(serviceCodeStr);
        Map<String, String> params = App.buildCommonParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", userManager.getCurrentPhoneNumber());
            jsonObject.put("headPic", headPhoto);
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
                public void onSuccess(int i, String response) {
                    super.onSuccess(i, response);
                    try {
                        // Success is decided by the parsed root entity, not by the HTTP status. On
                        // success the local crop file is shown and its absolute path stored as the
                        // head location, so later visits to this screen load the photo from that
                        // local path.
                        RootEntity rootEntity = RootEntity.getPublicEntity(response);
                        if (rootEntity.isSuccess()) {
                            //加载headphoto
                            GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(cropPhotoFile.getAbsolutePath()).error(R.drawable.ic_header_img)
                                    .into(headImage);
                            prefs.putString(PrefKeys.getUserHeadUrlKey(), cropPhotoFile.getAbsolutePath());
                        } else if ("offline".equals(rootEntity.getStatus())) {
                            //被顶掉了
                            ExitToLoginUtils.getInstance(SettingActivity.this).exitLogin(rootEntity.getMsg());
                        } else {
                            // Any other status leaves the old photo in place and is logged only
                            // when debug is on.
                            if (ApiConfig.debugEnabled) {
                                Log.i(tag, "submitPhoto>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        // An exception while parsing the response or loading the photo shows the
                        // same failure toast as a network failure.
                        e.printStackTrace();
                        Toast toast = Toast.makeText(hostActivity, "上传头像失败", Toast.LENGTH_LONG);
                        if (toast instanceof Toast) {
                            com.growingio.android.sdk.a.a_2.a((Toast) toast);
                        } else {
                            toast.show();
                        }
                    }
                }

                @Override
                public void onFailure(Exception e, String s) {
                    super.onFailure(e, s);
                    // Network failure: only a long toast is shown; the head image and the stored
                    // path are unchanged.
                    Toast toast = Toast.makeText(hostActivity, "上传头像失败", Toast.LENGTH_LONG);
                    if (toast instanceof Toast) {
                        com.growingio.android.sdk.a.a_2.a((Toast) toast);
                    } else {
                        toast.show();
                    }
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

    //点击事件
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        com.growingio.android.sdk.a.a_2.a(this, view);
        Intent intent = new Intent();
        // Dispatch is by view id. Ids without a case, and the log row when no trouble URL is
        // stored, do nothing.
        switch (view.getId()) {
            case R.id.common_left_close_button:
            case R.id.common_left_back_title_text:
                finish();
                break;
            case R.id.setting_userHead_layout:
                showPhotoDialog();
                break;
            case R.id.version_layout:
                intent = new Intent(this, VersionActivity.class);
                if(this instanceof Context) {
                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                } else {
                    startActivity(intent);
                }
                break;
            case R.id.log_layout:
                //判断终端信息是否为空
                if (!TextUtils.isEmpty(prefs.getString2(PrefKeys.troubleUrlKey))) {
                    // The stored trouble URL is opened in WebViewActivity under a fixed title.
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", prefs.getString2(PrefKeys.troubleUrlKey));
                    intent.putExtra("title", "终端信息采集");
                    if(this instanceof Context) {
                        com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                    } else {
                        startActivity(intent);
                    }
                }
                break;
            case R.id.setting_modify_pwd_layout:
                intent = new Intent(SettingActivity.this, ModifyPwdActivity.class);
                // The intentParams extra names this screen as the caller; onNewIntent handles the
                // finish2LoginByModifyPwd marker when it is delivered back here.
                intent.putExtra("intentParams", "SettingActivity");
                if(this instanceof Context) {
                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                } else {
                    startActivity(intent);
                }
                break;
            case R.id.clean_cache_layout:
                // Clearing runs only after the user confirms in the dialog.
                showClearCacheDialog();
                break;
            case R.id.role_layout:
                showRoleDialog();
                break;
            case R.id.exit_login_button:
                showLogoutDialog();
                break;
            case R.id.setting_safe_drawer_layout:
                intent = new Intent(SettingActivity.this, SafeSettingActivity.class);
                if(this instanceof Context) {
                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                } else {
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void showRoleDialog() {
        // The dialog is given the current roleList before it is shown, so a null or empty list
        // reaches the dialog as it is.
        roleDialog.setAppRoles(roleList);
        roleDialog.showRoleDialog("请选择默认登录的角色", true, "取消", "确定", false, false, new RoleSelectDialog.OnRoleSelectListener() {
            @Override
            public void onConfirm(String roleName, RoleEntity selectRole) {
                Toast toast = Toast.makeText(hostActivity, "刷新数据" + roleName, Toast.LENGTH_SHORT);
                if (toast instanceof Toast) {
                    com.growingio.android.sdk.a.a_2.a((Toast) toast);
                } else {
                    toast.show();
                }
                // On confirm, the chosen role's id is stored under the customer role key, and the
                // label changes only when the returned name is not empty; cancel and add-role do
                // nothing.
                prefs.putString(PrefKeys.getCustomerRoleKey(), selectRole.getRoleId());
                if(!TextUtils.isEmpty(roleName)) {
                    roleText.setText("当前："+roleName);
                }
            }
            @Override
            public void onCancel() {}
            @Override
            public void onAddRole() {}
        });
    }

    //显示头像选择框
    public void showPhotoDialog() {
        // Builds a bottom dialog with cancel, camera and gallery buttons; each button closes it
        // after its action, and back or a touch outside also cancels it.
        final Dialog dialog = new Dialog(hostActivity, R.style.photo_dialog_style);
        LinearLayout root = (LinearLayout) hostActivity.getLayoutInflater().inflate(R.layout.setting_head_photo_dialog,null);
        View closeBtn = root.findViewById(R.id.photo_dialog_close_button);
        View buttonPZ = root.findViewById(R.id.photo_dialog_pz_button);
        View buttonGallery = root.findViewById(R.id.photo_dialog_gallery_button);
        //"取消"点击事件
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                com.growingio.android.sdk.a.a_2.a(this, view);
                dialog.cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //"拍照"点击事件
        buttonPZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                // The camera path needs mounted external storage and then the camera permission.
                // Without storage a toast asks for an SD card; when permissionCheck returns false
                // the camera is not opened. The dialog closes in every case.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if(permissionCheck(new String[]{Manifest.permission.CAMERA})) {
                        openCamera();
                    }
                } else {
                    Toast toast = Toast.makeText(hostActivity,"请插入SD卡。。",Toast.LENGTH_SHORT);
                    if (toast instanceof Toast) {
                        com.growingio.android.sdk.a.a_2.a((Toast) toast);
                    } else {
                        toast.show();
                    }
                }
                dialog.cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //"相册"点击事件
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                // The gallery path has no storage or permission check.
                openGallery();
                dialog.cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Full width and content height, with the window anchored to the bottom and a custom
        // animation, so the dialog appears as a sheet along the bottom edge.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.photo_dialog_animation);
        if(dialog instanceof Dialog) {
            com.growingio.android.sdk.a.a_2.a((Dialog) dialog);
        } else {
            dialog.show();
        }
    }

    //打开相机
    private void openCamera() {
        try {
            File photoDir = null;
            // When the external storage root is null the app cache directory is used instead;
            // either way photos go under DCIM/Camera, which is created if missing.
            if(Environment.getExternalStorageDirectory() == null) {
                photoDir = new File(StorageHelper.getCacheDirectory(SettingActivity.this) + "/DCIM/Camera");
            } else {
                photoDir = new File(StorageHelper.getExternalStoragePath() + "/DCIM/Camera");
            }
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }

            Date timeDate = new Date(System.currentTimeMillis());
            // The quoted IM_IMG prefix is copied literally and followed by date digits, an
            // underscore and time digits down to the second, plus .jpg; two captures within the
            // same second get the same file.
            SimpleDateFormat timeFormat = new SimpleDateFormat("'IM_IMG'_yyyyMMdd_HHmmss");
            String photoName = timeFormat.format(timeDate) + ".jpg";
            cameraPhotoFile = new File(photoDir, photoName);
            //拍照结果在onActivityResult里面处理
            Uri uri = toContentUri(cameraPhotoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            hostActivity.startActivityForResult(intent, cameraRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(hostActivity, "相机设备启动失败！", Toast.LENGTH_LONG);
            if (toast instanceof Toast) {
                com.growingio.android.sdk.a.a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //启动裁剪activity(File方式）
    private void cropPhoto(File imageFile) {
        try {
            if (ApiConfig.debugEnabled) {
                Log.i(tag, "doCropPhoto-------------------");
            }
            // The File overload converts the path with toContentUri, while the Uri overload passes
            // the gallery Uri through unchanged. Both use buildCropIntent and the same request
            // code, and a failure to start the crop shows the exception message.
            startActivityForResult(buildCropIntent(toContentUri(imageFile)), cropRequestCode);
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, e.getMessage() + "------", Toast.LENGTH_LONG);
            if (toast instanceof Toast) {
                com.growingio.android.sdk.a.a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        }
    }

    //启动裁剪activity(uri方式）
    private void cropPhoto(Uri uri) {
        try {
            if (ApiConfig.debugEnabled) {
                Log.i(tag, "doCropPhoto-------------------");
            }
            startActivityForResult(buildCropIntent(uri), cropRequestCode);
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, e.getMessage() + "------", Toast.LENGTH_LONG);
            if (toast instanceof Toast) {
                com.growingio.android.sdk.a.a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        }
    }

    //创建裁剪intent
    private Intent buildCropIntent(Uri sourceUri) {
        // Implicit crop action; on API 24 and above, read and write Uri grants are added so the
        // crop app can use a content Uri source.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        cropIntent.setDataAndType(sourceUri, "image/*");
        cropIntent.putExtra("crop", "true");
        // An aspect ratio of 1 to 1 with a 150 by 150 output gives a square head photo 150 pixels
        // on each side.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 150);
        cropIntent.putExtra("outputY", 150);

        // The crop output goes to DCIM/Camera/temp under the external storage root and is passed
        // as a plain file Uri. Each call creates a new timestamped file and replaces
        // cropPhotoFile, which the crop result handler then reads.
        File photoDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/temp");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        Date timeDate = new Date(System.currentTimeMillis());
        SimpleDateFormat timeFormat = new SimpleDateFormat("'IM_IMG_cropsamll'_yyyyMMdd_HHmmss");
        String photoName = timeFormat.format(timeDate) + ".jpg";
        cropPhotoFile = new File(photoDir, photoName);
        cropIntent.putExtra("output", Uri.parse("file:///" + cropPhotoFile.getAbsolutePath()));
        return cropIntent;
    }

    private void openGallery() {
        try {
            // ACTION_PICK on the external images collection; the chosen item's Uri comes back as
            // the result Intent's data.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, galleryRequestCode);
        } catch (Exception e) {
            Toast toast = Toast.makeText(hostActivity, "打开相册失败!", Toast.LENGTH_LONG);
            if (toast instanceof Toast) {
                com.growingio.android.sdk.a.a_2.a((Toast) toast);
            } else {
                toast.show();
            }
        }
    }

    /**
     * On API 24 and above a FileProvider Uri is returned under the authority formed by the package
     * name plus .provider, which must match the provider declared for the app; below that a plain
     * file Uri is returned.
     */
    private Uri toContentUri(final File originFile) {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(hostActivity, this.hostActivity.getPackageName() + ".provider", originFile);
        } else {
            imageUri = Uri.fromFile(originFile);
        }
        return imageUri;
    }

    //显示退出登录对话框
    private void showLogoutDialog() {
        // Only the confirm branch acts; cancel just closes the dialog.
        DialogHelper.showDialogWithOutsideCancel(this, "", "是否退出登录！", true, "取消", "确定", true, false, new DialogHelper.DialogClickListener() {
            @Override
            public void onClickOk() {
                //把自动登陆的状态设置默认
                prefs.remove("CurrentAutoLoginStatus");
                // Local login state is cleared before anything else: the auto-login flag, the
                // tokens, the shuaxintoken preference set to an empty string, and then the WebView
                // cookies.
                App.clearTokens();
                prefs.putString("shuaxintoken","");
                com.xiaomi.mipush.sdk.c_2.h(SettingActivity.this);
                clearCookies(hostActivity);
                // MainBusinessActivity receives finish2LoginByExit, and this screen finishes
                // before the logout request is sent, so the request's callbacks arrive after the
                // activity has finished.
                Intent intent = new Intent(hostActivity, MainBusinessActivity.class);
                intent.putExtra("intentParams", "finish2LoginByExit");
                if(SettingActivity.this instanceof Context) {
                    com.growingio.android.sdk.a.a_2.a((Context) SettingActivity.this, intent);
                } else {
                    startActivity(intent);
                }
                hostActivity.finish();
                com.growingio.android.sdk.c.k.b().d();
                //请求退出接口
                requestLogout();
            }
            @Override
            public void onClickCancel() {
            }
        });
    }

    /**
     * 请求退出接口
     */
    public void requestLogout() {
        // Sends only the phone number in reqdata. The response is logged when debug is on and
        // otherwise ignored, so a failed logout call changes nothing locally.
        String serviceCodeStr = ApiConfig.logoutService;
        final String url = ApiConfig.buildApiUrl(serviceCodeStr);
        Map<String, String> params = App.buildCommonParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", userManager.getCurrentPhoneNumber());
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
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        Log.i(tag, "onSuccess>>>>content: " + content);
                    }
                }

                @Override
                public void onFailure(Exception e, String content) {
                    super.onFailure(e, content);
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

    //清除网页缓存
    public void clearCookies(Context context) {
        // CookieSyncManager.createInstance runs before CookieManager is used; removeAllCookie then
        // clears every cookie in the WebView store, the stored session included.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }


    private void showClearCacheDialog() {
        DialogHelper.showDialog(this, "提示", "是否清除缓存？", true, "取消", "确定", true,
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onBackKey() {
                    }

                    @Override
                    public void onOkClick() {
                        //清除缓存
                        cacheUtil.clearCacheDiskSelf();
                        // The label is set to a fixed 0.0KB rather than read again from the cache
                        // helper.
                        cacheSizeText.setText("0.0KB");
                        // A new WebView is created only to call clearCache(true), which also
                        // deletes the WebView disk cache files.
                        WebView webView = new WebView(SettingActivity.this);
                        webView.clearCache(true);
                    }

                    @Override
                    public void onDialogShown() {
                    }

                    @Override
                    public void onDialogCancelled() {
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkUpdate() {
        try {
            // Parsing starts from the cached JSON. A null or malformed cache, or a missing version
            // field, throws and is caught, and the red dot then keeps the visibility it has in the
            // layout.
            RootEntity rootEntity = RootEntity.getPublicEntity(updateResponse);
            UpdateEntity versionModel = UpdateEntity.getUpdateEntity(rootEntity.getResdata());
            String versionCode = versionChecker.getVersionCode(SettingActivity.this);
            // The versions are compared part by part, numerically. For example, installed "1.9"
            // against cached "1.10" is older, so the dot is shown. Installed "2.0.1" against
            // "2.0.0" is newer, so the dot is hidden.
            int currentVersionCode=AppUpdateManager.compareVersions(versionCode, versionModel.getNversion());
            // Zero, for equal versions such as 1.2 and 1.2, or a positive value means the
            // installed version is not older, so the dot is hidden; a negative value shows it.
            if(currentVersionCode>=0){
                updateRedDot.setVisibility(View.GONE);
            }else{
                updateRedDot.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
