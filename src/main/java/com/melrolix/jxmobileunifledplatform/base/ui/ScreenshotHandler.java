/*
 * Shows a floating thumbnail of a freshly taken screenshot and turns a tap on it into a feedback
 * page. Message 0 carries an image file path (ScreenshotObserver sends it) and rebuilds the single
 * reused dialog, docked right and vertically centred. Message 1 closes it, and each show queues
 * one on the shared Timer after five seconds. Tapping the thumbnail opens WebViewActivity with the
 * feedback URL and passes the screenshot's Base64 text on through App.setSessionId.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.library.jsinterface.utils.ImageUtils;
import com.melrolix.library.jsinterface.utils.UIUtils;
import com.melrolix.library.jsinterface.utils.thumbnail.ThumbnailLoader;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenshotHandler extends Handler {

	private Dialog dialog;
	private Activity activity;
	private Timer timer;
	private ThumbnailLoader thumbnailLoader;

	/**
	 * Handler's no-argument constructor binds to the calling thread's Looper, so this must be
	 * built on a thread that has one, normally the UI thread. Dialog, loader and timer are created
	 * once and reused for every message.
	 */
	public ScreenshotHandler(Activity activity) {
		this.activity = activity;
		thumbnailLoader = new ThumbnailLoader(activity);
		dialog = new Dialog(activity, R.style.screenshotdialog);
		timer = new Timer();
	}
	
	/**
	 * Cancels only when the dialog is showing, so extra calls, such as the timed message 1 after a
	 * manual close, do nothing.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		try {
			
			// Only message 0 uses the path; for message 1 obj is null and unused.
			String imagePath = (String) msg.obj;

			int what = msg.what;
			if (what == 0) {// 显示
				// Cancelling first lets a newer screenshot replace a dialog that is still visible.
				if (dialog.isShowing()) {
					dialog.cancel();
				}

				WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
				attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
				attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

				Window window = dialog.getWindow();
				window.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				window.setAttributes(attributes);

				LayoutInflater inflater = activity.getLayoutInflater();
				View view = inflater.inflate(R.layout.screenshot, null);

				dialog.setContentView(view);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				// Any key cancels the dialog; returning false leaves the key event unconsumed.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						dialog.cancel();
						return false;
					}
				});
				ImageView imageView = (ImageView) view.findViewById(R.id.screenshot_imageview);
				// The Base64 string is computed once here and captured by the click listener
				// below.
				Bitmap bitmap = thumbnailLoader.resizeBitmap(imagePath, UIUtils.getScreenWidth(activity), UIUtils.getScreenHeight(activity));
				final String screenShotBase64Str = ImageUtils.bitmapToBase64(bitmap);
				imageView.setImageBitmap(bitmap);

				// Keeps the screen's aspect ratio at an 80dp width, e.g. a 1080x1920 screen where
				// dip2px gives 240 yields 1920*240/1080 = 426 px after integer division.
				int height = UIUtils.getScreenHeight(activity) * UIUtils.dip2px(activity, 80.0F) / UIUtils.getScreenWidth(activity);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(UIUtils.dip2px(activity, 80.0F), height));

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						a_2.a(this, view);
						Intent intent = new Intent(activity, WebViewActivity.class);
						// TextUtils.isEmpty covers null and "", so a missing stored URL falls back
						// to ApiConfig.getFeedbackUrl().
						String feedbackUrl = App.getPreferences().getString2(PrefKeys.feedbackUrlKey);
						intent.putExtra("url", TextUtils.isEmpty(feedbackUrl) ? ApiConfig.getFeedbackUrl() : feedbackUrl);
						App.setSessionId(screenShotBase64Str);
						if (!(activity instanceof Context)) {
							activity.startActivity(intent);
						} else {
							a_2.a((Context) activity, intent);
						}

						dialog.cancel();

						// Finishing the current WebViewActivity leaves only the new feedback page
						// on the stack.
						if (activity instanceof WebViewActivity) {
							activity.finish();
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				if (!(dialog instanceof Dialog)) {
					dialog.show();
				} else {
					a_2.a((Dialog) dialog);
				}

				// The task runs on the Timer's own thread; sendEmptyMessage moves the dismissal
				// back onto this handler's thread.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						sendEmptyMessage(1);
					}
				}, 5000);
			} else if (what == 1) {
				dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
