/*
 * Builds each popup row in code as a plain centred TextView. On a tap it first closes the popup
 * through DismissListener and then hands the row's menuAction to the page's
 * OnClickWebMenuListener. WebViewActivity supplies both callbacks and the menu list each time it
 * opens the popup.
 */
package com.melrolix.jxmobileunifledplatform.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.plugin.moremenu.MoreMenuPlugin;
import com.melrolix.jxmobileunifledplatform.plugin.moremenu.WebMenu;

import java.util.List;

/**
 * 网页"更多"弹窗的菜单列表：每行显示 WebMenu 名称，点击后把 menuAction 交给页面并关闭弹窗。
 */
public class PopMenuAdapter extends RecyclerView.Adapter<PopMenuAdapter.MenuHolder> {

    public interface DismissListener {
        void onDismiss();
    }

    private Context context;
    private List<WebMenu> webMenus;
    /**
     * Both listeners are called on every row tap without a null check, so they must be supplied.
     */
    private MoreMenuPlugin.OnClickWebMenuListener listener;
    private DismissListener dismissListener;

    public PopMenuAdapter(Context context, List<WebMenu> webMenus, MoreMenuPlugin.OnClickWebMenuListener listener, DismissListener dismissListener) {
        this.context = context;
        this.webMenus = webMenus;
        this.listener = listener;
        this.dismissListener = dismissListener;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 行只有一个文字，直接代码创建
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The padding is 12 dp in pixels: at density 2.0 this gives 24 px on each side.
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.text));
        return new MenuHolder(textView);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        final WebMenu webMenu = webMenus.get(position);
        holder.nameText.setText(webMenu.getMenuName());
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the action runs, so nothing the action opens sits
                // under it.
                dismissListener.onDismiss();
                listener.onClick(webMenu.getMenuAction());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return webMenus == null ? 0 : webMenus.size();
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        MenuHolder(TextView itemView) {
            super(itemView);
            // The row view is the TextView itself, so no view lookup is needed.
            nameText = itemView;
        }
    }
}
