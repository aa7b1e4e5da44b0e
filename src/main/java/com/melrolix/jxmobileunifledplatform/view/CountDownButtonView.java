/*
 * Button that either requests an SMS verification code or, when a password field is attached,
 * starts a login, and that counts down once a send request begins. A click reads the phone number
 * from the attached field or the current user, checks the network and an 11-character length, then
 * calls login or sendSmsCode. sendSmsCode posts the mobile number and SMS type to a remote
 * service; its onStart begins the countdown, and every error path calls resetButton. A Timer
 * thread lowers remainingSeconds once a second and posts messages to the Handler, which updates
 * the text or resets the button.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.UnifiedNetManager;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.utils.ConnectivityUtil;
import com.melrolix.jxmobileunifledplatform.utils.InputValidator;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 倒计时短信验证码发送按钮
 * <p/>
 * 使用注意：调用sendSmsCode()时务必确保要发送验证码的手机号设置到了phone变量中
 * <p/>
 */
public class CountDownButtonView extends AppCompatButton
{
	/**
	 * Timer and task are non-null together only while a countdown runs; resetButton cancels and
	 * clears both.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * SMS type sent with the request; null is sent as "login".
	 */
	public String type;
	private String phone;
	private String password;
	private String defaultText;
	/**
	 * Format with one %d for the seconds left, taken from attribute index 2 or the built-in
	 * default.
	 */
	private String countFormat;
	private boolean counting = false;
	private int countDownSeconds = 60;
	private int remainingSeconds;
	private EditText phoneField;
	private EditText passwordField;
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the view, and text
	 * changes asked for by the Timer thread run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
				// 100 shows the remaining seconds; -100 ends the countdown.
				case 100:
					setText(
							String.format(countFormat, remainingSeconds)
					);
					break;
				case -100:
					resetButton();
					break;
			}
		}
	};

	private Activity activity;

	private UnifiedNetManager loginPresenter;

	public LoadingDialog loadingDialog;

	public CountDownButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The context must be an Activity; any other context throws ClassCastException here.
		activity = (Activity)context;
		loginPresenter = new UnifiedNetManager(this.activity);

		loadingDialog = new LoadingDialog(this.activity, R.style.CustomDialog);
		loadingDialog.setCancelable(false);//设置不能用取消键关闭对话框
		loadingDialog.setCanceledOnTouchOutside(false);//设置不能点击其他区域关闭对话框

		initAttributes(context, attrs);
	}

	public void setTextView(EditText textView)
	{
		this.phoneField = textView;
	}

    /**
     * Attaching a password field switches clicks from sending an SMS code to logging in;
     * setTextView sets only the phone field and leaves any earlier password field in place.
     */
    public  void  setInputViews(EditText unameText,EditText dPwdText){
		this.phoneField = unameText;
		this.passwordField=dPwdText;
	}

	private void initAttributes(Context context, AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownButtonView);
			// Attribute index 1 is the countdown length (default 60 s) and index 0 the idle text.
			countDownSeconds = typedArray.getInt(1, 60);
			defaultText = typedArray.getString(0);
			setText(defaultText);

			countFormat = "%d后重新获取";
			String format = typedArray.getString(2);
			if (!TextUtils.isEmpty(format))
			{
				countFormat = typedArray.getString(2);
			}

			typedArray.recycle();
		}

		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Without a phone field the number comes from the current user's record.
					if (phoneField == null)
					{
						phone =  UserManager.getInstance().getCurrentPhoneNumber();
					}
					else
					{
						phone = phoneField.getText().toString().trim();
					}

					if (!ConnectivityUtil.isNetConnected())
					{
						Toast.makeText(context, "当前没有网络，请设置网络后重试！", Toast.LENGTH_SHORT).show();
					}
                    else if (TextUtils.isEmpty(phone))
                {
                    Toast.makeText(context, "请输入您的手机号", Toast.LENGTH_SHORT).show();
                }
                else if (11 != phone.length())
                {
                    Toast.makeText(context,"请填写正确的手机号！",Toast.LENGTH_SHORT).show();
                }
                else if (passwordField!=null){

					password = passwordField.getText().toString().trim();

					if (TextUtils.isEmpty(password)){
						Toast.makeText(context, "请输入您的密码", Toast.LENGTH_SHORT).show();

					}else if (!InputValidator.isValidPassword(password) || password.length()<8){
						Toast.makeText(context, "请输入8-12位字母+字符+数字的密码",Toast.LENGTH_LONG).show();

					}else {
						loginPresenter.login(CountDownButtonView.this, phone, password);

					}

				}else {
					// sendSmsCode reads the phone field set above, so it must run after that
					// assignment.
					sendSmsCode();
				}

				}
				catch (Exception e)
				{
					// Exceptions are only printed; the button keeps whatever state it had.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 重置为初始状态
	 */
	public void resetButton()
	{
		CountDownButtonView.this.setEnabled(true);
		CountDownButtonView.this.setText(defaultText);
		// Checking both avoids dereferencing null when no countdown was started, for example when
		// a request fails before onStart.
		if (null != this.timer && null != this.timerTask)
		{
			this.timerTask.cancel();
			this.timer.cancel();
			this.timer = null;
			this.timerTask = null;
		}
		this.counting = false;
	}

	/**
	 * 开始倒计时
	 */
	public void startCountDown()
	{
		this.setEnabled(false);
		// Each start begins again from the full length, overwriting any earlier remaining count.
		this.remainingSeconds = countDownSeconds;
		this.timer = new Timer();
		this.timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				remainingSeconds--;
				if (remainingSeconds < 0)
				{
					handler.sendEmptyMessage(-100);
				}
				else
				{
					handler.sendEmptyMessage(100);
				}
			}
		};
		// Delay 0 makes the first tick run at once: with 60 seconds the text shows 59 immediately,
		// reaches 0 after about 59 s, and the tick that drops it to -1 resets the button about a
		// second later.
		this.timer.schedule(this.timerTask, 0L, 1000L);
		this.counting = true;
	}

	/**
	 * 发送短信验证码
	 */
	public void sendSmsCode()
	{
		if (!TextUtils.isEmpty(phone))
		{
			phone.trim();
		}

		// This method can be called directly, so it repeats the empty and network checks but not
		// the 11-character check.
		if (TextUtils.isEmpty(phone))
		{
			Toast.makeText(activity, "请填写账号！", Toast.LENGTH_SHORT).show();
		}
		else if (!ConnectivityUtil.isNetConnected())
		{
			Toast.makeText(activity, "当前没有网络，请设置网络后重试！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			final String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1203);
			final Map<String, String> params = App.buildCommonParams();//获取发送给后台的公共参数

			try
			{
				JSONObject reqData = new JSONObject();
				// smsType falls back to "login" when no type was set.
				reqData.put("mobile",phone);if (getType() == null)
				{
					reqData.put("smsType", "login");
				}
				else
				{
					reqData.put("smsType", getType());
				}

				params.put("reqdata", reqData.toString());

				App.getHttpHelperWithConfig().request(
						url, params,
						1,
						new AsyncResponseHandler()
						{
							@Override
							public void onStart()
							{
								super.onStart();
								// The countdown starts when the request starts, not when it
								// succeeds; each failure branch below calls resetButton to undo
								// it.
								startCountDown();
								loadingDialog.setMessage("正在发送短信，请稍后！");
								loadingDialog.show();
							}

							@Override
							public void onSuccess(int statusCode, String content)
							{
								super.onSuccess(statusCode, content);
								if (App.isSuccessCode(statusCode))
								{
									try{
										JSONObject jsonObject = new JSONObject(content);
										RootEntity rootEntity = RootEntity.getPublicEntity(content);
										if (rootEntity.isSuccess())
										{
											JSONObject data = new JSONObject(content);
											// If resdata is absent, resData is null and the next
											// line throws; the catch below then resets the button
											// and shows the error.
											JSONObject resData = data.optJSONObject("resdata");
											String result = resData.optString("result");
											String msg = resData.optString("msg");
											// "0" in resdata.result means the code was sent, so
											// the countdown keeps running.
											if ("0".equals(result))
											{
												if (!TextUtils.isEmpty(msg))
												{
													Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
												}
											}
											else
											{
												//失败处理
												resetButton();
												if (!TextUtils.isEmpty(msg))
												{
													Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
												}
											}
										}
										else
										{
											//失败处理
											resetButton();
											if (!TextUtils.isEmpty(rootEntity.getMsg()))
											{
												Toast.makeText(activity, rootEntity.getMsg(), Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
										resetButton();
										Toast.makeText(activity,"短信下发失败 " + e.getMessage(), Toast.LENGTH_LONG).show();
									}
								}
								else if (statusCode == ApiConfig.httpErrorCode)
								{
									resetButton();
									App.showMessageDialog(activity, "当前使用人数过多，请稍后重试！");
								}
								else
								{
									resetButton();
									new LogManager(activity).writeLogAsync(params, ApiConfig.serviceCode1203, "网络错误", "HttpStatusCode=" + statusCode + "  " + content, params.toString());
									Toast.makeText(activity, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1203, Toast.LENGTH_LONG).show();
									// Marks the stored error log for automatic upload later.
									App.getPreferences().putBoolean(App.getInstance().getNeedToAutoUploadErrorLogKey(), true);
								}
							}

							@Override
							public void onRetry(Exception exception, String content)
							{
								super.onRetry(exception, content);
								// Stores 1 under PrefKeys.encryptedKey before the retry, and the
								// dialog text tells the user a reconnect is under way.
								App.getPreferences().putInt(PrefKeys.encryptedKey, 1);
								loadingDialog.setMessage("当前网络状况不佳，正在重新连接！" + ApiConfig.serviceCode1203);
							}

							@Override
							public void onFailure(Exception exception, String content)
							{
								super.onFailure(exception, content);
								resetButton();
								new LogManager(activity).writeLogAsync(params, ApiConfig.serviceCode1203, "网络错误", exception.getMessage(), params.toString());
								Toast.makeText(activity, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1203, Toast.LENGTH_LONG).show();
								App.getPreferences().putBoolean(App.getInstance().getNeedToAutoUploadErrorLogKey(), true);
							}

							@Override
							public void onFinish()
							{
								super.onFinish();
								// The dialog is closed here whichever success or failure branch
								// ran.
								loadingDialog.cancel();
							}
						}
				);
			}
			catch (Exception e)
			{
				Toast.makeText(activity, "短信下发失败 " + e.getMessage(), Toast.LENGTH_LONG).show();
				resetButton();
				e.printStackTrace();
			}
		}
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}


}
