/*
 * Describes one media item by id, path, type and capture time in milliseconds, and sorts newest
 * first. The capture time is a boxed Long so that compareTo can delegate to Long.compareTo, and
 * because the constructor and setter take a primitive long, it is never null. Duration stays null
 * until setDuration is called.
 */
package com.dalravik.video.cut.sucess.light.helpers;

import android.net.Uri;

public class MediaObject implements Comparable<MediaObject> {
    private String duration;
    private int id;
    private String path;
    private MediaType mediaType;
    private Long mediaTakenDateMillis;

    public MediaObject(int id, String path, MediaType mediaType, long mediaTakenDateMillis) {
        this.id = id;
        this.path = path;
        this.mediaType = mediaType;
        this.mediaTakenDateMillis = mediaTakenDateMillis;
    }

    /**
     * Compares the other item's time against this one's, which reverses natural order. With this
     * item at 1000 and the other at 2000, the result is positive, so sorting places the 2000 item
     * first.
     */
    @Override
    public int compareTo(MediaObject mediaObject) {
        return mediaObject.mediaTakenDateMillis.compareTo(this.mediaTakenDateMillis);
    }

    public String getDuration() {
        return this.duration;
    }

    public int getId() {
        return this.id;
    }

    public Long getMediaTakenDateMillis() {
        return this.mediaTakenDateMillis;
    }

    public MediaType getMediaType() {
        return this.mediaType;
    }

    /**
     * Parses the stored path on every call and adds no scheme, so the Uri keeps whatever form the
     * path string has.
     */
    public Uri getMediaUri() {
        return Uri.parse(this.path);
    }

    public String getPath() {
        return this.path;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaTakenDateMillis(long mediaTakenDateMillis) {
        this.mediaTakenDateMillis = mediaTakenDateMillis;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
