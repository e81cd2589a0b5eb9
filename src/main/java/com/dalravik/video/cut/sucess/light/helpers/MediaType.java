/*
 * Lists the media kinds a MediaObject can carry: video, photo or audio.
 */
package com.dalravik.video.cut.sucess.light.helpers;

public enum MediaType {
    VIDEO,
    PHOTO,
    AUDIO
}
