/*
 * Drives one camera for preview and video recording on a TextureView and reports each outcome to a
 * listener. openCamera opens and configures the camera on a pool thread. startMediaRecord and
 * stopMediaRecord then run a MediaRecorder on the opened camera, and closeCamera releases it. All
 * results pass as Handler messages, codes 1 to 5, to the thread that built the object, so listener
 * methods run there and not on pool threads. A generation counter, bumped by closeCamera, cancels
 * an open request that was queued before the close.
 */
package com.melrolix.jxmobileunifledplatform.plugin.video.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;

import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CameraManager
{
	private final String TAG = "CameraManager";
	private Context context;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	/**
	 * Set in openCamera before initCameraParameters, which overwrites its frame size, format,
	 * codec and bit rate; startMediaRecord needs it non-null.
	 */
	private CamcorderProfile mProfile;
	/**
	 * Target surface size, used only to choose the picture and preview sizes.
	 */
	private int surfaceDefaultWidth;
	private int surfaceDefaultHeight;
	private String videoSaveDir;
	private TextureView mPreview;
	private int maxPreviewHeight;
	/**
	 * Stays 0 here. It is used as the camera id for open and for profile lookups, and it is
	 * compared with CAMERA_FACING_BACK, whose value is also 0.
	 */
	private int cameraFacing = 0;
	private CameraRecorderStateListener listener;
	private ExecutorService executorService;
	private Handler handler;
	private String videoSavePath;
	/**
	 * Incremented by closeCamera under the lock; an openCamera task goes ahead only if the value
	 * it read at call time is unchanged.
	 */
	private volatile int openGeneration;
	

	public CameraManager(Context context, int maxPreviewHeight,
			int surfaceDefaultWidth, int surfaceDefaultHeight,
			String videoSaveDir, TextureView mPreview, CameraRecorderStateListener listener)
	{
		super();
		this.context = context;
		this.surfaceDefaultWidth = surfaceDefaultWidth;
		this.surfaceDefaultHeight = surfaceDefaultHeight;
		this.videoSaveDir = videoSaveDir;
		this.mPreview = mPreview;
		this.maxPreviewHeight = maxPreviewHeight;
		this.listener = listener;
		executorService = Executors.newCachedThreadPool();
		
		// Maps codes to listener calls: 1 init success, 2 init failure, 3 record start with the
		// file path, 4 record stop with the path, and 5 record failure with an error text.
		handler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			if(msg.what == 1)
    				listener.onCameraInitSuccess();
    			else if(msg.what == 2){
    				String rtnErrorInfo = (String)msg.obj;
    				listener.onCameraInitFailed(rtnErrorInfo);
    			}else if(msg.what == 3){
    				String rtnInfo = (String)msg.obj;
    				listener.onRecordStart(rtnInfo);
    			}else if(msg.what == 4){
    				String rtnInfo = (String)msg.obj;
    				listener.onRecordStop(rtnInfo);
    			}else if(msg.what == 5){
    				String rtnInfo = (String)msg.obj;
    				listener.onRecordFailed(rtnInfo);
    			}
    		}
    	};
	}
	
	
	
	private void initCameraParameters()
	{
		Camera.Parameters parameters = mCamera.getParameters();
		// Continuous video focus is requested only for camera 0 and only when the camera lists
		// that mode.
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
		{
			List<String> focusModes = parameters.getSupportedFocusModes();
			if ((focusModes != null)
					&& (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)))
			{
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
		}
		// list all supported Size by the camera
		List<Camera.Size> pictureSizeList = parameters
				.getSupportedPictureSizes();
		List<Camera.Size> previewSizeList = parameters
				.getSupportedPreviewSizes();
		// If either size list is empty, the sizes and the profile are left as they are and only
		// the focus mode is applied.
		if ((!isEmpty(pictureSizeList)) && (!isEmpty(previewSizeList)))
		{
			// get the Optimal camera picture size
			Camera.Size optPictSize = getOptimalSize(pictureSizeList,
					surfaceDefaultWidth, surfaceDefaultHeight);
			// get the Optimal camera preview size
			Camera.Size optPreSize = getOptimalSize(previewSizeList,
					surfaceDefaultWidth, surfaceDefaultHeight);
			// 不同的手机可能支持不同的分辨率
			parameters.setPictureSize(optPictSize.width, optPictSize.height);
			parameters.setPreviewSize(optPreSize.width, optPreSize.height);
			mProfile.videoFrameWidth = optPreSize.width;
			mProfile.videoFrameHeight = optPreSize.height;
			// 录制的视频格式为MPEG_4
			mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
			// 编码格式为H264
			mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
			// 视频的码率为 宽*高 bps
			int w = optPreSize.width, h = optPreSize.height;
			// Example: a 1280x720 preview gives 921600 bps.
			mProfile.videoBitRate = w * h;
		}
		mCamera.setParameters(parameters);
	}	

	public void openCamera()
	{
		// Read on the caller's thread, so a closeCamera that runs before the task starts makes the
		// task skip.
		final int generation = openGeneration;
		this.executorService.execute(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (CameraManager.this) {
				// Skips if a camera is already open or closeCamera ran since this call; holding
				// the lock keeps closeCamera from releasing the camera during setup.
				if(mCamera==null && generation == openGeneration){
					try
					{
						mCamera = Camera.open(cameraFacing);
						// Chooses 720P when the device has that profile for camera 0, otherwise
						// 480P. It must be set before initCameraParameters, which writes into it.
						if (CamcorderProfile.hasProfile(cameraFacing, CamcorderProfile.QUALITY_720P))
						{
							if(ApiConfig.debugEnabled)
								Log.i(TAG, "视频质量：QUALITY_720P");
							mProfile = CamcorderProfile.get(cameraFacing, CamcorderProfile.QUALITY_720P);
						}
						else
						{
							if(ApiConfig.debugEnabled)
								Log.i(TAG, "视频质量：QUALITY_480P");
							mProfile = CamcorderProfile.get(cameraFacing, CamcorderProfile.QUALITY_480P);
						}
						
						// Rotates the preview 90 degrees; startMediaRecord uses the same 90 as its
						// orientation hint.
						mCamera.setDisplayOrientation(90);
						mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
						
						//设置相机参数
						initCameraParameters();
						
						mCamera.startPreview();									
						// Later camera errors are reported with code 2, the same code as an init
						// failure, even after success was sent.
						mCamera.setErrorCallback(new Camera.ErrorCallback() {							
							//无法开启摄像头确定错误码事件
							@Override
							public void onError(int i, Camera arg1) {
								if(ApiConfig.debugEnabled)
									Log.e(TAG, "开启摄像头》错误(setErrorCallback-onError)："+i);
								Message msg = new Message();
					    		msg.what = 2;
					    		msg.obj = ("开启摄像头》错误(setErrorCallback-onError)："+i);
					    		handler.sendMessage(msg);
							}
						});
						
						handler.sendEmptyMessage(1);
						
					}catch (Exception e)
					{
						if(ApiConfig.debugEnabled)
							Log.e(TAG, "开启摄像头》程序错误："+e.getMessage());
						Message msg = new Message();
			    		msg.what = 2;
			    		msg.obj = ("开启摄像头》程序错误："+e.getMessage());
			    		handler.sendMessage(msg);
						// A camera opened before the failure is released so the next openCamera
						// can try again, since the task runs only while mCamera is null.
						if(mCamera!=null){
							mCamera.release();
							mCamera = null;
						}
					}
				}
				}
			}
		});
	}	

	public synchronized void closeCamera()
	{
		// Bumped even when no camera is open, so a queued open request is cancelled as well.
		openGeneration++;
		if(mCamera!=null){
			try
			{
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			catch (Exception e)
			{
				if(ApiConfig.debugEnabled)
					Log.e(TAG, "关闭摄像头》程序错误："+e.getMessage());
			}
		}
	}

	private <E> boolean isEmpty(List<E> list)
	{
		return list == null || list.isEmpty();
	}

	//获取最佳的分辨率：宽高比最接近的，比例相同时取宽度与目标高度差最小的
	private Camera.Size getOptimalSize(List<Camera.Size> sizeList, int width,
			int height)
	{
		// The surface ratio is height over width while each size uses width over height, so a
		// portrait surface is matched against landscape camera sizes. Example: a 1080x1920 surface
		// gives 1.778. The sizes 1280x720 and 1920x1080 both differ by 0, and the tie goes to
		// 1920x1080 because |1920-1920|=0 beats |1920-1280|=640. An empty list returns null.
		float MIN = Float.MAX_VALUE;
		int minDimens = Integer.MAX_VALUE;
		Camera.Size result = null;
		
		float screenRatio = height / (float) width;
		float ratio;
		int otherDimens;
		for (Camera.Size size : sizeList)
		{
			
			ratio = size.width / (float) size.height;
			ratio= Math.abs(ratio-screenRatio);
			
			if (ratio < MIN)
			{
				MIN = ratio;
				minDimens = Math.abs(height - size.width);
				result = size;
			}
			else if (ratio == MIN)
			{
				otherDimens = Math.abs(height - size.width);
				if (otherDimens < minDimens)
				{
					minDimens = otherDimens;
					result = size;
				}
			}
		}
		return result;
	}

	public void startMediaRecord() {
		// Does nothing, and calls no listener, unless openCamera has succeeded.
		if(this.mCamera!=null&&this.mProfile!=null)
		{					
			//生成录像文件名
			SimpleDateFormat dateFormat =new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
			// The file name is the local time as 14 digits, year through second in 24-hour form,
			// plus .mp4, so two starts within the same second reuse one path.
			videoSavePath = videoSaveDir + "/"+dateFormat.format(new Date())+".mp4";
			
			//初始化MediaRecorder
			mCamera.unlock();
			if (mMediaRecorder == null) {
				mMediaRecorder = new MediaRecorder();
			}
			
			// Reset clears any earlier setup. The sources must be set before setProfile, and the
			// output file must be set before prepare.
			mMediaRecorder.reset();
			//朝向
			mMediaRecorder.setOrientationHint(90);
			
			mMediaRecorder.setCamera(mCamera);
			
			// 设置视频来源为相机，音频来源为默认
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			
						
			// 设置CamcorderProfile
			mMediaRecorder.setProfile(mProfile);
			
			 // 设置视频文件输出的路径
			mMediaRecorder.setOutputFile(videoSavePath);			
			
			try
			{
				mMediaRecorder.prepare();				
				mMediaRecorder.start();
				Message msg = new Message();
	    		msg.what = 3;
	    		msg.obj = videoSavePath;
	    		handler.sendMessage(msg);
			} catch (IOException e) {
				if(ApiConfig.debugEnabled)
					Log.e(TAG, "开始录制》程序错误："+e);
				e.printStackTrace();
				Message msg = new Message();
	    		msg.what = 5;
	    		msg.obj = ("开始录制》程序错误："+e.getMessage());
	    		handler.sendMessage(msg);
			}
		}
	
	}
	
	public void stopMediaRecord() {
		boolean hasException=false;
		if(mMediaRecorder!=null){
			try
			{
				mMediaRecorder.setPreviewDisplay(null);
				mMediaRecorder.setOnInfoListener(null);
				mMediaRecorder.setOnErrorListener(null);
				// stop throws if no valid data has been recorded yet, such as right after start;
				// that is reported as code 5, and the release below still runs.
				mMediaRecorder.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if(ApiConfig.debugEnabled)
					Log.e(TAG, "结束录制》程序错误："+e.getMessage());
				hasException=true;
				Message msg = new Message();
	    		msg.what = 5;
	    		msg.obj = ("结束录制》程序错误："+e.getMessage());
	    		handler.sendMessage(msg);
			}
			
			try
			{
				// Runs even after a failed stop, so the recorder is freed and the camera is locked
				// again for preview.
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				mCamera.lock();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if(ApiConfig.debugEnabled)
					Log.e(TAG, "释放MediaRecorder》程序错误："+e.getMessage());
				hasException=true;
				Message msg = new Message();
	    		msg.what = 5;
	    		msg.obj = ("释放MediaRecorder》程序错误："+e.getMessage());
	    		handler.sendMessage(msg);
			}
			
			// Code 4 with the path is sent only when both steps succeeded; otherwise the listener
			// gets one or two code 5 messages instead.
			if(!hasException)
			{
				Message msg = new Message();
	    		msg.what = 4;
	    		msg.obj = videoSavePath;
	    		handler.sendMessage(msg);
			}		
		}
	}
	
	
	/**
	 * Callbacks arrive on the handler's thread; rtnSavePath is the .mp4 path built in
	 * startMediaRecord.
	 */
	public static interface CameraRecorderStateListener {
		public void onCameraInitSuccess();
		public void onCameraInitFailed(String error);
		public void onRecordStart(String rtnSavePath);
		public void onRecordStop(String rtnSavePath);
		public void onRecordFailed(String error);
	}
}
