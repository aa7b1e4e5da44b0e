/*
 * Creates and deletes the files used by audio recording. Both create methods pick a Melrolix/Audio
 * folder under external storage when it is reported mounted, and under the app's external cache
 * folder otherwise, making that folder if needed. Each file is named by the current time to the
 * millisecond, and the method returns its absolute path, or an empty string when creation fails.
 * The WAV variant also needs an activity that passes the storage permission check. The delete
 * helpers skip null arguments, empty paths and, where they check, files that do not exist.
 */
package com.melrolix.jxmobileunifledplatform.plugin.audio;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AudioFileUtils {

    /**
     * 创建PCM文件
     */
    public static String createPCMFile() {
        String filePath = "";
        try {
            File audioDirectory = null;
            //创建文件夹
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Melrolix/Audio");

            } else {
                audioDirectory = new File(App.getInstance().getExternalCacheDir().getAbsolutePath() + "/Melrolix/Audio");
            }
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }
            //创建文件
            String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".pcm";
            File pcmFile = new File(audioDirectory, fileName);
            if (pcmFile.exists()) {
                pcmFile.delete();
            }
            // createNewFile returns false if the file could not be made; filePath then stays empty
            // and the caller receives an empty string.
            if (pcmFile.createNewFile()) {
                filePath = pcmFile.getAbsolutePath();
                if (ApiConfig.debugEnabled) {
                    Log.i(AudioPlugin.class.getSimpleName(), "创建PCM文件成功：" + filePath);
                }
            } else {
                if (ApiConfig.debugEnabled) {
                    Log.i(AudioPlugin.class.getSimpleName(), "创建PCM文件失败");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (ApiConfig.debugEnabled) {
                Log.i(AudioPlugin.class.getSimpleName(), "创建PCM文件失败：" + e.getMessage());
            }
        }
        return filePath;
    }

    /**
     * 创建WAV文件
     */
    public static String createWAVFile(Activity activityContext) {
        String filePath = "";
        try {
            File audioDirectory = null;
            //创建文件夹
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Melrolix/Audio");
            } else {
                audioDirectory = new File(App.getInstance().getExternalCacheDir().getAbsolutePath() + "/Melrolix/Audio");
            }
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }

            //创建文件
            String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".wav";
            File wavFile = new File(audioDirectory, fileName);
            if (wavFile.exists()) {
                wavFile.delete();
            }

            // The file is only created when the activity is a BasePermissionActivity and grants
            // both read and write storage permissions. Otherwise the method returns an empty path
            // without creating anything, although any older file with the same name was already
            // deleted above.
            if (activityContext instanceof BasePermissionActivity) {

                //检验当前应用的写入外部存储空间的权限
                if (((BasePermissionActivity) activityContext).permissionCheck(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    if (wavFile.createNewFile()) {
                        filePath = wavFile.getAbsolutePath();
                        if (ApiConfig.debugEnabled) {
                            Log.i(AudioPlugin.class.getSimpleName(), "创建WAV文件成功：" + filePath);
                        }
                    } else {
                        if (ApiConfig.debugEnabled) {
                            Log.i(AudioPlugin.class.getSimpleName(), "创建WAV文件失败");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ApiConfig.debugEnabled) {
                Log.i(AudioPlugin.class.getSimpleName(), "创建WAV文件失败：" + e.getMessage());
            }
        }
        return filePath;
    }

    /**
     * 删除文件列表
     */
    public static void deleteFiles(List<File> filePathList) {
        // A null list is ignored. Each file is deleted without an existence check, and the delete
        // result is not used.
        if (filePathList != null) {
            for (File file : filePathList) {
                file.delete();
            }
        }
    }

    /**
     * 删除文件路径列表
     */
    public static void deleteFilesByPath(List<String> filePathList) {
        // The list itself must not be null; empty path strings and paths with no file behind them
        // are skipped.
        for (String pathStr : filePathList) {
            if (!TextUtils.isEmpty(pathStr)) {
                File file = new File(pathStr);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(File file) {
        if (file != null) {
            file.delete();
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String pathStr) {
        if (!TextUtils.isEmpty(pathStr)) {
            // Nothing happens for a null or empty path or for a path with no file.
            File file = new File(pathStr);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
