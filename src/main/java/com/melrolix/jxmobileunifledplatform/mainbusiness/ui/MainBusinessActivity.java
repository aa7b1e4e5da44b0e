/*
 * Runs the business home screen and keeps each section in step with cached data and server
 * requests. In onCreate each section is wired up and first drawn from the local cache. onResume,
 * or a pull refresh, then sends requests through MainRequestClient, and both the success and the
 * failure callbacks redraw that section from the cache. The sections are the role title, up to
 * five top tiles, a paged menu grid, an auto-advancing task carousel, a template list and a side
 * drawer. Protected taps share the pendingData field: requireUnlock sends the user to a validation
 * screen, and handlePendingData later acts on the stored object by its type.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smartrefresh.layout.a.h;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.BaseActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.LeitaiActivityManager;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.NoticeDialogManager;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.PopWindowEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.utils.ShareHelper;

import group.pals.android.lib.ui.lockpattern.fingerprint.FingerprintHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class is its own click listener for the title image, the role switch image and the top
 * tiles, all handled in onClick. It is also the FingerprintHelper listener, so fingerprint results
 * come back through onSetupAcknowledged and onAuthEvent.
 */
@NBSInstrumented
public class MainBusinessActivity extends BaseActivity implements View.OnClickListener, FingerprintHelper.FingerprintListener {

    /**
     * Tag for the debug log lines, which are only written while ApiConfig.debugEnabled is true.
     */
    private static final java.lang.String logTag = com.melrolix.jxmobileunifledplatform
.mainbusiness.ui.MainBusinessActivity.class.getSimpleName();

    /**
     * Handler created on the main thread that drives the task carousel. Message 0 moves the pager
     * one item forward and queues itself again, so after renderTaskViewPager posts the first
     * message the loop keeps going. It stops only when renderTaskData or onDestroy removes the
     * message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The index is raised without wrapping; the task page listener turns it back
                    // into an entity index with a modulo of the page count.
                    taskViewPager.setCurrentItem(taskViewPager.getCurrentItem() + 1);// 轮播图不停循环
                    // Queueing the next message here is what keeps the carousel going; every
                    // message arrives 4000 ms after the one before.
                    handler.sendEmptyMessageDelayed(0, 4000);// 4秒后切换图片
                    break;
            }
        }
    };

    private android.app.ActivityManager activityManager;
    private android.widget.ScrollView scrollView;

    /**
     * onStart registers with EventBus and onStop unregisters, so events, sticky ones included,
     * reach this screen only while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The global debug flag is raised on start and on a new intent, and lowered again in
        // onDestroy.
        com.melrolix.jxmobileunifledplatform.App.debugEnabled = true;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky main-thread subscriber: a TextHolder posted before this screen started is handed over
     * as soon as onStart registers. The handler only writes a debug log, and any exception inside
     * it is printed and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(com.melrolix.jxmobileunifledplatform.base.ui.TextHolder event) {
        try {
            if (com.melrolix.jxmobileunifledplatform.constants.ApiConfig.debugEnabled) {
                android.util.Log.i("CESHI", "MinBusinessActivity-onMessageEvent");
            }
            // The sticky body is the login system info; this screen has no tab to switch to it, unlike MainActivity.
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Helpers and views are created first because the init and render calls below read these
     * fields. Each render call draws from cached data, so the screen is filled before any request
     * comes back.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melrolix.jxmobileunifledplatform.R.layout.activity_main_business);

        activityManager = (android.app.ActivityManager) this.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // activity must be set before the helpers below, since they get it, or its application
        // context, as their context.
        activity = this;
        userSession = new com.melrolix.jxmobileunifledplatform.utils.LogManager(activity);
        appPreferences = com.melrolix.jxmobileunifledplatform.App.getPreferences();
        accountManager = com.melrolix.jxmobileunifledplatform.base.cache.UserManager.getInstance();
        // The helper gets this activity both as its context and as its FingerprintListener.
        fingerprintHelper = new FingerprintHelper(this, this);

        menuDataService = new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient(activity);
        dataRepository = new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainDataStore(activity);
        requestHelper = new com.melrolix.jxmobileunifledplatform.base.cache.UnifiedNetManager(activity);
        dataLoader = new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MenuCache2(activity.getApplicationContext());
        localMenuCache = new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MenuCache(activity.getApplicationContext());
        scrollView = (android.widget.ScrollView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.scrollView);
        homeViewPager = (android.support.v4.view.ViewPager) findViewById(com.melrolix.jxmobileunifledplatform.R.id.home_yewu_viewpager);
        // The menu pager is made non-focusable, as every grid page is in createMenuGrid.
        homeViewPager.setFocusable(false);
        homePagerIndicator = (com.melrolix.jxmobileunifledplatform.view.PagerIndicator) findViewById(com.melrolix.jxmobileunifledplatform.R.id.home_yewu_viewpager_indicate);
        loadingDialog = new com.melrolix.jxmobileunifledplatform.view.LoadingDialog(activity, com.melrolix.jxmobileunifledplatform.R.style.CustomDialog);
        // The loading dialog can be closed with back or by touching outside it; its message is set
        // once here.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setMessage("加载中...");

        (findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_button)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The fixed button builds a WebViewActivity intent with a constant url extra and
                // passes it to a_2.a. The NBSEventTraceEngine enter and exit calls wrap the whole
                // click.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                Intent intent = new Intent(activity, WebViewActivity.class);

                intent.putExtra("url", "http://203.0.113.10/uniapp/apps/app-portal/zt/exigence/index");
                com.growingio.android.sdk.a.a_2.a(activity, intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        // Order matters: each init call creates the lists and adapters that the following render
        // call clears and refills. initDrawer also has to run before any updateRoleInfo call,
        // because that method writes drawerUsername and drawerBossId.
        initTitleViews();
        initPopViews();
        initTopViews();
        renderTopEntities();
        renderMenuGrid();
        initTaskViews();
        renderTaskData();
        initTemplateList();
        renderTemplates();
        initDrawer();
        refreshDrawerItems();

        // 主页刷新
        refreshLayout = (h) findViewById(com.melrolix.jxmobileunifledplatform.R.id.refreshLayout);
        // A pull refresh calls loadHomeData(true), which reloads the session before the section
        // requests go out.
        refreshLayout.b(new com.scwang.smartrefresh.layout.c.c_2() {
            @Override
            public void a_(h refreshlayout) {
                refreshLayout.c(true);
                loadHomeData(true);
                refreshLayout.g(3000);//3秒后消失
            }
        });
        // When the auto-upload flag is stored as true, App.initHandler runs and the flag is
        // cleared at once. The call therefore happens once each time something sets the flag.
        if (com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToAutoUploadErrorLogKey())) {
            com.melrolix.jxmobileunifledplatform.App.initHandler();
            com.melrolix.jxmobileunifledplatform.App.getPreferences().putBoolean(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToAutoUploadErrorLogKey(), false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The current menu page is kept so that fillMenuPager can return to it when the grid is
        // rebuilt after resume.
        currentPagerIndex = homeViewPager.getCurrentItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the title avatar and the drawer avatar reload from the stored head image
        // URL. ic_header_img is shown when loading fails.
        com.melrolix.jxmobileunifledplatform.utils.GlideHelper.getRequestManager(activity.getApplicationContext()).load(appPreferences.getString2(com.melrolix.jxmobileunifledplatform
                .constants.PrefKeys.getUserHeadUrlKey()))
                .error(com.melrolix.jxmobileunifledplatform.R.drawable.ic_header_img).into(avatarImage);
        com.melrolix.jxmobileunifledplatform.utils.GlideHelper.getRequestManager(activity.getApplicationContext()).load(appPreferences.getString2(com.melrolix.jxmobileunifledplatform
                .constants.PrefKeys.getUserHeadUrlKey()))
                .error(com.melrolix.jxmobileunifledplatform.R.drawable.ic_header_img).into(drawerHeadImage);
        // Without organisation roles, reloadSession runs first and its success callback calls
        // loadHomeData(false). With roles already held, the sections load straight away.
        if (com.melrolix.jxmobileunifledplatform.App.getOrgRoles() == null) {
            reloadSession();
        } else {
            loadHomeData( false);
        }
        // A new listener replaces the old one on each resume. Only scroll progress is used: the
        // indicator follows the position and the offset fraction while the user drags.
        homeViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                homePagerIndicator.setScrollPosition(arg0, arg1);
            }

            @Override
            public void onPageSelected(int arg0) {
            }

        });

        // getBooleanDefaultTrue makes the safety prompt show until one of its two buttons clears
        // the flag. Back or cancel on the dialog does nothing in its callbacks, so the prompt
        // comes back on the next resume.
        boolean t = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBooleanDefaultTrue(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToShowSafeTipKey());
        if (t) {
            com.melrolix.jxmobileunifledplatform.view.DialogHelper.showDialog(this, "提示",
                    "设置手势/指纹密码", true, "取消", "去设置", false, new com.melrolix.jxmobileunifledplatform.view.DialogHelper.DialogCallback() {
                        @Override
                        public void onDialogShown() {

                        }

                        @Override
                        public void onDialogCancelled() {

                        }

                        @Override
                        public void onOkClick() {
                            // The flag is cleared before SafeSettingActivity is opened, so the
                            // prompt does not show again when this screen resumes.
                            com.melrolix.jxmobileunifledplatform.App.getPreferences().putBoolean(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToShowSafeTipKey(), false);
                            android.content.Intent intent = new android.content.Intent(MainBusinessActivity.this, com.melrolix.jxmobileunifledplatform.base.ui.SafeSettingActivity.class);
                            com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent);
                        }

                        @Override
                        public void onCancelClick() {
                            // Declining also clears the flag, then shows a one-button note saying
                            // where the setting can be found later. All of that note's callbacks
                            // are empty.
                            com.melrolix.jxmobileunifledplatform.App.getPreferences().putBoolean(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToShowSafeTipKey(), false);
                            com.melrolix.jxmobileunifledplatform.view.DialogHelper.showDialog(MainBusinessActivity.this, "提示",
                                    "可以在\"设置\"-\"安全设置\"里面自行设置", false, "", "我知道了", false, new com.melrolix.jxmobileunifledplatform.view.DialogHelper.DialogCallback() {
                                        @Override
                                        public void onDialogShown() {
                                        }

                                        @Override
                                        public void onDialogCancelled() {
                                        }

                                        @Override
                                        public void onOkClick() {
                                        }

                                        @Override
                                        public void onCancelClick() {
                                        }

                                        @Override
                                        public void onBackKey() {
                                        }
                                    });
                        }

                        @Override
                        public void onBackKey() {

                        }
                    });
        }
        //初次提示用户进入首页
        showGuideOverlay();
        // The permission check runs on every resume, after the guide step.
        com.melrolix.jxmobileunifledplatform.utils.PermissionChecker.forActivity(this).checkEnterMainBusinessPermission();
    }

    /**
     * 从服务器获取并加载主页数据
     */
    public void loadHomeData( boolean isPullRefresh) {
        // A pull refresh reloads the session first. When that reload succeeds it calls
        // loadHomeData(false), which sends the section requests again.
        if (isPullRefresh) {
            reloadSession();
        }
        //加载顶部信息
        updateRoleInfo();
        loadTopEntities();
        //加载界面
        loadMenus(com.melrolix.jxmobileunifledplatform.constants.JsonKeys.mainDaohangBaseKey);
        //加载主页任务数据
        loadTaskData(accountManager.getCurrentPhoneNumber());
        //加载主页模板
        loadTemplates();
        // 加载我的页面数据
        loadAccountInfo(accountManager.getCurrentPhoneNumber(), com.melrolix.jxmobileunifledplatform.constants.JsonKeys.mainWodeDrawerKey, com.melrolix.jxmobileunifledplatform.constants.ApiConfig.serviceCode107);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback, which ends the carousel loop
        // once the activity is destroyed.
        handler.removeCallbacksAndMessages(null);

        // Clears the debug flag raised in onStart and onNewIntent.
        com.melrolix.jxmobileunifledplatform.App.debugEnabled = false;
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        com.growingio.android.sdk.a.a_2.a((Object) this, intent);
        super.onNewIntent(intent);

        com.melrolix.jxmobileunifledplatform.App.debugEnabled = true;
        // Each of the two exit markers in intentParams hands LoginActivity to a_2.a and finishes
        // this screen.
        if ("finish2LoginByExit".equals(intent.getStringExtra("intentParams"))) {
            android.content.Intent i = new android.content.Intent(activity, com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity.class);
            com.growingio.android.sdk.a.a_2.a(this, i);
            finish();
        }
        if ("finish2LoginByModifyPwd".equals(intent.getStringExtra("intentParams"))) {
            android.content.Intent i = new android.content.Intent(activity, com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity.class);
            com.growingio.android.sdk.a.a_2.a(this, i);
            finish();
        }
        if (com.melrolix.jxmobileunifledplatform.constants.ApiConfig.debugEnabled) {
            android.util.Log.i(logTag, "onNewIntent>>>>intent.getSerializableExtra('data'): " + intent.getSerializableExtra("data"));
        }
        // A data extra means a validation screen has come back here. The action carried out is the
        // one kept in pendingData when requireUnlock was called.
        if (intent.getSerializableExtra("data") != null) {
            handlePendingData(pendingData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception while reading the scan result is printed and swallowed, so the unlock
        // check below still runs.
        try {
            if (requestCode == 1002 && data != null && data.getExtras() != null) {
                String barcode = data.getExtras().getString("barcodeInfo", "");
                if (!android.text.TextUtils.isEmpty(barcode)) {
                    if (barcode.contains("http")) {
                        //打开网页
                        com.melrolix.jxmobileunifledplatform.App.setLoading(true);

                        android.content.Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", barcode);
                        com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent);
                    } else if (barcode.contains("codeType") && barcode.contains("md5Str") && barcode.contains("uuid")) {
                        showSimpleDialog("", "当前版本不支持该二维码，请用户重新进入我的卡券进行截屏", false, "", "我知道了");
                    } else {
                        showSimpleDialog("", "您扫描的内容为：" + barcode, false, "", "我知道了");
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        if (com.melrolix.jxmobileunifledplatform.constants.ApiConfig.debugEnabled) {
            android.util.Log.i(logTag, "从解锁界面返回  requestCode:" + requestCode + " resultCode: " + resultCode);
        }

        // Request code 2401 with RESULT_OK and a data extra goes on to the action kept in
        // pendingData.
        if (requestCode == 2401
                && resultCode == android.app.Activity.RESULT_OK) {
            if (data.getSerializableExtra("data") != null) {
                handlePendingData(pendingData);
            }
        }

    }

    /**
     * 初始化、设置角色标题
     */
    private void initTitleViews() {
        // Binds the title widgets, shows the stored phone number, and sends avatar and role switch
        // taps to onClick.
        avatarImage = (com.melrolix.jxmobileunifledplatform.view.CircularImage) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_title_head_image);
        titleMobileText = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_title_mobile_text);
        titleBusinessNameText = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_title_businessname_text);
        titleBusinessIdText = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_title_businessid_text);
        titleMobileText.setText(appPreferences.getString2(com.melrolix.jxmobileunifledplatform
                .constants.PrefKeys.phoneNumberKey));

        changeRoleImage = (android.widget.ImageView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_change_role_image);

        avatarImage.setOnClickListener(this);
        changeRoleImage.setOnClickListener(this);

    }

    /**
     * 更新角色信息
     */
    private void updateRoleInfo() {
        // Leaves at once while App has no roles. onResume covers that case by calling
        // reloadSession first.
        if (com.melrolix.jxmobileunifledplatform.App.getOrgRoles() == null) {
            return;
        }
        //判断SharePreferences中是否存了上次选择的角色信息,有:显示上次选择的角色信息,没有显示服务器返回的第一条数据;
        boolean flag = false;
        // Looks for the role whose id equals the stored current role id. The first match fills the
        // title and drawer names and both boss code views, then the loop stops.
        for (int i = 0; i < com.melrolix.jxmobileunifledplatform.App.getOrgRoles().size(); i++) {
            if (appPreferences.getString2(com.melrolix.jxmobileunifledplatform
                    .constants.PrefKeys.getCurrentRoleKey()).equals(com.melrolix.jxmobileunifledplatform.App.getOrgRoles().get(i).getRoleId())) {
                flag = true;
                titleBusinessNameText.setText(com.melrolix.jxmobileunifledplatform.App.getOrgRoles().get(i).getRoleName());
                String bossCodeStr = appPreferences.getString2(com.melrolix.jxmobileunifledplatform.constants.PrefKeys.bossCodeKey);
                titleBusinessIdText.setText(appPreferences.getString2(com.melrolix.jxmobileunifledplatform.constants.PrefKeys.bossCodeKey));
                drawerBossId.setText(appPreferences.getString2(com.melrolix.jxmobileunifledplatform.constants.PrefKeys.bossCodeKey));
                drawerUsername.setText(com.melrolix.jxmobileunifledplatform.App.getOrgRoles().get(i).getRoleName());
                // The boss code rows are hidden when the stored code is empty or the literal text
                // "null". For example, a stored "null" hides both the title id and the drawer id.
                if (android.text.TextUtils.isEmpty(appPreferences.getString2(com.melrolix.jxmobileunifledplatform
                        .constants.PrefKeys.bossCodeKey)) || "null".equals(bossCodeStr)) {

                    titleBusinessIdText.setVisibility(View.GONE);
                    drawerBossId.setVisibility(View.GONE);
                } else {

                    titleBusinessIdText.setVisibility(View.VISIBLE);
                    drawerBossId.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
        //如果sp中没有角色信息,则显示服务器返回的第一个角色信息
        if (!flag && com.melrolix.jxmobileunifledplatform.App.getOrgRoles().size() > 0) {
            appPreferences.putString(com.melrolix.jxmobileunifledplatform.constants.PrefKeys.getCurrentRoleKey(), com.melrolix.jxmobileunifledplatform.App.getOrgRoles().get(0).getRoleId());
            titleBusinessNameText.setText(com.melrolix.jxmobileunifledplatform.App.getOrgRoles().get(0).getRoleName());
            drawerUsername.setText(com.melrolix.jxmobileunifledplatform.App.getOrgRoles().get(0).getRoleName());
        }
    }

    /**
     * 蒙层展示
     */
    private com.melrolix.jxmobileunifledplatform.view.GuideManager guideOverlay;

    /**
     * Collects the views the guide points at, then shows the guide. If the guide flag is already
     * stored, it asks the activity and notice managers for their content instead.
     */
    public void showGuideOverlay() {
        List<View> ids = new ArrayList<>();
        String viewIdsStr = appPreferences.getString2("mengceng_view_list");
        viewIdsStr = "main_title_head_image,main_top_layout";
        if (viewIdsStr != null) {
            // Each comma-separated name is turned into an id in this package with getIdentifier.
            // The order of the names is the order the views reach showBusinessGuide, head image
            // first and then the top layout.
            String viewIds[] = viewIdsStr.split(",");
            if (viewIds != null && viewIds.length > 0) {
                for (int i = 0; i < viewIds.length; i++) {
                    String viewId = viewIds[i];
                    int id = activity.getResources().getIdentifier(viewId, "id", activity.getPackageName());
                    // A name with no matching id gives 0, findViewById then returns null, and that
                    // null is still added to the list.
                    ids.add(activity.findViewById(id));
                }
            }
        }
        // The guide counts as seen when the stored value equals the key string itself. In that
        // case fetchActivityInfo and showNoticeDialog run instead of the guide.
        if (!android.text.TextUtils.isEmpty(appPreferences.getString2(com.melrolix.jxmobileunifledplatform
                .constants.PrefKeys.checkMainBusinessGuideFlagKey)) && com.melrolix.jxmobileunifledplatform.constants.PrefKeys.checkMainBusinessGuideFlagKey.equals(appPreferences.getString2(com.melrolix.jxmobileunifledplatform
                .constants.PrefKeys.checkMainBusinessGuideFlagKey))) {
            LeitaiActivityManager.getInstance(this).fetchActivityInfo();
            NoticeDialogManager.getInstance(this).showNoticeDialog();
        } else {
            if (ids.size() != 0) {
                // The guide waits for the first global layout so its target views are laid out.
                // showBusinessGuide reads the first two entries, so the list must hold at least
                // two.
                activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                        new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself before doing anything, so it runs
                                // once. Below API 16 the older removeGlobalOnLayoutListener method
                                // is used.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                                guideOverlay = com.melrolix.jxmobileunifledplatform.view.GuideManager.attachActivity(activity);
                                guideOverlay.showBusinessGuide(ids.get(0), ids.get(1));

                            }
                        });
            }
        }
    }

    /**
     * 顶部相关Views
     */
    private android.widget.LinearLayout topLayout;
    private android.widget.LinearLayout topLayout1;
    private android.widget.TextView topNameText1;
    private android.widget.TextView topNumText1;
    private android.widget.TextView topDetailsText;
    private android.widget.LinearLayout topLayout2;
    private android.widget.TextView topNameText2;
    private android.widget.TextView topNumText2;
    private android.widget.LinearLayout topLayout3;
    private android.widget.TextView topNameText3;
    private android.widget.TextView topNumText3;
    private android.widget.LinearLayout topLayout4;
    private android.widget.TextView topNameText4;
    private android.widget.TextView topNumText4;
    private android.widget.LinearLayout topLayout5;
    private android.widget.TextView topNameText5;
    private android.widget.TextView topNumText5;
    private android.view.View topDivider;
    /**
     * Filled by renderTopEntities from the cached top data. onClick reads it by tile position, so
     * tile n uses entry n minus one.
     */
    private List<com.melrolix.jxmobileunifledplatform.mainbusiness.entity.MainTopEntity> topEntities;

    /**
     * 初始化顶部相关Views
     */
    private void initTopViews() {
        // Looks up the five tiles with their name and value texts, the details text and the
        // divider. topEntities starts empty, so renderTopEntities can run before any request.
        topLayout = (android.widget.LinearLayout) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_layout);
        topLayout1 = (android.widget.LinearLayout) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_layout1);
        topLayout2 = (android.widget.LinearLayout) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_layout2);
        topLayout3 = (android.widget.LinearLayout) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_layout3);
        topLayout4 = (android.widget.LinearLayout) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_layout4);
        topLayout5 = (android.widget.LinearLayout) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_layout5);
        topNameText1 = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_name_text1);
        topNameText2 = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_name_text2);
        topNameText3 = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_name_text3);
        topNameText4 = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_name_text4);
        topNameText5 = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_name_text5);
        topNumText1 = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_num_text1);
        topNumText2 = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_num_text2);
        topNumText3 = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_num_text3);
        topNumText4 = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_num_text4);
        topNumText5 = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_num_text5);
        topDivider = (android.view.View) findViewById(com.melrolix.jxmobileunifledplatform.R.id.top_view_3);
        topDetailsText = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_top_view_details_text);
        topEntities = new ArrayList<>();
    }

    /**
     * 顶部数据加载
     */
    private void loadTopEntities() {
        // Success and failure both redraw from the cache, so a failed request still redraws the
        // tiles with what the cache holds.
        menuDataService.requestMainTop(new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient.RequestCallback() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadSuccess() {
                renderTopEntities();
            }

            @Override
            public void onLoadFailure() {
                renderTopEntities();
            }

            @Override
            public void onLoadFinish() {

            }
        });

    }

    /**
     * 顶部信息展示
     */
    private void renderTopEntities() {
        // The cached top JSON is parsed again on every call and replaces the list contents in
        // place.
        topEntities.clear();
        topEntities.addAll(dataRepository.parseTopEntities(dataRepository.loadCache(com.melrolix.jxmobileunifledplatform.constants.JsonKeys
                .mainTopKey)));
        // With no entries, one tile shows 排名 with 0 and the details text shows 0. The switch below
        // then removes that tile's listeners.
        if (topEntities.size() == 0) {
            setTopDividerVisibility(android.view.View.GONE, android.view.View.GONE, android.view.View.GONE);
            setTopLayoutVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
            topDetailsText.setText("" + 0);
            topNameText1.setText("排名");
            topNumText1.setText("0");

        }
        // Each threshold fills one more tile and attaches its listener. For example, three entries
        // fill tiles 1 to 3, and the switch then shows those three with the divider.
        if (topEntities.size() >= 1) {
            topNameText1.setText("" + topEntities.get(0).getTitle());
            topNumText1.setText("" + topEntities.get(0).getContent());
            topDetailsText.setText("" + topEntities.get(0).getShowDetailsLinkTitle());
            topLayout1.setOnClickListener(this);
            topDetailsText.setOnClickListener(this);
        }
        if (topEntities.size() >= 2) {
            topNameText2.setText("" + topEntities.get(1).getTitle());
            topNumText2.setText("" + topEntities.get(1).getContent());
            topLayout2.setOnClickListener(this);
        }
        if (topEntities.size() >= 3) {
            topNameText3.setText("" + topEntities.get(2).getTitle());
            topNumText3.setText("" + topEntities.get(2).getContent());
            topLayout3.setOnClickListener(this);
        }
        if (topEntities.size() >= 4) {
            topNameText4.setText("" + topEntities.get(3).getTitle());
            topNumText4.setText("" + topEntities.get(3).getContent());
            topLayout4.setOnClickListener(this);
        }
        // With five entries, tile 1 and the details text lose their listeners, so only tiles 2 to
        // 5 respond to taps.
        if (topEntities.size() >= 5) {
            topNameText5.setText("" + topEntities.get(4).getTitle());
            topNumText5.setText("" + topEntities.get(4).getContent());
            topLayout5.setOnClickListener(this);
            topLayout1.setOnClickListener(null);
            topDetailsText.setOnClickListener(null);
        }
        // Visibility is set by the exact count. A count above five matches no case and keeps the
        // visibility set by the previous render.
        switch (topEntities.size()) {
            case 0:
                setTopDividerVisibility(android.view.View.GONE, android.view.View.GONE, android.view.View.GONE);
                setTopLayoutVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                topLayout1.setOnClickListener(null);
                topDetailsText.setOnClickListener(null);
                break;
            case 1:
                setTopDividerVisibility(android.view.View.GONE, android.view.View.GONE, android.view.View.GONE);
                setTopLayoutVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                break;
            case 2:
                setTopDividerVisibility(android.view.View.GONE, android.view.View.GONE, android.view.View.GONE);
                setTopLayoutVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                break;
            case 3:
                setTopDividerVisibility(android.view.View.VISIBLE, android.view.View.GONE, android.view.View.GONE);
                setTopLayoutVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                break;
            case 4:
                setTopDividerVisibility(android.view.View.VISIBLE, android.view.View.VISIBLE, android.view.View.GONE);
                setTopLayoutVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
                break;
            case 5:
                setTopDividerVisibility(android.view.View.VISIBLE, android.view.View.VISIBLE, android.view.View.VISIBLE);
                setTopLayoutVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
                break;
        }
    }

    /**
     * Layout可见性设置
     *
     * @param one
     * @param two
     * @param three
     * @param four
     * @param five
     */
    private void setTopLayoutVisibility(int one, int two, int three, int four, int five) {
        // Applies the five values to tiles 1 to 5 in order; the callers pass View.VISIBLE or
        // View.GONE.
        topLayout1.setVisibility(one);
        topLayout2.setVisibility(two);
        topLayout3.setVisibility(three);
        topLayout4.setVisibility(four);
        topLayout5.setVisibility(five);
    }

    /**
     * 分割线可见性设置
     */
    private void setTopDividerVisibility(int one, int two, int three) {
        // The divider view takes the first value passed.
        topDivider.setVisibility(one);
    }

    /**
     * 待办相关Views
     */
    private android.widget.LinearLayout taskLayout;
    private android.support.v4.view.ViewPager taskViewPager;
    private com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.ViewPagerAdapter taskPagerAdapter;
    private android.widget.LinearLayout dotLayout;
    private List<com.melrolix.jxmobileunifledplatform.mainbusiness.entity.MainTaskMsgEntity>
            taskMsgEntities;
    /**
     * Replaced by renderTaskViewPager with the first message's page list, cut to at most three
     * entries. The page listener and the dot sync read it.
     */
    private List<com.melrolix.jxmobileunifledplatform.mainbusiness.entity.ViewPagerEntity> taskPagerEntities;
    private android.widget.TextView taskTitleText;
    private android.widget.TextView taskMoreText;
    private android.widget.ImageView taskIcon;
    /**
     * Page titles passed to k.a together with the task pager.
     */
    private List<String> taskTitles;

    /**
     * 初始化待办Views
     */
    private void initTaskViews() {
        // Creates the three task lists and looks up the carousel widgets. Pages are built later,
        // in renderTaskViewPager.
        taskMsgEntities = new ArrayList<>();
        taskTitles = new ArrayList<>();
        taskPagerEntities = new ArrayList<>();
        taskIcon = (android.widget.ImageView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_task_title_imageview);
        taskTitleText = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_task_title_textview);
        taskMoreText = (android.widget.TextView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_task_title_more_textview);
        taskLayout = (android.widget.LinearLayout) findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_viewpager_layout);
        taskViewPager = (android.support.v4.view.ViewPager) findViewById(com.melrolix.jxmobileunifledplatform.R.id.viewPager);
        dotLayout = (android.widget.LinearLayout) findViewById(com.melrolix.jxmobileunifledplatform.R.id.home_dot_layout);
    }

    /**
     * 加载待办数据信息
     */
    private void loadTaskData(String userAccount) {
        // The request carries the user account. Both callbacks redraw the carousel from the cache.
        menuDataService.requestMainTaskMsg(userAccount, new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient.RequestCallback() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadSuccess() {
                renderTaskData();
            }

            @Override
            public void onLoadFailure() {
                renderTaskData();
            }

            @Override
            public void onLoadFinish() {

            }
        });
    }

    /**
     * 待办信息展示
     */
    private void renderTaskData() {
        // Message 0 is removed before refilling. Every render posts a new one, so two auto-advance
        // loops never run at once.
        taskMsgEntities.clear();
        taskPagerEntities.clear();
        handler.removeMessages(0);
        taskMsgEntities.addAll(dataRepository.parseTaskMessages(dataRepository.loadCache(com.melrolix.jxmobileunifledplatform.constants.JsonKeys.mainTaskmsgKey)));
        // Only the first message entity is used, and the section shows only when it has at least
        // one page.
        if (taskMsgEntities.size() > 0) {
            if (taskMsgEntities.get(0).getViewPagerEntityList().size() > 0) {
                renderTaskViewPager();
                taskLayout.setVisibility(android.view.View.VISIBLE);
            } else {
                taskLayout.setVisibility(android.view.View.GONE);
            }
        } else {
            taskLayout.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * 待办ViewPager渲染
     */
    private void renderTaskViewPager() {
        // One try covers the whole build, so an exception is printed and the section stays as far
        // as it got.
        try {
            // Old dots are removed so that a render does not add a second set next to the first.
            dotLayout.removeAllViews();
            taskPagerEntities = taskMsgEntities.get(0).getViewPagerEntityList();
            taskTitles.clear();
            // At most three pages are shown. Five entries become a subList view of the first
            // three, with three titles; two entries stay as they are, with two titles.
            if (taskPagerEntities.size() >= 3) {
                taskPagerEntities = taskPagerEntities.subList(0, 3);
                for (int i = 0; i < taskPagerEntities.size(); i++) {
                    taskTitles.add(taskPagerEntities.get(i).getTitle());
                }
            } else {
                for (int i = 0; i < taskPagerEntities.size(); i++) {
                    taskTitles.add(taskPagerEntities.get(i).getTitle());
                }
            }
            com.growingio.android.sdk.c.k.b();
            com.growingio.android.sdk.c.k.a(taskViewPager, taskTitles);
            // The more link reads titleMoreUrl from the first message when tapped. An empty link
            // only sets the loading flag.
            taskMoreText.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    com.growingio.android.sdk.a.a_2.a(this, v);
                    com.melrolix.jxmobileunifledplatform.App.setLoading(true);
                    String moreUrl = taskMsgEntities.get(0).getTitleMoreUrl();
                    if (!android.text.TextUtils.isEmpty(moreUrl)) {
                        // With the check flag set, the URL is kept in pendingData and the unlock
                        // flow takes over; otherwise a WebViewActivity intent is built with it.
                        if (com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey())) {
                            pendingData = moreUrl;
                            requireUnlock(pendingData);
                        } else {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("url", moreUrl);
                            com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // The title, icon and dots are updated when the scroll state changes, using the
            // current item modulo the page count. For example, item 4 with three pages lights dot
            // 1.
            taskViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int position) {
                    try {
                        // With no pages the modulo would divide by zero, so the listener returns
                        // first.
                        if (taskPagerEntities.size() == 0) {
                            return;
                        }
                        int newPosition = taskViewPager.getCurrentItem()
                                % taskPagerEntities.size();
                        // 它里面的子View不用正常的setSeletec方法，内部遍历，更新当前正在展示的位置对
                        // 对应的索引为true即可
                        for (int i = 0; i < dotLayout.getChildCount(); i++) {
                            // 让索引对应的孩子变红
                            dotLayout.getChildAt(i).setEnabled(i == newPosition);

                            com.melrolix.jxmobileunifledplatform.utils.GlideHelper.getRequestManager(activity.getApplicationContext()).load(taskPagerEntities.get(newPosition).getmTitleIcon()).error(com.melrolix.jxmobileunifledplatform.R.drawable.ic_notice).into(taskIcon);

                            taskTitleText.setText(taskPagerEntities.get(newPosition).getTitle());
                        }
                    } catch (java.lang.Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int arg0) {

                }

            });

            // 更新轮播图下面的小圆点
            for (int i = 0; i < taskPagerEntities.size(); i++) {
                android.view.View dotView = new android.view.View(MainBusinessActivity.this);
                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(15, 15);
                if (i != 0) {
                    layoutParams.leftMargin = 15;
                }
                dotView.setLayoutParams(layoutParams);
                dotView.setBackgroundResource(com.melrolix.jxmobileunifledplatform.R.drawable.viewpager_selector_dot);
                dotLayout.addView(dotView);
            }
            // A new adapter is made on every render and given the capped page list.
            taskPagerAdapter = new com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.ViewPagerAdapter(activity, taskPagerEntities);
            taskViewPager.setAdapter(taskPagerAdapter);
            // Page taps go through the same unlock check as the other protected links, with the
            // URL as the stored target.
            taskPagerAdapter.setClickListener(new com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.ViewPagerAdapter.UrlClickListener() {
                @Override
                public void onUrlClick(android.view.View view, String url) {
                    com.melrolix.jxmobileunifledplatform.App.setLoading(true);
                    if (com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey())) {
                        pendingData = url;
                        requireUnlock(pendingData);
                    } else {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", url);
                        com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent);
                    }
                }
            });
            // ViewPager首次加载位置
            taskViewPager.setCurrentItem(1);
            // Handler发送消息
            handler.sendEmptyMessageDelayed(0, 4000);

            // Dots, icon and title are synced straight away, because the scroll-state listener
            // only fires on a later scroll.
            if (taskPagerEntities.size() != 0) {
                int newPosition = taskViewPager.getCurrentItem()
                        % taskPagerEntities.size();
                // 它里面的子View不用正常的setSeletec方法，内部遍历，更新当前正在展示的位置对
                // 对应的索引为true即可
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    // 让索引对应的孩子变红
                    dotLayout.getChildAt(i).setEnabled(i == newPosition);
                    com.melrolix.jxmobileunifledplatform.utils.GlideHelper.getRequestManager(activity.getApplicationContext()).load(taskPagerEntities.get(newPosition).getmTitleIcon()).error(com.melrolix.jxmobileunifledplatform.R.drawable.ic_notice).into(taskIcon);
                    taskTitleText.setText(taskPagerEntities.get(newPosition).getTitle());
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 模板
     */
    private List<com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity> templateEntities;
    private List<com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity> templateDisplayEntities;
    private com.melrolix.jxmobileunifledplatform.mainbusiness.data.TemplateAdapter templateAdapter;

    /**
     * 模板RecyclerView初始化
     */
    private void initTemplateList() {
        // The adapter gets templateDisplayEntities itself, so renderTemplates refills that list in
        // place and notifies the adapter instead of making a new one.
        templateEntities = new ArrayList<>();
        templateDisplayEntities = new ArrayList<>();
        templateAdapter = new com.melrolix.jxmobileunifledplatform.mainbusiness.data.TemplateAdapter(activity, templateDisplayEntities, true);
        homeRecyclerView = (android.support.v7.widget.RecyclerView) findViewById(com.melrolix.jxmobileunifledplatform.R.id.home_recyclerview);
        // With nested scrolling off, the list scrolls together with the outer layout instead of by
        // itself.
        homeRecyclerView.setNestedScrollingEnabled(false);
        homeRecyclerView.setAdapter(templateAdapter);
        templateAdapter.setOnTemplateClickListener(new com.melrolix.jxmobileunifledplatform.mainbusiness.data.TemplateAdapter.OnTemplateClickListener() {
            @Override
            public void onTemplateClick(View view, TemplateEntity entity) {
                // pendingTemplateClick marks that the stored template came from an item tap.
                // handlePendingData opens the template when it is set and shares it when it is
                // not.
                pendingTemplateClick = true;
                if (com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey())) {
                    // 提示解锁
                    pendingData = entity;
                    requireUnlock(pendingData);
                } else {
                    com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager.openTemplate(MainBusinessActivity.this, entity);
                }
            }
        });
        android.support.v7.widget.LinearLayoutManager layoutManager = new android.support.v7.widget.LinearLayoutManager(activity);
        homeRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 模板获取
     */
    private void loadTemplates() {
        // Both callbacks redraw the templates from the cache.
        menuDataService.requestTemplate(new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient.RequestCallback() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadSuccess() {
                renderTemplates();
            }

            @Override
            public void onLoadFailure() {
                renderTemplates();
            }

            @Override
            public void onLoadFinish() {

            }
        });
    }

    /**
     * 模板信息展示
     */
    private void renderTemplates() {
        // Parses the cached template JSON, then keeps what filterTemplatesByGroup returns for
        // display.
        templateEntities.clear();
        templateEntities.addAll(dataRepository.parseTemplateEntities(dataRepository.loadCache(com.melrolix.jxmobileunifledplatform
                .constants.JsonKeys.mainLoucengKey)));
        // 过滤显示
        templateDisplayEntities.clear();
        templateDisplayEntities.addAll(dataRepository.filterTemplatesByGroup(templateEntities));
        templateAdapter.notifyDataSetChanged();
    }

    //菜单我的页面
    private android.support.v4.widget.DrawerLayout drawerLayout;
    private android.widget.LinearLayout startDrawerLayout;
    private com.melrolix.jxmobileunifledplatform.view.MeasureListView drawerListView;
    private com.melrolix.jxmobileunifledplatform.view.MeasureGridView drawerGridView;
    private com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.DrawerAdapter drawerGridAdapter;
    private com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.DrawerAdapter2 drawerListAdapter;
    private List<com.melrolix.jxmobileunifledplatform.mainbusiness.entity.DrawerEntity> drawerGridEntities;
    private List<com.melrolix.jxmobileunifledplatform.mainbusiness.entity.DrawerEntity> drawerListEntities;
    private android.widget.TextView drawerPhoneText;
    private android.widget.TextView drawerUsername;
    private android.widget.TextView drawerBossId;
    private android.widget.ImageView drawerQrImage;
    private com.melrolix.jxmobileunifledplatform.view.CircularImage drawerHeadImage;
    private android.widget.LinearLayout drawerRootLayout;

    /**
     * 侧拉设置初始化
     */
    private void initDrawer() {
        // Inflates the drawer content, puts it inside start_drawer and locks the drawer closed. A
        // swipe cannot open it, only toggleDrawer can.
        drawerLayout = (android.support.v4.widget.DrawerLayout) findViewById(com.melrolix.jxmobileunifledplatform.R.id.drawer_layout);
        startDrawerLayout = (android.widget.LinearLayout) findViewById(com.melrolix.jxmobileunifledplatform.R.id.start_drawer);
        getLayoutInflater();
        android.content.Context context = this;
        LayoutInflater layoutInflater = android.view.LayoutInflater.from(context);
        View view_drawer = layoutInflater.inflate(com.melrolix.jxmobileunifledplatform.R.layout.main_drawer_layout, null);
        drawerRootLayout = (android.widget.LinearLayout) view_drawer;
        android.widget.LinearLayout linearLayout = (android.widget.LinearLayout) drawerRootLayout.findViewById(com.melrolix.jxmobileunifledplatform.R.id.drawer_root_layout);
        // On KitKat and later the drawer content is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            linearLayout.setPadding(0, com.melrolix.library.jsinterface.utils.UIUtils.getStatusBarHeight(this), 0, 0);
        }
        drawerHeadImage = (com.melrolix.jxmobileunifledplatform.view.CircularImage) drawerRootLayout.findViewById(com.melrolix.jxmobileunifledplatform.R.id.drawer_head_user_image);
        drawerPhoneText = (android.widget.TextView) drawerRootLayout.findViewById(com.melrolix.jxmobileunifledplatform.R.id.drawer_header_phone);
        drawerPhoneText.setText(accountManager.getCurrentPhoneNumber());
        drawerUsername = (android.widget.TextView) drawerRootLayout.findViewById(com.melrolix.jxmobileunifledplatform
                .R.id.drawer_header_username);
        drawerBossId = (android.widget.TextView) drawerRootLayout.findViewById(com.melrolix.jxmobileunifledplatform
                .R.id.drawer_header_bossid);
        drawerQrImage = (android.widget.ImageView) drawerRootLayout.findViewById(com.melrolix.jxmobileunifledplatform
                .R.id.drawer_header_erweima_image);
        // The QR image builds a WebViewActivity intent with the stored QR code URL.
        drawerQrImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                App.setLoading(true);

                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", appPreferences.getString2(com.melrolix.jxmobileunifledplatform.constants.PrefKeys.settingQrCodeUrlKey));
                com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        drawerGridView = (com.melrolix.jxmobileunifledplatform.view.MeasureGridView) drawerRootLayout.findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_drawer_gridview);
        drawerListView = (com.melrolix.jxmobileunifledplatform.view.MeasureListView) drawerRootLayout.findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_drawer_listview);
        startDrawerLayout.removeAllViews();
        startDrawerLayout.addView(view_drawer, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // 8388611 is the value of Gravity.START, the edge the drawer sits on.
        drawerLayout.closeDrawer(8388611);
        drawerGridEntities = new ArrayList<>();
        drawerListEntities = new ArrayList<>();
        // The adapters keep the entity lists, which refreshDrawerItems refills in place.
        drawerGridAdapter = new com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.DrawerAdapter(activity, drawerGridEntities);
        drawerListAdapter = new com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.DrawerAdapter2(activity, drawerListEntities);
        drawerGridView.setAdapter(drawerGridAdapter);
        drawerListView.setAdapter(drawerListAdapter);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new android.support.v4.widget.DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(android.view.View drawerView, float slideOffset) {
            }

            // Each opening reloads the drawer data through the same request chain that
            // loadHomeData starts.
            @Override
            public void onDrawerOpened(android.view.View drawerView) {
                // 抽屉展开时加载我的页面数据
                loadAccountInfo(accountManager.getCurrentPhoneNumber(), com.melrolix.jxmobileunifledplatform.constants.JsonKeys
                        .mainWodeDrawerKey, com.melrolix.jxmobileunifledplatform.constants.ApiConfig.serviceCode107);

            }

            @Override
            public void onDrawerClosed(android.view.View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * 加载我的页面信息
     */
    private void loadAccountInfo(String userAccount, String serviceCode, String requestCode) {
        // First step of a chain: the content request, then the count request in loadUserConfig,
        // then the notice request in loadDrawerMenus. Each step moves on after success or failure.
        // Only the last one redraws, so each finished chain redraws the drawer once.
        menuDataService.requestDrawerContent(new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient.RequestCallback() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadSuccess() {
                loadUserConfig(userAccount, serviceCode, requestCode);
            }

            @Override
            public void onLoadFailure() {
                loadUserConfig(userAccount, serviceCode, requestCode);
            }

            @Override
            public void onLoadFinish() {

            }
        });
    }

    /**
     * 加载我的抽屉页面数量数据信息
     */
    private void loadUserConfig(String userAccount, String serviceCode, String requestCode) {
        // Second step; either result moves on to the notice request.
        menuDataService.requestDrawerNumContent(new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient.RequestCallback() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadSuccess() {
                loadDrawerMenus(userAccount, serviceCode, requestCode);
            }

            @Override
            public void onLoadFailure() {
                loadDrawerMenus(userAccount, serviceCode, requestCode);
            }

            @Override
            public void onLoadFinish() {

            }
        });
    }

    /**
     * 加载我的抽屉页面菜单信息
     */
    private void loadDrawerMenus(String userAccount, String serviceCode, String requestCode) {
        // Last step; either result redraws the drawer lists from the cache.
        menuDataService.requestDrawerNoticeContent(new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient.RequestCallback() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadSuccess() {
                refreshDrawerItems();
            }

            @Override
            public void onLoadFailure() {
                refreshDrawerItems();
            }

            @Override
            public void onLoadFinish() {

            }
        });
    }

    /**
     * 刷新我的页面
     */
    private void refreshDrawerItems() {
        // Both lists are refilled in place from dataRepository, then both adapters are notified.
        drawerGridEntities.clear();
        drawerGridEntities.addAll(dataRepository.getDrawerMenus());
        drawerListEntities.clear();
        drawerListEntities.addAll(dataRepository.getDrawerNoticeMenus());
        drawerListAdapter.notifyDataSetChanged();
        drawerGridAdapter.notifyDataSetChanged();
    }

    /**
     * drawerLayout触发
     */
    public void toggleDrawer() {
        // Opens or closes the start drawer; this works while the drawer is locked closed, since
        // the lock only stops swipes.
        if (drawerLayout.isDrawerOpen(8388611)) {
            drawerLayout.closeDrawer(8388611);
        } else {
            drawerLayout.openDrawer(8388611);
        }
    }

    /**
     * Picks a validation screen. Fingerprint is used when the boolean stored under the current
     * phone number is true. Otherwise the gesture screen is used when the gesture toggle is on and
     * a pattern exists for that number. Otherwise the password screen is used. data is cast to
     * Serializable, so a non-serializable value throws.
     */
    public void requireUnlock(final Object data) {
        boolean isEnable = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.base.cache.UserManager.getInstance().getCurrentPhoneNumber());
        if (isEnable) {
            Intent intent = new Intent(MainBusinessActivity.this, com.melrolix.jxmobileunifledplatform.base.ui.ValidateFingerPrintActivity.class);
            intent.putExtra("isFrom", "MainBusinessActivity");
            intent.putExtra("data", (java.io.Serializable) data);
            com.growingio.android.sdk.a.a_2.a((android.content.Context) MainBusinessActivity.this, intent);
        } else {
            isEnable = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getGesturePwdToggleKey());
            boolean hasLockPattern = isEnable && com.melrolix.jxmobileunifledplatform.utils.LockPatternLauncher.hasLockPattern(getApplicationContext(), com.melrolix.jxmobileunifledplatform.base.cache.UserManager.getInstance()
                    .getCurrentPhoneNumber());
            if (isEnable && hasLockPattern) {
                // 显示手势密码界面
                group.pals.android.lib.ui.lockpattern.LockPatternActivity.callback = new group.pals.android.lib.ui.lockpattern.LockPatternActivity.Callback() {

                    @Override
                    public void onBackPressed(android.app.Activity activity) {

                    }

                    @Override
                    public void onUsePassword(android.app.Activity activity) {
                        // Choosing the password from the pattern screen builds a
                        // ValidatePwdActivity intent with the same isFrom and data extras.
                        Intent intent = new Intent(MainBusinessActivity.this, com.melrolix.jxmobileunifledplatform.base.ui.ValidatePwdActivity.class);
                        intent.putExtra("isFrom", "MainBusinessActivity");
                        intent.putExtra("data", (java.io.Serializable) data);
                        com.growingio.android.sdk.a.a_2.a((android.content.Context) MainBusinessActivity.this, intent);
                    }

                    @Override
                    public void onMaxRetriesReached() {
                        // Too many retries turn the gesture toggle off, so the next requireUnlock
                        // goes to the password screen instead.
                        com.melrolix.jxmobileunifledplatform.App.getPreferences().putBoolean(com.melrolix.jxmobileunifledplatform.App.getInstance().getGesturePwdToggleKey(), false);
                        Toast toast = android.widget.Toast.makeText(MainBusinessActivity.this, "重试次数过多, 请尝试其他方式!", android.widget.Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            com.growingio.android.sdk.a.a_2.a(toast);
                        }
                    }

                    @Override
                    public void onForgotPattern(android.app.Activity activity) {
                        // The intent is built from the pattern activity passed to the callback,
                        // not from this screen.
                        android.content.Intent intent = new android.content.Intent(activity, com.melrolix.jxmobileunifledplatform.base.ui.ForgetPwdActivity.class);
                        intent.putExtra("isFrom", "LockPatternActivity");
                        com.growingio.android.sdk.a.a_2.a((android.content.Context) activity, intent);
                    }

                };
                // The data travels with the pattern request, and the phone number selects which
                // stored pattern is checked.
                com.melrolix.jxmobileunifledplatform.utils.LockPatternLauncher.startLockPatternWithData(this,
                        accountManager.getCurrentPhoneNumber(), true, "MainBusinessActivity", data, "");
            } else {
                // 验证登录密码界面
                android.content.Intent intent = new Intent(MainBusinessActivity.this, com.melrolix.jxmobileunifledplatform.base.ui.ValidatePwdActivity.class);
                intent.putExtra("isFrom", "MainBusinessActivity");
                intent.putExtra("data", (java.io.Serializable) data);
                com.growingio.android.sdk.a.a_2.a((android.content.Context) MainBusinessActivity.this, intent);

            }
        }
    }

    /**
     * 标题图标
     */
    private com.melrolix.jxmobileunifledplatform.view.CircularImage avatarImage;
    /**
     * 手机号
     */
    private android.widget.TextView titleMobileText;
    /**
     * 角色名称
     */
    private android.widget.TextView titleBusinessNameText;
    /**
     * 角色号码
     */
    private android.widget.TextView titleBusinessIdText;
    /**
     * 切换角色图标
     */
    private android.widget.ImageView changeRoleImage;
    /**
     * 上下文引用
     */
    private android.app.Activity activity;
    /**
     * User数据管理
     */
    private com.melrolix.jxmobileunifledplatform.base.cache.UserManager accountManager;
    /**
     * App数据管理
     */
    private com.melrolix.jxmobileunifledplatform.utils.SharedPrefs appPreferences;
    /**
     * 标题信息网络请求
     */
    private com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient menuDataService;
    /**
     * 主页数据管理（主页数据解析）
     */
    private com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainDataStore dataRepository;
    /**
     * 数据信息网络请求
     */
    private com.melrolix.jxmobileunifledplatform.base.cache.UnifiedNetManager
            requestHelper;
    private java.util.List<PopWindowEntity> popWindowEntities;
    /**
     * Holds the most recently built popup; the popup click handler dismisses it after any row tap.
     */
    private com.melrolix.jxmobileunifledplatform.view.PopupHelper popWindow;
    private android.view.View popView;
    private android.widget.LinearLayout popLayout1;
    private android.widget.LinearLayout popLayout2;
    private android.view.View popLineView;
    private android.view.View popLineView2;
    private android.view.View popLineView3;
    private android.widget.LinearLayout popLayout3;
    /**
     * Set by a template item tap and cleared by handlePendingData once that template is opened.
     */
    private boolean pendingTemplateClick;

    /**
     * 初始化弹出View控件
     */
    private void initPopViews() {
        // The popup view is inflated once and reused for every showing; showRoleSwitchPopup only
        // switches its rows on and off.
        popWindowEntities = new ArrayList<>();
        popView = android.view.LayoutInflater.from(MainBusinessActivity.this).inflate(com.melrolix
                .jxmobileunifledplatform.R.layout.main_popwindow_layout, null);
        popLayout1 = (android.widget.LinearLayout) popView
                .findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout1);
        popLayout2 = (android.widget.LinearLayout) popView
                .findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout2);
        popLayout3 = (android.widget.LinearLayout) popView
                .findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout3);

        popLineView = (android.view.View) popView
                .findViewById(com.melrolix.jxmobileunifledplatform.R.id.pop_line_view);
        popLineView2 = (android.view.View) popView
                .findViewById(com.melrolix.jxmobileunifledplatform.R.id.pop_line_view2);
        popLineView3 = (android.view.View) popView
                .findViewById(com.melrolix.jxmobileunifledplatform.R.id.pop_line_view3);
    }

    /**
     * 显示弹出View
     */
    private void showRoleSwitchPopup() {

        // The role change row and its line show only when there is more than one organisation
        // role.
        if (com.melrolix.jxmobileunifledplatform.App.getOrgRoles() != null) {
            if (com.melrolix.jxmobileunifledplatform.App.getOrgRoles().size() > 1) {
                popLayout1.setVisibility(android.view.View.VISIBLE);
                popLineView.setVisibility(android.view.View.VISIBLE);
            } else {
                popLayout1.setVisibility(android.view.View.GONE);
                popLineView.setVisibility(android.view.View.GONE);
            }
        } else {
            popLayout1.setVisibility(android.view.View.GONE);
            popLineView.setVisibility(android.view.View.GONE);
        }
        // The other two rows depend on the user's role names: 运营管理人员 shows row 2 and 后台支持人员 shows
        // row 3. With no names, both keep the visibility they had before.
        List<RoleEntity> list = com.melrolix.jxmobileunifledplatform.App.getUserRoles();
        java.util.List<String> name = new java.util.ArrayList<>();
        if (list != null && list.size() > 0) {
            for (RoleEntity entity : list) {
                name.add(entity.getRoleName());
            }
        }
        if (name.size() != 0) {
            if (name.contains("运营管理人员")) {
                popLayout2.setVisibility(android.view.View.VISIBLE);
                popLineView2.setVisibility(android.view.View.VISIBLE);
            } else {
                popLayout2.setVisibility(android.view.View.GONE);
                popLineView2.setVisibility(android.view.View.GONE);
            }

            if (name.contains("后台支持人员")) {
                popLayout3.setVisibility(android.view.View.VISIBLE);
                popLineView3.setVisibility(android.view.View.VISIBLE);
            } else {
                popLayout3.setVisibility(android.view.View.GONE);
                popLineView3.setVisibility(android.view.View.GONE);
            }
        }

        //给弹框控件绑定事件处理
        bindPopClickListeners(popView);

        // A new popup is built on every showing and placed under the role switch image with no
        // offset.
        popWindow = new com.melrolix.jxmobileunifledplatform.view.PopupHelper.PopupBuilder(this).setContentView(popView).setFocusable(true).setOutsideTouchable(true).build().showAsDropDown(changeRoleImage, 0, 0);
    }

    private void bindPopClickListeners(android.view.View popView) {
        final android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                // Row 1 opens role change and keeps this screen. Rows 3 and 2 hand off to
                // CustomerSystemActivity and MainActivity and finish this screen. The scan row
                // starts CaptureActivity as request 1002, but only when the camera permission
                // check passes.
                switch (v.getId()) {
                    case com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout1: {
                        android.content.Intent intent = new android.content.Intent(MainBusinessActivity.this, CurrentRoleChangeActivity.class);
                        com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent);
                    }
                    break;
                    case com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout3: {
                        android.content.Intent intent = new android.content.Intent(MainBusinessActivity.this, com.melrolix.jxmobileunifledplatform.base.ui.CustomerSystemActivity.class);
                        com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent);
                        finish();
                    }
                    break;
                    case com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout2: {
                        android.content.Intent intent = new android.content.Intent(MainBusinessActivity.this, com.melrolix.jxmobileunifledplatform.base.ui.MainActivity.class);
                        com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent);
                        finish();
                    }
                    break;
                    case com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout_scan:
                        boolean checkResult = permissionCheck(new String[]{android.Manifest.permission.CAMERA});
                        if (checkResult) {
                            Intent intent = new Intent(activity, CaptureActivity.class);
                            startActivityForResult(intent, 1002);
                        }
                        break;
                }
                // The popup is closed after any row tap, a scan blocked by the permission check
                // included.
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
        //绑定弹框控件事件监听
        popView.findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout1).setOnClickListener(clickListener);
        popView.findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout2).setOnClickListener(clickListener);
        popView.findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout_scan).setOnClickListener(clickListener);
        popView.findViewById(com.melrolix.jxmobileunifledplatform.R.id.main_pop_layout3).setOnClickListener(clickListener);
    }

    /** android.view.View控件点击事件绑定处理
     *
     */
    @Override
    public void onClick(android.view.View v) {
        // Handles the title and tile taps. Each protected target follows one pattern: with the
        // check flag set it stores a marker or URL in pendingData and calls requireUnlock,
        // otherwise it acts now.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        com.growingio.android.sdk.a.a_2.a(this, v);
        // The loading flag is set for every click, also for taps that only open the drawer or the
        // popup.
        com.melrolix.jxmobileunifledplatform.App.setLoading(true);
        Intent intent = new android.content.Intent(activity, WebViewActivity.class);
        switch (v.getId()) {

            case com.melrolix.jxmobileunifledplatform.R.id.main_title_head_image: {
                //检查是否需要解锁
                boolean t = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey());
                if (t) {
                    // The markers "openDrawer" and "showRoleListPopwindowView" are matched again
                    // in handlePendingData.
                    pendingData = "openDrawer";
                    requireUnlock(pendingData);
                } else {
                    toggleDrawer();
                }
            }
            break;
            case com.melrolix.jxmobileunifledplatform.R.id.main_change_role_image: {
                //检查是否需要解锁
                boolean t = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey());
                if (t) {
                    pendingData = "showRoleListPopwindowView";
                    requireUnlock(pendingData);
                } else {
                    showRoleSwitchPopup();
                }
            }
            break;
            case com.melrolix.jxmobileunifledplatform.R.id.main_top_layout1:
            case com.melrolix.jxmobileunifledplatform.R.id.main_top_view_details_text: {
                // Tile 1 and the details text both use entry 0. renderTopEntities attaches
                // listeners only to tiles it filled, so the entry exists when the tap arrives.
                String link1 = topEntities.get(0).getClickTargetURL();
                //检查是否需要解锁
                boolean t = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey());
                if (t) {
                    pendingData = link1;
                    requireUnlock(pendingData);
                } else {
                    Intent i = new Intent(activity, WebViewActivity.class);
                    i.putExtra("url", link1);
                    com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, i);
                }
            }
            break;
            case com.melrolix.jxmobileunifledplatform.R.id.main_top_layout2: {
                String link2 = topEntities.get(1).getClickTargetURL();
                //检查是否需要解锁
                boolean t = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey());
                if (t) {
                    pendingData = link2;
                    requireUnlock(pendingData);
                } else {
                    Intent i = new Intent(activity, WebViewActivity.class);
                    i.putExtra("url", link2);
                    com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, i);
                }
            }
            break;
            case com.melrolix.jxmobileunifledplatform.R.id.main_top_layout4: {
                String link4 = topEntities.get(3).getClickTargetURL();
                //检查是否需要解锁
                boolean t = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey());
                if (t) {
                    pendingData = link4;
                    requireUnlock(pendingData);
                } else {
                    Intent i = new Intent(activity, WebViewActivity.class);
                    i.putExtra("url", link4);
                    com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, i);
                }
            }
            break;
            case com.melrolix.jxmobileunifledplatform.R.id.main_top_layout3: {
                String link3 = topEntities.get(2).getClickTargetURL();
                //检查是否需要解锁
                boolean t = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey());
                if (t) {
                    pendingData = link3;
                    requireUnlock(pendingData);
                } else {
                    Intent i = new Intent(activity, WebViewActivity.class);
                    i.putExtra("url", link3);
                    com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, i);
                }
            }
            break;
            case com.melrolix.jxmobileunifledplatform.R.id.main_top_layout5: {
                String link5 = topEntities.get(4).getClickTargetURL();
                //检查是否需要解锁
                boolean t = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey());
                if (t) {
                    pendingData = link5;
                    requireUnlock(pendingData);
                } else {
                    Intent i = new Intent(activity, WebViewActivity.class);
                    i.putExtra("url", link5);
                    com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, i);
                }
            }
            break;
            //跳转到“自定义菜单界面”
            case com.melrolix.jxmobileunifledplatform.R.id.home_custom_more_iv: {
                //检查是否需要解锁
                boolean t = com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey());
                if (t) {
                    // An empty pendingData string is what handlePendingData sends to
                    // CustomMenuActivity.
                    pendingData = "";
                    requireUnlock(pendingData);
                } else {
                    // Without the check flag, the custom menu screen intent is built straight
                    // away.
                    Intent intent2 = new android.content.Intent(activity, com.melrolix.jxmobileunifledplatform.commonmenu.CustomMenuActivity.class);
                    com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent2);
                }
            }
            break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Starting at 0 means the first back press always falls outside the gap and shows the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Longest gap in milliseconds between two back presses that still counts as a double press.
     */
    private final int BACK_REPEAT_TIME_GAP = 2 * 1000;

    /**
     * 返回键：侧栏打开时关闭侧栏，否则双击退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, any key closes it and the method returns false without calling
        // super.
        if (drawerLayout.isDrawerOpen(8388611)) {
            drawerLayout.closeDrawer(8388611);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                //双击back退出：如果2次back时间差小于两秒,则退出程序.
                if (System.currentTimeMillis() - lastBackPressTime > BACK_REPEAT_TIME_GAP) {
                    Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        com.growingio.android.sdk.a.a_2.a(toast);
                    }
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    //退出程序
                    com.melrolix.jxmobileunifledplatform.App.setJwtToken("");
                    com.melrolix.jxmobileunifledplatform.App.setRefreshToken("");
                    com.melrolix.jxmobileunifledplatform.App.setUserId("");
                    clearCookies(this);

                    com.growingio.android.sdk.c.k.b().d();

                    finish();
                }
                // A handled back press returns false without calling super.
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    public void clearCookies(final android.content.Context context) {
        // CookieSyncManager.createInstance runs before CookieManager is used, as older platform
        // versions require; removeAllCookie then clears the app's WebView cookies.
        android.webkit.CookieSyncManager.createInstance(context);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * simple dialog
     *
     * @param title
     * @param message
     * @param titleVisible
     * @param cancelText
     * @param okText
     */
    private void showSimpleDialog(String title, final String message, boolean titleVisible, final String cancelText,
                                  String okText) {
        // The dialog always shows 提示 as its title. The message, title visibility and button texts
        // come from the arguments, and all callbacks are empty.
        com.melrolix.jxmobileunifledplatform.view.DialogHelper.showDialog(activity, "提示", message, titleVisible, cancelText, okText, false, new com.melrolix.jxmobileunifledplatform.view.DialogHelper.DialogCallback() {
            @Override
            public void onDialogShown() {

            }

            @Override
            public void onDialogCancelled() {

            }

            @Override
            public void onOkClick() {

            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onBackKey() {

            }
        });
    }

    /**
     * Menu page index saved in onPause and restored by fillMenuPager.
     */
    private int currentPagerIndex;

    /**
     * 自定义菜单展示
     */
    private void fillMenuPager(List<MenuEntity> entity, com.melrolix.jxmobileunifledplatform.view.PagerIndicator
            indicator, android.support.v4.view.ViewPager pager, int pageSize, int columnNum) {
        // Splits the menu list into pages of pageSize items, each a grid as wide as the screen.
        // For example, 11 entries with pageSize 8 give pages of 8 and 3: two pages, so the
        // indicator shows.
        int w = com.melrolix.library.jsinterface.utils.UIUtils.getScreenWidth(activity);
        List<com.melrolix.jxmobileunifledplatform.view.MeasureGridView> pages = new ArrayList<>();
        List<MenuEntity> page = new ArrayList<>();
        for (MenuEntity t : entity) {
            page.add(t);
            if (page.size() == pageSize) {
                com.melrolix.jxmobileunifledplatform.view.MeasureGridView gridView = createMenuGrid(page, w, columnNum);
                pages.add(gridView);
                page = new ArrayList<>();
            }
        }
        // The leftover entries that do not fill a whole page get a last, shorter grid.
        if (page.size() > 0) {
            com.melrolix.jxmobileunifledplatform.view.MeasureGridView
                    gridView = createMenuGrid(page, w, columnNum);
            pages.add(gridView);
        }
        indicator.setCount(pages.size());
        // The adapter is replaced on every call, so the grids from the previous render are
        // dropped.
        pager.setAdapter(new com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.MianGridPagerAdapter(pages));
        // 恢复滚动前的位置
        pager.setCurrentItem(currentPagerIndex);
        // With a single page the indicator becomes INVISIBLE, which keeps its space in the layout.
        if (pages.size() > 1) {
            indicator.setVisibility(android.view.View.VISIBLE);
        } else {
            indicator.setVisibility(android.view.View.INVISIBLE);
        }
    }

    /**
     * 控件渲染
     *
     * @param pageList
     * @param pageWidth
     * @param columnNum
     * @return
     */
    private com.melrolix.jxmobileunifledplatform.view.MeasureGridView createMenuGrid(List<MenuEntity> pageList, int pageWidth, int columnNum) {
        // Each grid gets its own adapter over its page list, columnNum columns, a white background
        // and a transparent selector.
        com.melrolix.jxmobileunifledplatform.view.MeasureGridView gridView = new com.melrolix.jxmobileunifledplatform.view.MeasureGridView(this);
        gridView.setNumColumns(columnNum);
        gridView.setClickable(true);
        gridView.setFocusable(false);
        gridView.setBackgroundColor(getResources().getColor(com.melrolix.jxmobileunifledplatform.R.color.white));
        gridView.setSelector(com.melrolix.jxmobileunifledplatform.R.color.transparent);
        gridView.setLayoutParams(new android.view.ViewGroup.LayoutParams(pageWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.MenuGridAdapter menuGridAdapter = new com
                .melrolix.jxmobileunifledplatform.mainbusiness.adapter.MenuGridAdapter(this, pageList);
        menuGridAdapter.setOnItemClickListener(new com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.MenuGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, MenuEntity menuItem, int position) {
                // Menu taps go through the same unlock check, with the MenuEntity as the stored
                // target.
                if (com.melrolix.jxmobileunifledplatform.App.getPreferences().getBoolean2(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey())) {
                    pendingData = menuItem;
                    requireUnlock(pendingData);
                } else {
                    com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager.openMenu(MainBusinessActivity.this, menuItem, "");
                }
            }
        });
        gridView.setAdapter(menuGridAdapter);
        return gridView;
    }

    /**
     * 菜单数据加载
     */
    private void loadMenus(String serviceCode) {
        // The request takes the menu service key. Both callbacks rebuild the grid from the cache.
        menuDataService.requestMenuContent(serviceCode, new com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient.RequestCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess() {
                renderMenuGrid();
            }

            @Override
            public void onLoadFailure() {
                renderMenuGrid();
            }

            @Override
            public void onLoadFinish() {
            }
        });
    }

    private com.melrolix.jxmobileunifledplatform.mainbusiness.data.MenuCache2 dataLoader;
    private com.melrolix.jxmobileunifledplatform.mainbusiness.data.MenuCache
            localMenuCache;
    private android.support.v4.view.ViewPager homeViewPager;
    private com.melrolix.jxmobileunifledplatform.view.PagerIndicator homePagerIndicator;
    private android.support.v7.widget.RecyclerView homeRecyclerView;
    private h refreshLayout;
    private ProgressDialog loadingDialog;
    private LogManager userSession;
    private List<com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity> menuEntities = new
            ArrayList<>();
    private FingerprintHelper fingerprintHelper;
    /**
     * Counts failed fingerprint attempts; onAuthEvent resets it at three, and onSetupAcknowledged
     * resets it too.
     */
    private int fingerprintFailCount;
    /**
     * Target of the last protected tap: a String (a URL, empty, or one of two markers), a
     * TemplateEntity, a MenuEntity, an AdvertiseEntity or a GoodsEntity. Each new protected tap
     * overwrites it.
     */
    private Object pendingData;

    /**
     * 重新渲染菜单GridView
     */
    public void renderMenuGrid() {
        try {
            //获取一维基础数据
            menuEntities.clear();
            // Without a custom menu the full base list is shown. With one, the first four base
            // entries come first, then the user's custom entries. Both cases end with a 更多 entry
            // whose URL is LOCAL_UNIFLED_CUSTOM.
            if (!localMenuCache.hasCustomMenu(accountManager.getCurrentPhoneNumber())) {
                menuEntities.addAll(dataLoader.getMenuItems(accountManager.getCurrentPhoneNumber(),
                        com.melrolix.jxmobileunifledplatform.constants.JsonKeys.mainDaohangBaseKey,
                        com.melrolix.jxmobileunifledplatform.constants.ApiConfig.serviceCode100));
                // 添加"更多"
                MenuEntity t = new MenuEntity();
                t.setMenuTitle("更多");
                t.setMenuURL("LOCAL_UNIFLED_CUSTOM");
                menuEntities.add(t);
            } else {
                menuEntities.addAll(dataLoader.getMenuItems(accountManager.getCurrentPhoneNumber(),
                        com.melrolix.jxmobileunifledplatform.constants.JsonKeys.mainDaohangBaseKey,
                        com.melrolix.jxmobileunifledplatform.constants.ApiConfig.serviceCode100));
                //替换部分
                if (menuEntities != null && menuEntities.size() >= 4) {
                    // From here menuEntities refers to a subList view of the first four items, and
                    // later adds go through that view.
                    menuEntities = menuEntities.subList(0, 4);
                }
                //插入自定义菜单
                menuEntities.addAll(localMenuCache.loadCustomMenus(accountManager.getCurrentPhoneNumber()));
                // 添加"更多"
                MenuEntity t = new MenuEntity();
                t.setMenuTitle("更多");
                t.setMenuURL("LOCAL_UNIFLED_CUSTOM");
                menuEntities.add(t);
            }
            // Eight items per page in four columns gives two rows. For example, four base, three
            // custom and 更多 make eight, which fits on one page.
            fillMenuPager(menuEntities, homePagerIndicator, homeViewPager, 8, 4);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据情况监听（修改）
     */
    private void reloadSession() {
        // Asks UnifiedNetManager for fresh data. On success loadHomeData(false) reloads every
        // section; on error only hideProgress runs.
        requestHelper.requestEditContent(new com.melrolix.jxmobileunifledplatform.base.cache
                .UnifiedNetManager.RequestCallback() {
            @Override
            public void showProgress() {
            }

            @Override
            public void onDataLoaded() {
                loadHomeData( false);
            }

            @Override
            public void onDataError() {

            }

            @Override
            public void hideProgress() {
                refreshLayout.v();
            }
        });
    }

    @Override
    public void onSetupAcknowledged() {
        // Resets the failure count and stops listening for fingerprints.
        fingerprintFailCount = 0;
        fingerprintHelper.stopListening();
    }

    @Override
    public void onUsePassword() {

    }

    /**
     * 指纹验证结果：100 成功，101 失败
     */
    @Override
    public void onAuthEvent(int event, android.app.Activity activity) {
        // A success stops listening, closes the dialog and carries out pendingData. Failures 1 and
        // 2 only show 再试一次. The third closes the dialog, resets the count and shows a toast. A
        // success does not reset the count.
        switch (event) {
            case 100:
                Toast toast = android.widget.Toast.makeText(MainBusinessActivity.this, "指纹验证成功", android.widget.Toast.LENGTH_LONG);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    com.growingio.android.sdk.a.a_2.a(toast);
                }
                fingerprintHelper.stopListening();
                fingerprintHelper.dismissDialog();
                handlePendingData(pendingData);
                break;
            case 101:
                if (com.melrolix.jxmobileunifledplatform.constants.ApiConfig.debugEnabled) {
                    android.util.Log.i(logTag, "handlerResult: 验证失败");
                }
                fingerprintHelper.showErrorMessage("再试一次");
                fingerprintFailCount++;
                if (fingerprintFailCount == 3) {
                    fingerprintHelper.dismissDialog();
                    fingerprintFailCount = 0;
                    fingerprintHelper.stopListening();
                    android.widget.Toast toast1 = android.widget.Toast.makeText(MainBusinessActivity.this, "指纹验证失败，请使用系统中添加的指纹\n进行验证", android.widget.Toast.LENGTH_LONG);
                    if (!(toast1 instanceof Toast)) {
                        toast1.show();
                    } else {
                        com.growingio.android.sdk.a.a_2.a(toast1);
                    }
                }
                break;
        }
    }

    public void handlePendingData(Object mObject) {
        // The check flag is cleared before the dispatch, so after one successful unlock the next
        // protected taps act straight away until the flag is set again.
        com.melrolix.jxmobileunifledplatform.App.setLoading(true);
        com.melrolix.jxmobileunifledplatform.App.getPreferences().putBoolean(com.melrolix.jxmobileunifledplatform.App.getInstance().getNeedToCheckKey(), false);
        // For strings: empty opens the custom menu, the two markers open the drawer or the role
        // popup, and any other string is treated as a URL for WebViewActivity.
        if (mObject instanceof java.lang.String) {
            if (android.text.TextUtils.isEmpty((String) mObject)) {
                android.content.Intent intent2 = new android.content.Intent(activity, com.melrolix.jxmobileunifledplatform.commonmenu.CustomMenuActivity.class);
                com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent2);
            } else {
                if ("openDrawer".equals(mObject)) {
                    toggleDrawer();
                } else {
                    if ("showRoleListPopwindowView".equals(mObject)) {
                        showRoleSwitchPopup();
                    } else {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", (String) mObject);
                        com.growingio.android.sdk.a.a_2.a(MainBusinessActivity.this, intent);
                    }

                }

            }
        } else if (mObject instanceof com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity) {
            // A template from an item tap is opened, and the flag is then cleared. Any other
            // stored template is shared using its title, content, URL and icon.
            if (pendingTemplateClick) {
                if (com.melrolix.jxmobileunifledplatform.constants.ApiConfig.debugEnabled) {
                    android.util.Log.i(logTag, "handlerUnlockData: 点击的是更多模板");
                }
                com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager.openTemplate(MainBusinessActivity
                        .this, (com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity) mObject);
                pendingTemplateClick = false;
            } else {
                if (com.melrolix.jxmobileunifledplatform.constants.ApiConfig.debugEnabled) {
                    android.util.Log.i(logTag, "handlerUnlockData: 点击的是模板3");
                }
                ShareHelper shareHelper = new com.melrolix.jxmobileunifledplatform.utils.ShareHelper(MainBusinessActivity.this);
                shareHelper.share(((com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity) mObject).getShareTitle(),
                        ((com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity) mObject).getSharContent(),
                        ((com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity) mObject).getShareUrl(),
                        ((com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity) mObject).getSharIconUrl());
            }

        } else if (mObject instanceof MenuEntity) {
            // Menus, advertisements and goods each go to their own IntentManager call. A null
            // object matches no branch, so nothing beyond the flag changes.
            if (com.melrolix.jxmobileunifledplatform.constants.ApiConfig.debugEnabled) {
                android.util.Log.i(logTag, "handlerUnlockData>>>>mObject instanceof MenuEntity: " + (mObject instanceof MenuEntity));
            }
            com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager.openMenu(MainBusinessActivity.this, (MenuEntity) mObject, "");
        } else if (mObject instanceof com.melrolix.jxmobileunifledplatform.mainbusiness.entity.AdvertiseEntity) {
            com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager.openAdvertise(MainBusinessActivity.this, (com.melrolix.jxmobileunifledplatform.mainbusiness.entity.AdvertiseEntity) mObject);
        } else if (mObject instanceof com.melrolix.jxmobileunifledplatform.mainbusiness.entity.GoodsEntity) {
            com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager.openGoods(MainBusinessActivity.this, (com.melrolix.jxmobileunifledplatform.mainbusiness.entity.GoodsEntity) mObject);
        }
    }


}
