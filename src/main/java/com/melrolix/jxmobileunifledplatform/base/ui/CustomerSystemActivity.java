/*
 * Shows the support-system screen, with entries for a customer-service web page, the business home
 * and MainActivity. onResume rebuilds the user's role names each time the screen returns and shows
 * or hides the two return entries from them. The back and close buttons start hidden.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.IntentManager;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CustomerSystemActivity extends BaseActivity implements View.OnClickListener{
	private TextView titleView;
	private ImageButton closeButton,backButton;
	private LinearLayout businessHomeLayout,huimaiLayout;
	private RelativeLayout customServiceLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_system);

		titleView = (TextView) findViewById(R.id.common_center_title_textview);
		titleView.setText("后台支持系统");
		closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
		backButton = (ImageButton) findViewById(R.id.common_back_button);
		closeButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		// Only the back button gets a listener here, although onClick also handles the close id.
		backButton.setOnClickListener(this);
		customServiceLayout = (RelativeLayout) findViewById(R.id.rl_custom_service_relativelayout);
		businessHomeLayout = (LinearLayout) findViewById(R.id.ll_return_business_home);
		huimaiLayout = (LinearLayout) findViewById(R.id.ll_return_huimai);
		customServiceLayout.setOnClickListener(this);
		businessHomeLayout.setOnClickListener(this);
		huimaiLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		com.growingio.android.sdk.a.a_2.a(this, v);
		switch (v.getId()) {
			case R.id.common_back_button:
				finish();
				break;
			case R.id.common_left_close_button:
				finish();
				break;
			case R.id.ll_return_business_home:
				// Hands this activity to IntentManager.checkIdentity and leaves this screen open.
				IntentManager.checkIdentity(this);
				break;
			case R.id.ll_return_huimai:
				Intent intent = new Intent(this, MainActivity.class);
				if(!(this instanceof Context)) {
					startActivity(intent);
				}
				else
				{
					com.growingio.android.sdk.a.a_2.a((Context)this, intent);
				}
				// Finishes after starting MainActivity, so back does not return here.
				finish();
				break;
			case R.id.rl_custom_service_relativelayout:
				// The URL comes from preferences under customServiceUrlKey and goes to
				// WebViewActivity as the "url" extra; this screen stays open.
				String customServiceUrl = App.getPreferences().getString2(PrefKeys.customServiceUrlKey);
				Intent webIntent = new Intent(CustomerSystemActivity.this, WebViewActivity.class)
				.putExtra("url", customServiceUrl);
				if(!(this instanceof Context)) {
					startActivity(webIntent);
				}
				else
				{
					com.growingio.android.sdk.a.a_2.a((Context)this, webIntent);
				}
			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Role names are rebuilt on every resume, so a changed login updates which entries are
		// visible.
		List<RoleEntity> roles = App.getUserRoles();
		List<String> roleNames = new ArrayList<String>();
		if(roles != null && roles.size() > 0) {
			for (RoleEntity role:roles) {
				roleNames.add(role.getRoleName());
			}
		}
		// With one role, both entries are hidden only when its name contains the support-staff
		// text; otherwise their current visibility is kept. With several roles, each entry shows
		// only if its exact role name is listed, e.g. roles "营销人员" and "后台支持人员" show business home
		// and hide the other. With no roles, both are hidden.
		if(roleNames.size() == 1) {
			// Safe to index 0: a size of one means roles was non-null with one entry.
			if(roles.get(0).getRoleName() != null && roles.get(0).getRoleName().contains("后台支持人员")) {
				businessHomeLayout.setVisibility(View.GONE);
				huimaiLayout.setVisibility(View.GONE);
			}
		} else if(roleNames.size() > 1) {
			if(roleNames.contains("营销人员")) {
				businessHomeLayout.setVisibility(View.VISIBLE);
			}
			else {
				businessHomeLayout.setVisibility(View.GONE);
			}
			if(roleNames.contains("运营管理人员")) {
				huimaiLayout.setVisibility(View.VISIBLE);
			}
			else {
				huimaiLayout.setVisibility(View.GONE);
			}
		} else {
			businessHomeLayout.setVisibility(View.GONE);
			huimaiLayout.setVisibility(View.GONE);
		} 
	}
	
}
