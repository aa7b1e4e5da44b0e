/*
 * Renders a vertical menu of BanliEntity names and marks one row as selected. updateData replaces
 * the list and the selected position together before a single redraw. getView colours the row
 * whose position equals selectedIndex differently from every other row.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.BanliEntity;

import java.util.List;

public class BanliMenuAdapter extends  BaseAdapter{
    private Activity activity;
    private LayoutInflater inflater;
    private List<BanliEntity> entries;
    /**
     * Starts at 0, so the first row is highlighted until updateData sets another index; an index
     * outside 0..size-1 leaves no row highlighted.
     */
    private int selectedIndex = 0;

    public BanliMenuAdapter(Activity activity,List<BanliEntity> entries) {
        this.activity = activity;
        this.entries= entries;
        inflater= LayoutInflater.from(activity);
    }

    public void updateData(List<BanliEntity> entries, int index){
        this.entries =entries;
        selectedIndex = index;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return entries.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        BanliEntity drawerEntity = entries.get(position);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.search_left_menu_item_new,
                    null);
            holder.titleView = (TextView) view
                    .findViewById(R.id.search_left_menu_text);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            holder.titleView.setText("");
        }

        holder.titleView.setText(drawerEntity.getName());
        // Both branches set text colour and background, so a recycled row that was once selected
        // is fully repainted. For example, with selectedIndex 2, row 2 gets white text on the red
        // drawable and rows 0, 1 and 3 get grey text on opaque white.
        if(position == selectedIndex){
            holder.titleView.setTextColor(0xFFFFFFFF);
            holder.titleView.setBackgroundResource(R.drawable.common_squarecircle_red_bg);
        }else {
            holder.titleView.setTextColor(0xFF666666);
            holder.titleView.setBackgroundColor(0xFFFFFFFF);
        }

        return view;
    }
    class ViewHolder {
        TextView titleView;
    }
}
