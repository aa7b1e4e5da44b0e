/*
 * Binds a list of MenuEntity rows into inflated group rows, loads each icon through the app's
 * Glide request manager and attaches a click handler to every row. A preference flag, read at
 * click time, decides whether a tap goes through MainActivity's verification or straight to
 * IntentManager.openMenu. The adapter's Context must therefore be the hosting Activity, and it
 * must be a MainActivity whenever verification is on. The list is held by reference and replaced
 * as a whole by setMenuItems.
 */
package com.melrolix.jxmobileunifledplatform.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;

import java.util.List;

/**
 * 首页"办理"分组列表：每行一个分组（图标、名称、副标题），点击打开分组的地址。
 * 需要验证时先经 MainActivity 验证，验证通过后由 HomeFragment.handleUnlockResult 打开。
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.GroupHolder> {

    private Context context;
    /**
     * Must be non-null before the first layout pass, because getItemCount and binding read it
     * without a check; callers start with an empty list.
     */
    private List<MenuEntity> menuItems;

    public MenuAdapter(Context context, List<MenuEntity> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    /**
     * 保存传入的列表本身并刷新。
     */
    public void setMenuItems(List<MenuEntity> menuItems) {
        // No copy is made, so changes the caller later makes to the same list only show after
        // another notify.
        this.menuItems = menuItems;
        notifyDataSetChanged();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.item_home_menu_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        final MenuEntity menu = menuItems.get(position);
        holder.titleText.setText(menu.getMenuTitle());
        holder.contentText.setText(menu.getContent());
        // Loads with the application context, so the image request is not tied to the activity's
        // lifecycle.
        GlideHelper.getRequestManager(context.getApplicationContext()).load(menu.getMenuIconURL()).into(holder.iconImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.setLoading(false);
                // The flag is read on every tap, so turning verification on or off takes effect
                // without rebinding any row.
                if (App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())) {
                    ((MainActivity) context).navigateWithVerification(menu);
                } else {
                    IntentManager.openMenu((Activity) context, menu, "");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView titleText;
        TextView contentText;

        GroupHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.home_menu_group_icon);
            titleText = (TextView) itemView.findViewById(R.id.home_menu_group_title);
            contentText = (TextView) itemView.findViewById(R.id.home_menu_group_content);
        }
    }
}
