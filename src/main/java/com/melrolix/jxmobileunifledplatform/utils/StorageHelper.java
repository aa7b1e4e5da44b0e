/*
 * Static helpers that check whether external storage is mounted and return paths for it and for a
 * cache directory, choosing the app's external cache when storage is mounted and the internal
 * cache otherwise.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.content.Context;
import android.os.Environment;

import com.melrolix.jxmobileunifledplatform.App;

import java.io.File;

public class StorageHelper {

	/**
	 * 检查当前是否挂载SD卡，返回true表示挂载
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 获取外部存储路径
	 */
	public static String getExternalStoragePath() {
		// Gives an empty string, not null, when storage is not mounted.
		return isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
	}

	/**
	 * 获取缓存目录 如果有SD卡，则存外设，否则放在内存里面
	 */
	public static String getCacheDirectory(Context context) {
		File file;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = App.getInstance().getExternalCacheDir();
		} else {
			file = App.getInstance().getCacheDir();
		}
		// mkdirs creates the directory if it is missing; the path is returned whether or not that
		// succeeds.
		file.mkdirs();
		return file.getAbsolutePath();
	}
}
