/*
 * A ProgressDialog that shows its text in the custome_progressdialog layout. Text set before
 * onCreate is kept and applied once the view exists.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.R;

public class LoadingDialog extends ProgressDialog {

	private TextView messageView; // 内容文本控件
	String message = "";

	public LoadingDialog(Activity context) {
		super(context);
	}

	public LoadingDialog(Activity context, int theme) {
		super(context, theme);
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custome_progressdialog);
		messageView = (TextView) findViewById(R.id.custom_pd_message_textview);
		// A null or empty message falls back to the default loading text.
		if(!TextUtils.isEmpty(message))
			messageView.setText(message);
		else
			messageView.setText("努力加载中...");
	}

	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		// Any CharSequence, such as spanned text, is kept as its String form.
		this.message = message == null ? null : message.toString();
		
		// Before onCreate, messageView is still null, so the text lives only in the message field
		// until onCreate applies it.
		if (messageView != null) {
			messageView.setText(message);
		}
	}
}
