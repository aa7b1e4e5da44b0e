/*
 * Runs a hold-to-record video screen. A full-screen TextureView preview drives a CameraManager.
 * Touching the record area starts a take, and lifting or cancelling the touch stops it. The camera
 * is opened only after the preview surface exists, and CameraManager reports back through
 * MyCameraStateListener: its init callbacks gate touches via isOnReady, and its stop callback
 * hands the file to PlayActivity. While a take runs, a background ProgressRunable advances the
 * round progress view and, once past its total, posts message 0 to progressHandler, which stops
 * recording on the main thread; isRecording and mCurrentProgress are shared with that worker,
 * hence volatile.
 */
package com.melrolix.jxmobileunifledplatform.plugin.video.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.plugin.video.PlayActivity;
import com.melrolix.jxmobileunifledplatform.plugin.video.RecordRoundProgressView;

import java.io.File;

public class CameraRecordActivity extends Activity {

    private final String TAG = getClass().getSimpleName();
    /**
     * 自定义View成员变量
     */
    private RelativeLayout startRecordLayout;
    private RelativeLayout progressLayout;
    private ImageView readyRecordView;
    private ImageButton backButton;
    private RecordRoundProgressView roundProgressView;
    private TextureView mPreview;

    private Handler progressHandler;

    private CameraManager cameraManager;
    /**
     * Passed to CameraManager as its preview height limit; being public and static, it is one
     * value shared by every instance of this screen.
     */
    public static int maxPreviewHeight = 1000;
    private String videoSaveDir;
    /**
     * Progress ticks allowed per take: 220 ticks at one tick per 50 ms in ProgressRunable caps a
     * take at roughly 11 seconds before it is stopped automatically.
     */
    private int mTotalProgress = 110 * 2;
    private volatile int mCurrentProgress = 0;
    /**
     * True only between a successful camera init and the next init failure or onStop; touches on
     * the record area are ignored while it is false.
     */
    private volatile boolean isOnReady = false;
    /**
     * Set on touch-down before the recorder starts, so repeated down events cannot start a second
     * take; cleared again by the stop and failure callbacks.
     */
    private volatile boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        //定义全屏参数
        int flag= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置当前窗体为全屏显示
        getWindow().setFlags(flag, flag);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_videorecord_camera2);
        startRecordLayout = (RelativeLayout) findViewById(R.id.start_record_layout);
        readyRecordView = (ImageView) findViewById(R.id.ready_record_view);
        backButton = (ImageButton) findViewById(R.id.back_button);
        progressLayout = (RelativeLayout) findViewById(R.id.recording_progress_layout);
        roundProgressView = (RecordRoundProgressView) findViewById(R.id.round_progress_view);
        mPreview = (TextureView) findViewById(R.id.preview);
        mPreview.setSurfaceTextureListener(new MyTextureListener());



        // Falls back to the app's external cache directory when shared external storage is not
        // mounted, or to the internal cache directory when that one is unavailable too.
        // The directory is created up front so the recorder has somewhere to write.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            videoSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    "Camera2Record/video";
        } else {
            File cacheDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            videoSaveDir = cacheDir.getAbsolutePath() + "/" +
                    "Camera2Record/video";
        }
        File saveDir = new File(videoSaveDir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        startRecordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is consumed by returning true, which keeps the UP or CANCEL of the
                // same gesture coming to this listener, and that is what ends the take.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (ApiConfig.debugEnabled) {
                            Log.i(TAG, "按下录制按钮");
                        }

                        if (cameraManager != null && isOnReady && !isRecording) {
                            isRecording = true;
                            startRecord();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (ApiConfig.debugEnabled) {
                            Log.i(TAG, "松开录制按钮");
                        }

                        // A cancelled gesture ends the take the same way as lifting the finger,
                        // but only if a take was actually started.
                        if (cameraManager != null && isOnReady && isRecording) {
                            stopRecord();
                        }

                        break;
                }
                return true;
            }
        });

        // Created on the main thread, so handleMessage runs there. Message 0 comes from
        // ProgressRunable when the time cap is passed, and the isRecording check skips it if the
        // user already released.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (cameraManager != null && isRecording) {
                        stopRecord();
                    }
                }

            }
        };

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                a_2.a(this, v);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });




    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cameraManager != null) {
            // Cleared before closing so no touch can start a take while the camera is down; it
            // becomes true again only when a reopened camera reports success.
            isOnReady = false;
            cameraManager.closeCamera();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the preview surface is not available yet, onSurfaceTextureAvailable builds a fresh
        // CameraManager and opens it instead.
        if (cameraManager != null && mPreview.isAvailable()) {
            cameraManager.openCamera();
        }
    }

    private void startRecord() {
       cameraManager.startMediaRecord();
    }

    private void stopRecord() {
        cameraManager.stopMediaRecord();
    }

    class MyCameraStateListener implements CameraManager.CameraRecorderStateListener {

        /**
         * 初始化Camera失败
         *
         * @param msg 错误信息
         */
        @Override
        public void onCameraInitFailed(String msg) {
            isOnReady = false;
            Toast toast = Toast.makeText(CameraRecordActivity.this, "摄像头暂不可用", Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                a_2.a((Toast) toast);
            }
        }

        /**
         * 初始化Camera成功
         */
        @Override
        public void onCameraInitSuccess() {
            isOnReady = true;
        }


        @Override
        public void onRecordStart(String videoPath) {

            // With the 300 ms delay, a press released before it elapses never shows the progress
            // UI or starts the progress thread, because isRecording is already false by then.
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRecording) {
                        mCurrentProgress = 0;
                        readyRecordView.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        // Each take starts a new worker thread, which ends on its own once
                        // isRecording turns false or the cap is passed.
                        new Thread(new ProgressRunable()).start();
                    }
                }
            }, 300);
        }

        /**
         * 录制停止
         *
         * @param videoPath 录制的文件路径
         */
        @Override
        public void onRecordStop(String videoPath) {
            // Resets recording state and UI, then opens PlayActivity with the file path under
            // "videoPath" and closes this screen. PlayActivity's finish (accept or discard) answers
            // the plugin's request in place of this screen.
            isRecording = false;
            mCurrentProgress = 0;
            readyRecordView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);

            Intent playIntent = new Intent(CameraRecordActivity.this, PlayActivity.class);
            playIntent.putExtra("videoPath", videoPath);
            playIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            CameraRecordActivity activity = CameraRecordActivity.this;
            if (!(activity instanceof Context)) {
                activity.startActivity(playIntent);
            } else {
                a_2.a((Context) activity, playIntent);
            }

            finish();
        }


        @Override
        public void onRecordFailed(String msg) {
            // Mirrors the reset in onRecordStop, so the ready button comes back and the next press
            // can record again.
            isRecording = false;
            mCurrentProgress = 0;
            readyRecordView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            // A failure whose message contains "stop failed" is reported as a recording that was
            // too short; any other message is shown to the user in a longer toast.
            if(msg.contains("stop failed")){
                Toast toast = Toast.makeText(CameraRecordActivity.this, "录制时间太短", Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    a_2.a((Toast) toast);
                }
            }else {
                Toast toast = Toast.makeText(CameraRecordActivity.this,"录制错误:" + msg,Toast.LENGTH_LONG);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    a_2.a((Toast) toast);
                }
            }
        }
    }

    /**
     * 注册Surface状态监听回调接口
     */
    class MyTextureListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (ApiConfig.debugEnabled) {
                Log.i(TAG, "onSurfaceTextureAvailable width=" + width + " height=" + height);
            }

            //启动Camera
            cameraManager = new CameraManager(CameraRecordActivity.this, maxPreviewHeight, width,
                    height, videoSaveDir, mPreview, new MyCameraStateListener());
            // A new CameraManager sized to the surface is built each time the surface becomes
            // available, replacing any earlier one; its init result comes back through the
            // MyCameraStateListener passed in.
            cameraManager.openCamera();

        }


        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }




    /**
     * Advances the progress view by one tick every 50 ms for as long as a take is running.
     */
    class ProgressRunable implements Runnable {

        @Override
        public void run() {
            while (isRecording) {
                // Ticks 1 to 221 are drawn. Once mCurrentProgress reaches 221 it exceeds 220, and
                // the loop breaks on the next pass.
                if (mCurrentProgress <= mTotalProgress) {
                    mCurrentProgress++;
                    roundProgressView.setProgress(mCurrentProgress);
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            // Only an overrun means the cap was hit. If the loop ended because isRecording went
            // false, the take was already stopped, so no message is sent.
            if (mCurrentProgress > mTotalProgress) {
                progressHandler.sendEmptyMessage(0);
            }
        }
    }

}
