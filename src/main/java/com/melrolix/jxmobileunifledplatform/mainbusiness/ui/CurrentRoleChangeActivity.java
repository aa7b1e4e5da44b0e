/*
 * Lists the organisation roles from App.getOrgRoles with a check mark on one. The mark starts on
 * the role whose id matches the current role id stored in preferences, or on the first role if
 * none matches. Tapping a row moves the mark through the inner RoleAdapter, which shares
 * selectedIndex, selectedRoleName and selectedRoleId with the activity. The OK button writes the
 * chosen id to preferences, toasts its name and finishes, and the add row opens
 * UnifledYXAPPActivity.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.base.ui.BaseActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.UnifledYXAPPActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;

import java.util.List;

@NBSInstrumented
public class CurrentRoleChangeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTextView;
    private ListView roleListView;
    private LinearLayout addLayout;
    private Button okButton;

    private ImageButton closeButton;
    private ImageButton backButton;

    private RoleAdapter roleAdapter;
    private List<RoleEntity> roles;

    private SharedPrefs preferenceHelper;
    /**
     * Defaults to 0, so the first role is checked when no stored id matches.
     */
    private int selectedIndex;
    /**
     * selectedRoleName and selectedRoleId are filled by getView on each draw and by selectRole on
     * a tap, and read by the OK handler.
     */
    private String  selectedRoleName;
    private String selectedRoleId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.current_role_change_activity);
        preferenceHelper = App.getPreferences();

        titleTextView= (TextView) findViewById(R.id.common_center_title_textview);
        titleTextView.setText("");
        closeButton=(ImageButton)findViewById(R.id.common_left_close_button);
        backButton=(ImageButton)findViewById(R.id.common_back_button);
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        roleListView = (ListView) findViewById(R.id.listview);
        addLayout = (LinearLayout) findViewById(R.id.add_layout);
        addLayout.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        roles = App.getOrgRoles();

        //找到当前角色
        if (roles != null) {
            int size = roles.size();
            for (int i = 0; i < size; i++) {
                // Compares the stored current-role id with each role id; the first match wins and
                // ends the loop.
                if(preferenceHelper.getString2(PrefKeys.getCurrentRoleKey()).equals(roles.get(i).getRoleId())) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        roleAdapter = new RoleAdapter();
        roleListView.setAdapter(roleAdapter);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        com.growingio.android.sdk.a.a_2.a(this, view);
        switch (view.getId()) {

            case R.id.common_left_close_button:
                this.finish();
                break;

            case R.id.ok_button:
                // An empty id skips the write, but the toast and finish still happen. The write
                // uses the customer-role key, not the current-role key read in onCreate.
                if(!TextUtils.isEmpty(selectedRoleId)){
                    App.getPreferences().putString(PrefKeys.getCustomerRoleKey(),selectedRoleId);
                }

                // String concatenation turns a null role name into the text "null" rather than
                // throwing.
                Toast toast = Toast.makeText(CurrentRoleChangeActivity.this,""+selectedRoleName,Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    com.growingio.android.sdk.a.a_2.a((Toast) toast);
                }
                finish();

            case R.id.common_back_button:
                this.finish();
                break;

            case R.id.add_layout:

                // Opens UnifledYXAPPActivity with no extras and keeps this screen open.
                Intent intent = new Intent(this, UnifledYXAPPActivity.class);
                if (!(this instanceof Context)) {
                    startActivity(intent);
                    break;
                }
                com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    class RoleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null role list yields zero rows, so getItem and getView are never reached.
            return roles == null ? 0 : roles.size();
        }

        @Override
        public Object getItem(int i) {
            return roles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A fresh row is inflated on every call and the recycled view is not reused.
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_role_item, null, false);
            TextView itemTextView = (TextView) layout.findViewById(R.id.rolename_item_text);
            ImageView itemImageView = (ImageView) layout.findViewById(R.id.check_status_item_image);


            itemTextView.setText(roles.get(i).getRoleName());

            // Every draw copies the checked role into the fields, so OK works without a tap. For
            // example, if the stored role is at index 2, drawing any row sets the id to that of
            // roles.get(2).
            if (roles.size() > 0) {
                // 记下当前选中的角色；不在这里刷新列表，否则每画一次又触发一次重画
                selectedRoleName = roles.get(selectedIndex).getRoleName();
                selectedRoleId = roles.get(selectedIndex).getRoleId();
            }


            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    com.growingio.android.sdk.a.a_2.a(this, view);
                    // The row's position i is captured, so a tap selects the role that row was
                    // drawn for.
                    selectRole(i);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });


            itemTextView.setText(roles.get(i).getRoleName());

            // Only the row at selectedIndex gets the chosen checkbox image.
            if (selectedIndex == i) {
                itemImageView.setImageResource(R.drawable.ic_checkbox_choose);
            } else {
                itemImageView.setImageResource(R.drawable.ic_checkbox_unselect);
            }


            return layout;
        }

        /**
         * Records the tapped role, then notifyDataSetChanged redraws every row so the previous
         * check mark clears.
         */
        private void selectRole(int i) {
            selectedIndex = i;
            selectedRoleName=roles.get(i).getRoleName();
            selectedRoleId=roles.get(i).getRoleId();

            notifyDataSetChanged();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
