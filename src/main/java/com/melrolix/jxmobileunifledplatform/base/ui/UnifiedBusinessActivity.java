/*
 * Shows the unified marketing platform home: a grid of roles parsed from stored JSON, where
 * tapping a role opens it through IntentManager, and an entry back to MainActivity that only some
 * users see. onCreate fills the grid from storage at once. Each onResume requests fresh business
 * content through UnifiedNetManager and reloads the grid from storage, whether the request
 * succeeds or fails. The back key needs two presses within two seconds to leave.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.hook.k;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.MainBusinessCache;
import com.melrolix.jxmobileunifledplatform.base.cache.UnifiedNetManager;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class UnifiedBusinessActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;//标题
    private ImageButton closeButton;//关闭
    private GridView gridView;
    /**
     * loadRoles replaces this list rather than changing it; RoleAdapter and the item listener read
     * the field on each call, so they always see the latest list.
     */
    private List<RoleEntity> roles;
    private UnifiedNetManager roleRefresher;
    private RoleAdapter roleAdapter;
    private String intentParams;
    private MainBusinessCache roleStore;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unified_business);
        intentParams = getIntent().getStringExtra("intentParams");

        roleRefresher = new UnifiedNetManager(this);
        roleStore = new MainBusinessCache(this);
        roles = new ArrayList<RoleEntity>();
        roleAdapter = new RoleAdapter();
        titleText = (TextView) findViewById(R.id.common_center_title_textview);
        closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
        gridView = (GridView) findViewById(R.id.gridview);
        returnLayout = (LinearLayout) findViewById(R.id.return_huimai_layout);
        titleText.setText("统一营销平台");
        closeButton.setVisibility(View.GONE);
        returnLayout.setOnClickListener(this);
        gridView.setAdapter(roleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                com.growingio.android.sdk.a.a_2.a(this, parent, view, position, id);
                // position indexes the same roles field that RoleAdapter draws from, so the opened
                // role is the one in the tapped cell.
                IntentManager.openRole(UnifiedBusinessActivity.this, roles.get(position));
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        // Fills the grid from what is already stored; the network request starts only in onResume.
        loadRoles();
        refreshAdminEntry();
    }

    /**
     * 统一营销平台权限设置
     */
    private void  refreshAdminEntry(){
        // The return entry shows when the user role list is empty or holds a role named 运营管理人员,
        // and hides when the list is null. Example: [营销人员] hides it; [营销人员, 运营管理人员] stops the loop
        // at the second entry and shows it; [] skips the loop and the size check shows it.
        boolean roleExist = false;
        if(App.getUserRoles()!=null) {
            for (int i = 0; i < App.getUserRoles().size(); i++) {
                if ("运营管理人员".equals(((RoleEntity) App.getUserRoles().get(i)).getRoleName())) {
                    roleExist = true;
                    break;
                }
            }
            if (App.getUserRoles().size() == 0) {
                roleExist = true;
            }
        }else
            roleExist = false;
        if (roleExist) {
            returnLayout.setVisibility(View.VISIBLE);
        } else {
            returnLayout.setVisibility(View.GONE);
        }

    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so each return to this
        // screen sends a new request.
        registerRoleCallback();

    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        com.growingio.android.sdk.a.a_2.a(this, v);
        Intent intent;
        switch (v.getId()) {
            case R.id.return_huimai_layout:
                intent = new Intent(UnifiedBusinessActivity.this, MainActivity.class);
                if (!(this instanceof Context)) {
                    startActivity(intent);
                } else {
                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                }
                this.finish();
                break;
            case R.id.common_left_close_button:
                UnifiedBusinessActivity.this.finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    private LinearLayout returnLayout;
    private long lastBackPressTime = 0;


    private void registerRoleCallback() {
        roleRefresher.requestBusinessContent(new UnifiedNetManager.RequestCallback() {

            @Override
            public void showProgress() {

            }

            @Override
            public void onDataLoaded() {
                loadRoles();
            }

            @Override
            public void onDataError() {
                // The error path also reloads from storage, so the grid keeps the last stored
                // roles instead of being cleared.
                loadRoles();
            }

            @Override
            public void hideProgress() {

            }
        });
    }


    private void loadRoles() {
        // Parses the JSON stored under unifiedBusinessKey into a new list; notifyDataSetChanged
        // makes the grid query getCount and getView again against it.
        roles = roleStore.parseRoles(roleStore.loadJson(JsonKeys.unifiedBusinessKey));
        roleAdapter.notifyDataSetChanged();
    }



    class RoleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on each call and ignores convertView, so every cell is rebuilt
            // from the current roles entry.
            LinearLayout mItemView = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.unified_business_grid_item, null);
            TextView mTypeText = (TextView) mItemView
                    .findViewById(R.id.type_item_text);
            mTypeText.setText(roles.get(position).getRoleName());
            return mItemView;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rs = false;
        // Only the first event of a back press is handled here; held-key repeats and other keys go
        // to super.onKeyDown. Because super is skipped for the back key, leaving happens only
        // through handleBackPress, and this path returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
        } else {
            rs = super.onKeyDown(keyCode, event);
        }
        return rs;
    }

    private void handleBackPress() {
        // lastBackPressTime starts at 0, so the first press always shows the hint. Example: a
        // press at t shows the toast and records t; a press at t+1500 ms finishes the activity,
        // while one at t+2500 ms shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast mToast = Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT);
            // makeText returns a Toast, so the else branch is the one taken.
            if (!(mToast instanceof Toast)) {
                mToast.show();
            } else {
                com.growingio.android.sdk.a.a_2.a((Toast) mToast);
            }
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            k.b().d();
        }
    }

}
