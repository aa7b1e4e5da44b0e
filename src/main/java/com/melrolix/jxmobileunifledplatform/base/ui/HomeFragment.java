/*
 * Builds the home tab of the main screen: a title bar, a list of grouped menus, a task message
 * strip, a notice area and a customer service button. Each resume runs loadData, which reads task
 * messages and fills menuList either from a local menu cache or from grouped menus. When no local
 * menu exists, it also requests user info and menu content, and then may show a guide overlay.
 * Each click handler checks a stored flag; if the flag is set, it passes a string tag to
 * MainActivity.navigateWithVerification, and handleUnlockResult later runs the action for that tag
 * and clears the flag. onClick and handleUnlockResult cast the host to MainActivity, and onAttach
 * requires the host to implement TabSwitchListener.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smartrefresh.layout.a.h;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.adapter.MenuAdapter;
import com.melrolix.jxmobileunifledplatform.base.cache.MainBusinessCache;
import com.melrolix.jxmobileunifledplatform.base.cache.MenuCache;
import com.melrolix.jxmobileunifledplatform.base.cache.MenuDataReader;
import com.melrolix.jxmobileunifledplatform.base.cache.UnifiedNetManager;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainDataStore;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.RoleSelectDialog;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.MainTaskMsgEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.ViewPagerEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.view.CircularImage;
import com.melrolix.jxmobileunifledplatform.view.GuideManager;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Annotation from the imported instrumentation package; the fragment also calls its trace engine
 * and session hooks directly in onCreate, onClick, onStart and onPause.
 */
@NBSInstrumented
public class HomeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = HomeFragment.class.getSimpleName();
    private CircularImage userAvatar;              //用户头像
    private ImageButton closeButton;               //关闭界面按钮
    private TextView leftBackTitleText;            //左侧返回按钮文字
    private TextView centerTitleText;              //中间标题文字
    private TextView rightTitleText;               //右侧角色切换文字
    private ImageView customServiceImage;          //右侧客服端图片按钮
    private RecyclerView recyclerView;             //首页菜单列表
    private TextView loadMoreText;                 //加载更多消息
    private com.scwang.smartrefresh.layout.a.h refreshLayout;         //刷新
    /**
     * Set in onClick to one of the string tags that handleUnlockResult compares against, such as
     * "showRoleDialog" or "ChangeTabUI", before it is handed to the host for verification.
     */
    private Object unlockData;                            //解锁后待执行的操作
    private List<RoleEntity> roleList;             //角色信息
    private Activity activity;                     //页面上下文
    private UserManager userManager;               //用户信息管理类

    /**
     * Reassigned by loadMenuList and loadLocalMenus rather than refilled, so the adapter is given
     * each new list through setMenuItems, and showGuide reads the size of whichever list was
     * loaded last.
     */
    private List<MenuEntity> menuList;              //首页菜单数据
    private MenuAdapter menuAdapter;                    //首页菜单适配器
    private MenuDataReader gonggaoDao;
    private MenuCache localMenuDao;       //本地菜单缓存
    private LogManager screenUtils;
    private RoleSelectDialog roleDialog;      //角色选择Dialog
    private SharedPrefs prefs;                        //缓存类
    private MainBusinessCache bannerDao;
    /**
     * Kept across view recreation so onCreateView can return the same inflated tree and the bound
     * view fields stay valid.
     */
    private View rootView;
    /**
     * Guards the one-time setup in onActivityCreated, which would otherwise re-register listeners
     * and reset titles each time the cached view is reattached.
     */
    private boolean initialized = false;

    //任务消息
    private LinearLayout taskLayout;                 //任务消息布局
    private LinearLayout taskContentLayout;          //任务消息内容布局
    private ImageView msgIconImage;                  //任务消息图标
    private ImageView msgStatusImage;                //任务消息关闭按钮
    private TextView msgTitleText;                   //任务消息文字
    private TextView msgTimeText;                    //任务消息日期
    private List<MainTaskMsgEntity> taskMsgList;   //任务消息列表
    private MainRequestClient taskRequest;
    private MainDataStore taskParser;
    private UnifiedNetManager taskDao;

    /**
     * Found in the host activity's layout rather than this fragment's, and used as highlight
     * targets when showGuide builds the guide overlay.
     */
    public LinearLayout homeTabLayout;
    public LinearLayout appTabLayout;
    public LinearLayout msgTabLayout;
    public LinearLayout settingTabLayout;

    private GuideManager guideOverlay;

    private TextView gonggaoTitleText;             //公告标题文字
    private TextView gonggaoContentText;           //公告内容文字

    /**
     * Receives tab switch requests; the tag "msg" is sent both from a direct click on the
     * load-more text and after a verified "ChangeTabUI" action.
     */
    private TabSwitchListener tabListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement
        // TabSwitchListener, so any activity hosting this fragment must implement it.
        tabListener = (TabSwitchListener) context;
    }

    /**
     * Callback into the host for changing the visible bottom tab by its string tag.
     */
    public interface TabSwitchListener {

        void switchTab(String tabTag);

    }

    // 初始化数据类和主界面底部标签布局
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NBSTraceEngine.startTracing(getClass().getName());
        // The activity reference is captured once here and used by every helper and callback
        // below, including asynchronous callbacks that may run later.
        activity = getActivity();
        //初始化实体类
        screenUtils = new LogManager(activity);
        prefs = App.getPreferences();
        userManager = UserManager.getInstance();
        roleList = new ArrayList<RoleEntity>();
        taskMsgList = new ArrayList<MainTaskMsgEntity>();
        gonggaoDao = new MenuDataReader(activity);
        localMenuDao = new MenuCache(activity);
        menuList = new ArrayList<MenuEntity>();
        roleDialog = new RoleSelectDialog(activity);
        menuAdapter = new MenuAdapter(activity, menuList);
        bannerDao = new MainBusinessCache(activity);
        taskDao = new UnifiedNetManager(activity);
        taskRequest = new MainRequestClient(activity);
        taskParser = new MainDataStore(activity);

        // These lookups search the host activity's view hierarchy, so they return null unless the
        // host's layout with these ids is already set when this fragment is created.
        homeTabLayout = (LinearLayout) activity.findViewById(R.id.main_tab_home_layout);
        appTabLayout = (LinearLayout) activity.findViewById(R.id.main_tab_app_layout);
        msgTabLayout = (LinearLayout) activity.findViewById(R.id.main_tab_msg_layout);
        settingTabLayout = (LinearLayout) activity.findViewById(R.id.main_tab_setting_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View may have only one parent, so the cached root is detached from its previous
        // container before it is returned again; adding a view that still has a parent throws
        // IllegalStateException.
        if (rootView != null) {

            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Views are bound only on this first inflation, and the cached rootView keeps those
            // references valid on every later call.
            rootView = inflater.inflate(R.layout.home_fragment, container, false);
            userAvatar = (CircularImage) rootView.findViewById(R.id.common_left_user_button);
            closeButton = (ImageButton) rootView.findViewById(R.id.common_left_close_button);
            leftBackTitleText = (TextView) rootView.findViewById(R.id.common_left_back_title_text);
            centerTitleText = (TextView) rootView.findViewById(R.id.common_center_title_textview);
            rightTitleText = (TextView) rootView.findViewById(R.id.common_right_title_text);
            customServiceImage = (ImageView) rootView.findViewById(R.id.common_right_title_image);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recyclerview);
            loadMoreText = (TextView) rootView.findViewById(R.id.home_gonggao_load_more_text);

            taskLayout = (LinearLayout) rootView.findViewById(R.id.task_layout);
            taskContentLayout = (LinearLayout) rootView.findViewById(R.id.task_content_layout);
            msgIconImage = (ImageView) rootView.findViewById(R.id.home_msg_icon_image);
            msgStatusImage = (ImageView) rootView.findViewById(R.id.home_msg_status_image);
            msgTitleText = (TextView) rootView.findViewById(R.id.home_msg_title_text);
            msgTimeText = (TextView) rootView.findViewById(R.id.home_msg_time_text);
            gonggaoTitleText = (TextView) rootView.findViewById(R.id.home_gonggao_title_text);
            gonggaoContentText = (TextView) rootView.findViewById(R.id.home_gonggao_content_text);

            refreshLayout = (h) rootView.findViewById(R.id.refreshLayout);
        }
        return rootView;
    }

    // 首次调用时初始化标题栏、菜单列表和下拉刷新
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;

            // The greeting is built once from the phone number current at first setup and is not
            // refreshed on later resumes.
            leftBackTitleText.setText("欢迎您，" + userManager.getCurrentPhoneNumber());

            userAvatar.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            centerTitleText.setVisibility(View.GONE);

            rightTitleText.setText("角色切换");
            rightTitleText.setVisibility(View.GONE);

            // Role names are collected so the customer service button appears only when one of
            // them equals "后台支持人员"; if the list is null or empty, the button's visibility is left
            // as the layout defines it and no click listener is attached.
            List<RoleEntity> userRoleList = App.getUserRoles();
            List<String> roleStrList = new ArrayList<>();
            if (userRoleList != null && userRoleList.size() > 0)
                for (RoleEntity roleNameList : userRoleList) {
                    roleStrList.add(roleNameList.getRoleName());
                }

            if (roleStrList.size() != 0) {
                if (roleStrList.contains("后台支持人员")) {
                    customServiceImage.setVisibility(View.VISIBLE);
                    customServiceImage.setImageResource(R.drawable.custom_service_normal);
                    customServiceImage.setPadding(5, 5, 5, 5);
                } else {
                    customServiceImage.setVisibility(View.GONE);
                }
                // The listener is attached even when the image is hidden, so it becomes active as
                // soon as the view is made visible.
                customServiceImage.setOnClickListener(this);
            }
            rightTitleText.setOnClickListener(this);
            loadMoreText.setOnClickListener(this);
            msgStatusImage.setOnClickListener(this);

            // Nested scrolling is turned off so the list scrolls with its enclosing scrolling
            // parent instead of on its own.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(menuAdapter);
            LinearLayoutManager ms = new LinearLayoutManager(getActivity());
            ms.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(ms);

            refreshLayout.b(new com.scwang.smartrefresh.layout.c.c_2() {
                @Override
                public void a_(com.scwang.smartrefresh.layout.a.h refreshlayout) {
                    // A pull to refresh goes through loadData with isRefresh true, which also
                    // starts finishRefreshing; resume uses the same path with false.
                    refreshLayout.c(true);
                    loadData(true);
                }
            });

            // The flag is cleared right after App.initHandler runs, so the handler is started only
            // once for each time the flag is set to true.
            if (App.getPreferences().getBoolean2(App.getInstance().getNeedToAutoUploadErrorLogKey())) {
                App.initHandler();
                App.getPreferences().putBoolean(App.getInstance().getNeedToAutoUploadErrorLogKey(), false);  //重置自动上传错误日志的标志
            }

        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        com.growingio.android.sdk.a.a_2.a(this, v);
        // Loading is cleared before dispatch; every case below follows the same pattern: if the
        // need-to-check flag is set, it stores a tag and defers to the host, and otherwise it
        // performs the action directly.
        App.setLoading(false);
        switch (v.getId()) {
            case R.id.common_right_title_text:
                if (App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())) {
                    unlockData = "showRoleDialog";
                    ((MainActivity) activity).navigateWithVerification(unlockData);
                } else {
                    showRoleDialog();
                }
                break;
            case R.id.common_right_title_image:
                if (App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())) {
                    unlockData = "goCustomerServiceSystem";
                    ((MainActivity) activity).navigateWithVerification(unlockData);
                } else {
                    Intent intent = new Intent(activity, CustomerSystemActivity.class);
                    startActivity(intent);
                    // The host activity is finished after starting CustomerSystemActivity, so
                    // returning from that screen does not land back on this home tab.
                    activity.finish();
                }
                break;
            case R.id.home_msg_status_image:
                if (App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())) {
                    unlockData = "setMessageGone";
                    ((MainActivity) activity).navigateWithVerification(unlockData);
                } else {
                    // Both the outer and the inner task layouts are hidden together, matching how
                    // loadTaskMessages shows and hides them as a pair.
                    taskLayout.setVisibility(View.GONE);
                    taskContentLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.home_gonggao_load_more_text:
                //跳转到消息页面
                if (App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())) {
                    unlockData = "ChangeTabUI";
                    ((MainActivity) activity).navigateWithVerification(unlockData);
                } else {
                    tabListener.switchTab("msg");

                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    //角色选择
    private void showRoleDialog() {
        // The list is cleared first so repeated openings do not add duplicates; the dialog always
        // offers the same two fixed roles, each built with "N".
        roleList.clear();
        roleList.add(new RoleEntity("运营管理人员", "N"));
        roleList.add(new RoleEntity("营销人员", "N"));
        roleDialog.setRoles(roleList);
        roleDialog.showRoleDialog("切换登录的角色", true, "取消", "确定", false, false, new RoleSelectDialog.OnRoleSelectListener() {
            @Override
            public void onConfirm(String roleName, RoleEntity selectedRole) {
                Toast toast = Toast.makeText(activity, "刷新数据" + roleName, Toast.LENGTH_SHORT);
                com.growingio.android.sdk.a.a_2.a(toast);
                // Confirming any role restarts the flow at MainBusinessActivity and finishes the
                // host, so the home screen is rebuilt from scratch rather than refreshed in place.
                Intent intent = new Intent(activity, MainBusinessActivity.class);
                startActivity(intent);
                activity.finish();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onAddRole() {

            }
        });
    }

    private void loadTaskMessages(String phoneNumber) {
        taskRequest.requestMainTaskMsg(phoneNumber, new MainRequestClient.RequestCallback() {

            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadSuccess() {
                // Both the success and failure callbacks rebuild the list from the cached JSON
                // under mainTaskmsgKey, so after a failed request the strip still shows whatever
                // was cached before.
                taskMsgList.clear();
                taskMsgList.addAll(taskParser.parseTaskMessages(taskParser.loadCache(JsonKeys.mainTaskmsgKey)));
                // Only the first message and its first pager entry are displayed. Example: if the
                // parsed list has two messages and the first one has no pager entries, the strip
                // is hidden. If the parsed list is empty, visibility is left unchanged.
                if (taskMsgList.size() > 0) {
                    MainTaskMsgEntity taskMsgEntity = taskMsgList.get(0);
                    if (taskMsgEntity.getViewPagerEntityList().size() > 0) {
                        ViewPagerEntity entity = taskMsgEntity.getViewPagerEntityList().get(0);
                        // The application context is used for the image request; ic_notice is
                        // displayed if the icon cannot be loaded.
                        GlideHelper.getRequestManager(activity.getApplicationContext()).load(entity.getmTitleIcon()).error(R.drawable.ic_notice).into(msgIconImage);
                        msgTitleText.setText(entity.getTitle());
                        taskLayout.setVisibility(View.VISIBLE);
                        taskContentLayout.setVisibility(View.VISIBLE);
                    } else {

                        taskLayout.setVisibility(View.GONE);
                        taskContentLayout.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onLoadFailure() {
                // Same handling as onLoadSuccess, except that the two layouts are made visible in
                // the opposite order, which does not change the result.
                taskMsgList.clear();
                taskMsgList.addAll(taskParser.parseTaskMessages(taskParser.loadCache(JsonKeys.mainTaskmsgKey)));
                if (taskMsgList.size() > 0) {
                    MainTaskMsgEntity taskMsgEntity = taskMsgList.get(0);
                    if (taskMsgEntity.getViewPagerEntityList().size() > 0) {
                        ViewPagerEntity entity = taskMsgEntity.getViewPagerEntityList().get(0);
                        GlideHelper.getRequestManager(activity.getApplicationContext()).load(entity.getmTitleIcon()).error(R.drawable.ic_notice).into(msgIconImage);
                        msgTitleText.setText(entity.getTitle());
                        taskContentLayout.setVisibility(View.VISIBLE);
                        taskLayout.setVisibility(View.VISIBLE);
                    } else {

                        taskLayout.setVisibility(View.GONE);
                        taskContentLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onLoadFinish() {
            }
        });
    }

    //请求用户信息后刷新菜单
    private void refreshHomeData() {
        taskDao.prepareUserInfo(new MainRequestClient.RequestCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess() {
                // The group menus are loaded whether the user info request succeeds or fails, and
                // again when the menu content for the user arrives.
                loadMenuList();
                taskDao.requestMenuContent(new UnifiedNetManager.RequestCallback() {
                    public void showProgress() {
                    }

                    public void onDataLoaded() {
                        // a home tab that is not shown loads them from the cache when it comes back
                        if (isVisible()) {
                            loadMenuList();
                        }
                    }

                    public void onDataError() {
                    }

                    public void hideProgress() {
                    }
                });
            }

            @Override
            public void onLoadFailure() {
                loadMenuList();
            }

            @Override
            public void onLoadFinish() {
                // Runs after either outcome of the user info request, so the guide check happens
                // only on this path, which loadData takes when no local menu is cached.
                showGuideIfNeeded();
            }

        });
    }

    //加载分组菜单
    private void loadMenuList() {
        // clear empties the list object the adapter currently holds before the field is pointed at
        // the fresh group menus built for the current phone number, mainBanliKey and
        // serviceCode111.
        menuList.clear();
        menuList = gonggaoDao.getGroupMenus(userManager.getCurrentPhoneNumber(), JsonKeys.mainBanliKey, ApiConfig.serviceCode111);
        menuAdapter.setMenuItems(menuList);
    }

    //加载本地菜单
    private void loadLocalMenus() {
        // Same replacement as loadMenuList, but the list is read from the local menu cache for the
        // current phone number.
        menuList.clear();
        menuList = localMenuDao.loadMenu(userManager.getCurrentPhoneNumber());
        menuAdapter.setMenuItems(menuList);
    }

    @Override
    public void onPause() {
        com.growingio.android.sdk.a.a_2.b(this);
        // The session stop is reported before super.onPause, with the fragment's current
        // visibility.
        NBSFragmentSession.getInstance().fragmentSessionStopped(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 刷新头像、首页数据和客服状态
    @Override
    public void onResume() {
        com.growingio.android.sdk.a.a_2.a(this);
        super.onResume();
        // The avatar is reloaded on every call, so a changed head image URL shows without
        // rebuilding the view. ic_header_img shows if loading fails.
        GlideHelper.getRequestManager(activity.getApplicationContext()).load(prefs.getString2(PrefKeys.getUserHeadUrlKey())).error(R.drawable.ic_header_img).into(userAvatar);
        if (ApiConfig.debugEnabled) Log.i(TAG, "onResume: 走了");
        // Runs on every resume, so returning to this tab reloads task messages, menus and the
        // customer service status; the token refresh follows independently.
        loadData(false);
        taskDao.refreshToken();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showGuideIfNeeded() {
        // TextUtils.isEmpty is true for both null and "", so the guide shows until something
        // stores a non-empty value under checkMainHomeGuideFlagKey.
        if (TextUtils.isEmpty(prefs.getString2(PrefKeys.checkMainHomeGuideFlagKey))) {
            showGuide();
        }
    }

    public void showGuide() {
        // The work is deferred to the next global layout pass, so the RecyclerView children used
        // as targets below have been laid out when they are read.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so the guide is built once;
                // removeOnGlobalLayoutListener exists from API 16, and older versions use the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                //根据菜单数量显示引导蒙层
                if (menuList.size() == 0) {
                    guideOverlay = GuideManager.forTwoTargets(activity, appTabLayout, msgTabLayout);
                    guideOverlay.showThirdGuide();
                }
                if (menuList.size() == 1) {
                    guideOverlay = GuideManager.forFourTargets(activity, recyclerView.getChildAt(0), recyclerView.getChildAt(0), appTabLayout, msgTabLayout);
                    guideOverlay.showFirstGuide();
                } else if (menuList.size() > 1) {
                    guideOverlay = GuideManager.forFourTargets(activity, recyclerView.getChildAt(0), recyclerView.getChildAt(1), appTabLayout, msgTabLayout);
                    guideOverlay.showFirstGuide();
                }
            }
        });
    }

    //完成刷新动画
    private void finishRefreshing() {
        // Only onLoadFinish acts, so the refresh layout's v() is called whether the user info
        // request succeeds or fails.
        taskDao.requestUserInfo(new MainRequestClient.RequestCallback() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadSuccess() {

            }

            @Override
            public void onLoadFailure() {

            }

            @Override
            public void onLoadFinish() {
                refreshLayout.v();
            }
        });
    }

    //加载数据
    public void loadData(boolean isRefresh) {
        // Only a pull to refresh sends the extra user info request; resume calls skip it.
        if (isRefresh) {
            finishRefreshing();
        }
        loadTaskMessages(userManager.getCurrentPhoneNumber());
        // When a local menu exists for the phone number, only the cache is read, and
        // refreshHomeData with its guide check is skipped. Otherwise group menus are shown at once
        // and then refreshed through the user info request.
        if (localMenuDao.hasMenu(userManager.getCurrentPhoneNumber())) {
            loadLocalMenus();
        } else {
            loadMenuList();
            refreshHomeData();
        }
        // Runs on every load regardless of which menu branch was taken above.
        loadCustomServiceStatus();
    }

    private void loadCustomServiceStatus() {
        // Sends the common parameters plus reqdata, a JSON string holding only the current mobile
        // number, to the URL built from serviceCode1324.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1324);
        Map params = App.buildCommonParams();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", userManager.getCurrentPhoneNumber());
            params.put("reqdata", NBSJSONObjectInstrumentation.toString(jsonObject));
            if (ApiConfig.debugEnabled) Log.i(TAG, "params: " + params.toString());

            App.getHttpHelperWithConfig().sendRequest(url, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) Log.i(TAG, "onSuccess>>>>content: " + content);
                    try {
                        JSONObject contentObj = NBSJSONObjectInstrumentation.init(content);
                        String status = contentObj.optString("status");
                        String msg = contentObj.optString("msg");

                        // Only a status of "success" updates the icon. Any other status, including
                        // a missing one since optString returns an empty string, shows the
                        // response's msg text in a toast.
                        if ("success".equals(status)) {
                            JSONObject responseObj = contentObj.optJSONObject("resdata");
                            String code = responseObj.optString("code");
                            String msg2 = responseObj.optString("msg");

                            String isReturn = responseObj.optString("isReturn");
                            // Only the exact string "Y" in resdata.isReturn selects the
                            // reminder-dot drawable; any other value, or a missing one, restores
                            // the normal drawable.
                            if ("Y".equals(isReturn)) {
                                customServiceImage.setImageResource(R.drawable.custom_service_remind_dot);
                            } else {
                                customServiceImage.setImageResource(R.drawable.custom_service_normal);
                            }

                        } else {
                            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                            com.growingio.android.sdk.a.a_2.a(toast);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(Exception exception, String content) {
                    super.onFailure(exception, content);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ApiConfig.debugEnabled)
            Log.i(TAG, "从解锁界面返回  requestCode:" + requestCode + " resultCode: " + resultCode);

        // Only request code 2401 with RESULT_OK is handled; the pending action is read from the
        // "data" extra of the returned intent.
        if (requestCode == 2401 && resultCode == Activity.RESULT_OK) {
            handleUnlockResult(data.getSerializableExtra("data"));
        }
    }

    public void handleUnlockResult(Object serializableData) {
        App.setLoading(false);
        // Clearing the need-to-check flag here means later clicks run their actions directly,
        // without verification, until the flag is set to true again.
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), false);
        if (ApiConfig.debugEnabled) Log.i(TAG, "handlerUnlockData>>>>data: " + serializableData);
        // String tags select a tab, dialog or screen action, with the first four branches matching
        // the tags stored by onClick; a MenuEntity is opened through IntentManager with an empty
        // third argument; any other type does nothing.
        if (serializableData instanceof String) {
            if ("ChangeTabUI".equals((String) serializableData)) {
                tabListener.switchTab("msg");
            } else if ("showRoleDialog".equals((String) serializableData)) {
                showRoleDialog();
            } else if ("setMessageGone".equals((String) serializableData)) {
                taskLayout.setVisibility(View.GONE);
                taskContentLayout.setVisibility(View.GONE);
            } else if ("app".equals((String) serializableData)) {

                ((MainActivity) activity).getTabHost().setCurrentTabByTag("app");
            } else if ("msg".equals((String) serializableData)) {
                ((MainActivity) activity).getTabHost().setCurrentTabByTag("msg");
            } else if ("setting".equals((String) serializableData)) {
                ((MainActivity) activity).getTabHost().setCurrentTabByTag("setting");
            } else if ("goCustomerServiceSystem".equals((String) serializableData)) {
                Intent intent = new Intent(activity, CustomerSystemActivity.class);
                startActivity(intent);
                activity.finish();
            }
        } else if (serializableData instanceof MenuEntity) {
            IntentManager.openMenu(activity, (MenuEntity) serializableData, "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility change is also reported to the imported tracking hook after the framework
        // records it.
        com.growingio.android.sdk.a.a_2.b(this, isVisibleToUser);
    }

    public void onStart() {
        // The session start is reported before super.onStart, mirroring the stop report in
        // onPause.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName());
        super.onStart();
    }

}
