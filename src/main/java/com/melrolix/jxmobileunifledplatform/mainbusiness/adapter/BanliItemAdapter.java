/*
 * Binds a list of BanliItemEntity records to grid cells, each showing the item's name and an icon
 * loaded from its icon URL. getView inflates a cell once and caches its views in a ViewHolder
 * stored as the view tag. On every bind it resets the cell, refills it and attaches a click
 * listener that hands the current item to IntentManager.openBanliItem. setItems swaps the whole
 * list and triggers a redraw.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.BanliItemEntity;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;

import java.util.List;

public class BanliItemAdapter extends BaseAdapter{
    private Activity activity;
    private List<BanliItemEntity> items;
    private LayoutInflater inflater;

    public BanliItemAdapter(Activity activity, List<BanliItemEntity> items) {
        this.activity = activity;
        this.items = items;
        inflater= LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's list reference rather than a copy, then notifies the AdapterView so
     * getCount and getView run again against the new list.
     */
    public void setItems(List<BanliItemEntity> items){
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must be non-null here, since size() is called without a check.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null, and getItemId returns 0, for every position; entities are only read from
        // the list inside getView.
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
                    .inflate(R.layout.banli_gridview_item, null);
            holder.iconView = (ImageView) view.findViewById(R.id.home_gridview_item_imageView);
            holder.titleView = (TextView) view.findViewById(R.id.home_gridview_item_textview);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.home_gridview_item_content);
            view.setTag(holder);
        } else {
            // A recycled cell still shows the previous item, so clearing text and image first
            // keeps the old icon from showing while the new one loads.
            holder = (ViewHolder) view.getTag();
            holder.titleView.setText(null);

            holder.iconView.setImageBitmap(null);

        }

        final BanliItemEntity item = items.get(i);
        holder.titleView.setText(item.getName());
        GlideHelper.getRequestManager(activity.getApplicationContext()).load(item.getIcon()).into(holder.iconView);
        // A new listener is set on each bind, replacing the one from the cell's earlier use, so
        // the captured item always matches this position.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                com.growingio.android.sdk.a.a_2.a(this, view);
                IntentManager.openBanliItem(activity,item);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return view;
    }
    class ViewHolder {
        private ImageView iconView;

        private TextView titleView;

        public LinearLayout contentLayout;


    }
}
