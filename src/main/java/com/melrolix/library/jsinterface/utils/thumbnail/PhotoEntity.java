/*
 * Holds one MediaStore image row as filled by MediaStoreManager, which later groups these objects
 * by bucket ID. Every field is a String, including size and dates, kept exactly as the cursor
 * returned it. thumbnailPath stays null unless a thumbnail file was found on disk. The accessors
 * are plain getters and setters with no validation.
 */
package com.melrolix.library.jsinterface.utils.thumbnail;

import java.io.Serializable;

public class PhotoEntity implements Serializable {

    /**
     * Matched against the thumbnail map's image IDs to attach a thumbnail.
     */
    private String photoID;//图片ID
    /**
     * Grouping key: photos with equal values end up in the same BucketEntity.
     */
    private String photoBucketID;//所在文件夹/相册唯一ID
    private String photoBucketName;//所在文件夹/相册名称
    private String photoDisplayName;//图片名称
    /**
     * Checked on the filesystem during scanning, and the entity is dropped if the file is missing.
     */
    private String photoPath;//图片路径
    /**
     * Raw column text; callers must parse it before doing any arithmetic.
     */
    private String photoSize;//图片大小
    private String photoAddDate;//图片添加时间
    private String photoModifiedDate;//图片最后修改时间
    /**
     * Set only when both a thumbnail row and its file exist.
     */
    private String thumbnailPath;//缩略图路径

    /**
     * The no-argument constructor leaves every field null until the setters fill it.
     */
    public PhotoEntity() {

    }

    public String getPhotoID() {
        return photoID;
    }

    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getPhotoBucketID() {
        return photoBucketID;
    }

    public void setPhotoBucketID(String photoBucketID) {
        this.photoBucketID = photoBucketID;
    }

    public String getPhotoBucketName() {
        return photoBucketName;
    }

    public void setPhotoBucketName(String photoBucketName) {
        this.photoBucketName = photoBucketName;
    }

    public String getPhotoDisplayName() {
        return photoDisplayName;
    }

    public void setPhotoDisplayName(String photoDisplayName) {
        this.photoDisplayName = photoDisplayName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(String photoSize) {
        this.photoSize = photoSize;
    }

    public String getPhotoAddDate() {
        return photoAddDate;
    }

    public void setPhotoAddDate(String photoAddDate) {
        this.photoAddDate = photoAddDate;
    }

    public String getPhotoModifiedDate() {
        return photoModifiedDate;
    }

    public void setPhotoModifiedDate(String photoModifiedDate) {
        this.photoModifiedDate = photoModifiedDate;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

}
