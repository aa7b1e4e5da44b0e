/*
 * Hosts the app's main screen: four fragment tabs in a FragmentTabHost, driven by a custom tab bar
 * of layouts, icons and labels. Clicks on the app, msg and setting entries can be gated by a saved
 * preference. When gated, navigateWithVerification picks fingerprint, gesture pattern or password
 * verification and records the wanted tab tag in the shared data field. The outcome comes back
 * through onNewIntent, onAuthEvent or onActivityResult and is passed to the "home" fragment's
 * handleUnlockResult. A sticky EventBus TextHolder can also switch tabs, and two back presses
 * within two seconds clear the session and close the screen.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.growingio.android.sdk.hook.k;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.utils.LockPatternLauncher;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.fingerprint.FingerprintHelper;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements HomeFragment.TabSwitchListener, FingerprintHelper.FingerprintListener {

	private FragmentTabHost tabHost;
	public LinearLayout home;
	public LinearLayout app;
	public LinearLayout message;
	public LinearLayout setting;

	private ImageView iv_home;
	private ImageView iv_app;
	private ImageView iv_message;
	private ImageView iv_setting;
	private TextView tv_home;
	private TextView tv_app;
	private TextView tv_message;
	private TextView tv_setting;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first press always shows the toast.
	 */
	private long cutTime = 0;
	/**
	 * Set in onCreate and used by the click listeners and the verification path as the launching
	 * context. It is replaced by each newly created instance.
	 */
	private static MainActivity currentInstance;
	private FingerprintHelper fingerprintHelper;
	/**
	 * Counts consecutive fingerprint failures reported to onAuthEvent. It is reset to 0 on the
	 * third failure and in onSetupAcknowledged.
	 */
	private int failTime;

	public FragmentTabHost getTabHost() {
		return tabHost;
	}
	/**
	 * Tag of the tab the user asked for before verification ("app", "msg" or "setting"). It is
	 * read back in onAuthEvent and onActivityResult to resume that navigation.
	 */
	private Object data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.debugEnabled = false;
		setContentView(R.layout.activity_main);

		currentInstance = this;
		App.setMainActivity(currentInstance);
		fingerprintHelper = new FingerprintHelper(this, this);//指纹解锁
		tabHost = findViewById(android.R.id.tabhost);
		// setup must run before addTab. The tags given here ("home", "app", "msg", "setting") are
		// the same strings matched in selectTab and passed to setCurrentTabByTag.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home"), HomeFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("app").setIndicator("app"), AppFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("msg").setIndicator("msg"), MessageFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("setting").setIndicator("setting"), SettingFragment.class, null);

		// Runs after the tabs are added, because initView selects the "home" tab and needs it to
		// exist.
		initView();
	}

	private void initView() {

		home = findViewById(R.id.main_tab_home_layout);
		app = findViewById(R.id.main_tab_app_layout);
		message = findViewById(R.id.main_tab_msg_layout);
		setting = findViewById(R.id.main_tab_setting_layout);

		iv_home = findViewById(R.id.main_tab_home_imageview);
		iv_app = findViewById(R.id.main_tab_app_imageview);
		iv_message = findViewById(R.id.main_tab_msg_imageview);
		iv_setting = findViewById(R.id.main_tab_setting_imageview);

		tv_home = findViewById(R.id.main_tab_home_textview);
		tv_app = findViewById(R.id.main_tab_app_textview);
		tv_message = findViewById(R.id.main_tab_msg_textview);
		tv_setting = findViewById(R.id.main_tab_setting_textview);

		// Every tab change, whether from a click, switchTab or an event, repaints the custom tab
		// bar here.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				selectTab(tabId);
			}
		});
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				a_2.a(this, view);
				App.setLoading(false);
				tabHost.setCurrentTabByTag("home");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				a_2.a(this, view);
				App.setLoading(false);
				// With the gate on, the tab is not switched here; the switch happens only after
				// verification reports back with data set to this tag.
				boolean isOn = App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey());

				if(isOn){
					data="app";
					currentInstance.navigateWithVerification(data);
				}else{
					tabHost.setCurrentTabByTag("app");
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				a_2.a(this, view);
				App.setLoading(false);
				boolean isOn = App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey());
				if(isOn){
					data="msg";
					currentInstance.navigateWithVerification(data);
				}else{
					tabHost.setCurrentTabByTag("msg");
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				a_2.a(this, view);
				App.setLoading(false);
				boolean isOn = App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey());
				if(isOn){
					data="setting";
					currentInstance.navigateWithVerification(data);
				}else{
					tabHost.setCurrentTabByTag("setting");
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// Forces the initial tab and paints the bar once, since the change listener may not fire
		// when the current tab is already "home".
		tabHost.setCurrentTabByTag("home");
		selectTab(tabHost.getCurrentTabTag());
	}


	/**
	 * Resets all four entries to the unselected look, then highlights the one matching tag. A tag
	 * other than the four known ones leaves every entry unselected.
	 */
	private void selectTab(String tag) {

		tabSelectdChange();
		if (tag.equals("home")) {
			iv_home.setImageResource(R.drawable.main_tab_home_selected);
			tv_home.setTextColor(getResources().getColor(R.color.main_tab_text_color));
		} else if (tag.equals("app")) {
			iv_app.setImageResource(R.drawable.main_tab_app_selected);
			tv_app.setTextColor(getResources().getColor(R.color.main_tab_text_color));
		} else if (tag.equals("msg")) {
			iv_message.setImageResource(R.drawable.main_tab_msg_selected);
			tv_message.setTextColor(getResources().getColor(R.color.main_tab_text_color));
		} else if (tag.equals("setting")) {
			iv_setting.setImageResource(R.drawable.main_tab_setting_selected);
			tv_setting.setTextColor(getResources().getColor(R.color.main_tab_text_color));
		}
	}

	private void tabSelectdChange() {
		iv_home.setImageResource(R.drawable.main_tab_home_unselected);
		tv_home.setTextColor(getResources().getColor(R.color.main_tab_text_uncolor));

		iv_app.setImageResource(R.drawable.main_tab_app_unselected);
		tv_app.setTextColor(getResources().getColor(R.color.main_tab_text_uncolor));

		iv_message.setImageResource(R.drawable.main_tab_msg_unselected);
		tv_message.setTextColor(getResources().getColor(R.color.main_tab_text_uncolor));

		iv_setting.setImageResource(R.drawable.main_tab_setting_unselected);
		tv_setting.setTextColor(getResources().getColor(R.color.main_tab_text_uncolor));

	}

	@Override
	protected void onNewIntent(Intent intent) {
		a_2.a((Object) this, (Intent) intent);
		super.onNewIntent(intent);
		// Both intentParams values send the user to LoginActivity and finish this screen. The data
		// extra below is still checked afterwards in the same call.
		if ("finish2LoginByExit".equals(intent.getStringExtra("intentParams"))) {
			Intent intentToLogin = new Intent(this, LoginActivity.class);
			if (this instanceof Context) {
				a_2.a((Context) this, (Intent) intentToLogin);
			} else {
				startActivity(intentToLogin);
			}
			this.finish();// 退出到登录页面 需要关闭当前页面
		}
		if ("finish2LoginByModifyPwd".equals(intent.getStringExtra("intentParams"))) {
			Intent intentToLogin = new Intent(this, LoginActivity.class);
			if (this instanceof Context) {
				a_2.a((Context) this, (Intent) intentToLogin);
			} else {
				startActivity(intentToLogin);
			}
			this.finish();
		}
		if (ApiConfig.debugEnabled) {
			Log.i(TAG, "onNewIntent>>>>intent.getSerializableExtra('data'): " + intent.getSerializableExtra("data"));
		}

		// Verification screens launched with isFrom "MainActivity" carry the tab tag in the "data"
		// extra. This value is used here, not the data field.
		if (intent.getSerializableExtra("data") != null) {
			Serializable data = intent.getSerializableExtra("data");
			homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");

			//执行跳转判断逻辑
			if (homeFragment != null) {
				homeFragment.handleUnlockResult(data);
			}
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Auto-repeat events are ignored because of the repeat-count check. Example: a press at
		// t=10000 with cutTime 0 shows the toast and sets cutTime to 10000. A press at 11500 (gap
		// 1500) logs out. A press at 13000 instead would show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - cutTime) > 2000) {
				Toast toast = Toast.makeText(this.getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
				if (toast instanceof Toast) {
					a_2.a(toast);
				} else {
					toast.show();
				}
				cutTime = System.currentTimeMillis();
			} else {
				logoutAndExit();
			}
			return handled;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	public void clearCookies(Context context) {  
        // CookieSyncManager is created before CookieManager is used, which older platform levels
        // require.
        CookieSyncManager.createInstance(context);  
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.removeAllCookie();  
    }  
	
	private void logoutAndExit() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			// Flag 1 is POP_BACK_STACK_INCLUSIVE, so popping up to the first entry's id empties
			// the whole back stack.
			fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), 1);
		}

		// Tokens and user id are cleared as empty strings before cookies, and the screen finishes
		// last.
		App.setJwtToken("");
		App.setRefreshToken("");
		App.setUserId("");

		clearCookies(MainActivity.this);
		
		k.b().d();
		finish();

	}

	//切换到对应的tab分页
	@Override
	public void switchTab(String tabTag) {
		// Switches directly, without the preference check the tab-bar clicks perform. It is called
		// by HomeFragment through TabSwitchListener and by onMessageEvent.
		tabHost.setCurrentTabByTag(tabTag);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration in onStart is paired with unregistration in onStop. The subscription is
		// sticky, and the handler removes the event once consumed so it is delivered only once.
		EventBus.getDefault().register(this);
		// The reference is looked up again on every start because the fragment manager may have
		// recreated the fragment.
		homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onMessageEvent(TextHolder textHolder) {
		try {
			if (ApiConfig.debugEnabled) {
				Log.i("CESHI", "MainActivity-onMessageEvent");
			}
			// The sticky event is removed before switching, so it is gone even if switchTab
			// throws. The catch keeps a bad tag value from crashing the main thread.
			EventBus.getDefault().removeStickyEvent(textHolder);
			switchTab(textHolder.getValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag defaults to true, so the prompt appears on every resume until either dialog
		// button stores false. Back key or dismissal leave the flag untouched, and the prompt
		// shows again next time.
		boolean needShowSafePrompt = App.getPreferences().getBooleanDefaultTrue(App.getInstance().getNeedToShowSafeTipKey());
		if (needShowSafePrompt) {
			showSecuritySetupPrompt();
		}

	}
	//密码设置
	private void showSecuritySetupPrompt() {
		DialogHelper.showDialog(this, "提示", "设置手势/指纹密码", true, "取消", "去设置",
				false, new DialogHelper.DialogCallback() {

					@Override
					public void onOkClick() {

						App.getPreferences().putBoolean(App.getInstance().getNeedToShowSafeTipKey(), false);

						Intent intent = new Intent(MainActivity.this, SafeSettingActivity.class);

						if (MainActivity.this instanceof Context) {
							a_2.a((Context) MainActivity.this, (Intent) intent);
						} else {
							startActivity(intent);
						}
					}


					@Override
					public void onCancelClick() {
						App.getPreferences().putBoolean(App.getInstance().getNeedToShowSafeTipKey(), false);
						DialogHelper.showDialog(MainActivity.this, "提示", "可以在\"设置\"-\"安全设置\"里面自行设置", false, "", "我知道了",
								false, new DialogHelper.DialogCallback() {
									@Override
									public void onDialogShown() {

									}

									@Override
									public void onOkClick() {

									}

									@Override
									public void onCancelClick() {

									}

									@Override
									public void onBackKey() {

									}

									@Override
									public void onDialogCancelled() {

									}
								});
					}

					@Override
					public void onBackKey() {

					}

					@Override
					public void onDialogShown() {
					}

					@Override
					public void onDialogCancelled() {

					}
				});
	}

	private HomeFragment homeFragment;
	/**
	 * Tries the options in order. Fingerprint comes first, keyed by the current phone number. The
	 * gesture pattern is used only if both its toggle and a stored pattern exist. Otherwise the
	 * password screen opens. Each route forwards data as a Serializable, so callers must pass a
	 * serializable value such as a String tag.
	 */
	public void navigateWithVerification(final Object data ) {
		boolean fingerprintEnabled = App.getPreferences().getBoolean2(
				UserManager.getInstance().getCurrentPhoneNumber());
		if (fingerprintEnabled) {
			Intent intent = new Intent(currentInstance,
					ValidateFingerPrintActivity.class);
			intent.putExtra("isFrom", "MainActivity");
			intent.putExtra("data", (Serializable) data);
			if (this instanceof Context) {
				a_2
						.a((Context) this, (Intent) intent);
			} else {
				startActivity(intent);
			}
		}else{
			boolean isLockPatternOpen = App.getPreferences().getBoolean2(
					App.getInstance().getGesturePwdToggleKey());
			if (isLockPatternOpen && LockPatternLauncher.hasLockPattern(currentInstance.getApplicationContext(), UserManager.getInstance().getCurrentPhoneNumber())) {

				//手势解锁回调
				LockPatternActivity.callback = new LockPatternActivity.Callback() {

					@Override
					public void onForgotPattern(Activity activity) {
						Intent intent = new Intent(activity, ForgetPwdActivity.class);
						intent.putExtra("isFrom", "LockPatternActivity");
						if (activity instanceof Context) {
							a_2
									.a((Context) activity, (Intent) intent);
						} else {
							activity.startActivity(intent);
						}
					}

					@Override
					public void onUsePassword(Activity activity) {
						Intent intent = new Intent(currentInstance, ValidatePwdActivity.class);
						intent.putExtra("isFrom", "MainActivity");
						intent.putExtra("data", (Serializable) data);
						if (MainActivity.this instanceof Context) {
							a_2
									.a((Context) MainActivity.this, (Intent) intent);
						} else {
							startActivity(intent);
						}
					}

					@Override
					public void onMaxRetriesReached() {
						// Turning off the gesture toggle makes the next navigateWithVerification
						// call fall through to the password screen.
						App.getPreferences().putBoolean(App.getInstance().getGesturePwdToggleKey(),false);
						Toast toast =  Toast.makeText(MainActivity.this,"重试次数过多, 请尝试其他方式!", Toast.LENGTH_SHORT);
						if (toast  instanceof Toast){
							a_2.a( toast);
						} else {
							toast.show();
						}

					}

					@Override
					public void onBackPressed(Activity activity) {

					}
				};
				homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
				//执行跳转判断逻辑
				if (homeFragment != null) {
					LockPatternLauncher.startLockPatternFromFragment(homeFragment , currentInstance, UserManager.getInstance().getCurrentPhoneNumber() , true , "MainActivity" , data , "");
				}


			}else{
				Intent intent = new Intent(currentInstance, ValidatePwdActivity.class);
				intent.putExtra("isFrom", "MainActivity");
				intent.putExtra("data", (Serializable) data);
				if (this instanceof Context) {
					a_2
							.a((Context) this, (Intent) intent);
				} else {
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 指纹解锁回调方法
	 */
	@Override
	public void onAuthEvent(int result, Activity activity) {
		// Case 100 stops fingerprint listening, closes its dialog and resumes navigation with the
		// stored tag. Case 101 shows a retry message and counts failures. For example, the third
		// consecutive 101 closes the dialog, stops listening and resets the count to 0. Any other
		// value is ignored.
		switch (result) {
			case 100:
				Toast toast = Toast.makeText(this, "指纹验证成功", Toast.LENGTH_LONG);
				if (toast instanceof Toast) {
					a_2.a(toast);
				} else {
					toast.show();
				}
				fingerprintHelper.stopListening();
				fingerprintHelper.dismissDialog();
				if(homeFragment!=null) {
					homeFragment.handleUnlockResult(data);
				}
				break;
			case 101:
				if (ApiConfig.debugEnabled) {
					Log.i(TAG, "handlerResult: 验证失败");
				}
				fingerprintHelper.showErrorMessage("再试一次");

				failTime++;
				if (failTime == 3) {
					fingerprintHelper.dismissDialog();
					failTime = 0;
					fingerprintHelper.stopListening();
					Toast toast2 = Toast.makeText(this, "指纹验证失败，请使用系统中添加的指纹\n进行验证", Toast.LENGTH_LONG);
					if (toast2 instanceof Toast) {
						a_2.a(toast2);
					} else {
						toast2.show();
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onUsePassword() {

	}

	@Override
	public void onSetupAcknowledged() {

		// Clears the failure count so a later fingerprint session starts again from zero.
		failTime = 0;
		fingerprintHelper.stopListening();
	}
	/**
	 * 手势解锁回调
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ApiConfig.debugEnabled) {
			Log.i(TAG, "从解锁界面返回"+"  requestCode:"+requestCode + " resultCode: "+resultCode);
		}
		// Only this request code with RESULT_OK resumes the pending navigation. this.data is
		// needed because the parameter named data hides the field.
		if (requestCode== 2401){
			if (resultCode== RESULT_OK){
				homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
				if (homeFragment!=null) {
					//执行跳转判断逻辑
					homeFragment.handleUnlockResult(this.data);
				}

			}
		}
		// 消息页里的页面插件以本页发起请求（相机、扫码等），结果交给该页按请求码找插件
		android.support.v4.app.Fragment msgFragment = getSupportFragmentManager().findFragmentByTag("msg");
		// Every result is also forwarded to the "msg" fragment whatever its request code, so that
		// fragment must ignore codes it did not issue.
		if (msgFragment != null) {
			msgFragment.onActivityResult(requestCode, resultCode, data);
		}

	}
}
