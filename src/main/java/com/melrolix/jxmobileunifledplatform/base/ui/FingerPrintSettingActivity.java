/*
 * Lets the user turn fingerprint login on or off. The choice is stored as a boolean preference
 * keyed by the current phone number. Turning it on needs a logged-in user with auto-login. It then
 * starts a verification: the lock pattern when the gesture-password flag is set, otherwise
 * ValidatePwdActivity with request 2401. The flag is written true only when onActivityResult gets
 * the success extra. Turning it off writes false at once. onResume resyncs the toggle from the
 * stored flag.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.utils.LockPatternLauncher;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

@NBSInstrumented
public class FingerPrintSettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private ImageButton closeButton;
	private ImageButton backButton;
	private ToggleButton fingerprintToggle;
	private SharedPrefs settings;
	/**
	 * Holds the last verification extra read from a result or new intent; cleared to "" after
	 * success.
	 */
	private String verifyResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fingerprintsetting);
		settings = App.getPreferences();
		titleView = (TextView) findViewById(R.id.common_center_title_textview);
		titleView.setText("设置指纹密码");
		closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
		backButton = (ImageButton) findViewById(R.id.common_back_button);
		closeButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		fingerprintToggle = (ToggleButton)findViewById(R.id.fingerprint_pwd_toggle);
		// Set before the listener is attached, so loading the stored state does not start a
		// verification. The key is the phone number itself, so each user has a separate flag.
		fingerprintToggle.setChecked(settings.getBoolean2(UserManager.getInstance().getCurrentPhoneNumber()));
		fingerprintToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				com.growingio.android.sdk.a.a_2.a(this, buttonView, isChecked);
				if(!App.isUserLoggedIn()) {
					// Resetting from inside the listener fires it again only if the state changes.
					// The second pass sets the same stored value, so it stops there.
					fingerprintToggle.setChecked(App.getPreferences().getBoolean2(UserManager.getInstance().getCurrentPhoneNumber()));
					Object toast = Toast.makeText(FingerPrintSettingActivity.this, "请登录后再修改", Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						((Toast) toast).show();
					} else {
						com.growingio.android.sdk.a.a_2.a((Toast) toast);
					}
				} else {
					if(isChecked) {
						if(!App.getPreferences().getBoolean2("CurrentAutoLoginStatus")){
							// Unchecking here fires the listener with false, which writes false
							// for this user.
							fingerprintToggle.setChecked(false);
							Object toast = Toast.makeText(FingerPrintSettingActivity.this, "登录时勾选自动登录，才能设置手势密码哦！", Toast.LENGTH_SHORT);
							if (!(toast instanceof Toast)) {
								((Toast) toast).show();
							} else {
								com.growingio.android.sdk.a.a_2.a((Toast) toast);
							}
						} else {
							// With a gesture password enabled, verification goes through the lock
							// pattern screen; otherwise straight to the password screen.
							if (settings.getBoolean2(App.getInstance().getGesturePwdToggleKey())) {
								// The callback is a static field read by the lock screen, so it is
								// set before the launch below.
								LockPatternActivity.callback = new LockPatternActivity.Callback() {
									@Override
									public void onBackPressed(Activity activity) {

									}


									@Override
									public void onUsePassword(Activity activity) {
										Intent intent = new Intent(FingerPrintSettingActivity.this,
												ValidatePwdActivity.class).putExtra("isFrom", "FingerPrintSettingActivity");
										// Uses the same request code 2401 and "isFrom" marker as
										// the direct password path, so both results reach the same
										// branch of onActivityResult.
										FingerPrintSettingActivity.this.startActivityForResult(intent, 2401);
									}

									@Override
									public void onMaxRetriesReached() {
										// Too many failed patterns turn the gesture-password flag
										// off for the app's gesture key.
										App.getPreferences().putBoolean(App.getInstance().getGesturePwdToggleKey(),false);
										Object toast = Toast.makeText(FingerPrintSettingActivity.this, "重试次数过多, 请尝试其他方式!", Toast.LENGTH_SHORT);
										if (!(toast instanceof Toast)) {
											((Toast) toast).show();
										} else {
											com.growingio.android.sdk.a.a_2.a((Toast) toast);
										}
									}


									@Override
									public void onForgotPattern(Activity activity) {
										Intent forgetPwdIntent = new Intent(activity,ForgetPwdActivity.class);
										forgetPwdIntent.putExtra("isFrom", "LockPatternActivity");
										if(!(activity instanceof Context)) {
											activity.startActivity(forgetPwdIntent);
										}
										else
										{
											com.growingio.android.sdk.a.a_2.a((Context)activity, forgetPwdIntent);
										}
									}
								};
								LockPatternLauncher.startLockPatternForResult(
										FingerPrintSettingActivity.this,
										UserManager.getInstance().getCurrentPhoneNumber(), true,"FingerPrintSettingActivity", "");
							} else {
								Intent intent = new Intent(FingerPrintSettingActivity.this,
										ValidatePwdActivity.class).putExtra("isFrom", "FingerPrintSettingActivity");
								startActivityForResult(intent, 2401);
							}
						}
					} else {
						// Turning off skips verification and clears the flag at once.
						App.getPreferences().putBoolean(UserManager.getInstance().getCurrentPhoneNumber(), false);
					}
				}
			}
		});
		closeButton.setOnClickListener(this);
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
			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ApiConfig.debugEnabled) {
			Log.i("FingerPrintSettingActiv","从解锁界面返回" + "  requestCode:" + requestCode + " resultCode: " + resultCode);
		}
		// Three outcomes for request 2401. OK with "finger_verify_ok" sets the flag true. Canceled
		// with "finger_verify_cancel" sets it false and shows a toast. Result code 2 with
		// "gesture_verify_failed" only shows a toast. Each extra must equal its own name, and null
		// data does nothing. onResume runs afterward and redraws the toggle from the flag.
		if (requestCode == 2401 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				verifyResult = data.getStringExtra("finger_verify_ok");
				if (ApiConfig.debugEnabled) {
					Log.i("FingerPrintSettingActiv","onActivityResult>>>>" + "stringExtra: " + verifyResult);
				}
				if ("finger_verify_ok".equals(verifyResult)) {
					App.getPreferences().putBoolean(UserManager.getInstance().getCurrentPhoneNumber(), true);
					verifyResult = "";
				}
			}
		} else if(requestCode == 2401 && resultCode == Activity.RESULT_CANCELED) {
			if (data != null) {
				verifyResult = data.getStringExtra("finger_verify_cancel");
				if ("finger_verify_cancel".equals(verifyResult)) {
					App.getPreferences().putBoolean(UserManager.getInstance().getCurrentPhoneNumber(), false);
					Object toast = Toast.makeText(this, "指纹设置失败, 取消指纹设置", Toast.LENGTH_LONG);
										if (!(toast instanceof Toast)) {
											((Toast) toast).show();
										} else {
											com.growingio.android.sdk.a.a_2.a((Toast) toast);
										}
				}
			}
		} else if(requestCode == 2401 && resultCode == 2) {
			if (data != null) {
				verifyResult = data.getStringExtra("gesture_verify_failed");
				if ("gesture_verify_failed".equals(verifyResult)) {
					Object toast = Toast.makeText(this, "手势验证失败, 取消指纹设置", Toast.LENGTH_LONG);
										if (!(toast instanceof Toast)) {
											((Toast) toast).show();
										} else {
											com.growingio.android.sdk.a.a_2.a((Toast) toast);
										}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When this changes the state, the listener runs. Going to false rewrites false; going to
		// true would start verification again.
		fingerprintToggle.setChecked(settings.getBoolean2(UserManager.getInstance().getCurrentPhoneNumber()));
	}

	@Override    
    protected void onNewIntent(Intent intent) {    
        com.growingio.android.sdk.a.a_2.a((Object)this, intent);
		super.onNewIntent(intent);
		// A cancel can also arrive as a new intent; it has the same effect as the canceled result
		// branch.
		verifyResult = intent.getStringExtra("finger_verify_cancel");
		if ("finger_verify_cancel".equals(verifyResult)) {
			App.getPreferences().putBoolean(UserManager.getInstance().getCurrentPhoneNumber(), false);
			Object toast = Toast.makeText(this, "指纹设置失败, 取消指纹设置", Toast.LENGTH_LONG);
								if (!(toast instanceof Toast)) {
									((Toast) toast).show();
								} else {
									com.growingio.android.sdk.a.a_2.a((Toast) toast);
								}
		}
    }    	
}
