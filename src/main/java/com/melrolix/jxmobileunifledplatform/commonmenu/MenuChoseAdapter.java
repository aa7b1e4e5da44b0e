/*
 * Adapter for the lower grid of selectable tags. Entries with view type 1 become title rows
 * through TitleHolder; every other type becomes a tag cell through ItemHolder, which shows an
 * icon, a title and an add or selected badge. The mode field, with 0 meaning normal and anything
 * else meaning edit, decides the cell background, badge visibility and whether the caiDai image is
 * shown. setItems replaces both list and mode and redraws everything. Taps on a tag cell go to the
 * listener's onItemRemove with the holder's adapter position, and the listener decides what the
 * tap means in each mode.
 */
package com.melrolix.jxmobileunifledplatform.commonmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;

import java.util.List;

/**
 * 可以选择的标签
 */
public class MenuChoseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the list object passed in by the activity, which mutates it and then calls setItems or
     * a notify method.
     */
    private List<MenuEntity> items;
    private LayoutInflater inflater;
    private Context context;
    private String keyword;
    private MenuActionListener listener;
    /**
     * Stays 0, meaning normal mode, until setItems is first called.
     */
    private int mode;

    public MenuChoseAdapter(Context context, List<MenuEntity> tabEntities, MenuActionListener listener) {
        // Delegates to the four-argument constructor with an empty keyword.
        this(context, tabEntities, listener, "");
    }

    public void setItems(List<MenuEntity> items, int mode) {
        this.items = items;
        this.mode = mode;
        notifyDataSetChanged();
    }

    public MenuChoseAdapter(Context context, List<MenuEntity> tabEntities, MenuActionListener listener, String keyword) {
        this.context = context;
        this.items = tabEntities;
        this.keyword = keyword;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the entity and must agree with the check for 1 in
        // onCreateViewHolder and with the span lookup in the activity.
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        //标题
        if (viewType == 1) {
            View titleItemView = inflater.inflate(R.layout.custom_menu_choseitem_titlelayout, parent, false);
            holder = new TitleHolder(titleItemView);
        } else {
            //标签
            View itemView = inflater.inflate(R.layout.custom_menu_item, parent, false);
            holder = new ItemHolder(itemView, listener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuEntity entity = items.get(position);
        //Title
        if (entity.getViewType() == 1) {
            ((TitleHolder) holder).titleView.setText(entity.getMenuTitle());
        } else {
            //Item
            if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) holder;
                String title = entity.getMenuTitle();
                itemHolder.titleView.setText(title);

                // The icon is requested from the entity's icon URL on every bind, because recycled
                // holders may still show a previous item's image.
                GlideHelper.getRequestManager(context.getApplicationContext())
                        .load(entity.getMenuIconURL()).into(itemHolder.iconView);

                //是否选中,默认未选中
                if (entity.getiSChooseState() == 0) {
                    itemHolder.removeIcon.setImageResource(R.drawable.custom_menu_add);
                } else {
                    itemHolder.removeIcon.setImageResource(R.drawable.custom_menu_select);
                }
                //普通模式
                if (mode == 0) {
                    itemHolder.itemLayout.setBackgroundResource(R.drawable.custom_menu_translate_bg);
                    itemHolder.removeIcon.setVisibility(View.INVISIBLE);
                    if(entity.isShowCaiDai()){
                        itemHolder.caiDaiIcon.setVisibility(View.VISIBLE);
                        Glide.with(context.getApplicationContext()).load(entity.getCaiDaiIcon()).into(itemHolder.caiDaiIcon);
                    }else{
                        itemHolder.caiDaiIcon.setVisibility(View.GONE);
                    }

                } else {
                    itemHolder.itemLayout.setBackgroundResource(R.drawable.custom_menu_grayline_bg);
                    itemHolder.removeIcon.setVisibility(View.VISIBLE);
                    itemHolder.caiDaiIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    public class TitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.custom_chose_item_title);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView removeIcon;
        public RelativeLayout itemLayout;
        private MenuActionListener listener;
        private ImageView iconView,caiDaiIcon;

        public ItemHolder(View itemView, MenuActionListener listener) {
            super(itemView);
            this.listener = listener;
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.custom_menu_itemview);
            titleView = (TextView) itemView.findViewById(R.id.custom_menu_title_tv);
            removeIcon = (ImageView) itemView.findViewById(R.id.custom_menu_remove_iv);
            iconView = (ImageView) itemView.findViewById(R.id.custom_menu_image);
            caiDaiIcon=(ImageView)itemView.findViewById(R.id.custom_menu_item_caidai);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    com.growingio.android.sdk.a.a_2.a(this, v);
                    // Passes the holder's current adapter position; the activity checks position
                    // >= 0 before using it in edit mode.
                    ItemHolder.this.listener.onItemRemove(ItemHolder.this.getAdapterPosition(), v);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

}
