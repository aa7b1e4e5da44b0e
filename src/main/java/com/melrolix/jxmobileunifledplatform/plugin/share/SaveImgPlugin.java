/*
 * Saves a picture sent from web page script into a folder on external storage, either from Base64
 * data or by loading a URL. exec stores the request fields and calls saveImageToGallery at once.
 * Base64 data takes precedence, and the URL is used only when no data was given. Each save path
 * ends in a toast, and no result is sent back to the page.
 */
package com.melrolix.jxmobileunifledplatform.plugin.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.utils.ImageHelper;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *保存图片插件
 *
 */
@NBSInstrumented
public class SaveImgPlugin implements YHXXJSPlugin {

    private Activity activityContext;
    private String callBackFunction;
    /**
     * Base64 image data; checked first when saving.
     */
    private String mImageData;           // 图片数据
    /**
     * Used only when mImageData is empty.
     */
    private String mImageUrl;        //图片路径
    /**
     * Passed unchanged to saveBitmapToFile as the file name.
     */
    private String mImageName;  //图片名称

    private WebView wv;//webview引用

    @Override
    public void exec(Activity ctx,  WebView view, int type, String data) {

        try {
            this.activityContext = ctx;
            this.wv = view;//添加引用

            // Malformed data, or a missing action or parameter key, throws JSONException; it is
            // only logged and nothing is saved.
            JSONObject dataJson = NBSJSONObjectInstrumentation.init(data);
            String action = (String) dataJson.get("action");
            callBackFunction = dataJson.optString("callback", "XXXX"); //回调函数
            JSONObject paramJson = dataJson.getJSONObject("parameter");
            mImageData = paramJson.optString("image");           // 图片
            mImageUrl = paramJson.optString("imageUrl");  //图片路径
            // Absent keys become empty strings, and an empty imageName is passed on as-is.
            mImageName = paramJson.optString("imageName");  //图片名称

                    saveImageToGallery();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * 保存图片
     */
    private void saveImageToGallery() {

        //保存图片
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/huiBuy/imgs/");
        // The folder is created on demand before either save path writes into it.
        if (!file.exists()) {
            file.mkdirs();
        }
        ImageHelper imgHelper = new ImageHelper(activityContext);
        //自定义图片加载类
        if (!TextUtils.isEmpty(mImageData)){

            // Decoded and saved synchronously on the calling thread, before the toast appears.
            Bitmap bitmap = imgHelper.decodeBase64Image(mImageData);
            imgHelper.saveBitmapToFile( activityContext ,bitmap, file, mImageName);

            Toast toast = Toast.makeText(activityContext ,"图片已保存至huiBuy/imgs/  文件夹",Toast.LENGTH_LONG );

            if(toast instanceof Toast){

                a_2.a(toast);
            }else{

                toast.show();
            }
        }else if(!TextUtils.isEmpty(mImageUrl)){
            // Asynchronous path: saving and the toast happen in onSaveImage, and the listener
            // captures imgHelper and file. With both image and imageUrl empty, neither branch runs
            // and the call ends silently.
            imgHelper.loadImage(mImageUrl, new ImageHelper.ImageSaveListener() {
                @Override
                public void onSaveImage(Bitmap mBitmap) {

                    imgHelper.saveBitmapToFile(activityContext, mBitmap, file, mImageName);

                    // The toast is created and shown inside runOnUiThread, on the UI thread,
                    // whichever thread calls onSaveImage.
                    activityContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast toast = Toast.makeText(activityContext ,"图片已保存至huiBuy/imgs/  文件夹",Toast.LENGTH_LONG );
                            if(toast instanceof Toast){
                                a_2.a(toast);
                            }else{

                            toast.show();
                            }

                        }
                    });
                }
            });
        }


    }
}
