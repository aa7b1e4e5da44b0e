/*
 * Records a video through a camera screen and uploads it for a web page that asked over the
 * JavaScript bridge. exec parses the request, checks storage, audio and camera permissions, and
 * starts CameraRecordActivity for a result. onActivityResult then reads the recorded file path
 * from the VideoPath preference and uploads it on a background thread. That thread reports back
 * through a Handler made in exec, which closes the loading dialog and either calls the page's
 * named callback with a JSON result or shows a toast. exec must run first, since onActivityResult
 * and the upload use the dialog, handler and callback it sets.
 */
package com.melrolix.jxmobileunifledplatform.plugin.video;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.plugin.video.camera.CameraRecordActivity;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 录制视频，调用相机录制视频
 */
@NBSInstrumented
public class VideoPlugin implements YHXXJSPlugin {
	
	private final String TAG = getClass().getSimpleName();
	private Activity activityContext;
	private String action;
	private WebView wv;
	private int requestCode;
	/**
	 * Name of the page's JavaScript function; results are delivered by loading
	 * javascript:name('...') into wv. It stays empty when the request has no callback key, because
	 * optString returns an empty string for a missing key.
	 */
	private String callBackFunction = "";//回调函数
	/**
	 * Shared by exec, onActivityResult and the handler: it is shown before the upload and
	 * cancelled on either outcome.
	 */
	private LoadingDialog pd;
	//你这个Handler用了非静态内部类
	private Handler handler;
	
	@Override
	public void exec(Activity activityContext, WebView wv, int requestCode, String jsonParams) {
		
		try {
			this.activityContext = activityContext;
			this.wv = wv;
			this.requestCode = requestCode;
			
			// Built without a Looper argument, so it binds to the thread that calls exec (which
			// must have one), and the upload thread's results run there. Message what 1 carries
			// the success JSON and what 2 carries the error text.
			handler = new Handler(){
	    		@Override
	    		public void handleMessage(Message msg) {
	    			super.handleMessage(msg);
	    			if(msg.what == 1)
	    	    	{
	    				long time=System.currentTimeMillis();
						Date date = new Date(time);
						// hh is the 12-hour clock, so 14:05:09 is logged as 02:05:09.
						SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
						if(ApiConfig.debugEnabled)
							Log.i(TAG, "onActivityResult>>>>视频上传结束: "+format.format(date));
						pd.cancel();
						
						String filePathReturn = (String)msg.obj;						
						handleSuccess(filePathReturn);
	    	    	}else if(msg.what == 2)
    	    	    {
    		    		pd.cancel();
    		    		String filePathReturn = (String)msg.obj;
    		    		// An upload failure only shows this toast with the exception message; the
    		    		// page's callback is not called, unlike a failure inside exec.
    		    		Toast toast = Toast.makeText(activityContext, "发送失败("+filePathReturn+")", Toast.LENGTH_SHORT);
    		    		if (!(toast instanceof Toast)) {
    		    			toast.show();
    		    		} else {
    		    			a_2.a((Toast) toast);
    		    		}
    	    	    }
	    		}
	    	};
			
			pd = new LoadingDialog(activityContext, R.style.CustomDialog);
			pd.setMessage("正在处理...");
			
			// getString throws when action is missing, and the catch below then reports a failure
			// to the callback; callback and parameter are optional.
			JSONObject param = NBSJSONObjectInstrumentation.init(jsonParams);
			action = param.getString("action");
			callBackFunction = param.optString("callback");
			param.optJSONArray("parameter");
			
			// The recorder starts only when the host is a BasePermissionActivity whose
			// permissionCheck returns true for these four permissions; otherwise nothing is
			// started and the page gets no callback.
			if(this.activityContext instanceof BasePermissionActivity
					&& ((BasePermissionActivity) activityContext).permissionCheck(new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.CAMERA
				}))
			{
				// Clears any earlier path, because onActivityResult only checks that VideoPath is
				// non-empty and could otherwise upload an old file when this recording stores
				// none.
				App.getPreferences().putString("VideoPath", "");

				if(activityContext instanceof WebViewActivity)
				{
					// Uses the same request code that onActivityResult later compares against.
					Intent intent = new Intent(activityContext,CameraRecordActivity.class);
					activityContext.startActivityForResult(intent,requestCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleFailure(e.getMessage());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		long time=System.currentTimeMillis();
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
		if(ApiConfig.debugEnabled)
			Log.i(TAG, "onActivityResult>>>>视频上传开始: "+format.format(date));
		String videoPathResult = App.getPreferences().getString2("VideoPath");
		
		// resultCode is not checked: a matching request code and a non-empty stored path are what
		// trigger the upload.
		if(requestCode == this.requestCode && !TextUtils.isEmpty(videoPathResult)){
			//开启线程上传视频
			pd.setMessage("正在上传...");
			if (!(pd instanceof Dialog)) {
				pd.show();
			} else {
				a_2.a((Dialog) pd);
			}
			// Network I/O runs off the calling thread, and the runnable reports back only through
			// handler messages.
			new Thread(new UploadRunnable(videoPathResult)).start();
		}
	}
	
	 /**
	  * Posts the video as a multipart form, with the file under patrolFile and the text mp4 under
	  * fileName, and expects a JSON reply holding status, desc and url. Each outcome sends one
	  * message to handler.
	  */
	 @NBSInstrumented 
	   class UploadRunnable implements Runnable
	   {
	   	String localVideoPath = "";

				public UploadRunnable(String localVideoPath) {
					this.localVideoPath = localVideoPath;
				}

				@Override
				public void run() {
					File file = new File(localVideoPath);
					HttpClient httpClient = App.createHttpClient();
					try {						
						HttpPost httppost = new HttpPost(ApiConfig.getVideoUploadUrl());
						MultipartEntity entityImg = new MultipartEntity();  
						FileBody binFile = new FileBody(file);  
						entityImg.addPart("patrolFile", binFile);				
						entityImg.addPart("fileName", new StringBody("mp4"));
						httppost.setEntity(entityImg);				
						HttpResponse response = NBSInstrumentation.execute(httpClient, httppost);//发送post并获取response
						// A status other than 200, or a reply lacking status, desc or url
						// (getString throws), ends in the catch as a what 2 message.
						if(response.getStatusLine().getStatusCode() == 200){
							String returnStr = EntityUtils.toString(response.getEntity());
							if(ApiConfig.debugEnabled)
								Log.i(TAG, "文件上传返回："+returnStr);
							
							JSONObject returnJO = NBSJSONObjectInstrumentation.init(returnStr);
							String statusReturn = returnJO.getString("status");//上传结果状态
							String descReturn = returnJO.getString("desc");	//错误原因
							String urlReturn = returnJO.getString("url");
							//成功
							if("success".equalsIgnoreCase(statusReturn)){
								// Duration, size and thumbnail path come from preferences, not
								// from the server reply; the server supplies only the url.
								String videoDuration = App.getPreferences().getString2("VideoDuration");
								String videoSize = App.getPreferences().getString2("VideoSize");
								String videoPicPath = App.getPreferences().getString2("videoPic");
								
								if(ApiConfig.debugEnabled)
								{
									Log.i(TAG, ("视频时长："+videoDuration));
									Log.i(TAG, ("视频大小："+videoSize));
									Log.i(TAG, ("视频截图："+videoPicPath));
								}
								
								// Values are placed into the JSON text as they are; handleSuccess
								// escapes the whole string later for the JavaScript call.
								String videoJson = "{\"status\":\"success\",\"data\":{\"status\":\"success\",\"videoDuration\":\""+videoDuration+"\",\"datalength\":\""+videoSize+"\",\"videoUrl\":\""+urlReturn+"\",\"img\":\""+videoPicPath+"\",\"desc\":\"\"}}";
								
								Message msg = new Message();
					            msg.what = 1;
					            msg.obj = videoJson;
					            handler.sendMessage(msg);
				            }
							else {
								// An empty desc is replaced by text that names the returned
								// status, so the toast still gives a reason.
								if(TextUtils.isEmpty(descReturn))
										descReturn = "音频上传接口返回"+statusReturn;
								throw new RuntimeException(descReturn);
							}
		                }else {
		                	throw new RuntimeException("HTTP状态码：" + response.getStatusLine().getStatusCode());
						}
					} catch (Exception e) {
						if(ApiConfig.debugEnabled)
							Log.e(TAG, " 视频文件上传程序异常："+e.getMessage());
						Message msg = new Message();
			    		msg.what = 2;
			    		msg.obj = e.getMessage();
			    		handler.sendMessage(msg);					
					}
				}
	    }
	 
	private void handleSuccess(String returnVideoInfo){
		// The JSON goes to the page callback as one single-quoted string argument, so the page
		// receives text, not an object.
		String url = "javascript:" + callBackFunction + "('"+escapeJs(returnVideoInfo)+"')";
		if (!(wv instanceof WebView)) {
			wv.loadUrl(url);
		} else {
			a_2.a((WebView) wv, url);
		}
	}
	
	private void handleFailure(String rtnMsg){
		// Wraps the message as data in a fail-status JSON; in the shown code only exec's catch
		// calls this.
		rtnMsg = "{\"status\":\"fail\",\"data\":\""+rtnMsg+"\"}";
		String url = "javascript:" + callBackFunction + "('"+escapeJs(rtnMsg)+"')";
		if (!(wv instanceof WebView)) {
			wv.loadUrl(url);
		} else {
			a_2.a((WebView) wv, url);
		}
	}

	//转义后作为JS单引号字符串参数传入，防止内容被当作脚本执行
	private static String escapeJs(String value){
		if(value == null)
			return null;
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again. Example: it's becomes it\'s. A null value returns null, which the
		// callers' concatenation turns into the text null.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

}
