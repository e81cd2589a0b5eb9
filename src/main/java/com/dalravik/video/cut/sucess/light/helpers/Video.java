package com.dalravik.video.cut.sucess.light.helpers;

import android.content.Context;
import android.database.Cursor;

public class Video {
    /**
     * All fields are final and set once from one MediaStore video row.
     */
    private final int id;
    private final String title;
    private final String moviePath;
    private final String mimeType;
    private final long duration;
    private final long size;

    /**
     * The cursor must already point at a row. "title" is required, as in Image.
     */
    public Video(Cursor cursor, Context context) {
        this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        this.moviePath = cursor.getString(cursor.getColumnIndex("_data"));
        this.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
        this.duration = cursor.getLong(cursor.getColumnIndex("duration"));
        this.size = cursor.getLong(cursor.getColumnIndex("_size"));
        this.id = cursor.getInt(cursor.getColumnIndex("_id"));
    }

    public long getDuration() {
        return this.duration;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getMoviePath() {
        return this.moviePath;
    }

    public long getSize() {
        return this.size;
    }

    public String getTitle() {
        return this.title;
    }
}
