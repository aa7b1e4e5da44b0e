/*
 * Connects a web page to cloud speech recognition through the imported SpeechRecognizer library.
 * exec creates a recognizer and reads the callback name. If the host BasePermissionActivity
 * reports the storage and audio permissions as granted, exec also registers this plugin with a
 * WebViewActivity host. startRecognize configures and starts listening, and stopRecognize stops
 * and cancels it. Recognised text and errors go only to the RecognizerPluginStateListener set
 * through setStateListener. sendRecognizerResult wraps text in a success JSON for the page's
 * callback.
 */
package com.melrolix.jxmobileunifledplatform.plugin.recognizer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.growingio.android.sdk.a.a_2;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.common.Constants;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.plugin.audio.SpeechJsonParser;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONObject;

@NBSInstrumented
public class RecognizerPlugin implements YHXXJSPlugin {
    /**
     * The simple class name, used as the tag for debug logs.
     */
    private final String TAG=this.getClass().getSimpleName();

    private String callBackFunction ="";
    private WebView wv;
    private String action;
    private int requestCode;
    private Activity activityContext;
    // 语音听写对象
    private SpeechRecognizer mIat;

    /**
     * startRecognize's error path and the recognition callbacks call this directly, so it must be
     * set before recognition starts.
     */
    private RecognizerPluginStateListener stateListener;

    public void setStateListener(RecognizerPluginStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String jsonString) {
        try {
            this.activityContext=activityContext;
            this.wv=wv;
            this.requestCode=requestCode;

            //初始化语音识别器
            mIat=SpeechRecognizer.createRecognizer(App.getInstance(),mInitListener);

            // The recognizer was already created above, so each exec replaces any earlier one even
            // if parsing then fails.
            JSONObject json= NBSJSONObjectInstrumentation.init(jsonString);
            action=json.getString("action");
            callBackFunction=json.optString("callback");

            json.optJSONArray("parameter");

            // Storage and microphone permissions are checked together, and all of them must pass.
            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            // When the activity is not a BasePermissionActivity, exec registers nothing and sends
            // no callback.
            if(activityContext instanceof BasePermissionActivity)
            {
                BasePermissionActivity mActivity = (BasePermissionActivity) activityContext;
                boolean permissionResult = mActivity.permissionCheck(permission);
                // When the check fails, exec returns without a callback or registration.
                if (!permissionResult) {
                    return;
                } else {
                    if(activityContext instanceof WebViewActivity)
                    {
                        WebViewActivity mBaseActivity = (WebViewActivity) activityContext;
                        // This registration is how the host gets the plugin instance on which it
                        // can call startRecognize and stopRecognize.
                        mBaseActivity.setRecognizerPlugin(this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 成功回调
     */
    private void handleSuccess(String successMsg) {
        // The caller builds the whole JSON. This method only escapes it and passes it as the
        // single callback argument.
        String url= "javascript:"+this.callBackFunction +"('"+escapeJsString(successMsg)+"')";
        if(wv instanceof WebView){
            a_2.a((WebView)wv, url);
        }else{
            ((WebView)wv).loadUrl( url);
        }
    }


    /**
     * 失败回调
     */
    private void handleFailure(String errorMsg) {
        String callBackMsg="{\"status\":\"fail\",\"data\":"+JSONObject.quote(errorMsg)+"}";
        String url= "javascript:"+this.callBackFunction +"('"+escapeJsString(callBackMsg)+"')";
        if(wv instanceof WebView){
            a_2.a((WebView)wv, url);
        }else{
            ((WebView)wv).loadUrl( url);
        }
    }

    public void sendRecognizerResult(String recordText){
        // JSONObject.quote makes recordText a JSON string, with null becoming "". For example
        // "hello" gives {"status":"success","data":{"status":"success","recordText":"hello"}}.
        String callBackMsg="{\"status\":\"success\",\"data\":{\"status\":\"success\",\"recordText\":"+JSONObject.quote(recordText)+"}}";
        handleSuccess(callBackMsg);
    }

    private static String escapeJsString(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '%') {
                sb.append("\\x25");
            } else if (c == (char) 0x2028 || c == (char) 0x2029 || c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 科大讯飞语音识别开始
     */
    public void startRecognize(){
        // setParam runs before every start because its first call clears all earlier parameters. A
        // non-SUCCESS return code is thrown so that it takes the same error path as an exception.
        try{
            //每次start()之前配置参数
            setParam();

            //开始科大讯飞语音识别
            int ret= mIat.startListening(mRecognizerListener);
            if (ret != ErrorCode.SUCCESS){
                throw new RuntimeException("ErrorCode="+ret);
            }
        }catch (Exception e){
            e.printStackTrace();
            if(Constants.DEBUG){
                Log.e(TAG,"科大讯飞--语音识别成文字错误："+e.getMessage());
            }
            // The listener hears of start failures this way; the page is not called back here.
            stateListener.onRecognizerError();
        }
    }


    /**
     * Listening is stopped and then cancelled. Exceptions, such as those from calling this before
     * exec has created mIat, are only printed.
     */
    public void stopRecognize(){
        try{
            //停止科大讯飞语音识别
            mIat.stopListening();
            mIat.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 科大讯飞初始化监听
     */
    private InitListener mInitListener=new InitListener(){
        // An init error is only logged in debug builds, and nothing else reacts to it here.
        @Override
        public void onInit(int code) {
            if(Constants.DEBUG){
                Log.i(TAG,"科大讯飞初始化 code = "+code);
                if(code != ErrorCode.SUCCESS){
                    Log.e(TAG,"科大讯飞初始化失败，错误码：" + code);
                }
            }
        }
    };
    /**
     * 科大讯飞语音识别结果监听
     */
    private RecognizerListener mRecognizerListener=new RecognizerListener(){
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }
        @Override
        public void onBeginOfSpeech() {
            if(Constants.DEBUG){
                Log.i(TAG,"科大讯飞识别过程监听：开始说话");
            }
        }
        @Override
        public void onEndOfSpeech() {
            if(Constants.DEBUG){
                Log.i(TAG,"科大讯飞识别过程监听：结束说话");
            }
        }
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            // The raw result string is turned into text by SpeechJsonParser. The last-result flag
            // b is not checked, so every result chunk is forwarded.
            String result=SpeechJsonParser.parseIatResult(recognizerResult.getResultString());
            if(Constants.DEBUG){
                Log.i(TAG,"科大讯飞》》》》》》》》》》》》》识别结果："+result);
            }
            stateListener.onRecognizedReSult(result);
        }
        @Override
        public void onError(SpeechError speechError) {
            if(Constants.DEBUG){
                Log.i(TAG,"科大讯飞识别过程监听》》》onError》》："+speechError.getErrorCode()+" "+speechError.getErrorDescription());
            }
            // Recognition errors reach the listener only, and the page is not called back.
            stateListener.onRecognizerError();
        }
        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * 语音识别参数配置
     */
    public void setParam(){
        //清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        //设置语音识别引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        //设置返回结果格式json
        mIat.setParameter(SpeechConstant.RESULT_TYPE,"json");
        // Sets Chinese recognition, with the ACCENT line below choosing Mandarin. Both VAD
        // timeouts are 5000 ms, so 5 s of silence before or after speech ends listening.
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        //普通话
        mIat.setParameter(SpeechConstant.ACCENT,"mandarin");
        //设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "5000");
        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "5000");
        //设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "0");
        //设置采样率
        mIat.setParameter(SpeechConstant.SAMPLE_RATE,"16000");
    }


    /**
     * Receives recognised text and error notices from this plugin.
     */
    public interface RecognizerPluginStateListener{
        void onRecognizedReSult(String result);//科大讯飞识别结果监听
        void onRecognizerError();//科大讯飞识别过程监听》》》onError
    }

}
