/*
 * Holds one album of gallery videos as a mutable record. The record has a numeric bucket id, a
 * name, a data string, a date-taken string, an item count and a thumbnail bitmap, and each is read
 * and written through a matching getter and setter pair.
 */
package com.dalravik.video.cut.sucess.light.helpers;

import android.graphics.Bitmap;

public class GalleryVideoAlbum {

    /**
     * No constructor fills these in, so the id and count stay 0 and the strings and thumbnail stay
     * null until a setter runs.
     */
    private long bucketId;
    private String data;
    private String bucketName;
    private String dateTaken;
    private int totalCount;
    /**
     * This field is package-private, not private, so classes in this package can read or replace
     * the thumbnail without calling getBucketThumb or setBucketThumb.
     */
    Bitmap thumb;

    public long getBucketId() {
        return this.bucketId;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public Bitmap getBucketThumb() {
        return this.thumb;
    }

    public String getData() {
        return this.data;
    }

    public String getDateTaken() {
        return this.dateTaken;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setBucketThumb(Bitmap bitmap) {
        this.thumb = bitmap;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
