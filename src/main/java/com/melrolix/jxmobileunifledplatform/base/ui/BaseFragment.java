/*
 * Gives WebView pages a JavaScript bridge that hands each call to a plugin loaded from
 * configuration, and sends activity results back to the plugin that owns the request code. It also
 * handles runtime-permission results through EasyPermissions. onCreate fills the two plugin maps
 * and the handler, so it must run before setupJsInterface or onActivityResult are used. exec and
 * onActivityResult read those maps on the handler's thread. Lifecycle overrides also report to
 * tracing and analytics hooks.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.library.jsinterface.base.JSInterfaceConfigParser;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

@NBSInstrumented
public class BaseFragment extends Fragment implements EasyPermissions.PermissionCallbacks{
	/**
	 * Action name to plugin, from the parser in onCreate; exec and onActivityResult look plugins
	 * up by this key.
	 */
	private Map<String, YHXXJSPlugin> pluginMap;
	/**
	 * Action name to request code, from the same parse, so its keys match pluginMap;
	 * onActivityResult searches it in reverse to find the action.
	 */
	private Map<String, Integer> pluginRequestCodeMap;

	/**
	 * Built in onCreate, so it posts to that thread's Looper, the main thread for a fragment.
	 */
	private Handler handler;
	/**
	 * While null, the permission re-check after returning from settings is skipped.
	 */
	private String[] permissions;
	/**
	 * Cached once in onCreate and used later for toasts, the settings dialog and the package name.
	 */
	private Activity activity;
	private final String TAG = "BaseFragment";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(getClass().getName());
		activity = this.getActivity();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		// Both maps come from this one parse of the host activity's configuration.
		JSInterfaceConfigParser parser = new JSInterfaceConfigParser();
		parser.parse(this.getActivity());
		pluginMap = parser.getPluginMap();
		pluginRequestCodeMap = parser.getPluginRequestCodeMap();
        App.setLastActivity(this.getActivity());
	}

	/**
	 * 为WebView设置JSInterface
	 *
	 * @param webView WebView
	 */
	public void setupJsInterface(WebView webView) {
		// Page script calls YHXXJSInterface.exec(json); each WebView gets its own JsInterface, so
		// a plugin is handed the view the call came from.
		webView.addJavascriptInterface(new JsInterface(webView), "YHXXJSInterface");
	}

	class JsInterface {

		private WebView webView;

		public JsInterface(WebView webView) {
			this.webView = webView;
		}

		@JavascriptInterface
		public void exec(final String action) {
			// JavascriptInterface methods are called on a WebView background thread, so the work
			// is posted to the main-thread handler before plugins touch views.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						String act = NBSJSONObjectInstrumentation.init(action).getString("action");

						YHXXJSPlugin plugin = pluginMap.get(act);

						if(plugin != null) {
							// If an action has a plugin but no request code, get returns null and
							// unboxing throws; the catch below swallows that.
							int requestCode = pluginRequestCodeMap.get(act);
							plugin.exec(getActivity(), webView, requestCode, action);
						} else {
							if(ApiConfig.debugEnabled) {
								Log.e(TAG,"H5层调用Native层配置的action名称不正确，找不到对应的插件处理！");
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});

		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 9002 is the request code used when the settings page opens from onPermissionsDenied. On
		// return, still-missing permissions get a toast.
		if (requestCode == 9002) {
			try {
				if (permissions != null) {
					boolean hasPermission = EasyPermissions.a(activity, permissions);
					if (!hasPermission) {
						Object toast = Toast.makeText(activity, "开启所需要的权限才能正常使用客户端", Toast.LENGTH_LONG);
						if (!(toast instanceof Toast)) {
							((Toast) toast).show();
						} else {
							com.growingio.android.sdk.a.a_2.a((Toast) toast);
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// First entry whose code equals requestCode gives the action; e.g. {"camera"→100,
		// "scan"→101} with 101 gives "scan". With no match, action stays empty and no configured
		// plugin is called. Request 9002 also runs through this lookup.
		String action = "";
		Iterator iterator = pluginRequestCodeMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			int rc = (int) entry.getValue();
			if (rc == requestCode) {
				action = (String) entry.getKey();
				break;
			}
		}
		YHXXJSPlugin plugin = pluginMap.get(action);
		if (plugin != null) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}
	/*
	动态权限申请成功或者用户授权后回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// Results are forwarded only from API 23 up. EasyPermissions then calls
			// onPermissionsGranted or onPermissionsDenied below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				// 将结果转发给EasyPermissions
				EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		if(ApiConfig.debugEnabled) {
			Log.i(TAG,"onPermissionsGranted");
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		try {
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "onPermissionsDenied");
			}
			// A null or empty denied list shows nothing.
			if (perms != null && perms.size() > 0) {
				// Permanently denied permissions get a dialog that can open system settings;
				// otherwise only a toast is shown.
				if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setMessage("检测到某些权限被禁止并设置了不再提醒，需要您到 手机－设置－应用管理－权限管理 中手动开启。");
					alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							com.growingio.android.sdk.a.a_2.a(this, dialog, which);
							Object toast = Toast.makeText(activity, "开启所需要的权限才能正常使用客户端", Toast.LENGTH_LONG);
							if (!(toast instanceof Toast)) {
								((Toast) toast).show();
							} else {
								com.growingio.android.sdk.a.a_2.a((Toast) toast);
							}
						}
					});
					alert.setPositiveButton("设置", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							com.growingio.android.sdk.a.a_2.a(this, dialog, which);
							// Opens this app's details page in system settings; the return lands
							// in onActivityResult under 9002.
							Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
							intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
							startActivityForResult(intent, 9002);
						}
					});
					alert.show();
				} else {
					Object toast = Toast.makeText(activity, "开启所需要的权限才能正常使用客户端", Toast.LENGTH_LONG);
					if (!(toast instanceof Toast)) {
						((Toast) toast).show();
					} else {
						com.growingio.android.sdk.a.a_2.a((Toast) toast);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		com.growingio.android.sdk.a.a_2.b(this, isVisibleToUser);
	}

	public void onStart() {
		// The session is marked started before super.onStart and stopped in onPause before
		// super.onPause.
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName());
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		 com.growingio.android.sdk.a.a_2.a(this);
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionStopped(getClass().getName(), this.isVisible());
		super.onPause();
		 com.growingio.android.sdk.a.a_2.b(this);
	}
}
