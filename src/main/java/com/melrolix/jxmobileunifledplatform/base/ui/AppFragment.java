/*
 * Sets up the title bar and a RecyclerView backed by MenuAdapter, and fills it at once from stored
 * data. It then asks UnifiedNetManager for fresh menu content and fills it again when that
 * arrives. loadMenus prefers a per-phone-number local menu from MenuCache and falls back to the
 * cached server groups only when none exists, so a refresh never replaces a saved custom menu.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.adapter.MenuAdapter;
import com.melrolix.jxmobileunifledplatform.base.cache.MenuCache;
import com.melrolix.jxmobileunifledplatform.base.cache.MenuDataReader;
import com.melrolix.jxmobileunifledplatform.base.cache.UnifiedNetManager;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;

import java.util.ArrayList;

/**
 * 主界面"应用"标签：应用分组菜单。有本地自定义菜单时显示它，否则显示缓存的菜单内容
 * （navs.serviceCode113）；每次创建页面时从服务器刷新菜单内容。
 */
public class AppFragment extends Fragment {

    private MenuAdapter menuAdapter;
    private MenuDataReader menuReader;
    private MenuCache localMenuDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app, container, false);
        ((TextView) view.findViewById(R.id.common_center_title_textview)).setText("应用");
        view.findViewById(R.id.common_left_close_button).setVisibility(View.GONE);

        menuReader = new MenuDataReader(getActivity());
        localMenuDao = new MenuCache(getActivity());
        // The fragment's activity becomes the adapter's Context, so a tap with verification on
        // requires it to be a MainActivity.
        menuAdapter = new MenuAdapter(getActivity(), new ArrayList<MenuEntity>());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.app_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(menuAdapter);

        // Filling before the request shows the stored menus right away, instead of an empty list
        // while the network call runs.
        loadMenus();
        new UnifiedNetManager(getActivity()).requestMenuContent(new UnifiedNetManager.RequestCallback() {
            @Override
            public void showProgress() {
            }

            @Override
            public void onDataLoaded() {
                loadMenus();
            }

            // Errors and progress are ignored, so a failed refresh simply leaves the stored menus
            // on screen.
            @Override
            public void onDataError() {
            }

            @Override
            public void hideProgress() {
            }
        });
        return view;
    }

    private void loadMenus() {
        // Both sources are keyed by the current phone number, so each signed-in account sees its
        // own menus.
        String phoneNumber = UserManager.getInstance().getCurrentPhoneNumber();
        if (localMenuDao.hasMenu(phoneNumber)) {
            menuAdapter.setMenuItems(localMenuDao.loadMenu(phoneNumber));
        } else {
            menuAdapter.setMenuItems(menuReader.getGroupMenus(phoneNumber, JsonKeys.appBaseKey, ApiConfig.serviceCode113));
        }
    }
}
