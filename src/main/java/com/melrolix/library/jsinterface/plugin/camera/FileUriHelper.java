package com.melrolix.library.jsinterface.plugin.camera;

/**
 * 拍照图片 Uri 的帮助类型：CameraPlugin 只声明了这个类型的字段 photoURI，
 * 取 Uri 和路径由 CameraPlugin 自己的 getPhotoUri / getRealFilePath 完成。
 */
public class FileUriHelper {
}
