/*
 * Fills a grid of drawer shortcuts from DrawerEntity records, each showing a title, an icon loaded
 * with Glide and an optional numeric badge. getView reuses cells through a ViewHolder kept in the
 * view tag and parses the entry's number string to decide the badge. It also sets a click listener
 * that opens WebViewActivity with the entry's target URL. An entry whose target is LOCAL_NOTICE
 * instead shows a dialog whose confirm button opens the registration URL read from preferences.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.DrawerEntity;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<DrawerEntity> drawers;
    public DrawerAdapter(Activity activity , List<DrawerEntity> drawers) {
        this.activity = activity;
        inflater= LayoutInflater.from(this.activity);
        this.drawers = drawers;
    }
    @Override
    public int getCount() {
        return drawers.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            view = inflater
                    .inflate(R.layout.drawer_gridview_item, null);
            holder.iconView = (ImageView) view.findViewById(R.id.drawer_gridview_item_imageView);
            holder.titleView = (TextView) view.findViewById(R.id.drawer_gridview_item_textview);
            holder.badgeView = (TextView) view.findViewById(R.id.drawer_gridview_item_num_notice);

            view.setTag(holder);
        } else {
            // Recycled cells have title and icon cleared before rebinding; the badge is not
            // cleared here because every path below sets its visibility.
            holder = (ViewHolder) view.getTag();
            holder.titleView.setText(null);
            holder.iconView.setImageBitmap(null);

        }

        // Binding, badge and listener all happen only for positions inside the list; otherwise the
        // cell is returned with just the clearing above applied.
        if(i< drawers.size()){
            final DrawerEntity drawerEntity = drawers.get(i);
        holder.titleView.setText(drawerEntity.getTitle());

            Glide.with(activity.getApplicationContext()).load(drawerEntity.getDrawerIconUrl())
                    .into(holder.iconView);
            int badgeNum = 0 ;
            // Empty or null strings skip parsing, and a string that fails to parse is logged and
            // leaves badgeNum at 0, which hides the badge.
            if (!TextUtils.isEmpty(drawerEntity.getDrawerNum())){
                try {
                    badgeNum = Integer.parseInt(drawerEntity.getDrawerNum());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Counts from 1 to 99 show the original string, counts above 99 show 99+, and 0,
            // negatives or unparseable text hide the badge while keeping its space (INVISIBLE, not
            // GONE). For example, "5" shows 5, "150" shows 99+ and "abc" hides it.
            if (drawerEntity.getDrawerNum() != null && badgeNum > 0 && badgeNum <100){
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(drawerEntity.getDrawerNum());
            }else if (drawerEntity.getDrawerNum() != null && badgeNum >99){
                holder.badgeView.setText("99+");
                holder.badgeView.setVisibility(View.VISIBLE);

            }else{
                holder.badgeView.setVisibility(View.INVISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler body sits between onClickEventEnter and onClickEventExit, so the
                    // exit call has to stay after both branches.
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    com.growingio.android.sdk.a.a_2.a(this, view);

                    // The target is trimmed and compared ignoring case, so " local_notice " also
                    // matches; the check runs at click time on the entity captured for this
                    // position.
                    if ("LOCAL_NOTICE".equalsIgnoreCase(drawerEntity.getTargetUrl().trim())) {
                        DialogHelper.showDialogWithOutsideCancel(activity, "温馨提示",
                                "您不是营销人员，无法办理业务，请先注册为营销人员或者切换为营销人员角色。", false,
                                "","注册",true,true,new DialogHelper.DialogClickListener() {
                                    @Override
                                    public void onClickOk() {
                                        // Confirm opens WebViewActivity with the URL stored under
                                        // PrefKeys.registerUrlKey; the cancel callback is empty.
                                        Intent intent = new Intent(activity, WebViewActivity.class);
                                        intent.putExtra("url",App.getPreferences().getString2(PrefKeys.registerUrlKey));
                                        // the tracking SDK starts the activity whenever it is a Context
                                        if (!(activity instanceof Context)) {
                                            activity.startActivity(intent);
                                        } else {
                                            com.growingio.android.sdk.a.a_2.a((Context) activity, intent);
                                        }
                                    }

                                    @Override
                                    public void onClickCancel() {

                                    }
                                });
                    }else {
                        Intent intent = new Intent(new Intent(activity,
                                WebViewActivity.class));
                        // WebViewActivity receives the target as the url extra and the entity's
                        // isShow value as the isShow extra.
                        intent.putExtra("url", drawerEntity.getTargetUrl());
                        intent.putExtra("isShow",drawerEntity.getIsShow());
                        if (!(activity instanceof Context)) {
                            activity.startActivity(intent);
                        } else {
                            com.growingio.android.sdk.a.a_2.a((Context) activity, intent);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();

                }
            });}


        return view;
    }
    /**
     * Holds the three views found at inflation so rebinding skips findViewById.
     */
    class ViewHolder {
        private ImageView iconView;

        private TextView titleView;
        private TextView badgeView;
    }

}
