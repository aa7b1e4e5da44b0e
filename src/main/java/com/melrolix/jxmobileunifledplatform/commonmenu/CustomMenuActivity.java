/*
 * Lets the user build a personal menu grid: the top grid (menuList) holds the chosen menus, and
 * the lower grid (choseList) lists the selectable tags grouped under full-width title rows. On
 * each resume it requests the editable tag list, and refreshMenus then rebuilds both lists from
 * the local caches, reconciles which tags are marked selected, and redraws. settingButton's tag
 * holds the current mode, which the click handlers read. In edit mode, tapping a chosen menu
 * removes it, tapping an unselected tag appends it, dragging reorders, and leaving edit mode saves
 * the top list as JSON for the current phone number. onStop and onStart measure time spent outside
 * the app and return to MainBusinessActivity after more than 30 seconds away.
 */
package com.melrolix.jxmobileunifledplatform.commonmenu;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.BaseActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainDataStore;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.MenuCache;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.MenuCache2;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 编辑自定义标签页
 */
public class CustomMenuActivity extends BaseActivity implements MenuActionListener {
    /**
     * Same object as this; kept so anonymous listeners and callbacks can use the activity as a
     * Context.
     */
    private Activity activity;
    private MenuAdapter menuAdapter;
    private MenuChoseAdapter choseAdapter;
    private ImageView backButton;
    private RecyclerView menuRecycler, choseRecycler;
    /**
     * menuList backs the top grid of chosen menus; choseList backs the lower grid and mixes title
     * rows (view type 1) with tag items.
     */
    private List<MenuEntity> menuList, choseList;
    private LinearLayout spaceLayout;
    private MainDataStore menuApi;
    private MainRequestClient menuRequest;
    private UserManager session;
    private MenuCache2 menuStore;
    private MenuCache menuRepository;
    private TextView settingButton;
    private ImageView addButton;
    /**
     * These two values are stored as settingButton's tag; MenuChoseAdapter treats mode 0 as
     * normal, so normalMode must stay 0.
     */
    private int normalMode = 0;
    private int editMode = 1;
    private RelativeLayout noDataLayout;
    /**
     * Attached to menuRecycler only in edit mode and detached with null on return to normal mode,
     * so items can be dragged only while editing.
     */
    private android.support.v7.widget.helper.ItemTouchHelper touchHelper;
    //是否可以记录后台运行时间
    private boolean wentToBackground = false;
    private ActivityManager activityManager;
    //后台运行开始时间
    private long leftAt;
    //进入前台的时间
    private long resumedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_menu_activity_layout);
        activity = this;
        activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        session = UserManager.getInstance();
        menuStore = new MenuCache2(getApplicationContext());
        menuRepository = new MenuCache(getApplicationContext());
        menuApi = new MainDataStore(activity);
        menuRequest = new MainRequestClient(activity);
        choseList = new ArrayList<>();
        menuList = new ArrayList<>();

        spaceLayout = (LinearLayout) findViewById(R.id.custom_menu_space_layout);
        noDataLayout = (RelativeLayout) findViewById(R.id.custom_menu_nodata_layout);
        addButton = (ImageView) findViewById(R.id.custom_menu_add_iv);
        settingButton = (TextView) findViewById(R.id.custom_menu_setting);
        backButton = (ImageView) findViewById(R.id.custom_menu_back);
        settingButton.setTag(normalMode);
        menuRecycler = (RecyclerView) findViewById(R.id.custom_menu_reculerview);
        // Four columns with vertical scrolling disabled; together with nested scrolling turned
        // off, the grid does not scroll on its own.
        menuRecycler.setLayoutManager(new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        menuRecycler.setNestedScrollingEnabled(false);
        // The adapter gets the same list object that refreshMenus clears and refills in place, so
        // a notify call is enough to redraw.
        menuAdapter = new MenuAdapter(this, menuList, this);
        MenuItemTouchCallback callback = new MenuItemTouchCallback(this);
        // Created here but not attached until edit mode is entered from addButton or
        // settingButton.
        touchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
        menuRecycler.setAdapter(menuAdapter);

        choseRecycler = (RecyclerView) findViewById(R.id.custom_menu_choserecylerview);
        choseAdapter = new MenuChoseAdapter(this, choseList, this);
        choseRecycler.setNestedScrollingEnabled(false);
        GridLayoutManager manager = new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // Title rows span all four columns and tags take one cell each; for example, a title
        // followed by six tags lays out as one full row, then a row of four and a row of two.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Reads choseList at layout time, so the list must not change without the adapter
                // being notified.
                return choseList.get(position).getViewType() == 1 ? 4 : 1;
            }
        });
        choseRecycler.setLayoutManager(manager);
        choseRecycler.setAdapter(choseAdapter);
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a menu opened here rebuilds both lists from
        // fresh data.
        loadMenuData(JsonKeys.mainDaohangEditKey);
    }

    private void loadMenuData(final String type) {
        // Success and failure both rebuild from the local cache, so a failed request still shows
        // whatever tags were cached before.
        menuRequest.requestEditMenuContent(ApiConfig.serviceCode103, type, new MainRequestClient.RequestCallback() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadSuccess() {
                refreshMenus();

            }

            @Override
            public void onLoadFailure() {
                refreshMenus();
            }

            @Override
            public void onLoadFinish() {

            }
        });

    }

    private void refreshMenus() {
        // Cleared in place rather than replaced, because both adapters hold these same list
        // objects.
        choseList.clear();
        menuList.clear();
        //1.标签选择列表
        List<MenuEntity> items = menuStore.loadMenuArray(session.getCurrentPhoneNumber(), JsonKeys.mainDaohangEditKey, ApiConfig.serviceCode103);
        choseList.addAll(items);
        //2.自定义菜单
        if (!menuRepository.hasCustomMenu(session.getCurrentPhoneNumber())) {
            //默认第五个之后的菜单
            List<MenuEntity> list = menuStore.getMenuItems(session.getCurrentPhoneNumber(), JsonKeys.mainDaohangBaseKey, ApiConfig.serviceCode100);
            if (list != null && list.size() > 4) {
                menuList.addAll(list.subList(4, list.size()));
            }
        }
        // Saved custom menus are appended after any seeded defaults.
        List<MenuEntity> menus = menuRepository.loadCustomMenus(session.getCurrentPhoneNumber());
        menuList.addAll(menus);
        // Must run before the notify calls below, because it can drop entries from menuList and
        // change the choose state that both adapters draw.
        syncSelectedState();
        menuAdapter.notifyDataSetChanged();
        choseAdapter.notifyDataSetChanged();
        updateMenuVisibility();
        updateChoseVisibility();
    }

    private void updateMenuVisibility() {
        // An empty top list swaps the grid for the placeholder layout.
        if (menuList == null || menuList.size() == 0) {
            spaceLayout.setVisibility(View.VISIBLE);
            menuRecycler.setVisibility(View.GONE);
        } else {
            spaceLayout.setVisibility(View.GONE);
            menuRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 标签选择栏
     */
    private void updateChoseVisibility() {
        // With no tags loaded, settingButton stops responding, so edit mode can then be entered
        // only through addButton.
        if (choseList == null || choseList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            choseRecycler.setVisibility(View.GONE);
            settingButton.setClickable(false);
        } else {
            noDataLayout.setVisibility(View.GONE);
            choseRecycler.setVisibility(View.VISIBLE);
            settingButton.setClickable(true);
        }
    }

    private void bindClickListeners() {
        //添加
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                // Shows the grid even when it is empty, so that tags added from the lower grid
                // become visible.
                if (menuRecycler.getVisibility() == View.GONE) {
                    menuRecycler.setVisibility(View.VISIBLE);
                }
                settingButton.setText("");
                settingButton.setTag(editMode);
                touchHelper.attachToRecyclerView(menuRecycler);
                menuAdapter.updateMenus(menuList, editMode);
                choseAdapter.setItems(choseList, editMode);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //编辑
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                // The tag is set to normalMode in onCreate and only ever replaced by normalMode or
                // editMode, so the cast unboxes one of those two ints.
                int tag = (int) settingButton.getTag();
                //普通模式
                if (tag == normalMode) {
                    if (menuRecycler.getVisibility() == View.GONE) {
                        spaceLayout.setVisibility(View.GONE);
                        menuRecycler.setVisibility(View.VISIBLE);
                    }
                    // When entering edit mode with no chosen menus, the placeholder stays visible
                    // next to the now-visible empty grid.
                    if (menuList == null || menuList.size() == 0) {
                        spaceLayout.setVisibility(View.VISIBLE);
                    }
                    settingButton.setText("");
                    settingButton.setTag(editMode);
                    touchHelper.attachToRecyclerView(menuRecycler);
                    menuAdapter.updateMenus(menuList, editMode);
                    choseAdapter.setItems(choseList, editMode);

                    //编辑模式
                } else if (tag == editMode) {
                    if (menuList.size() == 0) {
                        spaceLayout.setVisibility(View.VISIBLE);
                    }
                    settingButton.setText("");
                    settingButton.setTag(normalMode);
                    // Passing null detaches the drag helper, ending reordering.
                    touchHelper.attachToRecyclerView(null);
                    menuAdapter.updateMenus(menuList, normalMode);
                    choseAdapter.setItems(choseList, normalMode);
                    // Leaving edit mode persists the current contents and order of menuList as
                    // JSON under the current phone number.
                    String menusJson = menuRepository.menusToJson(menuList);
                    menuRepository.saveJson(session.getCurrentPhoneNumber(), menusJson, "0", "0");
                    // After saving an empty list, the grid is hidden so only the placeholder
                    // shows.
                    if (menuList == null || menuList.size() == 0) {
                        spaceLayout.setVisibility(View.VISIBLE);
                        menuRecycler.setVisibility(View.GONE);
                    }

                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                activity.finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 1002 is the request code used when the scanner is launched from onItemClick or
            // onItemRemove.
            if (requestCode == 1002) {
                if (data == null || data.getExtras() == null) {
                    return;
                }
                try {
                    // Reads the scan text from the "barcodeInfo" extra, defaulting to an empty
                    // string; a missing or empty value ends handling quietly.
                    String resultStr = data.getExtras().getString("barcodeInfo", "");
                    if (TextUtils.isEmpty(resultStr)) {
                        return;
                    }
                    // Any result containing "http" anywhere is opened in WebViewActivity through
                    // the "url" extra.
                    if (resultStr.contains("http")) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", resultStr);
                        if (this instanceof Context) {
                            com.growingio.android.sdk.a.a_2.a(this, intent);
                        } else {
                            startActivity(intent);
                        }
                    } else {
                        try {
                            // Non-web results containing both "codeType" and "uuid" get an
                            // unsupported-code notice; any other text is shown back to the user
                            // verbatim.
                            if (resultStr.contains("codeType") && resultStr.contains("") && resultStr.contains("uuid")) {
                                showScanDialog("", "当前版本不支持该二维码，请用户重新进入我的卡券进行截屏", false, "", "");
                            } else {
                                showScanDialog("", "您扫描的内容为：" + resultStr, false, "", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an informational dialog; every callback is empty, so dismissing it triggers nothing
     * further.
     */
    private void showScanDialog(String title, String message, boolean useKnowBtn, String okText, String cancelText) {

        DialogHelper.showDialog(activity, "", message, useKnowBtn, okText, cancelText, false, new DialogHelper.DialogCallback() {
            @Override
            public void onOkClick() {

            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onBackKey() {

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
    public void onItemClick(int position, View v) {
        // Mode is read from settingButton's tag, the same state the settings toggle writes.
        int mode = (int) settingButton.getTag();
        if (mode == normalMode) {
            // In normal mode, the item whose trimmed menu URL equals this marker, compared
            // case-insensitively, opens the camera scanner if permissionCheck passes for CAMERA.
            // Every other item is opened through IntentManager.openMenu.
            if (null != menuList.get(position)
                    && "LOCAL_UNIFLED_SCAN".equalsIgnoreCase(menuList.get(position).getMenuURL().trim())) {
                if (permissionCheck(new String[]{
                        Manifest.permission.CAMERA,
                })) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, 1002);// 跳转到识别窗口

                }

            } else {
                IntentManager.openMenu(activity, menuList.get(position), "");
            }

        } else {
            // In edit mode the matching tag is deselected by trimmed title before the menu is
            // removed, so the lower grid shows its add icon again.
            if (position >= 0) {
                //1.未选中
                deselectChoseItem(menuList.get(position).getMenuTitle().trim());
                //2.移除菜单
                menuList.remove(position);
                menuAdapter.updateMenus(menuList, mode);
                choseAdapter.setItems(choseList, mode);
                if (menuList.size() == 0) {
                    spaceLayout.setVisibility(View.VISIBLE);
                } else {
                    spaceLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemRemove(int position, View v) {
        // MenuChoseAdapter routes taps on lower-grid tags here, so in normal mode this opens the
        // tapped tag rather than removing anything.
        int mode = (int) settingButton.getTag();
        if (mode == normalMode) {
            if (null != choseList.get(position)
                    && "LOCAL_UNIFLED_SCAN".equalsIgnoreCase(choseList.get(position).getMenuURL().trim())) {
                if (permissionCheck(new String[]{
                        Manifest.permission.CAMERA,
                })) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, 1002);// 跳转到识别窗口

                }

            } else {
                IntentManager.openMenu(activity, choseList.get(position), "");
            }

        } else {
            if (position >= 0) {
                MenuEntity temp = choseList.get(position);
                // Only an unselected tag is added; tapping a tag that is already selected in edit
                // mode does nothing, so one tag cannot add itself twice.
                if (temp.getiSChooseState() == 0) {//表示未选择
                    temp.setiSChooseState(1);
                    // Also marks every other tag whose trimmed title equals this title as
                    // selected.
                    selectChoseItem(temp.getMenuTitle());
                    // The same entity object now sits in both choseList and menuList, so state set
                    // on one is seen through the other.
                    menuList.add(temp);
                    if (menuList.size() == 0) {
                        spaceLayout.setVisibility(View.VISIBLE);
                    } else {
                        spaceLayout.setVisibility(View.GONE);
                    }
                    menuAdapter.updateMenus(menuList, mode);
                    choseAdapter.setItems(choseList, mode);
                }
            }
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Moves the item one step at a time with adjacent swaps. For example, moving from 5 to 2
        // swaps (5,4), (4,3), (3,2), which places the item at 2 and shifts the three items between
        // one place right.
        synchronized (this) {
            if (fromPosition > toPosition) {
                int count = fromPosition - toPosition;
                for (int i = 0; i < count; i++) {
                    Collections.swap(menuList, fromPosition - i, fromPosition - i - 1);
                }

            }
            if (fromPosition < toPosition) {
                int count = toPosition - fromPosition;
                for (int i = 0; i < count; i++) {
                    Collections.swap(menuList, fromPosition + i, fromPosition + i + 1);
                }
            }
            // Hands the reordered list to the adapter and animates only the move instead of
            // redrawing the whole grid.
            menuAdapter.setMenus(menuList);
            menuAdapter.notifyItemMoved(fromPosition, toPosition);
            // After a move, only the destination index remains recorded as selected.
            menuAdapter.selectedItems.clear();
            menuAdapter.selectedItems.put(toPosition, toPosition);

        }
    }

    /**
     * 取消选中标签
     *
     * @param title
     */
    private void deselectChoseItem(String title) {
        // Clears every tag with a matching trimmed title, not just the first one.
        for (int i = 0; i < choseList.size(); i++) {
            if (title.equals(choseList.get(i).getMenuTitle().trim())) {
                choseList.get(i).setiSChooseState(0);
            }
        }
    }
    private void selectChoseItem(String title) {
        for (int i = 0; i < choseList.size(); i++) {
            if (title.equals(choseList.get(i).getMenuTitle().trim())) {
                choseList.get(i).setiSChooseState(1);
            }
        }
    }

    /**
     * 同步选中标签状态
     */
    private void syncSelectedState() {
        // Exceptions are printed and swallowed, so a failure here leaves the lists as they were
        // partly processed and refreshMenus continues.
        try {
            // 标签列表没载到时，不据它删减、覆盖已保存的自定义菜单
            if (choseList.isEmpty()) {
                return;
            }
            //1.处理标签选择列表和自定义列表一致性
            if (menuList.size() > 0 && choseList.size() > 0) {
                for (int i = 0; i < choseList.size(); i++) {
                    MenuEntity entity = choseList.get(i);
                    if (entity.getViewType() != 1) {
                        entity.setiSChooseState(0);
                        String choseTitle = entity.getMenuTitle();
                        for (int j = 0; j < menuList.size(); j++) {
                            MenuEntity temp = menuList.get(j);
                            String needTitle = temp.getMenuTitle();
                            if (!TextUtils.isEmpty(needTitle)) {
                                needTitle = needTitle.trim();
                            }
                            if (!TextUtils.isEmpty(choseTitle) && choseTitle.trim().equals(needTitle)) {
                                entity.setiSChooseState(1);
                                temp.setNeed(true);
                            }
                        }
                    }
                }
            }
            // Drops every menu whose need flag is false. For example, with menus [A, B] and tags
            // containing only A, B is removed and A stays.
            for (Iterator<MenuEntity> it = menuList.iterator(); it.hasNext(); ) {
                MenuEntity value = it.next();
                if (!value.isNeed()) {
                    it.remove();
                }
            }
            // The trimmed list is written back only when a saved custom menu already exists, so
            // seeded defaults are not persisted until the user leaves edit mode.
            if (menuRepository.hasCustomMenu(session.getCurrentPhoneNumber())) {
                String menusJson = menuRepository.menusToJson(menuList);
                menuRepository.saveJson(session.getCurrentPhoneNumber(), menusJson, "0", "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Takes the top entry of the running task list to learn which activity is now in front.
        ActivityManager.RunningTaskInfo taskInfo = activityManager.getRunningTasks(1).get(0);
        ComponentName topActivity = taskInfo.topActivity;
        // Background time counts only if onStop flagged that the app was left, and the
        // lock-pattern screen is not the one in front.
        if (wentToBackground
                && !"group.pals.android.lib.ui.lockpattern.LockPatternActivity".equals(topActivity.getClassName().trim())) {
            if (ApiConfig.debugEnabled) {
                Log.i("CustomMenuActivity", "onStart: 由后台进入前台");
            }
            resumedAt = System.currentTimeMillis();
            if (ApiConfig.debugEnabled) {
                Log.i("CustomMenuActivity", "onStart>>>>后台运行时间: " + (resumedAt - leftAt));
            }
            // More than 30000 ms away restarts MainBusinessActivity and closes this screen. For
            // example, leftAt 1000 and resumedAt 32000 give 31000, which triggers it.
            if (resumedAt - leftAt > 30000.0) {
                Intent intent = new Intent(this, MainBusinessActivity.class);
                if (this instanceof Context) {
                    com.growingio.android.sdk.a.a_2.a(this, intent);
                } else {
                    startActivity(intent);
                }
                finish();
            }
        }
        // Reset on every start, so a later check needs a fresh onStop that records leaving the
        // app.
        wentToBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityManager.RunningTaskInfo taskInfo = activityManager.getRunningTasks(1).get(0);
        ComponentName topActivity = taskInfo.topActivity;
        // Marks leaving only when the front activity belongs to another package and is not the
        // lock-pattern screen, so moving to another screen of this app does not start the timer.
        if (!"com.melrolix.jxmobileunifledplatform".equals(topActivity.getPackageName().trim())
                && !"group.pals.android.lib.ui.lockpattern.LockPatternActivity".equals(topActivity.getClassName().trim())) {
            if (ApiConfig.debugEnabled) {
                Log.i("CustomMenuActivity", "");
            }
            wentToBackground = true;
            leftAt = System.currentTimeMillis();
        }
    }
}
