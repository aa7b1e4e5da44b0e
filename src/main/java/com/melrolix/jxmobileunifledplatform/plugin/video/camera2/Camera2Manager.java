/*
 * Opens the device's back camera through Camera2, shows its frames on a TextureView and records
 * video with a MediaRecorder, reporting each outcome through a listener. initCamera2 picks the
 * camera, computes the preview size and opens the device asynchronously; onOpened calls
 * startPreview, whose session callback starts the repeating request and reports init success.
 * startRecord configures a fresh recorder and asks for a second session that targets both the
 * preview and the recorder surface, and stopRecord ends capture and finalises the file. The
 * device, the current session, the request builder and the preview size are fields handed from one
 * step to the next, so the calls must run in that order. releaseCamera2 tears everything down and
 * lets initCamera2 run again.
 */
package com.melrolix.jxmobileunifledplatform.plugin.video.camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@SuppressLint("NewApi")
public class Camera2Manager {

	private static final String TAG = "Camera2Manager";
	private Context context;
	private CameraManager mCameraManager;

	private CameraDevice mCameraDevice;
	private CameraCaptureSession mPreviewSession;
	/**
	 * Set by initCamera2 before the device is opened, then used for the texture buffer size, the
	 * recorder bitrate and the fallback video size; it stays null if initCamera2 never gets that
	 * far.
	 */
	private Size mPreviewSize;
	private CaptureRequest mCaptureRequest;
	/**
	 * Replaced by startPreview and by prepareRecordSessionConfig; each session callback builds its
	 * repeating request from whichever builder is current when the session is configured.
	 */
	private CaptureRequest.Builder mCaptureRequestBuilder;

	private int surfaceWidth;
	private int surfaceHeight;
	private TextureView mPreview;

	private int maxPreviewHeight = 1000;


	private String videoSaveDir;
	private String picSaveDir;
	private MediaRecorder mMediaRecorder;
	private Camera2RecorderStateListener listener;
	/**
	 * Set anew for every recording in prepareMediaRecordConfig and passed to onRecordStart and
	 * onRecordStop.
	 */
	private String videoSaveFilePath;
	private String picSaveFilePath;


	public Camera2Manager(Context context, int maxPreviewHeight, String videoSaveDir, String picSaveDir, int surfaceWidth, int surfaceHeight, TextureView preview, Camera2RecorderStateListener listener) {
		this.context = context;
		//未传入正数时使用默认的最大预览高度 1000
		this.maxPreviewHeight = maxPreviewHeight > 0 ? maxPreviewHeight : this.maxPreviewHeight;
		this.videoSaveDir = videoSaveDir;
		this.picSaveDir = picSaveDir;
		this.surfaceWidth = surfaceWidth;
		this.surfaceHeight = surfaceHeight;
		this.mPreview = preview;
		this.listener = listener;

		// Both directories are created here so the recorder can later write its output file
		// straight into videoSaveDir.
		File file = new File(this.videoSaveDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(this.picSaveDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 初始化并开启摄像头
	 */
	@SuppressLint("MissingPermission")
	public void initCamera2() {
		// Skipped while mCameraManager is set; releaseCamera2 and a failed open clear it so the
		// camera can be opened again.
		if(mCameraManager != null){
             return;
		}
		try {
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "开始初始化并开启摄像头...");
			}
			// 首先需要获取到CaremaManager对象
			mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			// 通过CameraManager可以获取到当前可用的摄像头数量以及摄像头ID
			String[] cameras = mCameraManager.getCameraIdList();
			if (cameras.length <= 0) {
				throw new RuntimeException("没有可用的摄像头资源");
			}
			// 这里本插件仅能开启后置摄像头
			String carmeraId = null;
			// A match overwrites carmeraId without breaking out of the loop, so with several
			// back-facing cameras the last one in the ID list is used.
			for (int i = 0; i < cameras.length; i++) {
				// 每个可用的摄像头均对应一个ID
				String cameraID = cameras[i];
				// 获得CameraCharacteristics对象
				CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(cameraID);
				// 获取摄像头实际物理方向
				// 这里我们尝试获取后置摄像头
				Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
					carmeraId = cameras[i];
				}
			}
			// This exception, like any other in the try block, is caught below, which clears
			// mCameraManager and reports onCamera2InitFailed.
			if (TextUtils.isEmpty(carmeraId)) {
				throw new RuntimeException("没有可用的(后置)摄像头资源");
			}
			// 使用上面选定的摄像头ID再次获取到它的CameraCharacteristics对象
			CameraCharacteristics chars = mCameraManager.getCameraCharacteristics(carmeraId);
			// 通过参数配置对象获取到当前摄像头的详细参数
			StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

			// 找到最佳的预览界面的尺寸比例
			Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
			for (int j = 0; j < outputSizes.length; j++) {
				Size size = outputSizes[j];
				if (ApiConfig.debugEnabled) {
					Log.i(TAG, "手机摄像头支持的分辨率>>> width=" + size.getWidth() + "  height=" + size.getHeight());
				}
			}
			// The chosen size is kept in a field because startPreview, prepareMediaRecordConfig
			// and prepareRecordSessionConfig all read it later.
			mPreviewSize = Camera2Util.getMinPreSize(outputSizes, surfaceWidth, surfaceHeight, maxPreviewHeight);
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "计算出用于预览的合理尺寸 width=" + mPreviewSize.getWidth() + "  height=" + mPreviewSize.getHeight());
			}
			// 准备就绪，开启并初始化摄像头资源
			mCameraManager.openCamera(carmeraId, new CameraDevice.StateCallback() {
				@Override
				public void onOpened(CameraDevice camera) {
					if (ApiConfig.debugEnabled) {
						Log.i(TAG, "开启摄像头》成功（openCamera---onOpened）");
					}
					mCameraDevice = camera;
					startPreview();
				}

				@Override
				public void onDisconnected(CameraDevice camera) {
					if (ApiConfig.debugEnabled) {
						Log.e(TAG, "开启摄像头失败（openCamera---onDisconnected）");
					}
					// The device is closed and both fields are cleared so the guard at the top of
					// initCamera2 lets a later call try again.
					camera.close();
					mCameraDevice = null;
					mCameraManager = null;
					String errorMsg = "开启摄像头失败（openCamera---onDisconnected）";
					listener.onCamera2InitFailed(errorMsg);
				}

				@Override
				public void onError(CameraDevice camera, int error) {
					if (ApiConfig.debugEnabled) {
						Log.e(TAG, "开启摄像头失败（openCamera---onError=" + error + "）");
					}
					camera.close();
					mCameraDevice = null;
					mCameraManager = null;
					String errorMsg = "开启摄像头失败（openCamera---onError=" + error + "）";
					listener.onCamera2InitFailed(errorMsg);
				}
			}, null);
		} catch (Exception e) {
			e.printStackTrace();
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "开启摄像头》程序错误：" + e.getMessage());
			}
			// Clearing the manager reopens the guard, so a failed init can be retried.
			mCameraManager = null;
			listener.onCamera2InitFailed("开启摄像头》程序错误：" + e.getMessage());
		}
	}

	/**
	 * 开启预览
	 */
	private void startPreview() {
		try {
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "开启预览...");
			}
			//如果还存在已经存在session，先close
			if(null != mPreviewSession){
				mPreviewSession.close();
				mPreviewSession = null;
			}
			// setDefaultBufferSize函数设置一个默认图像尺寸。
			SurfaceTexture surfaceTexture = mPreview.getSurfaceTexture();
			// The texture buffer is sized to the chosen preview size so the camera outputs a size
			// it supports, regardless of the view's own dimensions.
			surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
			Surface previewSurface = new Surface(surfaceTexture);

			mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			mCaptureRequestBuilder.addTarget(previewSurface);
			mCaptureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

			// Only the preview surface is in this session; PreviewCaptureSessionStateCallback
			// builds the request from mCaptureRequestBuilder once the session is configured.
			mCameraDevice.createCaptureSession(Arrays.asList(previewSurface), new PreviewCaptureSessionStateCallback(), null);
		} catch (Exception e) {
			e.printStackTrace();
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "开启预览》程序错误：" + e.getMessage());
			}
			listener.onCamera2InitFailed("开启预览》程序错误：" + e.getMessage());
		}
	}

	/**
	 * 开始录制
	 */
	public void startRecord() {
		try {
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "开始录制...");
			}
			mMediaRecorder = new MediaRecorder();
			prepareMediaRecordConfig();
			// The recording session requested inside prepareMediaRecordConfig is configured
			// asynchronously, so the recorder starts before onConfigured sets the repeating
			// request that feeds it frames.
			mMediaRecorder.start();
		} catch (Exception e) {
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "录制》程序错误：" + e.getMessage());
			}
			e.printStackTrace();
			releaseMediaRecorder();
			listener.onRecordFailed("录制》程序错误：" + e.getMessage());
		}
	}

	/**
	 * 停止录制
	 */
	public void stopRecord() {
		try {
			if(mPreviewSession != null) {
				// Frames to the recorder surface are stopped first; a failure here is only logged,
				// so the recorder below is still stopped.
				mPreviewSession.abortCaptures();
				mPreviewSession.stopRepeating();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "停止录制》程序错误(停止previewsession)：" + e.getMessage());
			}
		}
		try{
			if(mMediaRecorder != null){
				mMediaRecorder.setPreviewDisplay(null);
				mMediaRecorder.setOnInfoListener(null);
				mMediaRecorder.setOnErrorListener(null);
				// If stop throws, for example when too little data was recorded, the catch
				// releases the recorder and reports onRecordFailed instead of onRecordStop.
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
				listener.onRecordStop(this.videoSaveFilePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "停止录制》程序错误(停止mediareocrd)：" + e.getMessage());
			}
			releaseMediaRecorder();
			listener.onRecordFailed("停止录制》程序错误(停止mediareocrd)：" + e.getMessage());
		}
	}

	/**
	 * The null check makes repeated calls harmless.
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 配置视频录制的所有参数
	 *
	 * @throws Exception
	 */
	private void prepareMediaRecordConfig() throws Exception {
		// MediaRecorder requires this order: reset, sources, then format or profile settings, then
		// output file and orientation, and prepare last.
		mMediaRecorder.reset();
		// 设置音频的来源
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置视频图像的来源
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		CamcorderProfile profile = null;
		// 480P is tried first, so it wins even when 720P is also available.
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			// The profile bitrate is replaced by the preview pixel count, e.g. a 1280x720 preview
			// gives 921600 bits per second; the QVGA and CIF branches keep the profile's own
			// bitrate.
			profile.videoBitRate = mPreviewSize.getWidth() * mPreviewSize.getHeight();
			mMediaRecorder.setProfile(profile);
			mMediaRecorder.setPreviewDisplay(new Surface(mPreview.getSurfaceTexture()));
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
			profile.videoBitRate = mPreviewSize.getWidth() * mPreviewSize.getHeight();
			mMediaRecorder.setProfile(profile);
			mMediaRecorder.setPreviewDisplay(new Surface(mPreview.getSurfaceTexture()));
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
			mMediaRecorder.setProfile(profile);
			mMediaRecorder.setPreviewDisplay(new Surface(mPreview.getSurfaceTexture()));
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
			mMediaRecorder.setProfile(profile);
			mMediaRecorder.setPreviewDisplay(new Surface(mPreview.getSurfaceTexture()));
		} else {
			// Fallback used only when none of the four profiles exists; it sets format and
			// encoders by hand.
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 设置视频录制的编码格式
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoEncodingBitRate(10000000);
			mMediaRecorder.setVideoFrameRate(30);
			// These later calls override the ones just above, so the effective settings are
			// 2500000 bits per second at 20 frames per second.
			mMediaRecorder.setVideoEncodingBitRate(2500000);
			mMediaRecorder.setVideoFrameRate(20);
			mMediaRecorder.setVideoSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
		}

		// The name has one-second resolution, in the form VIDEO_yyyyMMdd_HHmmss.mp4, so two
		// recordings started in the same second get the same path.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		this.videoSaveFilePath = videoSaveDir + "/VIDEO_" + timeStamp + ".mp4";
		mMediaRecorder.setOutputFile(this.videoSaveFilePath);
		// A 90-degree hint is written into the file for players; the frames themselves are not
		// rotated.
		mMediaRecorder.setOrientationHint(90);
		// prepare must run before prepareRecordSessionConfig, because the recorder's input surface
		// is only valid after prepare.
		mMediaRecorder.prepare();

		prepareRecordSessionConfig();
		if (ApiConfig.debugEnabled) {
			Log.i(TAG, "MediaRecorder配置准备完毕");
		}
	}

	/**
	 * 开启录制SessionConfig设置
	 *
	 * @throws Exception
	 */
	private void prepareRecordSessionConfig() throws Exception {
		// A new Surface is created over the same texture, again sized to the preview size, for the
		// recording session.
		SurfaceTexture surfaceTexture = mPreview.getSurfaceTexture();
		surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
		// 创建CameraCaptureSession，该对象负责管理处理预览请求和录制请求
		Surface previewSurface = new Surface(surfaceTexture);
		Surface mediaRecorderSurface = mMediaRecorder.getSurface();
		//RECORD
		mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
		mCaptureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
		mCaptureRequestBuilder.addTarget(previewSurface);
		mCaptureRequestBuilder.addTarget(mediaRecorderSurface);
		// Creating this session makes the camera close the preview session, and
		// RecordCaptureSessionStateCallback then stores the new one in mPreviewSession.
		mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, mediaRecorderSurface), new RecordCaptureSessionStateCallback(), null);
	}

	/**
	 * 相机资源释放，切记！！！
	 */
	public void releaseCamera2() {
		try {
			// Teardown runs in order: session, then device, then recorder. The recorder's stop
			// error is swallowed because it may not be recording, and it is still released.
			if (null != mPreviewSession) {
				mPreviewSession.close();
				mPreviewSession = null;
			}
			if (null != mCameraDevice) {
				mCameraDevice.close();
				mCameraDevice = null;
			}
			if (null != mMediaRecorder) {
				try {
					mMediaRecorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			releaseMediaRecorder();
			// Clearing the manager lets initCamera2 open the camera again.
			mCameraManager = null;
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "摄像头资源释放》完成");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "释放摄像头资源》失败： " + e.getMessage());
			}
		}
	}


	/**
	 * Only onConfigured acts; the other callbacks just log.
	 */
	class RecordCaptureSessionStateCallback extends CameraCaptureSession.StateCallback{

		@Override
		public void onReady(CameraCaptureSession session) {
			super.onReady(session);
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "开启录制》成功（CameraCaptureSession.StateCallback---onReady）");
			}
		}

		@Override
		public void onActive(CameraCaptureSession session) {
			super.onActive(session);
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "开启录制》成功（CameraCaptureSession.StateCallback---onActive）");
			}
		}

		@Override
		public void onClosed(CameraCaptureSession session) {
			super.onClosed(session);
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "开启录制》成功（CameraCaptureSession.StateCallback---onClosed）");
			}
		}

		@Override
		public void onConfigured(CameraCaptureSession session) {
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "开启录制》成功（CameraCaptureSession.StateCallback---onConfigured）");
			}
			try {
				// From here mPreviewSession holds the recording session, so stopRecord and
				// releaseCamera2 act on it.
				mPreviewSession = session;
				mCaptureRequest = mCaptureRequestBuilder.build();
				mPreviewSession.setRepeatingRequest(mCaptureRequest, null, null);
				// onRecordStart is reported only after the repeating request to both surfaces has
				// been submitted.
				listener.onRecordStart(videoSaveFilePath);
			} catch (Exception e) {
				e.printStackTrace();
				if (ApiConfig.debugEnabled) {
					Log.e(TAG, "录制》程序错误：" + e.getMessage());
				}
				listener.onRecordFailed("录制》程序错误：" + e.getMessage());
			}
		}

		@Override
		public void onConfigureFailed(CameraCaptureSession session) {
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "录制》失败（CameraCaptureSession.StateCallback---onConfigureFailed）");
			}
			listener.onRecordFailed("录制》失败（CameraCaptureSession.StateCallback---onConfigureFailed）");
		}
	}


	/**
	 * Handles the preview-only session created by startPreview.
	 */
	class PreviewCaptureSessionStateCallback extends CameraCaptureSession.StateCallback {
		@Override
		public void onConfigured(CameraCaptureSession session) {
			if (ApiConfig.debugEnabled) {
				Log.i(TAG, "开启预览》成功（CameraCaptureSession.StateCallback---onConfigured）");
			}
			try {
				mPreviewSession = session;
				mCaptureRequest = mCaptureRequestBuilder.build();
				mPreviewSession.setRepeatingRequest(mCaptureRequest, null, null);
				// Init success is reported only here, after the preview repeating request is
				// running, not when the device opens.
				listener.onCamera2InitSuccess();
			} catch (Exception e) {
				e.printStackTrace();
				if (ApiConfig.debugEnabled) {
					Log.e(TAG, "预览》程序错误：" + e.getMessage());
				}
				listener.onCamera2InitFailed("预览》程序错误：" + e.getMessage());
			}
		}

		@Override
		public void onConfigureFailed(CameraCaptureSession session) {
			if (ApiConfig.debugEnabled) {
				Log.e(TAG, "开启预览》失败（CameraCaptureSession.StateCallback---onConfigureFailed）");
			}
			listener.onCamera2InitFailed("开启预览》失败（CameraCaptureSession.StateCallback---onConfigureFailed）");
		}
	}




	/**
	 * Callbacks come from several places: init success and failure from initCamera2, the open
	 * callbacks and the preview session; record start from the recording session; record stop and
	 * failure from startRecord, stopRecord and the recording session.
	 */
	public interface Camera2RecorderStateListener {

		void onCamera2InitSuccess();

		void onCamera2InitFailed(String error);

		void onRecordStart(String videoSaveFilePath);

		void onRecordFailed(String error);

		void onRecordStop(String videoSaveFilePath);

	}

}
