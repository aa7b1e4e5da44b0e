/*
 * Plays a video in full screen, looping, and lets the user either cancel or pick it. onCreate
 * reads the path from the "videoPath" extra and registers the activity as the SurfaceHolder
 * callback. Playback starts only in surfaceCreated, which sets the path as the data source,
 * prepares synchronously and starts. Picking stores the path, duration in seconds, size in bytes
 * and a Base64 JPEG thumbnail in the app preferences under fixed keys, then finishes; cancelling
 * only finishes. The player is stopped in onPause and released in onDestroy, which also nulls the
 * field.
 */
package com.melrolix.jxmobileunifledplatform.plugin.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class PlayActivity extends Activity implements SurfaceHolder.Callback {

    private final String TAG = getClass().getSimpleName();

    /**
     * Set once in onCreate and shared by playback, the file-size lookup and the thumbnail.
     */
    private String path;
    /**
     * Created in onCreate and null after onDestroy, which is why the lifecycle methods check it.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceView mSurfaceview;

    private ImageButton cancelButton;
    private ImageButton selectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_playvideo);

        path = getIntent().getStringExtra("videoPath");
        if (ApiConfig.debugEnabled) Log.i(TAG, "视频播放地址=" + path);

        //媒体播放器
        mediaPlayer = new MediaPlayer();

        mSurfaceview = (SurfaceView) findViewById(R.id.play_view);
        cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        selectButton = (ImageButton) findViewById(R.id.select_button);

        //视图容器
        SurfaceHolder holder = mSurfaceview.getHolder();
        // Playback cannot start until the surface exists, so setup is deferred to surfaceCreated
        // through this registration.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                a_2.a(this, v);

                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                a_2.a(this, v);

                // getDuration is in milliseconds and the division truncates, e.g. 65400 becomes
                // 65; a value of -1 is kept and stored as "-1".
                int duration = mediaPlayer.getDuration();
                if (duration != -1)
                    duration = duration / 1000;
                File file = new File(path);
                // File.length returns 0 when the file does not exist, so a missing file is stored
                // with size "0".
                long videoSize = file.length();


                // Returns "" when no thumbnail could be made, so "videoPic" may be stored empty.
                String picBase64 = bitmapToBase64();

                // All four values are written as strings; no result intent is set, so the
                // selection is passed on only through these preferences.
                App.getPreferences().putString("VideoPath", path);
                App.getPreferences().putString("VideoDuration", "" + duration);
                App.getPreferences().putString("VideoSize", "" + videoSize);
                App.getPreferences().putString("videoPic", picBase64);

                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * Produces a 200×200 JPEG thumbnail of the video at path, compressed at quality 80 and
     * Base64-encoded. It returns "" if no frame can be extracted or an IOException occurs.
     */
    public String bitmapToBase64() {

        String result = "";
        ByteArrayOutputStream baos = null;

        try {
            Bitmap bitmap = null;

            //生成视频缩略图
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            //缩放设置
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                //压缩为JPEG写入输出流
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                baos.flush();
                baos.close();
                //将字节数据转为Base64字符串（不换行：它原样放进回传页面的 JSON 字符串）
                result = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so repeating flush and close
                // after the try block changes nothing.
                if (baos != null) {
                    baos.flush();
                    baos.close();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop leaves the player needing a new prepare; surfaceCreated resets and prepares it
        // again whenever the surface is created anew.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // Releasing frees the native player; nulling the field keeps the onPause check from
            // touching the released object.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (ApiConfig.debugEnabled) Log.i(TAG, "surfaceCreated");
        try {
            // reset lets a player already used with an earlier surface accept a new data source
            // without an illegal-state error.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            mediaPlayer.setDisplay(holder);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (ApiConfig.debugEnabled) Log.i(TAG, "setOnPreparedListener");
                }
            });

// 是否播放失败
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (ApiConfig.debugEnabled) Log.e(TAG, "setOnErrorListener what=" + what + " extra=" + extra);
                    // Returning false tells MediaPlayer the error was not handled, so the
                    // completion listener is called afterwards.
                    return false;
                }
            });


// 播放完成
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (ApiConfig.debugEnabled) Log.i(TAG, "onCompletion");
                }
            });

            // prepare blocks the UI thread until the source is ready, and start begins looping
            // playback on the surface.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (ApiConfig.debugEnabled) Log.e(TAG, "播放错误：" + e.getMessage() + " " +  e.toString());
            // Any setup failure, such as a bad path or an unsupported format, leaves the player
            // unstarted and only shows this long toast.
            Toast toast = Toast.makeText(this,"播放遇到问题，请退出重试。",Toast.LENGTH_LONG);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                a_2.a((Toast) toast);
            }

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
