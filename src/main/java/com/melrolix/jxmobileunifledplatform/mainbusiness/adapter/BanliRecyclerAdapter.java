/*
 * Feeds a RecyclerView with a mixed list of BanliItemEntity rows, where each entity's viewType
 * picks between a section title and a grid cell. getItemViewType reads that type, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then fills the
 * holder, attaching a click listener only to grid cells, which opens the item through
 * IntentManager.openBanliItem. setItems swaps the list and redraws everything.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.BanliItemEntity;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;

import java.util.List;

public class BanliRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<BanliItemEntity> items;
    private LayoutInflater inflater;
    public BanliRecyclerAdapter(Activity activity, List<BanliItemEntity> items) {
        this.activity = activity;
        this.items = items;
        inflater= LayoutInflater.from(activity);
    }

    public void setItems(List<BanliItemEntity> items){
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, and RecyclerView asks for view types and bindings only at
        // positions below this count, so a null list never reaches items.get.
        return items ==null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Only type 1 gets the title layout; every other value, such as 0 or 2, becomes a grid
        // cell. For a list typed [1, 0, 0], the first row is a header and the next two are cells.
        if (viewType ==1) {
            // Passing parent with attach set to false lets the XML layout parameters apply while
            // leaving the attach step to RecyclerView.
            view = inflater.inflate(R.layout.banli_choseitem_titlelayout, parent, false);
            holder = new TitleViewHolder(view);
        }else{
            view = inflater
                    .inflate(R.layout.banli_gridview_item, parent, false);
            holder = new GridItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BanliItemEntity item = items.get(position);
        // The cast to TitleViewHolder relies on getItemViewType and this check reading the same
        // viewType, so the holder came from the type-1 branch; the grid branch checks instanceof
        // before casting.
        if (item.getViewType() ==1){
            ((TitleViewHolder)holder).titleView.setText(item.getName());
        }else {
            if (holder instanceof  GridItemViewHolder){
                GridItemViewHolder itemViewHolder = (GridItemViewHolder)holder;
                String titleName=item.getName();
                itemViewHolder.titleView.setText(titleName);
                // After Glide fills the icon, a fresh listener replaces any left from the holder's
                // previous position, so a click opens the item bound now.
                GlideHelper.getRequestManager(activity.getApplicationContext()).load(item.getIcon()).into(itemViewHolder.iconView);
                ((GridItemViewHolder) holder).contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        com.growingio.android.sdk.a.a_2.a(this, view);
                        IntentManager.openBanliItem(activity,item);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }

    }

    public class GridItemViewHolder extends RecyclerView.ViewHolder {
        public GridItemViewHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.home_gridview_item_content);
            titleView = (TextView) itemView.findViewById(R.id.home_gridview_item_textview);
            iconView = (ImageView) itemView.findViewById(R.id.home_gridview_item_imageView);
        }

        private ImageView iconView;

        public TextView titleView;

        public LinearLayout contentLayout;

    }

    public class TitleViewHolder extends RecyclerView.ViewHolder{

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.custom_chose_item_title);
        }

        public TextView titleView;
    }

}
