/*
 * Resets a forgotten password using a phone number and an SMS code. onCreate builds a
 * non-cancelable loading dialog and then calls initViews, which wires up the title bar, the code
 * countdown button, the show/hide checkboxes and the focus-loss hints on both password fields.
 * Tapping confirm runs resetPassword, which reads the four fields into the shared string fields
 * and stops with a toast at the first failed check. If every check passes, it hashes and encrypts
 * both passwords into a JSON body and posts it. The response handler shows the loading dialog
 * while the request runs, and on success either logs out or closes, depending on the launching
 * intent's "isFrom" extra.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.utils.AesUtil;
import com.melrolix.jxmobileunifledplatform.utils.ConnectivityUtil;
import com.melrolix.jxmobileunifledplatform.utils.HexUtils;
import com.melrolix.jxmobileunifledplatform.utils.InputValidator;
import com.melrolix.jxmobileunifledplatform.utils.Md5Utils;
import com.melrolix.jxmobileunifledplatform.view.CountDownButtonView;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 忘记密码
 */
@NBSInstrumented
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener  {

	/**
	 * The input fields are read again on each confirm; the String fields below hold their trimmed
	 * text from the most recent read.
	 */
	private EditText accountEditText;
	private EditText passwordEditText;
	private EditText rePasswordEditText;
	private EditText codeEditText;
	private String rePassword;
	private Button confirmButton;

	/**
	 * Same object as this, set in onCreate; the focus listeners use it as the toast Context,
	 * because inside those anonymous classes this refers to the listener.
	 */
	private Activity activity;
	private CheckBox showPwdCheckBox;
	private CheckBox showRePwdCheckBox;
	private String password;
	private String mobile;
	private String smsCode;
	/**
	 * Created in onCreate as a LoadingDialog; the request handler shows it in onStart and
	 * dismisses it in onFinish.
	 */
	private ProgressDialog progressDialog;
	private ImageButton closeButton;
	private ImageButton backButton;
	private CountDownButtonView getCodeButton;
	private TextView titleTextView;// 标题

	/**
	 * Taken from the runtime class, so it reads "ForgetPwdActivity" here and would take a
	 * subclass's own name.
	 */
	private final String tag = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);

		activity = ForgetPwdActivity.this;
		progressDialog = new LoadingDialog(this,R.style.CustomDialog);
		// Not cancelable by Back or by an outside touch, so only the handler's onFinish closes it
		// while the request runs.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// Must run after setContentView, since every findViewById inside needs the inflated
		// layout.
		initViews();
	}

	private void initViews() {
		// 标题栏
		titleTextView = (TextView) findViewById(R.id.common_center_title_textview);
		titleTextView.setText("忘记密码");

		closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
		backButton = (ImageButton) findViewById(R.id.common_back_button);

		// 关闭按钮
		closeButton.setVisibility(View.GONE);
		// 返回按钮
		backButton.setVisibility(View.VISIBLE);

		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		accountEditText = (EditText) findViewById(R.id.forget_account_edittext);
		passwordEditText = (EditText) findViewById(R.id.forget_password_edittext);
		rePasswordEditText = (EditText) findViewById(R.id.forget_repassword_edittext);
		codeEditText = (EditText) findViewById(R.id.forget_code_edittext);
		getCodeButton = (CountDownButtonView) findViewById(R.id.get_code_countdown_Button);
		// The countdown button is given the account field and the type "forget"; what it does with
		// them is handled in its own class.
		getCodeButton.setTextView(accountEditText);
		getCodeButton.setType("forget");
		confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);

		showPwdCheckBox = (CheckBox) findViewById(R.id.isShowpwd_checkBox);
		showRePwdCheckBox = (CheckBox) findViewById(R.id.isShowRepwd_checkBox);
		showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if (isChecked) {
					// 选中
					passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Places the cursor at the end of the trimmed text after the switch; e.g. for
				// "abc123!@  " the trimmed length is 8, so the cursor lands before the trailing
				// spaces.
				password = passwordEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(password)) {
					passwordEditText.setSelection(password.length());
				}
			}
		});

		showRePwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 选中
					rePasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					rePasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				rePassword = rePasswordEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(rePassword)) {
					rePasswordEditText.setSelection(rePassword.length());
				}
			}
		});

		/**
		 * 密码框焦点变化的监听
		 */
		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点
				if (!hasFocus) {
					// On losing focus, shows the hint if the trimmed text fails isValidPassword or
					// is shorter than 8; an empty field has length 0 and so also gets the hint.
					if (!InputValidator.isValidPassword(passwordEditText.getText().toString().trim())||passwordEditText.getText().toString().trim().length()<8){
                        String message="请输入8-12位字母+字符+数字的密码";
                        Toast toast=Toast.makeText(activity,   message , Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
		});

		/**
		 * 重复密码框焦点变化的监听
		 */
		rePasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点
				if (!hasFocus) {
					// Same rule as the first field; the two fields are compared only when this
					// check passes.
					if (!InputValidator.isValidPassword(rePasswordEditText.getText().toString().trim())||rePasswordEditText.getText().toString().trim().length()<8){
						String message="请输入8-12位字母+字符+数字的密码";
						Toast toast=Toast.makeText(activity,   message , Toast.LENGTH_LONG);
						toast.show();
					}else {
						// The mismatch hint is skipped while the first field is empty, so leaving
						// the repeat field first does not report a mismatch.
						if (!TextUtils.isEmpty(passwordEditText.getText().toString().trim()) && !passwordEditText.getText().toString().trim().equals(rePasswordEditText.getText().toString().trim())) {
							String message="两次输入密码不一致";
							Toast toast=Toast.makeText(activity,   message , Toast.LENGTH_LONG);
							toast.show();
						}
					}

				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		int ID = v.getId();
		switch (ID) {

			// Both back cases only finish the activity.
			case R.id.common_left_back_title_text:
				this.finish();
				break;

			case R.id.common_back_button:
				this.finish();
				break;

			case R.id.confirm_button:
				// 修改密码
				resetPassword();
				break;

			default:
				break;
		}
	}

	/**
	 * 修改密码
	 */
	private void resetPassword() {

		// Each read overwrites the shared fields, so the request uses the text present at the
		// moment of the tap.
		mobile = accountEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		rePassword = rePasswordEditText.getText().toString().trim();
		smsCode = codeEditText.getText().toString().trim();

		// The checks run in a fixed order and return at the first failure, so only one toast
		// appears; e.g. an empty SMS code together with mismatched passwords reports only the
		// mismatch.
		if (TextUtils.isEmpty(mobile)) {

			String message="请填写账号！";
			Toast toast=Toast.makeText(ForgetPwdActivity.this,   message , Toast.LENGTH_SHORT);
			toast.show();

			return;
		} else if (11 != mobile.length()) {

			String message="请填写正确的手机号！";
			Toast toast=Toast.makeText(ForgetPwdActivity.this,   message , Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		if (TextUtils.isEmpty(password)) {

			String message="请填写密码！";
			Toast toast=Toast.makeText(ForgetPwdActivity.this,   message , Toast.LENGTH_SHORT);
			toast.show();

			return;
		}

		if (TextUtils.isEmpty(rePassword)) {

			String message="请再次填写密码！";
			Toast toast=Toast.makeText(ForgetPwdActivity.this,   message , Toast.LENGTH_SHORT);
			toast.show();

			return;
		}

		// Repeats the focus-loss rule, because the focus hint only warns and does not block
		// submission.
		if (!InputValidator.isValidPassword(password)||password.length()<8){
			String message="请输入8-12位字母+字符+数字的密码";
			Toast toast=Toast.makeText(activity,   message , Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		if (!InputValidator.isValidPassword(rePassword)||rePassword.length()<8){
			String message="请输入8-12位字母+字符+数字的密码";
			Toast toast=Toast.makeText(activity,   message , Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		// The comparison is made after trimming, so "Abc12345!" and "Abc12345! " count as equal.
		if (!password.equals(rePassword)) {

			String message="两次输入密码不一致";
			Toast toast=Toast.makeText(ForgetPwdActivity.this,   message , Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		if (TextUtils.isEmpty(smsCode)) {

			String  message="请填写短信验证码！";
			Toast toast=Toast.makeText(ForgetPwdActivity.this,   message , Toast.LENGTH_SHORT);
			toast.show();

			return;
		} else if (6 != smsCode.length()) {

			String  message="请填写正确的短信验证码！";
			Toast toast=Toast.makeText(ForgetPwdActivity.this,   message , Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		// Network availability is checked only after every local check passes, so input errors are
		// still reported while offline.
		if (!ConnectivityUtil.isNetworkAvailable()) {

			String   message="当前没有网络，请设置网络后重试！";
			Toast toast=Toast.makeText(ForgetPwdActivity.this,   message, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		// The URL comes from ApiConfig for service code 1202; the common parameters from App are
		// the map that reqdata is added to.
		String url = ApiConfig.buildUrl(ApiConfig.serviceCode1202);
		// 参数
		Map<String, String> params = App.buildCommonParams();
		try {
			// 请求数据
			JSONObject jsonReqdata = new JSONObject();
			jsonReqdata.put("mobile", mobile);
			// The password is MD5-hashed with Md5Utils.charsetName, the hash string is taken as
			// UTF-8 bytes, AES-encrypted with the key and IV decoded from hex, and the result is
			// hex-encoded; the plain password is not placed in the body.
			jsonReqdata.put("newpwd",HexUtils.toHex(AesUtil.encrypt(Md5Utils.md5(password,Md5Utils.charsetName).getBytes("utf-8"), AesUtil.hexToBytes("REPLACE_WITH_AES_KEY_HEX"), AesUtil.hexToBytes("REPLACE_WITH_AES_IV_HEX"))));
			// The repeated password goes through the same chain and is sent under its own key.
			jsonReqdata.put("newpwd2",HexUtils.toHex(AesUtil.encrypt(Md5Utils.md5(rePassword,Md5Utils.charsetName).getBytes("utf-8"), AesUtil.hexToBytes("REPLACE_WITH_AES_KEY_HEX"), AesUtil.hexToBytes("REPLACE_WITH_AES_IV_HEX"))));
			jsonReqdata.put("smscode", smsCode);


			// The whole JSON object travels as a single string parameter named reqdata.
			params.put("reqdata", jsonReqdata.toString());

			// In debug builds only the parameter names are logged.
			if (ApiConfig.DEBUG) {
				// 只记录参数名，不记录密码和验证码
				Log.i(tag, "忘记密码进行修改的参数---------" + params.keySet());
			}

			App.getHttpHelperWithConfig().post(url, params, new AsyncResponseHandler() {
				@Override
				public void onSuccess(int code, String response) {
					super.onSuccess(code, response);
					// The server-busy code is checked before any parsing, and it shows a dialog
					// instead of a toast.
					if (code == ApiConfig.SERVER_BUSY_CODE) {
						App.showMessageDialog(ForgetPwdActivity.this, "当前使用人数过多，请稍后重试！");
					} else {
						try {
							// Success needs status "success" and resdata.result "0"; e.g. status
							// "success" with result "1" only toasts msg. Any parse error is caught
							// and printed, with no toast.
							JSONObject jsonResult = new JSONObject(response);
							String status = jsonResult.optString("status");
							JSONObject jsonRes = jsonResult.optJSONObject("resdata");
							String result = jsonRes.optString("result");
							String msg = jsonResult.optString("msg");
							if ("success".equals(status) && "0".equals(result)) {

								String   message="" + msg;
								Toast toast=Toast.makeText(ForgetPwdActivity.this,   message , Toast.LENGTH_LONG);
								toast.show();
								// When the screen was opened from ValidatePwdActivity or
								// LockPatternActivity according to the isFrom extra, a successful
								// reset logs out through App; otherwise the activity just closes.
								if ("ValidatePwdActivity".equals(getIntent().getStringExtra("isFrom"))||"LockPatternActivity".equals(getIntent().getStringExtra("isFrom"))){
									App.getInstance().logout(ForgetPwdActivity.this);
								}else {
									finish();
								}
							} else {

								String message="" + msg;
								Toast toast=Toast.makeText(ForgetPwdActivity.this,   message , Toast.LENGTH_LONG);
								toast.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					// Only delegates to the superclass; this screen shows no failure message of
					// its own.
					super.onFailure(error, content);
				}

				@Override
				public void onStart() {
					super.onStart();
					// The dialog is shown before the request goes out.
					progressDialog.setMessage("正在修改密码，请稍候");
					progressDialog.show();

				}

				@Override
				public void onFinish() {
					super.onFinish();

					// Closing the dialog here is the only way it goes away, since it cannot be
					// cancelled.
					progressDialog.dismiss();
				}
			});

		} catch (Exception e) {
			// Errors while building the body, such as from getBytes or the encryption, are printed
			// without a toast; if one occurs before post, no request is sent.
			e.printStackTrace();
		}
	}
}
