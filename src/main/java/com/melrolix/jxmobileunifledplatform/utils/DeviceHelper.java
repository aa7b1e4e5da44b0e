/*
 * Static helpers that read device facts from the platform: manufacturer, model, OS version text
 * and SDK level, a device identifier, the activities that can open the app's URL scheme, and
 * whether the screen counts as a tablet. Most getters wrap the read in try/catch and return an
 * empty string or zero instead of throwing, logging only when ApiConfig.debugEnabled is set. The
 * identifier getter keeps state across calls in the preferences store held in cache, so a random
 * fallback ID saved under the key DeviceHelper-getDeviceID is reused by later calls that find no
 * telephony ID.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

import java.util.List;
import java.util.UUID;

public class DeviceHelper {

	private static final String TAG = DeviceHelper.class.getSimpleName();
	/**
	 * Preferences store taken from App when this class is first loaded, so App must be able to
	 * supply it before any DeviceHelper method runs; getDeviceId reads and writes its fallback
	 * identifier here.
	 */
	private static SharedPrefs cache = App.getPreferences();

	/**
	 * 获得设备的制造厂名
	 */
	public static String getManufacturer() {
		String info = "";
		try {
			String manufacturerTmp = Build.MANUFACTURER;
			// Null is mapped to an empty string so callers can concatenate or compare without a
			// null check.
			info = manufacturerTmp == null ? "" : manufacturerTmp;
		} catch (Exception e) {
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "" + e.getMessage() + "");
			}
		}
		return info;
	}

	/**
	 * 获得设备的型号
	 */
	public static String getModel() {
		String info = "";
		try {
			String model = Build.MODEL;
			info = model == null ? "" : model;
		} catch (Exception e) {
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "" + e.getMessage() + "");
			}
		}
		return info;
	}

	/**
	 * 获得设备OS版本号
	 *
	 * @return 返回设备OS版本号(android+版本号)
	 */
	public static String getOsVersionName() {
		String value = "";
		try {
			// The release string is appended with no separator, so a release of 9 gives android9.
			value = "android" + Build.VERSION.RELEASE;
		} catch (Exception e) {
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "取设备操作系统版本异常(类：DeviceHelper>>方法：getDeviceOSVersion),异常信息:" + e.getMessage());
			}
		}
		return value;
	}


	/**
	 * 获得设备OS版本数字值
	 */
	public static int getOsVersionCode() {
		int version = 0;
		try {
			// SDK_INT is the numeric API level; version stays 0 only if this read throws.
			version = android.os.Build.VERSION.SDK_INT;
		} catch (Exception e) {
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "取设备操作系统版本数字值异常(类：DeviceHelper>>方法：getDeviceOSVersionCode),异常信息:" + e.getMessage());
			}
		}

		return version;
	}


	/**
	 * 获取设备的deviceid
	 */
	public static String getDeviceId(boolean isReal) {
		String did = "";
		try {
			TelephonyManager tm = (TelephonyManager) App.getInstance().
					getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, such as a SecurityException when phone-state permission is not
			// granted or a null tm, skips to the catch block, which goes straight to the stored
			// fallback.
			did = tm.getDeviceId();

			if (TextUtils.isEmpty(did)) {
				did = tm.getSubscriberId();
				if (TextUtils.isEmpty(did)) {
					if (TextUtils.isEmpty(cache.getString2("DeviceHelper-getDeviceID"))) {
						UUID uuid = UUID.randomUUID();
						String cid = uuid.toString();
						// UUID.toString gives 36 characters in 8-4-4-4-12 groups with hyphens at
						// indexes 8, 13, 18 and 23; these substrings drop the hyphens, so
						// 123e4567-e89b-12d3-a456-426614174000 becomes the 32-character
						// 123e4567e89b12d3a456426614174000.
						String deviceId = cid.substring(0, 8)
								+ cid.substring(9, 13)
								+ cid.substring(14, 18)
								+ cid.substring(19, 23)
								+ cid.substring(24);
						cache.putString("DeviceHelper-getDeviceID", deviceId);
					}
					// Read back from the store instead of using deviceId directly, so every
					// fallback path returns whatever value the store holds.
					did = cache.getString2("DeviceHelper-getDeviceID");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (TextUtils.isEmpty(did)) {
					// 处理空的Meid
					if (TextUtils.isEmpty(cache.getString2("DeviceHelper-getDeviceID"))) {
						UUID uuid = UUID.randomUUID();
						String cid = uuid.toString();
						String deviceId = cid.substring(0, 8)
								+ cid.substring(9, 13)
								+ cid.substring(14, 18)
								+ cid.substring(19, 23)
								+ cid.substring(24);
						cache.putString("DeviceHelper-getDeviceID", deviceId);
					}
					did = cache.getString2("DeviceHelper-getDeviceID");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Runs whether or not an exception occurred, covering the case where the catch block
		// itself failed and left did empty; if the store fails here too, the method returns an
		// empty string.
		try {
			if (TextUtils.isEmpty(did)) {
				// 处理空的Meid
				if (TextUtils.isEmpty(cache.getString2("DeviceHelper-getDeviceID"))) {
					UUID uuid = UUID.randomUUID();
					String cid = uuid.toString();
					String deviceId = cid.substring(0, 8)
							+ cid.substring(9, 13)
							+ cid.substring(14, 18)
							+ cid.substring(19, 23)
							+ cid.substring(24);
					cache.putString("DeviceHelper-getDeviceID", deviceId);
				}
				did = cache.getString2("DeviceHelper-getDeviceID");
			}
		} catch (Exception e) {
			e.printStackTrace();
			did = "";
		}

		return did;
	}

	/**
	 * 打印所有Browsable的包名
	 */
	public static void logBrowserInfo(Context context) {
		PackageManager pManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		//加入类别
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// A bare URI with only the configured scheme, so the query lists activities whose filters
		// accept VIEW with BROWSABLE for that scheme; the loop logs nothing unless debugEnabled is
		// set.
		Uri uri = Uri.parse(ApiConfig.getScheme() + "://");
		intent.setData(uri);
		List<ResolveInfo> list = pManager.queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {//遍历
				ResolveInfo info = list.get(i);
				ActivityInfo activityInfo = info.activityInfo;
				if (ApiConfig.debugEnabled) {
					Log.i("GetBrowserInfo", "The packageName is " + activityInfo.packageName + " " + activityInfo.name + "\n");
				}
			}
		}
	}

	/**
	 * 判断手机和平板
	 */
	public static boolean isTablet(Context activity) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		double x = 0;
		double y = 0;

		double screenInches = 0;

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Pixels divided by dots per inch gives inches per axis (int over float, so no
		// truncation); e.g. 1080 px at 480 dpi is 2.25 in and 1920 px at 480 dpi is 4.0 in, so the
		// diagonal is sqrt(5.0625 + 16) ≈ 4.59 in and the device is a phone.
		x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		y = Math.pow(dm.heightPixels / dm.ydpi, 2);

		screenInches = Math.sqrt(x + y);

		// A diagonal of exactly 7.0 inches already counts as a tablet.
		return screenInches >= 7.0;
	}
}
