/*
 * Binds a list of menu entries to cells showing a title, an icon, an optional caiDai icon and a
 * remove icon, in one of two modes. Mode 0 hides the remove icon and may show the caiDai icon; any
 * other mode shows the remove icon on a gray-line background. Each view holder forwards taps to
 * the shared MenuActionListener, and through ItemStateListener it reacts when
 * MenuItemTouchCallback starts and ends a drag. selectedItems links drag and click: a drag start
 * records the dragged position, and a click clears it.
 */
package com.melrolix.jxmobileunifledplatform.commonmenu;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private Context context;
    private List<MenuEntity> menus;
    private MenuActionListener listener;
    private LayoutInflater inflater;
    /**
     * 0 means display mode and any other value means removal mode; it stays 0 until updateMenus
     * sets it.
     */
    private int mode;

    /**
     * Within this class it holds at most one entry, the position of the item whose drag last
     * started, mapped to itself.
     */
    public SparseArray<Integer> selectedItems = new SparseArray<>();

    public MenuAdapter(Context context, List<MenuEntity> items, MenuActionListener listener) {
        this.context = context;
        this.menus = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list and mode, then rebinds every cell so background, remove icon and caiDai icon
     * follow the new mode.
     */
    public void updateMenus(List<MenuEntity> items, int mode) {
        this.menus = items;
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without notifying, so cells keep showing old data until the caller notifies
     * the adapter.
     */
    public void setMenus(List<MenuEntity> items) {
        this.menus = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return menus == null ? 0 : menus.size();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.custom_menu_item, parent, false);
        return new MenuViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        MenuEntity entity = menus.get(position);
        String menuTitle = entity.getMenuTitle();
        holder.titleText.setText(menuTitle);
        holder.removeIcon.setImageResource(R.drawable.custom_menu_remove);

        // Loading through the application context keeps the image request from being tied to the
        // lifecycle of the Context passed in.
        Glide.with(context.getApplicationContext()).load(entity.getMenuIconURL()).into(holder.menuIcon);

        // Each branch sets the visibility of both the remove icon and the caiDai icon, because
        // holders are recycled and would otherwise keep the look of the item they last showed.
        if (mode == 0) {         // 展示模式

            holder.itemLayout.setBackgroundResource(R.drawable.custom_menu_translate_bg);
            holder.removeIcon.setVisibility(View.INVISIBLE);
            // The caiDai image is requested only when the entity asks for it; otherwise the view
            // is GONE so it takes no space.
            if (entity.isShowCaiDai()) {
                holder.caiDaiIcon.setVisibility(View.VISIBLE);
                Glide.with(context.getApplicationContext()).load(entity.getCaiDaiIcon()).into(holder.caiDaiIcon);
            }else {
                holder.caiDaiIcon.setVisibility(View.GONE);
            }

        } else {         // 移除模式
            holder.itemLayout.setBackgroundResource(R.drawable.custom_menu_grayline_bg);
            holder.removeIcon.setVisibility(View.VISIBLE);
            holder.caiDaiIcon.setVisibility(View.GONE);
        }
    }


    /**
     * An inner class, so each holder can reach the adapter's selectedItems and
     * notifyDataSetChanged.
     */
    @NBSInstrumented
    public class MenuViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, ItemStateListener {
        public RelativeLayout itemLayout;
        private ImageView menuIcon, caiDaiIcon;
        public ImageView removeIcon;
        public TextView titleText;
        private MenuActionListener listener;

        public MenuViewHolder(View itemView, MenuActionListener listener) {
            super(itemView);
            this.listener = listener;
            itemLayout = itemView.findViewById(R.id.custom_menu_itemview);
            titleText = itemView.findViewById(R.id.custom_menu_title_tv);
            removeIcon = itemView.findViewById(R.id.custom_menu_remove_iv);
            menuIcon = itemView.findViewById(R.id.custom_menu_image);
            caiDaiIcon = itemView.findViewById(R.id.custom_menu_item_caidai);

            // The whole cell and the remove icon share one click handler, and the listener tells
            // them apart by the View argument.
            itemLayout.setOnClickListener(this);
            removeIcon.setOnClickListener(this);
        }

        @Override
        public void onSelected() {
            selectedItems.clear();
            selectedItems.put(getAdapterPosition(), getAdapterPosition());
            itemView.setBackgroundColor(Color.LTGRAY);
            removeIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReleased() {
            // Runs when the drag ends; the full rebind that follows resets the remove icon and
            // caiDai icon for the current mode.
            itemView.setBackgroundResource(R.drawable.custom_menu_grayline_bg);
            MenuAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // The enter and exit calls wrap the whole handler, so the click is traced even when no
            // listener is set.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            com.growingio.android.sdk.a.a_2.a(this, v);
            // With no listener the tap does nothing and selectedItems keeps its entry. The
            // position may be RecyclerView.NO_POSITION if the data changed and layout has not run
            // yet.
            if (listener != null) {
                selectedItems.clear();
                listener.onItemClick(getAdapterPosition(), v);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
