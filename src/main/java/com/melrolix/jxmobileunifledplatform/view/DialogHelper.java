/*
 * Builds and shows a themed dialog from the custom_dialog layout over an Activity, with one or two
 * buttons, in two variants that differ in how they report back. Both size the window from the
 * screen width. Both fill the title, message and button texts only when they are non-empty, so the
 * layout's own texts remain otherwise. Each button handler calls dialog.cancel() before notifying
 * the caller. showDialog reports show, cancel, button and Back-key events to a DialogCallback,
 * while showDialogWithOutsideCancel reports only the two button clicks to a DialogClickListener
 * and lets the caller decide whether touching outside cancels; each call creates a new Dialog and
 * keeps no state afterwards.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

@SuppressLint("NewApi")
public class DialogHelper {

	/**
	 * The callback must not be null, because the show, cancel and click listeners call it without
	 * a check. cancelForOnBack decides only whether Back closes the dialog; a first-press Back
	 * event is consumed either way.
	 */
	public static void showDialog(Activity activity, String title, String message, boolean hasCancelBtn, String cancelStr,
			String okStr, final boolean cancelForOnBack, final DialogCallback callback) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		int densityDPI = metric.densityDpi; // 屏幕密度DPI（120/160/240/320）
		float xdpi = metric.xdpi;
		float ydpi = metric.ydpi;
		if (ApiConfig.debugEnabled){
			Log.i("DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
			Log.i("DisplayMetrics", "density=" + density + "; densityDPI=" + densityDPI);
		}
		
		int screenWidth = metric.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = metric.heightPixels; // 屏幕高（像素，如：800px）
		if (ApiConfig.debugEnabled){
			Log.i("DisplayMetrics", "screenWidth=" + screenWidth);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The window starts at 60% of the screen width before showing, e.g. 480 px gives 288 px;
		// the setLayout call after showing replaces this with 80%, which is 384 px on the same
		// screen.
		params.width = (int) (screenWidth * 0.6);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.custom_dialog, null);
		TextView titleTV = (TextView) dialogView.findViewById(R.id.custom_dialog_title_textview); // 标题
		// A null or empty title leaves the text defined by the layout.
		if (!TextUtils.isEmpty(title)) {
			titleTV.setText(title);
		}
		TextView messageTV = (TextView) dialogView.findViewById(R.id.custom_dialog_message_textview); // 内容
		if (!TextUtils.isEmpty(message)) {
			messageTV.setText(message);
		}
		Button okButton = (Button) dialogView.findViewById(R.id.custom_dialog_ok_button); // 右边按钮
		if (!TextUtils.isEmpty(okStr)) {
			okButton.setText(okStr);
		}
		// OK cancels the dialog before notifying, so callback.onDialogCancelled also runs on this path, not
		// only onOkClick.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				a_2.a(this, v);
				dialog.cancel();
				callback.onOkClick();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// With hasCancelBtn false the cancel button is GONE and OK gets the single-button
		// background; with true both are visible and OK takes the right-hand background.
		Button cancelButton = (Button) dialogView.findViewById(R.id.custom_dialog_cancel_button); // 左边按钮
		if (hasCancelBtn) {
			cancelButton.setVisibility(View.VISIBLE);
			okButton.setBackgroundResource(R.drawable.custom_dialog_button_right_selector);
			if (!TextUtils.isEmpty(cancelStr)) {
				cancelButton.setText(cancelStr);
			}
			// As on the OK path, cancel() here also leads to onDialogCancelled, so a cancel click
			// produces both callbacks.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					a_2.a(this, v);
					dialog.cancel();
					callback.onCancelClick();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			cancelButton.setVisibility(View.GONE);
			okButton.setBackgroundResource(R.drawable.custom_dialog_button_single_selector);
		}

		dialog.setContentView(dialogView);
		// With cancelable false the platform does not cancel on Back by itself, so the key
		// listener below is the only place Back closes the dialog, and it does so only when
		// cancelForOnBack is true.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false); // 外部点击取消
		// onDialogShown fires once the window is actually on screen, which can be after this
		// method has returned.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				callback.onDialogShown();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onDialogCancelled();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only events with repeat count 0 are consumed; held-key repeats return false.
				// onBackKey runs whether or not the dialog closes.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					// The down and the up event of one press both arrive here with repeat count 0,
					// so with cancelForOnBack the dialog is cancelled on the first of them;
					// restricting onBackKey to ACTION_DOWN makes it fire once per press.
					if (cancelForOnBack) {
						dialog.cancel();
					}
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						callback.onBackKey();
					}
					return true;
				} else {
					return false;
				}
			}
		});

		// Nothing is shown while the activity is finishing; the sizing call after this block still
		// runs in that case.
		if (!activity.isFinishing()) {
			if (!(dialog instanceof Dialog)) {
				dialog.show();
			} else {
				a_2.a( dialog);
			}
		}

		// 按照一定的像素比例调整dialog框的大小，注意要放在show的后面
		dialog.getWindow().setLayout((int) (screenWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Builds the same dialog as showDialog, but cancelForOutSide chooses whether a touch outside
	 * cancels it, Back closes it only when cancelForOnBack is true with no key callback, and no
	 * show or cancel listener is set. The listener must be non-null by the time a button is
	 * clicked.
	 */
	public static void showDialogWithOutsideCancel(Activity activity, String title, String message, boolean hasCancelBtn,
			String cancelStr, String okStr, final boolean cancelForOnBack, final boolean cancelForOutSide,
			final DialogClickListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		int densityDPI = metric.densityDpi; // 屏幕密度DPI（120/160/240/320）
		float xdpi = metric.xdpi;
		float ydpi = metric.ydpi;
		// Unlike showDialog, these metrics are logged on every call, not only when
		// ApiConfig.debugEnabled is set.
		Log.i("DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
		Log.i("DisplayMetrics", "density=" + density + "; densityDPI=" + densityDPI);
		
		int screenWidth = metric.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = metric.heightPixels; // 屏幕高（像素，如：800px）
		Log.i("DisplayMetrics", "screenWidth=" + screenWidth);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (screenWidth * 0.6);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.custom_dialog, null);
		TextView titleTV = (TextView) dialogView.findViewById(R.id.custom_dialog_title_textview); // 标题
		if (!TextUtils.isEmpty(title)) {
			titleTV.setText(title);
		}
		TextView messageTV = (TextView) dialogView.findViewById(R.id.custom_dialog_message_textview); // 内容
		if (!TextUtils.isEmpty(message)) {
			messageTV.setText(message);
		}
		Button okButton = (Button) dialogView.findViewById(R.id.custom_dialog_ok_button); // 右边按钮
		if (!TextUtils.isEmpty(okStr)) {
			okButton.setText(okStr);
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				a_2.a(this, v);
				// cancel() closes the dialog before onClickOk runs; no cancel listener is
				// registered here, so the click is the only notice the listener receives.
				dialog.cancel();
				listener.onClickOk();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		Button cancelButton = (Button) dialogView.findViewById(R.id.custom_dialog_cancel_button); // 左边按钮
		if (hasCancelBtn) {
			cancelButton.setVisibility(View.VISIBLE);
			okButton.setBackgroundResource(R.drawable.custom_dialog_button_right_selector);
			if (!TextUtils.isEmpty(cancelStr)) {
				cancelButton.setText(cancelStr);
			}
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					a_2.a(this, v);
					dialog.cancel();
					listener.onClickCancel();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			cancelButton.setVisibility(View.GONE);
			okButton.setBackgroundResource(R.drawable.custom_dialog_button_single_selector);
		}

		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(cancelForOutSide); // 外部点击取消

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Both the down and the up event of a Back press are consumed here; held-key
				// repeats pass through with false.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (cancelForOnBack) {
						dialog.cancel();
					}
					return true;
				} else {
					return false;
				}
			}
		});

		if (!activity.isFinishing()) {
			if (!(dialog instanceof Dialog)) {
				dialog.show();
			} else {
				a_2.a( dialog);
			}
		}

		// 按照一定的像素比例调整dialog框的大小，注意要放在show的后面
		dialog.getWindow().setLayout((int) (screenWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Events from showDialog: onDialogShown after the window appears, onOkClick and onCancelClick
	 * from the buttons, onBackKey once per Back press, and onDialogCancelled whenever the dialog
	 * is cancelled, including both button clicks and Back when cancelForOnBack is set.
	 */
	public interface DialogCallback {
		public void onDialogCancelled();

		public void onDialogShown();

		public void onOkClick();

		public void onCancelClick();

		public void onBackKey();
	}

	/**
	 * Button events from showDialogWithOutsideCancel; closing it by Back or by an outside touch
	 * calls neither method.
	 */
	public interface DialogClickListener {
		public void onClickCancel();

		public void onClickOk();
	}
}
