/*
 * Shows a role picker inside a custom Android dialog and reports the user's choice through
 * OnRoleSelectListener. Callers first fill the shared lists: setRoles or setAppRoles for the flat
 * grid, or selectGroupRole and then setSubRoles for the grouped grid. They then call
 * showRoleDialog or showExpandRoleDialog. The inner adapters render those lists into roleGridView,
 * and taps write the outer selection fields, which the confirm button passes to onConfirm.
 * setGridViewHeight gives the grid a fixed height from its measured rows, and the grouped grid
 * calls it again whenever an expanded row changes the height.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RoleSelectDialog {

    private Activity activity;
    private SharedPrefs prefUtils;
    private List<RoleEntity> roles;
    private RoleAdapter roleAdapter;
    /**
     * Assigned only when a dialog is shown. Every adapter's getView and click handler uses it, so
     * rows must not be rendered before a show method has set it.
     */
    private GridView roleGridView;

    /**
     * Stays -1 until a match or a tap sets it, and -1 leaves every flat-grid cell unhighlighted.
     * Only the flat adapters read it, through RoleAdapter.selectRole.
     */
    private int selectedRoleIndex = -1;
    /**
     * Together with selectedRole, this is the pair handed to onConfirm. It is written by the list
     * setters, the click handlers of every role adapter, and by each SubRoleAdapter render.
     */
    private String selectedRoleName;
    private RoleEntity selectedRole;

    private List<RoleEntity> expandRoles;
    /**
     * Defaults to 0, so the first group row counts as expanded unless selectGroupRole finds a
     * match elsewhere.
     */
    private int selectedExpandIndex;//运营管理人员等分组展示

    //子角色选择
    private List<RoleEntity> subRoles;
    /**
     * Index into subRoles of the highlighted sub-role. It defaults to 0, and setSubRoles moves it
     * only when a role id matches.
     */
    private int selectedSubIndex;
    private ExpandRoleAdapter expandRoleAdapter;
    private AppRoleAdapter appRoleAdapter;


    /**
     * Creates the adapters and empty lists up front, so the setters can be called before any
     * dialog exists.
     */
    public RoleSelectDialog(Activity activity){ 
        this.activity = activity;
        prefUtils = App.getPreferences();
        roles = new ArrayList<>();
        roleAdapter = new RoleAdapter();
        appRoleAdapter = new AppRoleAdapter();
        expandRoleAdapter = new ExpandRoleAdapter();
        expandRoles = new ArrayList<>();
        subRoles = new ArrayList<>();
    }

    /**
     * Selects the first role whose name equals App.getCityCode(). The selection fields are not
     * cleared first, so on a miss the earlier selection stays. For example, with no match the
     * index stays -1 and nothing is highlighted.
     */
    public void setRoles(List<RoleEntity> myroles){
        roles.clear();
        roles.addAll(myroles);
        if (roles.size() != 0) {
            for (int i = 0; i < roles.size(); i++) {
                // This compares role names with the city code, not role ids. getRoleName must be
                // non-null for every role, or equals throws.
                if (roles.get(i).getRoleName().equals(App.getCityCode())) {
                    selectedRoleName = roles.get(i).getRoleName();
                    selectedRole = roles.get(i);
                    selectedRoleIndex = i;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(selectedRoleName)) {
        }
        // Redraws the flat grid if it is already attached, so the new highlight shows.
        roleAdapter.notifyDataSetChanged();
    }

    /**
     * Selects the first role whose id equals the stored current-role preference. On a miss it
     * falls back to the first role's name and entity but leaves selectedRoleIndex as it was, so
     * confirm still returns a role even when no cell is highlighted.
     */
    public void setAppRoles(List<RoleEntity> myroles){
        roles.clear();
        roles.addAll(myroles);
        if (roles.size() != 0) {
            for (int i = 0; i < roles.size(); i++) {
                if (roles.get(i).getRoleId().equals(prefUtils.getString2(PrefKeys.getCurrentRoleKey()))) {
                    selectedRoleName = roles.get(i).getRoleName();
                    selectedRole = roles.get(i);
                    selectedRoleIndex = i;
                    break;
                }
            }
            // Because selectedRoleName is never reset, a name kept from an earlier call also
            // prevents this fallback.
            if (TextUtils.isEmpty(selectedRoleName)) {
                selectedRoleName = roles.get(0).getRoleName();
                selectedRole = roles.get(0);
            }
        }
        roleAdapter.notifyDataSetChanged();
    }


    /**
     * Flat-grid adapter that both setRoles and setAppRoles feed through the shared roles list. Its
     * getters return the outer selection fields that showRoleDialog's confirm button reads.
     */
    class RoleAdapter extends BaseAdapter {

        public RoleAdapter() {
        }

        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each redraw
            // rebuilds every cell from the current selectedRoleIndex.
            LinearLayout itemLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.role_gridview_item, null);
            TextView titleTxt = itemLayout.findViewById(R.id.role_item_text);
            ImageView selectedStatusImage = itemLayout.findViewById(R.id.role_selected_status_image);

            titleTxt.setText(roles.get(position).getRoleName());
            // Orange background, orange text and a visible tick mark the selected cell; every
            // other cell is drawn gray without the tick.
            if (selectedRoleIndex == position) {
                titleTxt.setBackgroundResource(R.drawable.role_selected_orange_bgline_bg);
                selectedStatusImage.setVisibility(View.VISIBLE);
                titleTxt.setTextColor(0xFFF97647);
            } else {
                selectedStatusImage.setVisibility(View.GONE);
                titleTxt.setTextColor(0xFF878787);
                titleTxt.setBackgroundResource(R.drawable.role_selected_gray_bgline_bg);
            }

            // The grid's click listener is replaced on every render, and the last one set handles
            // taps. The click updates the index first, so the name and entity below are read at
            // the new position.
            roleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    roleAdapter.selectRole(position);
                    notifyDataSetChanged();
                    selectedRoleName = roles.get(selectedRoleIndex).getRoleName();
                    selectedRole = roles.get(selectedRoleIndex);
                }
            });

            return itemLayout;
        }


        /**
         * Only moves the highlight index; callers must update selectedRoleName and selectedRole
         * themselves, as the click handler does.
         */
        public void selectRole(int index) {
            selectedRoleIndex = index;
        }

        public String getSelectedRoleName() {
            return selectedRoleName;
        }

        public RoleEntity getSelectedRole() {
            return selectedRole;
        }
    }


    /**
     * 应用切换角色
     */
    class AppRoleAdapter extends BaseAdapter {

        public AppRoleAdapter() {
        }

        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are rebuilt on each call, as in RoleAdapter, so highlighting always follows
            // selectedRoleIndex.
            LinearLayout itemLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_gridview_item, null);
            TextView titleTxt = itemLayout.findViewById(R.id.role_item_text);
            ImageView selectedStatusImage = itemLayout.findViewById(R.id.role_selected_status_image);

            titleTxt.setText(roles.get(position).getRoleName());
            if (selectedRoleIndex == position) {
                titleTxt.setBackgroundResource(R.drawable.role_selected_orange_bgline_bg);
                titleTxt.setTextColor(0xFFF97647);
                selectedStatusImage.setVisibility(View.VISIBLE);
            } else {
                titleTxt.setTextColor(0xFF878787);
                selectedStatusImage.setVisibility(View.GONE);
                titleTxt.setBackgroundResource(R.drawable.role_selected_gray_bgline_bg);
            }

            // Any tap goes through roleAdapter.selectRole, because both adapters share the one
            // outer selectedRoleIndex.
            roleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    roleAdapter.selectRole(position);
                    notifyDataSetChanged();
                    selectedRoleName = roles.get(selectedRoleIndex).getRoleName();
                    selectedRole = roles.get(selectedRoleIndex);
                }
            });

            return itemLayout;
        }
    }


    /**
     * Single-column group list for showExpandRoleDialog. The row at selectedExpandIndex is
     * highlighted and may open a nested grid of sub-roles.
     */
    class ExpandRoleAdapter extends BaseAdapter {

        public ExpandRoleAdapter() {
        }

        @Override
        public int getCount() {
            return expandRoles.size();
        }

        @Override
        public Object getItem(int position) {
            return expandRoles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ExpandItemHolder expandItemHolder = null;
            // Uses the holder pattern: recycled rows keep their child views in the tag, so only
            // new rows are inflated with the parent for layout params.
            if (convertView == null) {
                expandItemHolder = new ExpandItemHolder();
                LinearLayout itemLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.role_gridview_expand_item, parent, false);
                expandItemHolder.areaLayout = itemLayout.findViewById(R.id.showArea);
                expandItemHolder.titleView = itemLayout.findViewById(R.id.role_item_text);
                expandItemHolder.statusImage = itemLayout.findViewById(R.id.role_selected_status_image);
                expandItemHolder.subRoleGrid = itemLayout.findViewById(R.id.manager_role_expand_gridview);
                itemLayout.setTag(expandItemHolder);
                convertView = itemLayout;
            } else {
                expandItemHolder = (ExpandItemHolder) convertView.getTag();
            }

            final RoleEntity expandRole = expandRoles.get(position);
            // Stores the position on the clickable area, because a recycled view's listener must
            // read the row it currently shows, not the one it was built for.
            expandItemHolder.areaLayout.setTag(position);
            if (selectedExpandIndex == position) {
                expandItemHolder.subRoleGrid.setVisibility(View.GONE);
                // The nested grid opens only for the "运营管理人员" group, and only when
                // App.getRoleList() is non-empty. It uses one column for a single role and two
                // otherwise, while the rows come from subRoles.
                if ("运营管理人员".equals(expandRole.getGroupName()) && App.getRoleList() != null && App.getRoleList().size() > 0) {
                    expandItemHolder.subRoleGrid.setVisibility(View.VISIBLE);
                    if (App.getRoleList().size() == 1) {
                        expandItemHolder.subRoleGrid.setNumColumns(1);
                    } else {
                        expandItemHolder.subRoleGrid.setNumColumns(2);
                    }
                    // A new SubRoleAdapter is bound on each render of the expanded row, so the
                    // sub-grid rerenders and sets the selection again every time the group list
                    // redraws.
                    SubRoleAdapter subRoleAdapter = new SubRoleAdapter();
                    expandItemHolder.subRoleGrid.setAdapter(subRoleAdapter);
                }
                expandItemHolder.titleView.setText(expandRole.getRoleName());
                expandItemHolder.statusImage.setVisibility(View.VISIBLE);
                expandItemHolder.titleView.setTextColor(0xFFF97647);
                expandItemHolder.titleView.setBackgroundResource(R.drawable.role_selected_orange_bgline_bg);
            } else {
                expandItemHolder.titleView.setText(expandRole.getRoleName());
                expandItemHolder.subRoleGrid.setVisibility(View.GONE);
                expandItemHolder.statusImage.setVisibility(View.GONE);
                expandItemHolder.titleView.setTextColor(0xFF878787);
                expandItemHolder.titleView.setBackgroundResource(R.drawable.role_selected_gray_bgline_bg);
            }

            // A tap expands the tapped group. For "营销人员" or "后台支持人员" that group itself becomes the
            // confirmed role; other groups leave the selection to the sub-role grid.
            expandItemHolder.areaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int arrayPosition = (int) v.getTag();
                    selectedExpandIndex = arrayPosition;
                    String roleName = expandRoles.get(selectedExpandIndex).getRoleName();
                    if ("营销人员".equals(roleName) || "后台支持人员".equals(roleName)) {
                        selectedRoleName = roleName;
                        selectedRole = expandRoles.get(selectedExpandIndex);
                    }
                    // The height is computed before the redraw, from the adapter's current state,
                    // because a fixed grid height does not follow a row's expansion on its own.
                    setGridViewHeight(roleGridView);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }


    /**
     * Renders subRoles inside the expanded group row. Each render also copies the sub-role at
     * selectedSubIndex into the outer selection, so confirming returns the highlighted sub-role.
     */
    class SubRoleAdapter extends BaseAdapter {

        public SubRoleAdapter() {
        }

        @Override
        public int getCount() {
            return subRoles.size();
        }

        @Override
        public Object getItem(int position) {
            return subRoles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated fresh on each call, so a tap followed by notifyDataSetChanged
            // repaints every cell from selectedSubIndex.
            LinearLayout itemLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.role_gridview_sub_item, parent, false);
            TextView titleTxt = itemLayout.findViewById(R.id.role_item_text);
            ImageView selectedStatusImage = itemLayout.findViewById(R.id.role_selected_status_image);

            titleTxt.setText(subRoles.get(position).getRoleName());
            selectedStatusImage.setVisibility(View.GONE);
            //第一个tab默认选中
            if (position == 0) {
                titleTxt.setTextColor(0xFFffffff);
                titleTxt.setBackgroundResource(R.drawable.sub_role_selected_orange_bg);
            }

            // This branch sets both text color and background on every row, so the final look
            // depends only on selectedSubIndex.
            if (selectedSubIndex == position) {
                titleTxt.setTextColor(0xFFffffff);
                titleTxt.setBackgroundResource(R.drawable.sub_role_selected_orange_bg);
            } else {
                titleTxt.setTextColor(0xFF878787);
                titleTxt.setBackgroundResource(R.drawable.role_selected_gray_bgline_bg);
            }
            // Runs for every rendered row, not just the selected one. It needs selectedSubIndex to
            // be a valid index into subRoles.
            selectedRoleName = subRoles.get(selectedSubIndex).getRoleName();
            selectedRole = subRoles.get(selectedSubIndex);

            // The click stores the index and redraws, and the redraw's getView calls update
            // selectedRoleName and selectedRole.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSubRole(position);
                    notifyDataSetChanged();
                }
            });

            return itemLayout;
        }

        public void selectSubRole(int position) {
            selectedSubIndex = position;
        }
    }


    /**
     * Callback for the dialog buttons. onConfirm gets the selected name and entity, onCancel fires
     * only from the cancel button, and onAddRole fires from the add-role row.
     */
    public interface OnRoleSelectListener {
        void onConfirm(String roleStr, RoleEntity role);

        void onCancel();

        void onAddRole();
    }

    /**
     * Caches a group row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class ExpandItemHolder {
        public RelativeLayout areaLayout;
        public TextView titleView;
        public ImageView statusImage;
        public GridView subRoleGrid;
    }

    /**
     * Shows the flat-role dialog. Call setRoles or setAppRoles first, because the grid is sized
     * from the roles present at this point.
     */
    public void showRoleDialog(String title, boolean hasCancel, String cancelText, String confirmText, final boolean cancelable, boolean showAdd, final OnRoleSelectListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scaledDensity = dm.density;
        int densityDPI = dm.densityDpi;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        if (ApiConfig.debugEnabled) {
            Log.i("DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
            Log.i("DisplayMetrics", "density=" + scaledDensity + "; densityDPI=" + densityDPI);
        }
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (ApiConfig.debugEnabled) {
            Log.i("DisplayMetrics", "screenWidth=" + screenWidth);
        }
        // The 0.6 width applies only before show; setLayout after show replaces it with 0.8. For
        // example, on a 1080 px wide screen the width goes from 648 to 864 px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (screenWidth * 0.6);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        View customView = activity.getLayoutInflater().inflate(R.layout.business_role_gridview_dialog, null);


        TextView titleView = customView.findViewById(R.id.custom_dialog_role_title_text);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // roleGridView must be assigned before the adapter is attached, because
        // RoleAdapter.getView sets its click listener on this field.
        roleGridView = customView.findViewById(R.id.custom_dialog_role_gridview);
        if (activity instanceof MainActivity) {
            roleGridView.setNumColumns(1);
        }
        roleGridView.setAdapter(roleAdapter);
        // Sizes the grid to all its rows right after the adapter is set, since the height
        // calculation renders rows through that adapter.
        setGridViewHeight(roleGridView);

        LinearLayout addRoleLayout = customView.findViewById(R.id.custom_dialog_add_role_layout);
        if (showAdd) {
            addRoleLayout.setVisibility(View.VISIBLE);
        } else {
            addRoleLayout.setVisibility(View.GONE);
        }
        addRoleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddRole();
            }
        });

        Button okButton = customView.findViewById(R.id.custom_dialog_ok_button);
        if (!TextUtils.isEmpty(confirmText)) {
            okButton.setText(confirmText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback, and the values sent are the outer
                // selection fields, whichever adapter set them.
                dialog.cancel();
                listener.onConfirm(roleAdapter.getSelectedRoleName(), roleAdapter.getSelectedRole());
            }
        });

        Button cancelButton = customView.findViewById(R.id.custom_dialog_cancel_button);
        // With a cancel button the OK button takes the right-hand background; without one it takes
        // the single-button background.
        if (hasCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setBackgroundResource(R.drawable.custom_dialog_button_right_selector);
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    listener.onCancel();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
            okButton.setBackgroundResource(R.drawable.custom_dialog_button_single_selector);
        }

        dialog.setContentView(customView);
        // Outside touches and the default back handling are turned off, so the key listener below
        // decides alone whether back closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back press event is handled, and repeats from a held key are
                // ignored. Back is always consumed, but it closes the dialog only when cancelable
                // is true, and it never calls onCancel.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (cancelable) {
                        dialog.cancel();
                    }
                    return true;
                }
                return false;
            }
        });

        dialog.show();

        // This layout call after show is the one that takes effect, giving 80% of the screen width
        // and a content-wrapped height.
        dialog.getWindow().setLayout((int) (screenWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
    }


    /**
     * 含子级的弹窗
     */
    public void showExpandRoleDialog(String title, boolean hasCancel, String cancelText, String confirmText, final boolean cancelable, boolean showAdd, final OnRoleSelectListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scaledDensity = dm.density;
        int densityDPI = dm.densityDpi;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        if (ApiConfig.debugEnabled) {
            Log.i("DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
            Log.i("DisplayMetrics", "density=" + scaledDensity + "; densityDPI=" + densityDPI);
        }
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (ApiConfig.debugEnabled) {
            Log.i("DisplayMetrics", "screenWidth=" + screenWidth);
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (screenWidth * 0.6);
        // This MATCH_PARENT height is replaced after show by the setLayout call below, which wraps
        // the content.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        View customView = activity.getLayoutInflater().inflate(R.layout.business_role_gridview_dialog, null);


        TextView titleView = customView.findViewById(R.id.custom_dialog_role_title_text);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        roleGridView = customView.findViewById(R.id.custom_dialog_role_gridview);
        // A single column is forced so each group row can span the dialog width with its nested
        // grid.
        roleGridView.setNumColumns(1);
        roleGridView.setAdapter(expandRoleAdapter);
        setGridViewHeight(roleGridView);

        LinearLayout addRoleLayout = customView.findViewById(R.id.custom_dialog_add_role_layout);
        if (showAdd) {
            addRoleLayout.setVisibility(View.VISIBLE);
        } else {
            addRoleLayout.setVisibility(View.GONE);
        }
        addRoleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddRole();
            }
        });

        Button okButton = customView.findViewById(R.id.custom_dialog_ok_button);
        if (!TextUtils.isEmpty(confirmText)) {
            okButton.setText(confirmText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Passes the outer fields directly. They were set by the last group tap, sub-role
                // render or selectGroupRole match.
                listener.onConfirm(selectedRoleName, selectedRole);
            }
        });

        Button cancelButton = customView.findViewById(R.id.custom_dialog_cancel_button);
        if (hasCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setBackgroundResource(R.drawable.custom_dialog_button_right_selector);
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    listener.onCancel();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
            okButton.setBackgroundResource(R.drawable.custom_dialog_button_single_selector);
        }

        dialog.setContentView(customView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // Same back-key rule as the flat dialog: the press is consumed, closes the
                    // dialog only if cancelable, and skips onCancel.
                    if (cancelable) {
                        dialog.cancel();
                    }
                    return true;
                }
                return false;
            }
        });

        dialog.show();
        
        dialog.getWindow().setLayout((int) (screenWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
    }



    /**
     * 根据GroupRoleName设置选中的roleName 和role
     *
     * @param roleName
     */
    public void selectGroupRole(String roleName, List<RoleEntity> groupRoles) {
        expandRoles.clear();
        expandRoles.addAll(groupRoles);
        if (expandRoles.size() != 0) {
            for (int i = 0; i < expandRoles.size(); i++) {
                if (roleName.equals(expandRoles.get(i).getRoleName())) {
                    selectedRoleName = roleName;
                    selectedRole = expandRoles.get(i);
                    selectedExpandIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * 设置子角色
     * @param subRoles
     */
    public void setSubRoles(List<RoleEntity> subRoles) {
        this.subRoles.clear();
        this.subRoles.addAll(subRoles);

        if (this.subRoles.size() != 0) {
            for (int i = 0; i < this.subRoles.size(); i++) {
                if (this.subRoles.get(i).getRoleId().equals(getSelectedRoleId())) {
                    selectedSubIndex = i;
                    break;
                }
            }
        }
    }


    /**
     * If App.getAreaCode() is "营销人员" or "后台支持人员", returns the id of App.getRoleList()'s first
     * entry, but only while selectedSubIndex is 0, and otherwise "". For other area codes it
     * returns the stored default business role preference.
     */
    public String getSelectedRoleId() {
        String roleId = "";
        if ("营销人员".equals(App.getAreaCode()) || "后台支持人员".equals(App.getAreaCode())) {
            if (selectedSubIndex == 0) {
                roleId = ((RoleEntity) App.getRoleList().get(0)).getRoleId();
            }
        } else {
            roleId = prefUtils.getString2(PrefKeys.getDefaultBusinessRoleKey());
        }
        return roleId;
    }

    /**
     * Sets the grid's height to the sum of one measured item per row plus the requested spacing
     * between rows. For example, 5 items in 2 columns give 3 rows, so items 0 to 2 are measured
     * and 2 gaps are added.
     */
    public static void setGridViewHeight(GridView view) {

        ListAdapter listAdapter = view.getAdapter();
        if (listAdapter != null) {

            // 获取GridView对象的属性，通过反射
            Class c = view.getClass();
            Field mm = null;
            int numColumns = 0;
            int verticalSpacing = 0;
            try {
                // GridView has no public getter for these values on every API level, so the
                // private fields are read by reflection. If that fails, the stack trace is printed
                // and the values stay 0.
                mm = c.getDeclaredField("mRequestedNumColumns");
                mm.setAccessible(true);
                numColumns = (Integer) mm.get(view);

                mm = c.getDeclaredField("mRequestedHorizontalSpacing");
                mm.setAccessible(true);
                verticalSpacing = (Integer) mm.get(view);

            } catch (Exception e) {
                e.printStackTrace();
            }

            int totalHeight = 0;
            int temp = 0;
            // Rounds the row count up, so a partly filled last row still counts.
            if (listAdapter.getCount() % numColumns > 0) {
                temp = listAdapter.getCount() / numColumns + 1;
            } else {
                temp = listAdapter.getCount() / numColumns;
            }

            for (int i = 0; i < temp; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, view);
                // Measuring with unspecified specs (0, 0) lets each item report the height it
                // wants without a parent size.
                listItem.measure(0, 0);
                // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();
            }

            // 最后加上分割线的总高度
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The horizontal spacing read above is added once per gap between rows, so a single
            // row gets no spacing added.
            params.height = totalHeight + verticalSpacing * (temp - 1);
            view.setLayoutParams(params);
        }
    }

}
