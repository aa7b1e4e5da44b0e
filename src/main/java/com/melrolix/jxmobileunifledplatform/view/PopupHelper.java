/*
 * Builds a PopupWindow from a content view and stored settings, shows it below an anchor and
 * cleans up when it closes. PopupBuilder fills the private fields and build() creates the window
 * at once, so settings changed after build() have no effect; showAsDropDown then displays it.
 * Every dismissal passes through dismiss(), which notifies the caller's listener and restores the
 * Activity window's alpha.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.growingio.android.sdk.a.a_2;

public class PopupHelper implements OnDismissListener {

	private PopupWindow popupWindow;
	private Context context;

	private boolean focusable = true;
	private boolean outsideTouchable = true;
	private View contentView;
	private int width, height;
	private int layoutId = -1;
	/**
	 * -1 in animationStyle, inputMethodMode and softInputMode means not set: the matching
	 * PopupWindow setter is skipped and the platform default stays.
	 */
	private int animationStyle = -1;
	private OnDismissListener dismissListener;
	private boolean clippingEnabled = true;
	private boolean ignoreCheekPress = false;
	private int inputMethodMode = -1;
	private int softInputMode = -1;
	private View.OnTouchListener touchInterceptor;
	private boolean touchable = true;
	private Window window;
	private boolean dimEnabled = false;
	private float dimAmount = 0;

	private PopupHelper(Context context) {
		this.context = context;
	}

	public PopupHelper showAsDropDown(View view, int xoff, int yoff) {
		// Does nothing until build() has created the window, and returns this for chaining.
		if (popupWindow != null) {
			PopupWindow popup = popupWindow;
			if (!(popup instanceof PopupWindow)) {
				popup.showAsDropDown(view, xoff, yoff);
			} else {
				a_2.a((PopupWindow) popup, view, xoff, yoff);
			}
		}
		return this;
	}

	private void applyConfig(PopupWindow popupWindow) {
		popupWindow.setClippingEnabled(clippingEnabled);
		if (ignoreCheekPress) {
			popupWindow.setIgnoreCheekPress();
		}
		if (inputMethodMode != -1) {
			popupWindow.setInputMethodMode(inputMethodMode);
		}

		if (softInputMode != -1) {
			popupWindow.setSoftInputMode(softInputMode);
		}
		
		if (dismissListener != null) {
			popupWindow.setOnDismissListener(dismissListener);
		}
		if (touchInterceptor != null) {
			popupWindow.setTouchInterceptor(touchInterceptor);
		}
		popupWindow.setTouchable(touchable);
	}

	private PopupWindow createPopupWindow() {
		if (contentView == null) {
			// Requires a view from setContentView; otherwise layoutId is still -1 and inflating
			// that id fails. The view's context must be an Activity, or the cast below throws.
			contentView = LayoutInflater.from(context).inflate(layoutId, null);
		}
		//背景变暗
		Activity activity = (Activity) contentView.getContext();
		if (activity != null && dimEnabled) {
			float darkAmount = 0.7f;
			// The dim level must lie strictly between 0 and 1, or 0.7 is used instead: 0.5 stays
			// 0.5, while 0 or 1 gives 0.7.
			if (dimAmount > 0 && dimAmount < 1) {
				darkAmount = dimAmount;
			}
			window = activity.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.alpha = darkAmount;
			window.setAttributes(params);
		}
		// Both sizes must be non-zero to be used; setSize(300, 0) falls back to wrap-content on
		// both axes.
		if (width != 0 && height != 0) {
			popupWindow = new PopupWindow(contentView, width, height);
		} else {
			popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		if (animationStyle != -1) {
			popupWindow.setAnimationStyle(animationStyle);
		}
		applyConfig(popupWindow);
		popupWindow.setFocusable(focusable);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(outsideTouchable);
		// With no explicit size, the content is measured unconstrained and the measured size is
		// stored, so width and height hold real pixels afterwards.
		if (width == 0 || height == 0) {
			popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			width = popupWindow.getContentView().getMeasuredWidth();
			height = popupWindow.getContentView().getMeasuredHeight();
		}
		// Set after applyConfig so that this helper, not the caller's listener, receives the
		// dismissal; dismiss() then forwards it to the caller.
		popupWindow.setOnDismissListener(this);
		popupWindow.update();
		return popupWindow;
	}

	@Override
	public void onDismiss() {
		dismiss();
	}

	public void dismiss() {
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
		if (window != null) {
			LayoutParams lp = window.getAttributes();
			lp.alpha = 1f;
			window.setAttributes(lp);
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public static class PopupBuilder {

		private PopupHelper popup;

		public PopupBuilder(Context context) {
			popup = new PopupHelper(context);
		}

		public PopupBuilder setSize(int width, int height) {
			popup.width = width;
			popup.height = height;
			return this;
		}

		public PopupBuilder setFocusable(boolean focusable) {
			popup.focusable = focusable;
			return this;
		}

		public PopupBuilder setContentView(View contentView) {
			popup.contentView = contentView;
			popup.layoutId = -1;
			return this;
		}

		public PopupBuilder setOutsideTouchable(boolean outsideTouchable) {
			popup.outsideTouchable = outsideTouchable;
			return this;
		}

		public PopupHelper build() {
			popup.createPopupWindow();
			return popup;
		}
	}
}
