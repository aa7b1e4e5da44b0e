/*
 * Lets the user pick one of two roles in a grid, 管理角色 or 营销人员. Only 营销人员 enables the register
 * button, which opens WebViewActivity with a registration URL read from preferences. The activity
 * and ChoiceAdapter share selectedIndex: a tap stores the tapped position, updates the button, and
 * refreshes the grid so getView redraws the highlight. The close button finishes the screen.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class UnifledYXAPPActivity extends BaseActivity implements View.OnClickListener {
    private Activity self;
    private GridView gridView;
    private List<String> items;
    private ChoiceAdapter itemAdapter;
    private ImageButton closeButton;
    private Button registerButton;
    /**
     * Defaults to 0, so 管理角色 is drawn as selected before any tap, which matches the register
     * button starting out disabled.
     */
    private int selectedIndex;
    /**
     * Set only in the item click handler, and read there to choose the button's state.
     */
    private String selectedItem;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unified_yxapp);
        self = this;
        closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
        closeButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.goto_register_button);
        registerButton.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable again; swapping the
        // two lines would leave the button active before 营销人员 is chosen.
        registerButton.setClickable(false);
        gridView = (GridView) findViewById(R.id.gridview);
        items = new ArrayList<String>();
        itemAdapter = new ChoiceAdapter();
        // The order of these adds fixes the positions, with 0 for 管理角色 and 1 for 营销人员, and the
        // selection logic works by position.
        items.add("管理角色");
        items.add("营销人员");
        gridView.setAdapter(itemAdapter);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        com.growingio.android.sdk.a.a_2.a(this, v);
        Intent intent;
        switch (v.getId()) {
            case R.id.common_left_close_button:
                this.finish();
                break;
            case R.id.goto_register_button:
                intent = new Intent(UnifledYXAPPActivity.this, WebViewActivity.class);
                // The URL is read when the button is tapped, so a value stored after this screen
                // opened is still used.
                intent.putExtra("url", App.getPreferences().getString2(PrefKeys.registerUrlKey));
                if (!(this instanceof Context)) {
                    startActivity(intent);
                } else {
                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    class ChoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated each time and convertView is ignored, so the unselected
            // branch need not reset the text color set for the selected one.
            LinearLayout itemLayout = (LinearLayout) self.getLayoutInflater().inflate(
                    R.layout.unified_grid_yxapp_item, null);
            TextView typeText = (TextView) itemLayout.findViewById(R.id.type_item_text);
            ImageView headImage = (ImageView) itemLayout.findViewById(R.id.selected_item_image1);
            ImageView checkBoxImage = (ImageView) itemLayout.findViewById(R.id.selected_item_image2);
            typeText.setText(items.get(position));
            if (selectedIndex == position) {
                headImage.setImageResource(R.drawable.ic_head_choosed);
                checkBoxImage.setImageResource(R.drawable.ic_checkbox_choose);
                typeText.setTextColor(0xFFF97647);
            } else {
                headImage.setImageResource(R.drawable.ic_head_unchoose);
                checkBoxImage.setImageResource(R.drawable.ic_checkbox_unchoose);
            }
            // The grid's item listener is installed from getView, so it exists only once at least
            // one cell has been drawn, and each call replaces it with an equivalent one.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    com.growingio.android.sdk.a.a_2.a(this, parent, view, position, id);
                    itemAdapter.setSelectedIndex(position);
                    // setSelectedIndex has just written the outer field, so selectedIndex equals
                    // the tapped position here; this position shadows getView's parameter.
                    selectedItem = items.get(selectedIndex);
                    if ("营销人员".equals(selectedItem)) {
                        registerButton.setBackgroundResource(R.drawable.common_login_square_red_bg);
                        registerButton.setClickable(true);
                    } else {
                        registerButton.setBackgroundResource(R.drawable.common_square_grey_bg);
                        registerButton.setClickable(false);
                    }
                    // Redraws every cell, so the old selection loses its highlight and the new one
                    // gains it.
                    ChoiceAdapter.this.notifyDataSetChanged();
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
            return itemLayout;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }
    }
}
