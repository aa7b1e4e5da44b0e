/*
 * Lets a logged-in user turn the gesture lock on or off, choose whether the pattern trail is
 * drawn, and change an existing pattern. Turning the lock on needs the saved auto-login flag. It
 * then goes to fingerprint or password validation, chosen by a preference keyed by the current
 * phone number. Turning it off clears the stored pattern. Changing a pattern first verifies the
 * current one through the lock pattern screen and sets pendingPatternEdit; onActivityResult then
 * opens the editor when request 2401 returns OK. The gesture toggle preference is the shared state
 * that onCreate, onResume, the toggle listener and the result handler read or write.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.utils.LockPatternLauncher;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.fingerprint.FingerprintHelper;

/**
 * 手势密码设置界面
 */
public class GestureSettingActivity extends BaseActivity implements View.OnClickListener, FingerprintHelper.FingerprintListener {
	private SharedPrefs prefsStore;
	private ToggleButton gesturePwdToggle;
	private ToggleButton gestureTrailToggle;
	private ImageButton closeButton, backButton;
	private TextView titleView;
	private LinearLayout editLayout;
	/**
	 * Counts fingerprint failures reported as event 101; it is reset to 0 on the third failure and
	 * whenever the fingerprint dialog is dismissed.
	 */
	private int failCount;
	private FingerprintHelper fingerPrintHelper;
	// 是否为修改手势密码而进入的手势校验
	private boolean pendingPatternEdit = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper gets this activity as both context and listener, so onAuthEvent,
		// onSetupAcknowledged and onUsePassword below receive its callbacks.
		fingerPrintHelper = new FingerprintHelper(this,this);
		prefsStore = App.getPreferences();
		setContentView(R.layout.activity_gesturesetting);
		// 初始化UI组件
		gesturePwdToggle = (ToggleButton) findViewById(R.id.gesture_pwd_toggle);
		gestureTrailToggle = (ToggleButton) findViewById(R.id.gesture_trail_toggle);

		titleView = (TextView) findViewById(R.id.common_center_title_textview);
		titleView.setText("设置手势密码");
		closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
		backButton = (ImageButton) findViewById(R.id.common_back_button);
		closeButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		editLayout = (LinearLayout) findViewById(R.id.layout_gesture_edit);
		editLayout.setOnClickListener(this);
		// 设置数据
		String s = App.getInstance().getGesturePwdToggleKey();
		if (ApiConfig.debugEnabled) {
			Log.i(TAG, "onCreate>>>>s: " + s);
		}
		// Both toggles are set from storage before their listeners are attached, so these calls do
		// not trigger the validation logic; the trail toggle is the inverse of stealth mode.
		gesturePwdToggle.setChecked(prefsStore.getBoolean2(App.getInstance().getGesturePwdToggleKey()));
		gestureTrailToggle.setChecked(!group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs.isStealthMode(this));
		// 添加事件监听
		gesturePwdToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// 未登录时不允许修改
				if (!App.isUserLoggedIn()) {
					// Puts the toggle back to the stored value so the visible state matches
					// storage.
					gesturePwdToggle.setChecked(App.getPreferences().getBoolean2(App.getInstance().getGesturePwdToggleKey()));
					Toast.makeText(GestureSettingActivity.this, "请登录后再修改", Toast.LENGTH_SHORT).show();
					return;
				}

				// 点亮手势开关
				if (isChecked) {
					// Enabling needs the saved "CurrentAutoLoginStatus" flag; reverting the toggle
					// to a stored false re-enters this listener through the else branch, which
					// writes false and clears the pattern again.
					if (!App.getPreferences().getBoolean2("CurrentAutoLoginStatus")) {
						gesturePwdToggle.setChecked(App.getPreferences().getBoolean2(App.getInstance().getGesturePwdToggleKey()));
						Toast.makeText(GestureSettingActivity.this, "登录时勾选自动登录，才能设置手势密码哦！", Toast.LENGTH_SHORT).show();
						return;
					}
					// The current phone number is used directly as the preference key for
					// fingerprint login; when true, fingerprint validation replaces password
					// validation, and the toggle stays checked only if that flow stores true
					// before onResume re-reads it.
					if (App.getPreferences().getBoolean2(UserManager.getInstance().getCurrentPhoneNumber())) {// 支持指纹通道登录
						Intent validateFingerPrintIntent = new Intent(GestureSettingActivity.this, ValidateFingerPrintActivity.class);
						validateFingerPrintIntent.putExtra("isFrom", "GestureSettingActivity");
						startActivity(validateFingerPrintIntent);
						return;
					}

					if (ApiConfig.debugEnabled) {
						Log.i("GestureSettingActivity", "onCheckedChanged>>>>isChecked变成false: 走了");
					}
					// 跳转密码验证
					Intent validatePwdIntent = new Intent(GestureSettingActivity.this, ValidatePwdActivity.class);
					validatePwdIntent.putExtra("isFrom", "GestureSettingActivity");
					startActivity(validatePwdIntent);
				} else {
					// Disabling stores false and removes the saved pattern, so turning the lock on
					// again leads to drawing a new one.
					prefsStore.putBoolean(App.getInstance().getGesturePwdToggleKey(), false);
					LockPatternLauncher.clearLockPattern(GestureSettingActivity.this);
				}
			}
		});

		gestureTrailToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 未登录时不允许修改
				if (!App.isUserLoggedIn()) {
					// Reverts to the inverse of the stored stealth flag, the same mapping onCreate
					// uses.
					gestureTrailToggle.setChecked(group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs.isStealthMode(GestureSettingActivity.this) ? false : true);
					Toast.makeText(GestureSettingActivity.this, "请登录后再修改", Toast.LENGTH_SHORT).show();
					return;
				}
				// Checked (trail visible) stores stealth mode false; unchecked stores true.
				group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs.setStealthMode(GestureSettingActivity.this, isChecked ? false : true);
			}
		});
		// These replace the click listener set on backButton earlier, so back clicks now go
		// through onClick below.
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_gesture_edit:
				// 未登录时不允许修改
				if (!App.isUserLoggedIn()) {
					Toast.makeText(this, "请登录后再修改", Toast.LENGTH_SHORT).show();
					break;
				}

				// Editing needs both the toggle preference and a pattern saved for the current
				// phone number; if either is missing the user is asked to enable the lock first.
				if (!App.getPreferences().getBoolean2(App.getInstance().getGesturePwdToggleKey()) || !LockPatternLauncher.hasLockPattern(getApplicationContext(), UserManager.getInstance().getCurrentPhoneNumber())) {
					Toast.makeText(this, "请先开启手势密码!", Toast.LENGTH_SHORT).show();
					break;
				}
				if (App.getPreferences().getBoolean2(UserManager.getInstance().getCurrentPhoneNumber())) {// 支持指纹通道登录
					Intent validateFingerPrintIntent = new Intent(this, ValidateFingerPrintActivity.class);
					validateFingerPrintIntent.putExtra("isFrom", "GestureSettingActivity");
					startActivity(validateFingerPrintIntent);
					break;
				}
				// 验证手势密码，验证通过后再修改
				LockPatternActivity.callback = new LockPatternActivity.Callback() {
					@Override
					public void onBackPressed(Activity activity) {

					}
					@Override
					public void onUsePassword(Activity activity) {
						Intent intent = new Intent(GestureSettingActivity.this, ValidatePwdActivity.class);
						intent.putExtra("isFrom", "GestureSettingActivity");
						startActivity(intent);
					}

					@Override
					public void onMaxRetriesReached() {
						// After too many wrong patterns the toggle preference is set to false, so
						// onResume shows the toggle unchecked when this activity comes back.
						App.getPreferences().putBoolean(App.getInstance().getGesturePwdToggleKey(), false);
						Toast.makeText(GestureSettingActivity.this, "重试次数过多, 请尝试其他方式!", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onForgotPattern(Activity activity) {
						Intent intent = new Intent(activity,ForgetPwdActivity.class);
						intent.putExtra("isFrom","LockPatternActivity");
						activity.startActivity(intent);
					}
				};
				//进入本地锁界面
				LockPatternLauncher.startLockPatternForResult(this, UserManager.getInstance().getCurrentPhoneNumber(), true, "GestureSettingActivity",
						"");
				// The flag gates the 2401 branch of onActivityResult, so a 2401 result from any
				// other launch does not open the editor.
				pendingPatternEdit = true;

				break;
			// This case has no break and falls through to the back case, so both buttons finish
			// the activity.
			case R.id.common_left_close_button:
				finish(); // 关闭当前界面
			case R.id.common_back_button:
				finish(); // 关闭当前界面

				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground; if the stored value differs from the toggle, the
		// checked listener fires, e.g. a checked toggle with a stored false runs the disable
		// branch.
		gesturePwdToggle.setChecked(prefsStore.getBoolean2(App.getInstance().getGesturePwdToggleKey()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ApiConfig.debugEnabled) {
			Log.i("GestureSettingActivity", "从解锁界面返回  requestCode:" + requestCode + " resultCode: " + resultCode);
		}

		//第一次设置手势成功后进入的逻辑
		if (requestCode == 2400 && resultCode == RESULT_OK) {
			App.getPreferences().putBoolean(App.getInstance().getGesturePwdToggleKey(), true);
			Toast.makeText(this, "手势密码设置成功!", Toast.LENGTH_SHORT).show();
		}

		//校验手势成功，修改手势逻辑
		if (requestCode == 2401 && resultCode == RESULT_OK && pendingPatternEdit) {
			pendingPatternEdit = false;
			LockPatternLauncher.startLockPatternWithType(this, UserManager.getInstance().getCurrentPhoneNumber(), "", false, "GestureSettingActivity", "修改手势密码");
		}
	}

	@Override
	public void onAuthEvent(int what, Activity activity) {
		switch (what) {
			// Event 100 is handled as a fingerprint match: scanning stops, the dialog closes and
			// the pattern screen opens.
			case 100:// 指纹验证
				fingerPrintHelper.stopListening();
				fingerPrintHelper.dismissDialog();
				LockPatternLauncher.startLockPatternWithType(this, UserManager.getInstance().getCurrentPhoneNumber(), "", false, "GestureSettingActivity", "");
				break;
			case 101:
				fingerPrintHelper.showErrorMessage("再试一次");
				failCount++;
				// 验证失败达到3次时，停止扫描并吐司提示
				if (failCount == 3) {
					fingerPrintHelper.dismissDialog();
					failCount = 0;
					fingerPrintHelper.stopListening();
					Toast.makeText(this, "指纹验证失败，请使用系统中添加的指纹\n进行验证", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	public void onSetupAcknowledged() {// 指纹对话框关闭时的回调
		if (ApiConfig.debugEnabled) {
			Log.i("GestureSettingActivity", "onDialogDismiss()回调: 走了");
		}
		// Unchecking the toggle here runs its listener; if it was checked, the disable branch
		// writes false and clears the pattern.
		failCount = 0;
		fingerPrintHelper.stopListening();
		gesturePwdToggle.setChecked(false);
	}

	@Override
	public void onUsePassword() {// 指纹对话框取消时的回调
		if (ApiConfig.debugEnabled) {
			Log.i("GestureSettingActivity", "onDialogCancel()回调: 走了");
		}
	}

	@Override
	protected void onNewIntent(Intent data) {
		super.onNewIntent(data);
		// The extra's key and expected value are the same string; a missing extra yields null,
		// which fails equals and shows the failure toast.
		if ("gesture_verify_ok".equals(data.getStringExtra("gesture_verify_ok"))) {
			Toast.makeText(this, "手势密码设置成功!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "手势密码设置失败!", Toast.LENGTH_SHORT).show();

		}
	}
}
