/*
 * Reads the external image MediaStore into PhotoEntity objects and groups them into BucketEntity
 * albums. scanMediaStoreImages first loads a map from image ID to thumbnail path. It then queries
 * the images newest first, drops entries whose file is gone, and attaches a thumbnail path only
 * when that file exists. scanMediaStoreBucketMap groups that list by bucket ID, and
 * scanMediaStoreBucketList copies the map's values into a list. Each call runs the queries again
 * through the shared ContentResolver; no results are cached.
 */
package com.melrolix.library.jsinterface.utils.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MediaStoreManager {

    private Context mContext;
    /**
     * Taken once in the constructor and reused by both queries.
     */
    private ContentResolver resolver;

    public MediaStoreManager(Context context){
        this.mContext = context;
        resolver = mContext.getContentResolver();
    }

    /**
     * 从MediaStore扫描所有图片列表
     */
    public ArrayList<BucketEntity> scanMediaStoreBucketList(){
        ArrayList<BucketEntity> bucketList = new ArrayList<>();
        HashMap<String, BucketEntity> bucketMap = scanMediaStoreBucketMap();
        for(Map.Entry<String, BucketEntity> entry : bucketMap.entrySet()){
            // HashMap iteration order is unspecified, so the order of buckets in this list has no
            // link to photo dates.
            bucketList.add(entry.getValue());
        }
        return bucketList;
    }

    /**
     * 从MediaStore扫描所有图片列表
     */
    public HashMap<String, BucketEntity> scanMediaStoreBucketMap(){
        HashMap<String, BucketEntity> bucketMap = new HashMap<>();
        ArrayList<PhotoEntity> photoList = scanMediaStoreImages();
        for(int i=0;i<photoList.size();i++){
            PhotoEntity photoEntity = photoList.get(i);
            // Photos with the same bucket ID share one BucketEntity, and the bucket's name comes
            // from the first photo seen with that ID.
            BucketEntity bucket = bucketMap.get(photoEntity.getPhotoBucketID());
            if(bucket == null){
                bucket = new BucketEntity();
                bucket.setBucketId(photoEntity.getPhotoBucketID());
                bucket.setBucketName(photoEntity.getPhotoBucketName());
                bucket.setPhotoList(new ArrayList<PhotoEntity>());
                bucketMap.put(photoEntity.getPhotoBucketID(),bucket);
            }
            // The photo list is sorted newest first, so each bucket's list keeps that order.
            bucket.getPhotoList().add(photoEntity);
        }
        return bucketMap;
    }


    /**
     * 从MediaStore扫描所有图片
     * @return ArrayList<PhotoEntity>
     */
    public ArrayList<PhotoEntity> scanMediaStoreImages(){
        //扫描缩略图
        HashMap<String,String> thumbnailMap = scanThumbnail();

        // The thumbnail map is built before the photos are scanned, so each photo can be matched
        // to its thumbnail by ID in a single pass.
        ArrayList<PhotoEntity> photoList = scanPhoto();
        //过滤掉不存在的原图
        Iterator<PhotoEntity> photoEntityIterator = photoList.iterator();
        while (photoEntityIterator.hasNext()){
            PhotoEntity photoEntity = photoEntityIterator.next();
            String photoPath = photoEntity.getPhotoPath();
            // Existence is checked on disk, so rows still in the index after their file was
            // deleted are dropped here.
            File file = new File(photoPath);
            if(!file.exists()){
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // loop walks the list.
                photoEntityIterator.remove();
            }
        }
        //计算缩略图
        int thumbnailCount = 0;
        for(int i=0;i<photoList.size();i++){
            String photoID = photoList.get(i).getPhotoID();
            // A photo with no mapped thumbnail, or whose thumbnail file is missing, keeps a null
            // thumbnailPath.
            if(thumbnailMap.containsKey(photoID)){
                String thumbPath = thumbnailMap.get(photoID);
                File file = new File(thumbPath);
                if(file.exists()){
                    photoList.get(i).setThumbnailPath(thumbPath);
                    ++thumbnailCount;
                }
            }
        }
        return photoList;
    }

    /**
     * 扫描图片
     */
    private ArrayList<PhotoEntity> scanPhoto(){
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Sorted by DATE_ADDED descending, so the newest images come first in the list.
        Cursor cursor=resolver.query(
                imagesUri,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.SIZE
                },null,null,
                MediaStore.Images.Media.DATE_ADDED + " desc");

        ArrayList<PhotoEntity> photoList = new ArrayList<>();
        while(cursor.moveToNext()){
            // Every column is read as a String, including the ID, size and dates; nothing is
            // parsed here.
            String photoID = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String bucketID = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            String photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String photoAddDate = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            String photoModifiedDate = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
            String photoDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            String photoSize = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));

            PhotoEntity photo = new PhotoEntity();
            photo.setPhotoID(photoID);
            photo.setPhotoBucketID(bucketID);
            photo.setPhotoBucketName(bucketDisplayName);
            photo.setPhotoDisplayName(photoDisplayName);
            photo.setPhotoPath(photoPath);
            photo.setPhotoSize(photoSize);
            photo.setPhotoAddDate(photoAddDate);
            photo.setPhotoModifiedDate(photoModifiedDate);

            photoList.add(photo);
        }
        // Closed only after the loop has read every row.
        cursor.close();
        return photoList;
    }

    /**
     * 扫描缩略图
     */
    private HashMap<String,String> scanThumbnail(){
        Uri thumbnailUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(
                thumbnailUri,
                new String[]{
                        MediaStore.Images.Thumbnails._ID,
                        MediaStore.Images.Thumbnails.DATA,
                        MediaStore.Images.Thumbnails.IMAGE_ID,
                        MediaStore.Images.Thumbnails.WIDTH,
                        MediaStore.Images.Thumbnails.HEIGHT
                },null,null,null);
        HashMap<String,String> thumbnailMap = new HashMap<>();
        while(cursor.moveToNext()){
            String thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            String imageID = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
            // Rows with an empty path are skipped. Later rows with the same image ID overwrite
            // earlier ones, so the last path read wins.
            if(!TextUtils.isEmpty(thumbnailPath)){
                thumbnailMap.put(imageID,thumbnailPath);
            }
        }
        cursor.close();
        return thumbnailMap;
    }
}
