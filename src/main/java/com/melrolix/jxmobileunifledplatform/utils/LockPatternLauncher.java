/*
 * Launches LockPatternActivity either to create a pattern (request code 2400) or to compare one
 * (request code 2401), and reads or writes the pattern preferences that activity uses. Every
 * launcher first writes the static LockPatternActivity.needsAuthOptions, so each launch overwrites
 * the value left by the previous one. Each launcher then puts the request type under
 * EXTRA_MANAGER_ID, along with "isFrom" and "title" extras. The compare launchers also add an
 * EXTRA_CALLER naming the calling activity's class. setupLockPattern stores the timeout and retry
 * limit, and hasLockPattern and clearLockPattern check and reset the stored pattern.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.ui.FingerPrintSettingActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.GestureSettingActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.ValidateFingerPrintActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;
import group.pals.android.lib.ui.lockpattern.prefs.PatternPrefs;

import java.io.Serializable;

public class LockPatternLauncher {

	/**
	 * Holds the context last passed to setupLockPattern.
	 */
	private static Context appContext = null;

	public static void startLockPatternWithType(Activity context, String requestType,String type,boolean isNeededAuth,String isFrom,String title) {
		// needsAuthOptions is static, so this value stays in effect for LockPatternActivity until
		// another launch in this class overwrites it.
		LockPatternActivity.needsAuthOptions = isNeededAuth;
		Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, context,
				LockPatternActivity.class);

		intent.putExtra(LockPatternActivity.EXTRA_MANAGER_ID, requestType);
		intent.putExtra("type",type);
		intent.putExtra("isFrom", isFrom);
		intent.putExtra("title",title);
		// Request code 2400 marks a create-pattern result and the compare launchers use 2401, so
		// the caller's onActivityResult must tell the two apart by this code.
		context.startActivityForResult(intent, 2400);
	}

	/**
	 * 指纹识别和手势
	 */
	public static void startLockPatternForResult(Activity context, String requestType,boolean isNeededAuth,String isFrom,String title) {
		// Uses LockPatternActivity.ACTION_COMPARE_PATTERN rather than .c and sends no "type" extra.
		LockPatternActivity.needsAuthOptions = isNeededAuth;
		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context,
				LockPatternActivity.class);
		intent.putExtra(LockPatternActivity.EXTRA_MANAGER_ID, requestType);
		intent.putExtra("isFrom",isFrom);
		intent.putExtra("title", title);
		// Only these three activity types get an EXTRA_CALLER; a MainActivity or any other caller
		// is launched without one, since the MainActivity branch is empty.
		if(context instanceof FingerPrintSettingActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "FingerPrintSettingActivity");
		}else if(context instanceof GestureSettingActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "GestureSettingActivity");
		}else if(context instanceof ValidateFingerPrintActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "ValidateFingerPrintActivity");
		}else if(context instanceof MainActivity){
		}
		context.startActivityForResult(intent, 2401);
	}
	/**
	 * Same comparison launch as startLockPatternForResult, except that a MainBusinessActivity
	 * caller also gets an EXTRA_CALLER and the bundles payload.
	 */
	public static void startLockPatternWithData(Activity context, String requestType,boolean isNeededAuth,String isFrom,Object bundles,String title) {
		LockPatternActivity.needsAuthOptions = isNeededAuth;
		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context,
				LockPatternActivity.class);

		intent.putExtra(LockPatternActivity.EXTRA_MANAGER_ID, requestType);
		intent.putExtra("isFrom",isFrom);
		if(context instanceof FingerPrintSettingActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "FingerPrintSettingActivity");
		}else if(context instanceof GestureSettingActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "GestureSettingActivity");
		}else if(context instanceof ValidateFingerPrintActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "ValidateFingerPrintActivity");
		}else if(context instanceof MainBusinessActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "MainBusinessActivity");
			// The data extra is added only for MainBusinessActivity callers. The cast throws
			// ClassCastException if bundles is a non-null object that is not Serializable, while
			// null passes through.
			intent.putExtra("data",(Serializable)bundles);
		}

		intent.putExtra("title",title);
		context.startActivityForResult(intent, 2401);
	}
	/**
	 * The launch starts only when context is one of four activity types; for any other context the
	 * intent is built but never sent. Only the MainActivity branch starts from the fragment, so
	 * that result arrives in the fragment's onActivityResult rather than the activity's.
	 */
	public static void startLockPatternFromFragment(Fragment fragment, Activity context, String requestType, boolean isNeededAuth, String isFrom, Object bundles, String title) {
		LockPatternActivity.needsAuthOptions = isNeededAuth;
		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context,
				LockPatternActivity.class);
		intent.putExtra(LockPatternActivity.EXTRA_MANAGER_ID, requestType);
		intent.putExtra("isFrom", isFrom);
		intent.putExtra("title", title);
		if(context instanceof FingerPrintSettingActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "FingerPrintSettingActivity");
			context.startActivityForResult(intent, 2401);
		}else if(context instanceof GestureSettingActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "GestureSettingActivity");
			context.startActivityForResult(intent, 2401);
		}else if(context instanceof ValidateFingerPrintActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "ValidateFingerPrintActivity");
			context.startActivityForResult(intent, 2401);
		}else if(context instanceof MainActivity){
			intent.putExtra(LockPatternActivity.EXTRA_CALLER, "MainActivity");
			intent.putExtra("data",(Serializable)bundles);
			fragment.startActivityForResult(intent, 2401);
		}
	}


	/**
	 * Persists three settings in the library's preference stores: auto-save turned on, the given
	 * timeout, and failLimit as the maximum number of retries.
	 */
	public static void setupLockPattern(Context context, int timeout, int failLimit) {
		appContext = context;

		PatternPrefs.setAutoSavePattern(context, true);
		SecurityPrefs.setTimeout(context, timeout);
		SecurityPrefs.setMaxRetries(context, failLimit);
	}

	public static boolean hasLockPattern(Context context, String tag) {
		// Returns true exactly when loadPattern finds a non-null pattern stored under this tag.
		char[] pattern = PatternPrefs.loadPattern(context, tag);
		return pattern != null ? true : false;
	}

	public static void clearLockPattern(Context context) {
		// 图案按手机号保存（见 startLockPattern* 的 requestType），清除时用同一个 managerId
		PatternPrefs.savePattern(context, null, UserManager.getInstance().getCurrentPhoneNumber());
	}
}
