/*
 * Connects a web page to the device microphone and turns a voice note into an uploaded audio file
 * plus recognized text. exec prepares the plugin and, inside a WebViewActivity, registers it so
 * the activity can call startRecord, pauseRecord and stopRecord. Each recording segment is written
 * as 16 kHz mono 16-bit PCM to its own file on a pooled thread. Stopping merges the segments into
 * a WAV, tries an MP3 conversion, runs cloud recognition on the WAV, uploads the audio and then
 * sends the text with the returned file URL. Each stage up to the upload posts a numbered message
 * to one Handler, which starts the next stage, so the stages run strictly in sequence. Results
 * reach the page through a javascript: call to the callback named in the exec parameter, and
 * volume and duration events go to an AudioPluginStateListener.
 */
package com.melrolix.jxmobileunifledplatform.plugin.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;

import com.growingio.android.sdk.a.a_2;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 调用系统录音功能的JS接口
 */
@NBSInstrumented
public class AudioPlugin implements YHXXJSPlugin {



    private final String TAG=getClass().getSimpleName();
    private Activity activityContext;
    private WebView wv;
    private int requestCode;
    /**
     * Name of the page's JavaScript function that handleSuccess and handleFailure call; it stays
     * empty until exec has parsed the parameter.
     */
    private String callBackFunction="";

    private String action;
    private Handler handler;
    /**
     * Progress dialog: case 1 of the handler sets its message before conversion starts, and cases
     * 7 and 8 cancel it once the upload ends.
     */
    private LoadingDialog pd;
    private AudioPluginStateListener stateListener;
    /**
     * File URL returned by the upload server, set in uploadAudioFile and read later by
     * upLoadRecognizeResult.
     */
    private String url;

    /**
     * Each call rebuilds the recognizer, the segment list, the thread pool, the handler and the
     * dialog, so state from an earlier exec is discarded.
     */
    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String parameter) {
        try{
            this.activityContext=activityContext;
            this.wv=wv;
            this.requestCode=requestCode;
            mIat = SpeechRecognizer.createRecognizer(App.getInstance(), mInitListener);
            pcmFilePathList = new ArrayList<String>();
            executorService = Executors.newCachedThreadPool();
            recordStatus = RecordStatus.Status_NO_Ready;
            // The no-argument Handler binds to the Looper of the thread running exec, so every
            // case below runs there. The chain is: 1 or 2 after the merge, 3 or 4 after
            // conversion, 5 or 6 after recognition, 7 or 8 after the upload. 0 carries a volume
            // reading and 100 signals the length limit.
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Sent by the PCM writer at most once every 100 ms, with the volume as a boxed
                    // Double.
                    if(msg.what == 0){//录音的音量值
                        if(stateListener != null && msg.obj != null){
                            try{
                                double volozm = (Double)msg.obj;
                                stateListener.onVolumeChanged(volozm);
                            }catch(Exception e){
                                e.printStackTrace();
                                if(ApiConfig.debugEnabled)
                                    Log.e(TAG, "" + e.getMessage());
                            }
                        }
                    }else if(msg.what == 1){//PCM文件合并成WAV文件成功 开始转换成mp3
                        long timeGet = System.currentTimeMillis();
                        Date date = new Date(timeGet);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("");
                        String dateText = dateFormat.format(date);
                        if(ApiConfig.debugEnabled)
                            Log.i(TAG, "handleMessage>>>>转码开始: " + dateText);
                        // The WAV path is set first so that a failed MP3 conversion (case 4) still
                        // uploads the WAV; a successful conversion overwrites it with the MP3
                        // path.
                        uploadFilePath = wavFilePath;
                        pd.setMessage("");
                        LoadingDialog dialog = pd;
                        if(!(dialog instanceof Dialog)){
                            dialog.show();
                        }else{
                            a_2.a((Dialog)dialog);
                        }
                        convertToMp3();
                    }else if(msg.what == 2){//PCM文件合并成WAV文件失败
                        Toast toast = Toast.makeText(activityContext, "", Toast.LENGTH_SHORT);
                        if(!(toast instanceof Toast)){
                            toast.show();
                        }else{
                            a_2.a((Toast)toast);
                        }
                    }else if(msg.what == 3){//WAV文件转码成Mp3成功 开始识别WAV，识别结束后上传音频文件
                        long timeGet = System.currentTimeMillis();
                        Date date = new Date(timeGet);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("");
                        String dateText = dateFormat.format(date);
                        if(ApiConfig.debugEnabled)
                            Log.i(TAG, "handleMessage>>>>转码结束 && 识别开始: " + dateText);
                        // Cases 3 and 4 both go on to recognition, so a conversion failure only
                        // changes which file is uploaded.
                        recognizeWAVToText();
                    }else if(msg.what == 4){//WAV文件转码失败 开始识别WAV，识别结束后上传WAV文件
                        recognizeWAVToText();
                    }else if(msg.what == 5){//语音识别结束 再上传音频文件（带上识别结果），其后上传识别结果
                        long timeGet = System.currentTimeMillis();
                        Date date = new Date(timeGet);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("");
                        String dateText = dateFormat.format(date);
                        if(ApiConfig.debugEnabled)
                            Log.i(TAG, "handleMessage>>>>识别结束: " + dateText);
                        pd.setMessage("正在上传音频文件...");
                        // Cases 5 and 6 both upload. After an error, recognizerResult holds
                        // whatever fragments arrived before it, or the empty string set when
                        // recognition began.
                        uploadAudioFile();
                    }else if(msg.what == 6){//语音识别错误 但是依旧上传音频文件及识别结果
                        pd.setMessage("正在上传音频文件...");
                        uploadAudioFile();
                    }else if(msg.what == 7){//音频文件上传结束 上传识别结果（带文件路径）
                        long timeGet = System.currentTimeMillis();
                        Date date = new Date(timeGet);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("");
                        String dateText = dateFormat.format(date);
                        if(ApiConfig.debugEnabled)
                            Log.i(TAG, "handleMessage>>>>音频文件上传结束: " + dateText);
                        pd.cancel();
                        if(msg.obj != null){
                            String result = (String)msg.obj;
                            // This must run after uploadAudioFile has stored the server URL in the
                            // url field. Message 7 is only sent after that, so the order holds.
                            upLoadRecognizeResult();
                            handleSuccess(result);
                        }else{
                            Toast toast = Toast.makeText(activityContext, "", Toast.LENGTH_SHORT);
                            if(!(toast instanceof Toast)){
                                toast.show();
                            }else{
                                a_2.a((Toast)toast);
                            }
                        }
                    }else if(msg.what == 8){//文件上传异常
                        // obj is the exception message from the upload worker; for a non-200 reply
                        // it is just the HTTP status code.
                        pd.cancel();
                        if(msg.obj != null){
                            String result = (String)msg.obj;
                            Toast toast = Toast.makeText(activityContext, "" +  result + "", Toast.LENGTH_LONG);
                            if(!(toast instanceof Toast)){
                                toast.show();
                            }else{
                                a_2.a((Toast)toast);
                            }
                        }else{
                            Toast toast = Toast.makeText(activityContext, "", Toast.LENGTH_SHORT);
                            if(!(toast instanceof Toast)){
                                toast.show();
                            }else{
                                a_2.a((Toast)toast);
                            }
                        }
                    }else if(msg.what == 100){//已到达最大录制时间
                        // The handler does not stop recording here. A listener must already be set
                        // through setStateListener, and it decides what happens next.
                        stateListener.onReordDurationTooLong();
                    }

                }
            };
            pd =new LoadingDialog(activityContext, R.style.CustomDialog) ;
            pd.setMessage("");
            // The parameter is a JSON object. "action" is required: getString throws when it is
            // absent, and the catch below reports that to the page. "callback" is optional and
            // becomes empty if missing.
            JSONObject jsonObject=NBSJSONObjectInstrumentation.init(parameter);
            action = jsonObject.getString("action");
            callBackFunction=jsonObject.optString("callback");
            jsonObject.optJSONArray("parameter");
            // Registering lets the hosting activity forward record buttons and listener setup to
            // this instance.
            if(activityContext instanceof  WebViewActivity)
                ((WebViewActivity)activityContext).setAudioPlugin(this);

        }catch(Exception e){
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void handleSuccess(String result) {
        WebView webView = this.wv;
        // Example: callback onAudio with result {"a":"it's"} gives
        // javascript:onAudio('{"a":"it\'s"}').
        String script = "javascript:" + callBackFunction+ "('" + escapeForJs(result)+ "')";
        if(!(webView instanceof WebView)){
            webView.loadUrl(script);
        }else{
            a_2.a((WebView)webView, script);
        }
    }

    private void handleFailure(String result) {
        // A closing quote and brace are appended to the message before it is escaped and passed to
        // the callback.
        result +="\"}";
        WebView webView = this.wv;
        String script = "javascript:" + callBackFunction + "('" +escapeForJs(result) + "')";
        if(!(webView instanceof WebView)){
            webView.loadUrl(script);
        }else{
            a_2.a((WebView)webView, script);
        }
    }

    /**
     * 转义后放入JS单引号字符串
     */
    private static String escapeForJs(String text) {
        if(text == null){
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not escaped a second time. A null input returns null, which the string concatenation in
        // the callers renders as the text null.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void setStateListener(AudioPluginStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * onVolumeChanged and onReordDurationTooLong are called from the handler.
     * onRecordDuratioinTooShot is called directly from stopRecord on the caller's thread.
     */
    public interface AudioPluginStateListener{

        public void onReordDurationTooLong();

        public void onRecordDuratioinTooShot();

        public void onVolumeChanged(double voloum);


    }


    /**
     * Sends {"status":"success","data":{"status":"success","showBar":"true"}} to the callback. A
     * failure while building the JSON is shown as a toast instead of being reported to the page.
     */
    public void backToTextInput(){
        try{
            JSONObject resultJsonObjectMain = new JSONObject();
            resultJsonObjectMain.put("status", "success");
            JSONObject resultJsonObject = new JSONObject();
            resultJsonObject.put("status", "success");
            resultJsonObject.put("showBar", "true");
            resultJsonObjectMain.put("data", resultJsonObject);
            handleSuccess(!(resultJsonObjectMain instanceof JSONObject) ? resultJsonObjectMain.toString()
                    : NBSJSONObjectInstrumentation.toString((JSONObject)resultJsonObjectMain));

        }catch(Exception e){
            e.printStackTrace();
            Toast toast = Toast.makeText(activityContext, "" + e.getMessage() + ")", Toast.LENGTH_SHORT);
            if(!(toast instanceof Toast)){
                toast.show();
            }else{
                a_2.a((Toast)toast);
            }
        }
    }

    //=========================语音录制测试==============================
    private int frequency = 16000;
    /**
     * Mono 16-bit samples at the 16000 Hz frequency above; setParam passes the same sample_rate to
     * the recognizer.
     */
    private int inChannelConfiguration = AudioFormat.CHANNEL_IN_MONO;//单声道
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord audioRecord;
    /**
     * NO_Ready means there is no usable recorder (at first and after stop). Ready means a recorder
     * exists but is stopped, which is a pause. Recording is what the worker loops poll to keep
     * running.
     */
    enum RecordStatus{
        Status_NO_Ready, Status_Ready, Status_Recording
    }
    private RecordStatus recordStatus;
    /**
     * One PCM path per recording segment, in recording order, merged into one WAV on stop. It is
     * recreated when a new session starts.
     */
    private List<String> pcmFilePathList;
    /**
     * Byte size of every read from the recorder and of every write to the PCM file.
     */
    private int bufferSize;
    private ExecutorService executorService;
    // 正在写 PCM 文件的录音任务，合并前等它写完关闭
    private Future<?> recordTask;
    private String pcmFilePath;
    private String wavFilePath;

    /**
     * One instance runs per segment. It creates a fresh PCM file, adds its path to the list, and
     * writes recorder data until the status leaves Recording.
     */
    private class RecordTaskRunnable implements Runnable{
        @Override
        public void run(){
            try{
                pcmFilePath = AudioFileUtils.createPCMFile();
                pcmFilePathList.add(pcmFilePath);
                DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(pcmFilePath))));
                byte[] buffer = new byte[bufferSize];
                if(ApiConfig.debugEnabled)
                    Log.i(TAG, "Runnable 开始采集录音数据");
                long l = System.currentTimeMillis();
                // The loop ends when pauseRecord or stopRecord changes the status, or when the
                // recorder itself is no longer recording.
                while(recordStatus == RecordStatus.Status_Recording){
                    if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                        int count = audioRecord.read(buffer, 0, bufferSize);
                        // These are AudioRecord's ERROR, ERROR_BAD_VALUE and
                        // ERROR_INVALID_OPERATION codes; such reads are skipped rather than
                        // written.
                        if(-3 == count || -2 == count || -1 == count){
                            continue;
                        }
                        if(dataOutputStream != null)
                            dataOutputStream.write(buffer);
                        //控制间隔
                        if((System.currentTimeMillis() - l >= 100)){

                            // Volume is taken from the buffer just read, but only when at least
                            // 100 ms have passed since the last report. That limits the handler to
                            // about ten volume messages a second.
                            double volume = calculateVolume(buffer);
                            if(ApiConfig.debugEnabled)
                                Log.i(TAG, "" + volume + "  " + System.currentTimeMillis());
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = volume;
                            handler.sendMessage(msg);
                            l = System.currentTimeMillis();
                        }
                    }else{
                        break;
                    }
                }
                // Closing flushes the buffered stream. The merge waits for this through recordTask
                // before it reads the files.
                dataOutputStream.close();
                if(ApiConfig.debugEnabled)
                    Log.i(TAG, "");
            }catch(Exception e){
                e.printStackTrace();
                if(ApiConfig.debugEnabled)
                    Log.e(TAG, "" + e.getMessage());
            }
        }

    }



    /**
     * 开始录音
     */
    public void startRecord(){
        try{
            // Starts a fresh session when nothing is prepared: new segment list, new recorder, and
            // zeroed duration and recognition text. A paused session (Ready with a recorder) skips
            // this, so the next segment appends to the same list.
            if(recordStatus==RecordStatus.Status_NO_Ready || audioRecord == null){
                //重新创建pcmFilePathList
                pcmFilePathList = new ArrayList<String>();
                bufferSize = AudioRecord.getMinBufferSize(frequency,
                        AudioFormat.CHANNEL_IN_STEREO, audioEncoding);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                        inChannelConfiguration, audioEncoding, bufferSize);
                recordStatus = RecordStatus.Status_Ready;
                audioDurationTime = 0;
                startRecordTime = 0;
                recognizerResult = "";
                if(ApiConfig.debugEnabled)
                    Log.i(TAG, "准备AudioRecord对象完成 ");
            }
            // Starting or resuming launches a new writer task and a new duration watcher for this
            // segment. startRecordTime marks where the segment begins.
            if(recordStatus == RecordStatus.Status_Ready){
                audioRecord.startRecording();
                recordStatus = RecordStatus.Status_Recording;
                // The Future is kept so that mergePCMFilesToWAVFile can wait for this segment's
                // file to be closed.
                recordTask = executorService.submit(new RecordTaskRunnable());
                startRecordTime = System.currentTimeMillis();
                executorService.execute(new RecordDurationRunnable());
                if(ApiConfig.debugEnabled)
                    Log.i(TAG, "");

            }else if(recordStatus == RecordStatus.Status_Recording){
                if(ApiConfig.debugEnabled)
                    Log.i(TAG, "正在录音...不能重复启动 ");
            }
        }catch(Exception e){
            e.printStackTrace();
            Toast toast = Toast.makeText(activityContext, "录音出现错误 " + e.getMessage(), Toast.LENGTH_SHORT);
            if(!(toast instanceof Toast)){
                toast.show();
            }else{
                a_2.a((Toast)toast);
            }
        }
    }

    /**
     * 录音的时间
     */
    private long startRecordTime = 0;

    /**
     * 录音录制的时间
     */
    private long audioDurationTime = 0;

    /**
     * 最大录制时间 秒
     */
    private int maxRecordDuration = 60;

    /**
     * 录制时长超过最大录制时间
     */
    class RecordDurationRunnable implements Runnable{
        /**
         * Checks once a second while the segment is recording. Example: 40000 ms from earlier
         * segments plus 20000 ms in this one gives 60000 / 1000 = 60, which is not below 60, so
         * message 100 is sent.
         */
        @Override
        public void run(){
            while(recordStatus == RecordStatus.Status_Recording){
                if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                    Date today = new Date();
                    String now = today.toLocaleString();
                    if(ApiConfig.debugEnabled)
                        Log.i(TAG, ">>>>>>>>>>>>>>>>>>" + now);
                    long realTime = System.currentTimeMillis() - startRecordTime;
                    // Integer division truncates to whole seconds, so the limit fires at the first
                    // check on or after 60 full seconds.
                    if(((realTime + audioDurationTime) / 1000) < maxRecordDuration){
                        try{
                            Thread.sleep(1000);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                    }else{
                        if(ApiConfig.debugEnabled)
                            Log.i(TAG, "已达到最大录制时间");
                        handler.sendEmptyMessage(100);
                        break;
                    }
                }else{
                    // The recorder left the recording state because of a pause or stop, so this
                    // watcher ends; resuming starts a new one.
                    break;
                }
            }
        }
    }


    /**
     * 最小录制时间  秒
     */
    private int minRecordDuration = 1;

    /**
     * 暂停录音
     */
    public void pauseRecord(){
        // Stops the recorder but keeps it, so startRecord can resume. Example: segments of 3200 ms
        // and 2100 ms leave audioDurationTime at 5300 ms.
        try{
            if(recordStatus == RecordStatus.Status_Recording){
                audioRecord.stop();
                // Leaving Recording makes the writer loop exit and close its PCM file, and the
                // watcher exits too.
                recordStatus = RecordStatus.Status_Ready;
                long realTime = System.currentTimeMillis() - startRecordTime;
                audioDurationTime += realTime;
                if(ApiConfig.debugEnabled)
                    Log.i(TAG, "");
            }else{
                if(ApiConfig.debugEnabled)
                    Log.i(TAG, "没有正在执行的录音，无法暂停");
            }
        }catch(Exception e){
            e.printStackTrace();
            Toast toast = Toast.makeText(activityContext, "录音出现错误 " + e.getMessage(), Toast.LENGTH_SHORT);
            if(!(toast instanceof Toast)){
                toast.show();
            }else{
                a_2.a((Toast)toast);
            }
        }
    }

    /**
     * 结束录音
     * @param isCancleSend 是否取消发送
     */
    public void stopRecord(boolean isCancleSend){
        // Finishes any running segment, releases the recorder, then either drops the recording or
        // begins the merge–convert–recognize–upload chain.
        try{

            if(recordStatus==RecordStatus.Status_Recording && audioRecord != null){
                audioRecord.stop();
                recordStatus = RecordStatus.Status_Ready;
                long realTime = System.currentTimeMillis() - startRecordTime;
                audioDurationTime += realTime;
                if(ApiConfig.debugEnabled)
                    Log.i(TAG, "停止正在进行的录音");
            }
            if(recordStatus==RecordStatus.Status_Ready && audioRecord != null){
                // The recorder is released and nulled, so the next startRecord builds a new one
                // and starts a fresh session.
                audioRecord.release();
                audioRecord = null;
                if(ApiConfig.debugEnabled)
                    Log.i(TAG, "");
            }
            if(ApiConfig.debugEnabled)
                Log.i(TAG, "停止录音完成");
            // The status is reset whatever state it was in before.
            recordStatus = RecordStatus.Status_NO_Ready;

            if(ApiConfig.debugEnabled)
                Log.i(TAG, "取消发送语音 " +isCancleSend);

            // When sending is cancelled, the PCM files are left as they are and nothing is merged
            // or uploaded.
            if(!isCancleSend){
                // Example: 900 ms gives 900 / 1000 = 0, which is below 1, so it counts as too
                // short; 1500 ms gives 1 and goes on to the merge.
                if((audioDurationTime / 1000) < minRecordDuration){
                    stateListener.onRecordDuratioinTooShot();
                }else{
                    mergePCMFilesToWAVFile();
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            Toast toast = Toast.makeText(activityContext, "录音出现错误 " + e.getMessage(), Toast.LENGTH_SHORT);
            if(!(toast instanceof Toast)){
                toast.show();
            }else{
                a_2.a((Toast)toast);
            }
        }
    }



    /**
     * 合并pcm到wav
     */
    private void mergePCMFilesToWAVFile() {
        // The WAV path is created on the calling thread before the worker runs, so wavFilePath is
        // already set when later stages read it.
        wavFilePath = AudioFileUtils.createWAVFile(activityContext);
        executorService.execute(new Runnable(){
            @Override
            public void run(){
                try{
                    // Waits for the latest segment's writer to finish closing its file. If the
                    // wait fails, the merge still goes ahead.
                    recordTask.get();
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Segments are merged in list order. The result decides whether handler message 1
                // (convert) or 2 (toast) is sent.
                boolean isSucess = PcmToWav.mergePCMFilesToWAVFile(activityContext, pcmFilePathList,wavFilePath);
                if(isSucess){
                    if(ApiConfig.debugEnabled)
                        Log.i(TAG, "合并PCM文件到WAV文件成功");
                    handler.sendEmptyMessage(1);
                }else{
                    if(ApiConfig.debugEnabled)
                        Log.e(TAG, "合并PCM文件到WAV文件失败");
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }


    /**
     * 根据公式计算出当前音量
     */
    private double calculateVolume(byte[] buffer){
        // Reads the buffer as little-endian 16-bit pairs, so the length must be even or buffer[i +
        // 1] runs past the end.
        double sumVolume = 0.0;
        double avgVolume = 0.0;
        double volume = 0.0;
        for(int i = 0; i < buffer.length; i += 2){
            int v1 = buffer[i] & 0xFF;
            int v2 = buffer[i + 1] & 0xFF;
            int temp = v1 + (v2 << 8);// 小端
            if(temp >= 0x8000){
                // Folds values at or above 0x8000 down. For example, 0x8000 becomes 65535 - 32768
                // = 32767 and 0xFFFF becomes 0.
                temp = 0xffff - temp;
            }
            sumVolume += Math.abs(temp);
        }
        // Example: a 4-byte buffer holding samples 100 and 300 gives a sum of 400, an average of
        // 400 / 4 / 2.0 = 50, and a volume of 10 × log10(51), about 17.1.
        avgVolume = sumVolume / buffer.length / 2.0;
        volume = Math.log10(1 + avgVolume) * 10;
        return volume;
    }

    /**
     * 录音结束转码成mp3
     */
    private void convertToMp3(){
        // Conversion runs on the pool. The converter callback posts 3 on success or 4 on failure,
        // and any exception during setup also posts 4, so the chain always continues.
        executorService.execute(new Runnable(){
            @Override
            public void run(){
                try{
                    if(ApiConfig.debugEnabled)
                        Log.i(TAG, "WAV文件转码成MP3文件--开始");
                    File wavFile = new File(wavFilePath);
                    IConvertCallback callback = new IConvertCallback(){
                        @Override
                        public void onSuccess(File convertedFile){
                            if(ApiConfig.debugEnabled)
                                Log.i(TAG, "WAV文件转码成MP3文件--成功 " + convertedFile.getAbsolutePath());
                            // Replaces the WAV path set in handler case 1, so the MP3 is what gets
                            // uploaded.
                            uploadFilePath = convertedFile.getAbsolutePath();
                            handler.sendEmptyMessage(3);
                        }
                        @Override
                        public void onFailure(Exception error){
                            if(ApiConfig.debugEnabled)
                                Log.e(TAG, "WAV文件转码成MP3文件--失败 " + error.getMessage());
                            handler.sendEmptyMessage(4);
                        }
                    };
                    AndroidAudioConverter.with(activityContext).setFile(wavFile)
                            .setFormat(cafe.adriel.androidaudioconverter.model.AudioFormat.MP3).setCallback(callback).convert();
                }catch(Exception e){
                    e.printStackTrace();
                    if(ApiConfig.debugEnabled)
                        Log.i(TAG, "WAV文件转码成MP3文件--程序执行异常：" + e.getMessage());
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }


    //==========================================语音识别==========================================
    private SpeechRecognizer mIat;// 语音识别对象
    /**
     * 科大讯飞初始化监听。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if(ApiConfig.debugEnabled)
                Log.i(TAG, "科大讯飞初始化 code = " + code);
            // A non-zero init code is only logged; a recognizer that failed to initialise shows up
            // later through the startListening return code.
            if(code != 0){
                if(ApiConfig.debugEnabled)
                    Log.e(TAG, "" + code);
            }
        }
    };


    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Recognized text. It is reset in startRecord and recognizeWAVToText, appended in onResult,
     * and read by uploadAudioFile and upLoadRecognizeResult.
     */
    private String recognizerResult="";
    /**
     * 科大讯飞识别结果监听事件
     */
    private RecognizerListener mRecognizerListener=new RecognizerListener() {

        //int volume, byte[] data
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {
            if(ApiConfig.debugEnabled)
                Log.i(TAG, "科大讯飞识别过程监听：开始说话");
        }

        @Override
        public void onEndOfSpeech() {
            if(ApiConfig.debugEnabled)
                Log.i(TAG, "科大讯飞识别过程监听：结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean islast) {
            // Each result fragment is parsed to plain text and appended. islast marks the final
            // fragment, which moves the chain on to the upload.
            String text = SpeechJsonParser.parseIatResult(results.getResultString());
            if(ApiConfig.debugEnabled)
                Log.i(TAG, "科大讯飞识别过程监听：" + text + "  是否最后一次：" + islast);
            recognizerResult += text;
            if(islast){
                if(ApiConfig.debugEnabled)
                    Log.i(TAG, "科大讯飞》》》》》》》》》》》最后一次，最后识别结果：" + recognizerResult);
                handler.sendEmptyMessage(5);
            }
        }

        @Override
        public void onError(SpeechError error) {
            if(ApiConfig.debugEnabled)
                Log.i(TAG, "科大讯飞识别过程监听》》》onError》》："+ error.getErrorCode()+" "+error.getErrorDescription());
            // A recognition error still leads to the upload, through handler case 6.
            handler.sendEmptyMessage(6);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };


    /**
     * 识别wav文件语音录音结果
     */
    private void recognizeWAVToText(){
        try{
            if(ApiConfig.debugEnabled)
                Log.i(TAG, "WAV文件转开始识别成文字");
            recognizerResult = "";
            setParam();
            mIat.setParameter("audio_source", "-1");
            // The second audio_source value replaces the first. The recognizer reads the WAV at
            // asr_source_path, even when an MP3 was produced for upload.
            mIat.setParameter("audio_source", "-2");
            mIat.setParameter("asr_source_path", wavFilePath);
            int ret = mIat.startListening(mRecognizerListener);
            // A non-zero start code is thrown and caught below, which also sends message 6, so the
            // audio is still uploaded.
            if(ret != 0){
                if(ApiConfig.debugEnabled)
                    Log.e(TAG, "科大讯飞--语音识别成文字错误 ErrorCode=" + ret);
                throw new RuntimeException("ErrorCode=" + ret);
            }
        }catch(Exception e){
            e.printStackTrace();
            if(ApiConfig.debugEnabled)
                Log.e(TAG, "科大讯飞--语音识别成文字错误：" + e.getMessage());
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * 科大讯飞参数设置
     */
    public void setParam(){
        // Runs before every recognition. It sets the cloud engine, JSON result format and mandarin
        // accent, and a sample_rate matching the 16000 Hz recording frequency.
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        //设置语言
        mIat.setParameter("language", "");
        //设置语言区域
        mIat.setParameter("accent", "mandarin");
        mIat.setParameter("", "5000");
        mIat.setParameter("","5000");
        mIat.setParameter("","0");
        mIat.setParameter("sample_rate", "16000");
    }


    /**
     * 音频文件上传结束标志
     */
    private static final int AUDIO_FILE_UPLOADING=7;
    /**
     * 音频文件上传路径
     */
    private String uploadFilePath;
    /**
     * 音频文件上传
     */
    private void uploadAudioFile(){
        // Runs on the pool. It posts the audio file as multipart form data, then reports to the
        // handler with message 7 (result JSON) or 8 (error message).
        executorService.execute(new Runnable(){
            @Override
            public void run(){
                // uploadFilePath is read when the task runs, which gives the MP3 path after a
                // successful conversion and the WAV path otherwise.
                String fileName=uploadFilePath;
                File audioFile=new File(fileName);
                HttpClient httpClient=App.createHttpClient();
                try{
                    HttpPost httpPost=new HttpPost(ApiConfig.getVoiceUploadUrl());
                    MultipartEntity multipartEntity=new MultipartEntity();
                    multipartEntity.addPart("patrolFile",new FileBody(audioFile));
                    if(uploadFilePath.endsWith("")){
                        multipartEntity.addPart("fileName",new StringBody(""));
                    }else{
                        multipartEntity.addPart("fileName",new StringBody("wav"));
                    }
                    httpPost.setEntity(multipartEntity);
                    HttpResponse httpResponse =null;
                    if(!(httpClient instanceof HttpClient)) {
                        httpResponse =httpClient.execute(httpPost);
                    } else {
                        httpResponse = NBSInstrumentation.execute((HttpClient)httpClient, httpPost);
                    }
                    //当状态码为200的时候才算请求有结果
                    if(httpResponse.getStatusLine().getStatusCode()!=200){
                        // The status code text becomes the exception message that case 8 shows in
                        // a toast.
                        String errorResponse=""+ httpResponse.getStatusLine().getStatusCode();
                        throw new RuntimeException(errorResponse);
                    }
                    String response=EntityUtils.toString(httpResponse.getEntity());
                    if(ApiConfig.debugEnabled)
                        Log.i(TAG,"文件上传返回："+response);
                    // status, desc and url are all required; getString throws when any is missing,
                    // and that ends in message 8. url is kept in the field for
                    // upLoadRecognizeResult.
                    JSONObject jsonObject=NBSJSONObjectInstrumentation.init(response);
                    String status=jsonObject.getString("status");
                    String desc=jsonObject.getString("desc");
                    url=jsonObject.getString("url");
                    if(!"success".equalsIgnoreCase(status)){
                        if(TextUtils.isEmpty(desc)){
                            desc="音频上传接口返回"+status;
                        }
                        throw new RuntimeException(desc);
                    }else{

                        JSONObject resultJsonObjectMain = new JSONObject();
                        resultJsonObjectMain.put("status", "success");
                        JSONObject resultJsonObject = new JSONObject();
                        resultJsonObject.put("status", "success");
                        resultJsonObject.put("showBar", "false");// 录音前的文本输入框是否显示
                        // Whole seconds by integer division: for example, 5900 ms gives "5".
                        resultJsonObject.put("voiceDuration", String.valueOf((audioDurationTime / 1000)));
                        // Size of the uploaded file in bytes.
                        resultJsonObject.put("datalength", audioFile.length());// 字节为单位
                        resultJsonObject.put("url", url);
                        resultJsonObject.put("recordText", recognizerResult);
                        resultJsonObject.put("desc", "");
                        resultJsonObjectMain.put("data", resultJsonObject);
                        String resultString = !(resultJsonObjectMain instanceof JSONObject) ? resultJsonObjectMain.toString()
                                : NBSJSONObjectInstrumentation.toString((JSONObject)resultJsonObjectMain);
                        // AUDIO_FILE_UPLOADING is handler case 7, which passes this JSON string to
                        // the page and then sends the recognition text.
                        Message msg = new Message();
                        msg.what = AUDIO_FILE_UPLOADING;
                        msg.obj = resultString;
                        handler.sendMessage(msg);
                    }

                }catch(Exception e){
                    if(ApiConfig.debugEnabled)
                        Log.e(TAG,"音频文件上传程序异常："+e.getMessage());
                    // Every failure in this task, including HTTP, JSON and I/O errors, ends as
                    // message 8 with the exception's message.
                    Message msg=new Message();
                    msg.what=8;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * Sends
     * {"status":"success","data":{"status":"success","showBar":"true","showMoreView":"true"}} to
     * the page callback; a JSON failure is shown as a toast.
     */
    public void openWebMoreView() {
        try{
            JSONObject resultJsonObjectMain = new JSONObject();
            resultJsonObjectMain.put("status", "success");
            JSONObject resultJsonObject = new JSONObject();
            resultJsonObject.put("status", "success");
            resultJsonObject.put("showBar", "true");
            resultJsonObject.put("showMoreView", "true");
            resultJsonObjectMain.put("data", resultJsonObject);
            handleSuccess(!(resultJsonObjectMain instanceof JSONObject) ? resultJsonObjectMain.toString()
                    : NBSJSONObjectInstrumentation.toString((JSONObject)resultJsonObjectMain));
        }catch(Exception e){
            e.printStackTrace();
            Toast toast = Toast.makeText(activityContext, "" + e.getMessage() + ")", Toast.LENGTH_SHORT);
            if(!(toast instanceof Toast)){
                toast.show();
            }else{
                a_2.a((Toast)toast);
            }
        }
    }


    /**
     * 上传语音识别结果
     */
    private void upLoadRecognizeResult(){
        // The local url is the API endpoint and shadows the field; this.url below is the file URL
        // the upload server returned.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1208);
        Map<String, String> params = App.buildCommonParams();
        try{
            JSONObject data = new JSONObject();
            data.put("fileNameUrl", this.url);// 服务器返回的文件路径

            data.put("fileChineseName", recognizerResult);// 语音识别结果
            params.put("reqdata", !(data instanceof JSONObject) ? data.toString()
                    : NBSJSONObjectInstrumentation.toString((JSONObject)data));
            // The request is asynchronous, and its outcome never reaches the handler or the page:
            // success is only logged, and the failure, start and finish callbacks only call super.
            App.getHttpHelperWithConfig().sendRequest(url,
                    params, new AsyncResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, String content){
                            super.onSuccess(statusCode, content);
                            if(ApiConfig.debugEnabled)
                                Log.i(TAG, "upLoadRecognizeResult>>>>onSuccess>>>>content: " + content);
                            try{
                                NBSJSONObjectInstrumentation.init(content);
                                // The response is parsed into a RootEntity, but a success result
                                // is only logged and a non-success one is ignored.
                                RootEntity rootEntity = RootEntity.getPublicEntity(content);
                                if (rootEntity.isSuccess()){
                                    if(ApiConfig.debugEnabled)
                                        Log.i(TAG, "upLoadRecognizeResult>>>>onSuccess>>>>上传成功" );
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }


                        @Override
                        public void onFailure(Exception error, String content){
                            super.onFailure(error, content);
                        }

                        @Override
                        public void onStart(){
                            super.onStart();
                        }

                        @Override
                        public void onFinish(){
                            super.onFinish();
                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
