package com.melrolix.library.jsinterface.utils.thumbnail;

import java.util.ArrayList;

/**
 * 相册（MediaStore bucket）及其中的图片。
 */
public class BucketEntity {

    private String bucketId;
    private String bucketName;
    private ArrayList<PhotoEntity> photoList;

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public ArrayList<PhotoEntity> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<PhotoEntity> photoList) {
        this.photoList = photoList;
    }
}
