/*
 * Feeds a grid of menu tiles from a list of MenuEntity. Each cell shows the entry's title and an
 * icon: the entry titled 更多 (More) gets a built-in drawable, and every other entry gets its icon
 * URL. The adapter does not act on taps itself. It hands the tapped entity and its position to the
 * single OnItemClickListener registered through setOnItemClickListener. The list is kept by
 * reference, so the grid size follows the caller's list on every getCount call.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;

import java.util.List;

public class MenuGridAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Read when a tap happens, not when a cell is bound, so a listener set after the grid is shown
     * still receives taps. While it is null, taps are ignored.
     */
    private OnItemClickListener listener;
    private List<MenuEntity> menuEntities;
    private SharedPrefs app;

    public MenuGridAdapter(Activity activity, List<MenuEntity> menuEntities) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.menuEntities = menuEntities;
        app = App.getPreferences();
    }

    @Override
    public int getCount() {
        return menuEntities.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (ApiConfig.debugEnabled) {
            Log.i("MainGridAdapter", "HomeGridAdapter--getView-->" + position);
        }
        GridViewHolder holder = null;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.home_gridview_item, null);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.home_gridview_item_imageView);
            holder.titleText = (TextView) convertView.findViewById(R.id.home_gridview_item_textview);
            holder.caidaiImage = (ImageView) convertView.findViewById(R.id.home_gridview_item_caidai);
            holder.noticeImage = (ImageView) convertView.findViewById(R.id.home_gridview_item_notice);
            convertView.setTag(holder);
        } else {
            // Recycled cells are cleared first, so the previous title and image do not stay
            // visible while the new icon loads.
            holder = (GridViewHolder) convertView.getTag();
            holder.titleText.setText(null);
            holder.iconImage.setImageBitmap(null);
        }
        // 关闭彩带和公告图标显示
        holder.noticeImage.setVisibility(View.INVISIBLE);
        // INVISIBLE, unlike GONE, keeps the space of both markers, so every cell stays the same
        // size. This adapter never makes them visible again.
        holder.caidaiImage.setVisibility(View.INVISIBLE);
        // For a position past the end of the list, binding is skipped and the cell keeps its
        // cleared title and image.
        if (position < menuEntities.size()) {
            final MenuEntity menuEntity = menuEntities.get(position);
            holder.titleText.setText(menuEntity.getMenuTitle());
            // Matching is on the exact title 更多. That entry shows the local ic_load_more drawable,
            // and its icon URL is not used.
            if ("更多".equals(menuEntity.getMenuTitle())) {
                GlideHelper.getRequestManager(activity.getApplicationContext()).load(R.drawable.ic_load_more).into(holder.iconImage);
            } else {
                GlideHelper.getRequestManager(activity.getApplicationContext()).load(menuEntity.getMenuIconURL()).into(holder.iconImage);
            }

            // Rebound on every getView, so position and menuEntity refer to the cell's current
            // data.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    VdsAgent.onClick(this, v);
                    if (ApiConfig.debugEnabled) {
                        Log.i("MainGridAdapter", "HomeGridAdapter>>>>mOnItemClickListener: " + listener);
                    }
                    if (listener != null) {
                        listener.onItemClick(v, menuEntity, position);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        return convertView;
    }

    /**
     * 设置回调监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Replaces any earlier listener; only one listener is held at a time.
        this.listener = listener;
    }

    /**
     * Nested in the adapter, so the adapter reads these private fields directly.
     */
    class GridViewHolder {
        private TextView titleText;
        private ImageView iconImage;
        private ImageView caidaiImage;
        private ImageView noticeImage;
    }

    /**
     * 自定义接口，用于回调条目点击事件
     */
    public interface OnItemClickListener {
        /**
         * Receives the clicked cell view, its entity and its adapter position.
         */
        void onItemClick(View view, MenuEntity menuEntity, int position);
    }
}
