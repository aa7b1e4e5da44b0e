/*
 * Runs a full-screen, press-and-hold video recording screen on top of Camera2Manager. When the
 * TextureView surface becomes available, the recorder is created and initialised, and its listener
 * callbacks set isOnReady and isRecording, which gate the touch handling. Holding the record area
 * for 200 ms starts recording; releasing it stops recording. While recording, a background thread
 * advances the round progress view and, at the maximum, posts message 0 to progressHandler, which
 * stops recording on the main thread. A successful stop hands the file path to PlayActivity and
 * closes this screen; a failure resets the progress UI so the user can try again.
 */
package com.melrolix.jxmobileunifledplatform.plugin.video.camera2;

import android.app.Activity;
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

public class Camera2RecordActivity extends Activity
{
    private final String TAG = getClass().getSimpleName();

    /**
     * Null until onSurfaceTextureAvailable creates it, so every use checks for null first.
     */
    private Camera2Manager camera2Recorder;

    /**
     * Chosen in onCreate before the surface exists, then passed to the Camera2Manager constructor.
     */
    private String videoSaveDir;
    private String picSaveDir;

    private TextureView mPreview;
    private RelativeLayout startRecordLayout;
    private ImageView readyRecordView;
    // 预览尺寸的最大高度
    public static int maxPreviewHeight = 1000;

    private RelativeLayout progressLayout; // 显示进度条布局
    private ImageButton backButton;

    private RecordRoundProgressView roundProgressView;
    private Handler progressHandler;
    /**
     * With the 50 ms sleep per step in ProgressRunable, 220 steps cap a recording at roughly 220 ×
     * 50 ms ≈ 11 seconds.
     */
    private int mTotalProgress = 220;
    /**
     * Volatile because the progress thread increments it while the main thread resets it in
     * onRecordFailed.
     */
    private volatile int mCurrentProgress = 0;

    /**
     * Written only by the recorder callbacks; a press starts recording only while this is true.
     */
    private boolean isOnReady = false; // 初始化标志
    private boolean isRecording = false; // 正在录制标志
    /**
     * Also ends the ProgressRunable loop, and onRecordStart clears it so the next progress thread
     * can run.
     */
    private volatile boolean isCancelProgressAnimation = false; // 取消进度条动画标志,录制时长超过最大录制时长时，不在通知动画进度
    private volatile boolean isCancelRecord = false; // 取消录制标志，松开录制按钮时置位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_videorecord_camera2);
        startRecordLayout = (RelativeLayout) findViewById(R.id.start_record_layout);
        readyRecordView = (ImageView) findViewById(R.id.ready_record_view);
        backButton = (ImageButton) findViewById(R.id.back_button);
        progressLayout = (RelativeLayout) findViewById(R.id.recording_progress_layout);
        roundProgressView = (RecordRoundProgressView) findViewById(R.id.round_progress_view);

        // 初始化预览试图和监听
        mPreview = (TextureView) findViewById(R.id.preview);
        mPreview.setSurfaceTextureListener(new MyTextureListener());

        // 配置录制文件存放路径
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            videoSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Sinovatech/Camera2/video";
            picSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Sinovatech/Camera2/pic";
        } else {
            File cacheDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            videoSaveDir = cacheDir.getAbsolutePath() + "/Sinovatech/Camera2/video";
            picSaveDir = cacheDir.getAbsolutePath() + "/Sinovatech/Camera2/pic";
        }

        // 初始化按下录像,松开停止监听
        startRecordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (ApiConfig.debugEnabled) {
                            Log.i(TAG, "按下录制按钮");
                        }
                        // Cleared on every press so the delayed start can tell whether the finger
                        // was lifted within 200 ms.
                        isCancelRecord = false;
                        if (camera2Recorder != null && isOnReady && !isRecording) {
                            // 按下200ms后再进行视频录制
                            progressHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 还在按着,开始录制
                                    if (!isCancelRecord) {
                                        // 调用开始录制
                                        camera2Recorder.startRecord();
                                    }
                                }
                            }, 200);
                        } else {
                            Toast toast = Toast.makeText(Camera2RecordActivity.this,
                                    "无法开始短视频录制",
                                    Toast.LENGTH_SHORT);
                            a_2.a(toast);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (ApiConfig.debugEnabled) {
                            Log.i(TAG, "松开录制按钮");
                        }
                        // Set even when not recording, so that a start still pending from the
                        // delayed runnable is skipped.
                        isCancelRecord = true;
                        // 调用停止录制
                        if (camera2Recorder != null && isRecording) {
                            // Stops the progress loop first so it does not also send message 0 and
                            // trigger a second stopRecord.
                            isCancelProgressAnimation = true;
                            camera2Recorder.stopRecord();
                        }
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is needed for this view to keep
                // receiving the UP and CANCEL events of the same press.
                return true;
            }
        });

        // 进度达到最大时停止录制
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 is sent only by ProgressRunable, when the maximum is reached or the
                // button has been released.
                if (msg.what == 0) {
                    // 调用停止录制
                    if (camera2Recorder != null && isRecording) {
                        camera2Recorder.stopRecord();
                    }
                }
            }
        };

        // 返回按钮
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

    /**
     * Called from onRecordStart; swaps the ready icon for the progress ring and starts one new
     * animation thread per recording.
     */
    private void showProgress() {
        readyRecordView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        // 进度条动画
        Thread progressThread = new Thread(new ProgressRunable());
        progressThread.start();
    }

    /**
     * 进度条线程
     */
    class ProgressRunable implements Runnable {
        @Override
        public void run() {
            while (!isCancelProgressAnimation) {
                // If the count reaches mTotalProgress or the press has ended, the else branch
                // requests a stop and ends the loop. mCurrentProgress is reset only in
                // onRecordFailed.
                if (mCurrentProgress < mTotalProgress && !isCancelRecord) { // 小于最大进度
                    mCurrentProgress++;
                    roundProgressView.setProgress(mCurrentProgress);

                    try {
                        Thread.sleep(50);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else { // 大于最大进度,停止录制
                    progressHandler.sendEmptyMessage(0);
                    isCancelProgressAnimation = true;
                }
            }
        }
    }

    /**
     * SurfaceTexture的监听器
     */
    class MyTextureListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (ApiConfig.debugEnabled) {
                Log.i(TAG, "onSurfaceTextureAvailable width=" + width + " height=" + height);
            }
            // The surface's width and height, together with maxPreviewHeight, are given to the
            // recorder to choose its preview.
            camera2Recorder = new Camera2Manager(Camera2RecordActivity.this, maxPreviewHeight,
                    videoSaveDir, picSaveDir, width, height,
                    mPreview, new MyCamera2RecorderStateListener());
            // The outcome arrives later through onCamera2InitSuccess or onCamera2InitFailed.
            camera2Recorder.initCamera2();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (ApiConfig.debugEnabled) {
                Log.i(TAG, "onSurfaceTextureSizeChanged width=" + width + " height=" + height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    /**
     * 状态监听器
     */
    class MyCamera2RecorderStateListener implements Camera2Manager.Camera2RecorderStateListener {

        @Override
        public void onCamera2InitSuccess() {
            // Only after this callback can a press start recording.
            isOnReady = true;
        }

        @Override
        public void onCamera2InitFailed(String message) {
            isOnReady = false;
            Toast toast = Toast.makeText(Camera2RecordActivity.this,
                    "摄像头初始化失败，请退出重试。",
                    Toast.LENGTH_SHORT);
            a_2.a(toast);
        }

        @Override
        public void onRecordStart(String message) {
            isRecording = true;
            // Cleared before showProgress so the new progress thread's loop actually runs.
            isCancelProgressAnimation = false;
            showProgress();
        }

        @Override
        public void onRecordStop(String fileAbsPath) {
            isRecording = false;
            // The recorded file's path is passed as the "videoPath" extra, and this screen
            // finishes after the hand-off.
            Intent newIntent = new Intent(Camera2RecordActivity.this,PlayActivity.class);
            newIntent.putExtra("videoPath",fileAbsPath);
            a_2.a(Camera2RecordActivity.this, newIntent);
            finish();
        }

        @Override
        public void onRecordFailed(String message) {
            isRecording = false;
            isCancelProgressAnimation = true;
            readyRecordView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            // Resets the count so the next recording's progress starts from zero.
            mCurrentProgress = 0;
            // A failure message containing "stop failed" is reported as a recording that was too
            // short; any other failure gets the generic retry message.
            if (message.contains("stop failed")) {
                Toast toast = Toast.makeText(Camera2RecordActivity.this, "录制时间太短", Toast.LENGTH_SHORT);
                a_2.a(toast);
            } else {
                Toast toast = Toast.makeText(Camera2RecordActivity.this, "录制视频失败，请退出重试。", Toast.LENGTH_SHORT);
                a_2.a(toast);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 预览未就绪时录制器尚未创建
        if (camera2Recorder != null) {
            camera2Recorder.releaseCamera2();
        }
    }
}
