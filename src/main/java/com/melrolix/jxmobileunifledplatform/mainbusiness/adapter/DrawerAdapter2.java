/*
 * Backs the side drawer list. Each DrawerEntity in the list passed at construction becomes one
 * row, showing its title, an icon that Glide loads from its icon URL, and a notice marker.
 * getCount reads the list size on every call, so the row count follows whatever list the caller
 * holds. A tap is routed by the entity's target URL: three fixed keys open the settings screen, a
 * registration prompt or the QR scanner, and any other value opens as a web page in
 * WebViewActivity. The activity given to the constructor inflates every row and starts every
 * screen.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.client.android.CaptureActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.DrawerEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.SettingActivity;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;

import java.util.List;

/**
 * DrawerAdapter
 */
public class DrawerAdapter2 extends BaseAdapter {
    /**
     * Built once from the activity, so every row is inflated with that activity's context and
     * theme.
     */
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    private List<DrawerEntity> drawerEntities;

    public DrawerAdapter2(Activity activity, List<DrawerEntity> drawerEntities) {
        this.activity = activity;
        this.drawerEntities = drawerEntities;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return drawerEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The click listener below captures this entity, so each row's handler acts on the entity
        // that was shown when the row was last bound.
        final DrawerEntity drawerEntity = drawerEntities.get(position);
        DrawerViewHolder holder = null;
        if (convertView == null) {
            holder = new DrawerViewHolder();
            convertView = inflater.inflate(R.layout.drawer_list_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.drawer_title_text);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.drawer_icon_image);
            holder.noticeImage = (ImageView) convertView.findViewById(R.id.drawer_notice_image);
            // The holder is stored as the view's tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (DrawerViewHolder) convertView.getTag();
            // A recycled row still shows the previous entity. Clearing the title and icon first
            // keeps the old image from showing while Glide loads the new one.
            holder.titleText.setText("");
            holder.iconImage.setImageResource(0);
        }
        holder.titleText.setText(drawerEntity.getTitle());
        Glide.with(activity.getApplicationContext()).load(drawerEntity.getDrawerIconUrl()).into(holder.iconImage);
        // Only the exact string Y shows the marker. Null, lowercase y or any other value hides it
        // with GONE, so it takes no space in the row.
        if ("Y".equals(drawerEntity.getDrawerNoticeStatus())) {
            holder.noticeImage.setVisibility(View.VISIBLE);
        } else {
            holder.noticeImage.setVisibility(View.GONE);
        }
        // Each bind sets a new listener, which replaces the one left from the row's previous
        // entity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                VdsAgent.onClick(this, v);
                // The target URL keys are tested in order and the first match wins. This key is
                // compared case-sensitively.
                if ("LOCAL_DRAWER_SETTING".equals(drawerEntity.getTargetUrl())) {  // 设置
                    Intent intent = new Intent(activity, SettingActivity.class);
                    // An Activity is always a Context, so the VdsAgent.startActivity branch is the
                    // one that runs. Both branches pass the same intent.
                    if (!(activity instanceof Context)) {
                        activity.startActivity(intent);
                    } else {
                        VdsAgent.startActivity((Context) activity, intent);
                    }
                } else if ("LOCAL_NOTICE".equalsIgnoreCase(drawerEntity.getTargetUrl().trim())) {  // 公告
                    // The prompt tells the user they are not a marketing staff member and must
                    // register or switch to that role. Only the Register button has an action;
                    // cancelling does nothing.
                    DialogHelper.showDialogWithOutsideCancel(activity, "温馨提示",
                            "您不是营销人员，无法办理业务，请先注册为营销人员或者切换为营销人员角色。", false,
                            "", "注册", true, true, new DialogHelper.DialogClickListener() {
                                @Override
                                public void onClickOk() {
                                    Intent intent1 = new Intent(activity, WebViewActivity.class);
                                    // The registration page address is read from preferences when
                                    // the user taps OK, not when the row is bound.
                                    intent1.putExtra("url", App.getPreferences().getString2(PrefKeys.registerUrlKey));
                                    intent1.putExtra("isShow", drawerEntity.getIsShow());
                                    if (!(activity instanceof Context)) {
                                        activity.startActivity(intent1);
                                    } else {
                                        VdsAgent.startActivity((Context) activity, intent1);
                                    }
                                }

                                @Override
                                public void onClickCancel() {
                                }
                            });

                } else if ("LOCAL_UNIFLED_SCAN".equals(drawerEntity.getTargetUrl())) {  // 统一扫码
                    // The host activity must be a BasePermissionActivity, or this cast throws.
                    // When the camera check returns false, no scanner is started here.
                    if (((BasePermissionActivity) activity).permissionCheck(new String[]{Manifest.permission.CAMERA})) {
                        Intent loginActivityIntent = new Intent(activity, CaptureActivity.class);
                        // The scan result returns through the host activity's onActivityResult,
                        // tagged with request code 1002.
                        activity.startActivityForResult(loginActivityIntent, 1002);
                    }
                } else {
                    // Any other target is treated as a web address and opened in WebViewActivity,
                    // together with the entity's isShow value.
                    Intent intentOther = new Intent(activity, WebViewActivity.class);
                    intentOther.putExtra("url", drawerEntity.getTargetUrl());
                    intentOther.putExtra("isShow", drawerEntity.getIsShow());
                    if (!(activity instanceof Context)) {
                        activity.startActivity(intentOther);
                    } else {
                        VdsAgent.startActivity((Context) activity, intentOther);
                    }
                }
                // Closes the trace opened at the top of onClick. The handler has no return
                // statement, so every branch reaches this line.
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }

    /**
     * Caches the three row views, which are looked up once per inflated row.
     */
    class DrawerViewHolder {
        TextView titleText;
        ImageView iconImage;
        ImageView noticeImage;
    }
}
