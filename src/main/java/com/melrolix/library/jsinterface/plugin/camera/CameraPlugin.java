/*
 * Lets a web page get a picture from the camera or the gallery and receive it Base64-encoded
 * through a JavaScript callback. exec stores the activity, WebView, request code, callback name
 * and requested source. After the permission check it routes to the camera, the gallery, or a
 * dialog offering both. openCamera and openPicLibrary record in picSource which of them started,
 * and openCamera also keeps its target file in photoFile. onActivityResult relies on both fields,
 * so the host must forward the result to the same instance. Images are scaled to the screen size
 * before encoding, GIFs are sent as raw bytes, and results at or over the size limit only show a
 * toast.
 */
package com.melrolix.library.jsinterface.plugin.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;
import com.melrolix.library.jsinterface.utils.ImageUtils;
import com.melrolix.library.jsinterface.utils.UIUtils;
import com.melrolix.library.jsinterface.utils.thumbnail.ThumbnailLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@NBSInstrumented
public class CameraPlugin implements YHXXJSPlugin {

	private int requestCode;
	private String action;
	/**
	 * Filled from the optional "callback" key; it names the JS function that every payload is
	 * passed to.
	 */
	private String callBackFunction = "";
	public FileUriHelper photoURI;
	private Activity activityContext;
	private WebView wv;
	/**
	 * Set by openCamera and passed as EXTRA_OUTPUT, so the camera writes here; onActivityResult
	 * reads the photo back from this file.
	 */
	private File photoFile;
	private ThumbnailLoader thumbnailLoader;

	//选择方式
//	camera:照相机
//	library:图片库
//	choice或空：选择
	private String choiceMode = "";

	//方式
//	library:图库
//	camera:照相机
	private String picSource = "";



	@Override
	public void exec(Activity contextActivity, WebView wv, int code, String requestParameters) {
		try {

			thumbnailLoader = new ThumbnailLoader(contextActivity);
			activityContext = contextActivity;
			this.wv = wv;
			this.requestCode = code;

			//parameter parsing
			JSONObject parameters = NBSJSONObjectInstrumentation.init(requestParameters);
			action = parameters.getString("action");
			callBackFunction = ((JSONObject)parameters).optString("callback");
			// A missing "parameter" object or "source" key gives "", which leads to the chooser
			// dialog.
			choiceMode = parameters.optJSONObject("parameter") == null ? "" : parameters.optJSONObject("parameter").optString("source");

			if (contextActivity instanceof BasePermissionActivity) {
				BasePermissionActivity activity = (BasePermissionActivity) contextActivity;
				if (activity.permissionCheck(new String[]{android.Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
					// This runs only when all three permissions are reported as granted; otherwise
					// nothing is sent back from here.
					hanleGetPic();
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
			handleFailure(e.getMessage());
		}

	}

	private void hanleGetPic() {

		if ("camera".equals(choiceMode)) {
			openCamera();
		} else if ("library".equals(choiceMode)) {
			openPicLibrary();
		} else if ("choice".equals(choiceMode) || TextUtils.isEmpty(choiceMode)) {
			showGetPhotoDialog();
		}
	}

	public void showGetPhotoDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activityContext, 0);
		String[] items = {"照相机", "从手机相册选取"};
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				a_2.a(this, dialogInterface, which);
                try {
                    // which is the index into items, so 0 is the camera entry and 1 the album
                    // entry. Errors raised here fall outside exec's try, so this catch sends them
                    // as a fail callback.
                    if (which == 0) {	//打开照相机
						openCamera();
                    } else if (which == 1) { // 打开相册
						openPicLibrary();
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                    handleFailure(err.getMessage());
                }
			}
		});
		dialog.show();
	}

	private void openCamera() {
		picSource = "camera";
		// The quoted word camera is literal, so names have the form camera_yyyyMMdd_HHmmss.jpg;
		// two captures in the same second get the same name.
		SimpleDateFormat formatter = new SimpleDateFormat("'camera'_yyyyMMdd_HHmmss");
		Date curDate=new Date(System.currentTimeMillis());//获取当前时间
		String fileName = formatter.format(curDate)+".jpg";
		photoFile = new File(getTempDirectoryPath(), fileName);	//第二个参数是文件名
		Uri photoUri = getPhotoUri(photoFile);//uri为拍照后照片储存的地址
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 7.0及以上系统授予写入Uri的权限
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any flags already on the intent; the grant lets the camera app
            // write to the content URI from getPhotoUri.
            intentCamera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);//把拍照后的图片保存在指定的 uri里
		activityContext.startActivityForResult(intentCamera, requestCode);	//打开照相机
	}

	private void openPicLibrary() {
			picSource = "library";
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
			openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activityContext.startActivityForResult(openAlbumIntent, requestCode); //打开相册
	}

	/**
	 * Prefers the app's external cache when external storage is mounted and otherwise uses the
	 * internal cache. The directory is created if it is absent.
	 */
	private String getTempDirectoryPath() {
		File cache = null;

		// SD Card Mounted
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cache = this.activityContext.getExternalCacheDir();
		}
		// Use internal storage
		else {
			cache = this.activityContext.getCacheDir();
		}

		// Create the cache directory if it doesn't exist
		if (!cache.exists()) {
			cache.mkdirs();
		}

		return cache.getAbsolutePath();
	}

	private Uri getPhotoUri(File file) {
		// 7.0及以上系统使用FileProvider方式
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           // The authority is the package name plus ".provider"; getUriForFile throws unless a
           // FileProvider with that authority, covering this cache path, is declared.
           return FileProvider.getUriForFile(activityContext, activityContext.getPackageName() + ".provider", file);
        } else {
        	return Uri.fromFile(file);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if("camera".equals(picSource)) {	//照相
				String realPath = photoFile.getAbsolutePath();
				Bitmap bitmap = thumbnailLoader.resizeBitmap(realPath, UIUtils.getScreenWidth(activityContext), UIUtils.getScreenHeight(activityContext));
				String imgBase64 = ImageUtils.bitmapToBase64(bitmap);
				Integer fel = ImageUtils.imageSize(imgBase64);
				// This is integer division by 1048576: a value of 10,485,760 gives 10 and is
				// refused, while 10,485,759 gives 9 and is sent.
				Integer imageSize = fel/(1024*1024);
				// At or over the limit only a toast appears, and the page receives no callback.
				if(imageSize >= 10) {
					//图片太大无法发送
					Toast toast = Toast.makeText(activityContext,"图片太大无法发送",Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						a_2.a((Toast) toast);
					}
				} else {
					StringBuffer buffer = new StringBuffer();
					buffer.append("{\"status\":\"success\",\"data\":" + "\"" + imgBase64 + "\"" + "}");
					String url = "javascript:"+callBackFunction+ "('"+buffer.toString() +"')";
					// 经GrowingIO代理加载
					if (!(wv instanceof WebView)) {
						wv.loadUrl(url);
					} else {
						a_2.a((WebView) wv, url);
					}
				}
			} else if("library".equals(picSource)) {
				if(data != null) {
					Uri uri = data.getData();
					String path = getRealFilePath(activityContext, uri);
					if(path != null) {
						// type keeps the dot, for example ".gif". A path with no dot makes p -1,
						// so substring throws and the catch sends a fail callback.
						int p = path.lastIndexOf(".");  //返回字符“.”的位置
						String type = path.substring(p);
						if(type.equalsIgnoreCase(".gif")) {
							handleGif(path);
						} else {
							Bitmap bitmap = thumbnailLoader.resizeBitmap(path, UIUtils.getScreenWidth(activityContext), UIUtils.getScreenHeight(activityContext));
							String  imgBase64 = ImageUtils.bitmapToBase64(bitmap);
							// A null encoding sends nothing to the page.
							if (imgBase64 != null) {
								Integer fel = ImageUtils.imageSize(imgBase64);
								Integer imageSize = fel/(1024*1024);
								if(imageSize >= 10) {
									//图片太大无法发送
									Toast toast = Toast.makeText(activityContext,"图片太大无法发送",Toast.LENGTH_SHORT);
									if (!(toast instanceof Toast)) {
										toast.show();
									} else {
										a_2.a((Toast) toast);
									}
								} else {
									StringBuffer buffer = new StringBuffer();
									buffer.append("{\"status\":\"success\",\"data\":" + "\"" + imgBase64 + "\"" + "}");
									String url = "javascript:"+callBackFunction+ "('"+buffer.toString() +"')";
									if (!(wv instanceof WebView)) {
										wv.loadUrl(url);
									} else {
										a_2.a((WebView) wv, url);
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception err) {
			err.printStackTrace();
			handleFailure(err.getMessage());
		}

	}

	/**
	 * Unlike the success path, this escapes its text and shows no toast; a null message appears as
	 * the text null.
	 */
	private void handleFailure(String message) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"status\":\"fail\",\"data\":" + "\"" + escapeForCallback(message) + "\"" + "}");
		String url = "javascript:"+callBackFunction+"('"+buffer.toString() +"')";
		if (!(wv instanceof WebView)) {
			wv.loadUrl(url);
		} else {
			a_2.a((WebView) wv, url);
		}
	}

	// 先按JSON字符串转义，再按JS单引号字符串转义
	private static String escapeForCallback(String value) {
		if (value == null) {
			return null;
		}
		// Escapes backslash and double quote for JSON, then backslash and single quote again for
		// the JS literal: a"b becomes a\"b and then a\\\"b.
		String json = value.replace("\\", "\\\\").replace("\"", "\\\"");
		return json.replace("\\", "\\\\").replace("'", "\\'");
	}


	//此处的Uri uri是通过获取图片、拍照得到的
	public static String getRealFilePath( final Context context, final Uri uri ) {
		// A null URI gives null, and a file or schemeless URI gives its path. A content URI gives
		// the DATA column of the first row. Any other scheme, an empty cursor or a missing column
		// gives null.
		if ( null == uri ) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if ( scheme == null )
			data = uri.getPath();
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			data = uri.getPath();
		} else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * The file is read whole, Base64-encoded, size-checked like the other images and returned
	 * unscaled with imageType gif.
	 */
	private void handleGif(String realPath) {
		FileInputStream fis = null;
		String imgBase64 = "";
		try {
			fis = new FileInputStream(realPath);
			// The buffer is sized from available() and filled by a single read.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			// NO_WRAP keeps the output on one line, and standard Base64 contains no quotes or
			// backslashes, so it goes into the payload unescaped.
			imgBase64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
			Integer fel = ImageUtils.imageSize(imgBase64);
			Integer imageSize = fel / (1024 * 1024);
			if (imageSize >= 10) {
				Toast toast = Toast.makeText(activityContext, "图片太大无法发送", Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					a_2.a((Toast) toast);
				}
				// Returning here skips the callback, but finally still closes the stream.
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			handleFailure(e.getMessage());
			return;
		} finally {
			if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"status\":\"success\",\"data\":" + "\"" + imgBase64 + "\""+",\"imageType\":\"gif\""+ "}");
		String url = "javascript:"+callBackFunction+ "('"+buffer.toString() +"')";
		if (!(wv instanceof WebView)) {
			wv.loadUrl(url);
		} else {
			a_2.a((WebView) wv, url);
		}

		}

}
