/*
 * Captures one audio row from a media Cursor into final fields: display name, file path, MIME
 * type, duration, id and size. All of them are read once in the constructor, and getters expose
 * them with no setters.
 */
package com.dalravik.video.cut.sucess.light.helpers;

import android.content.Context;
import android.database.Cursor;

public class Music {
    private final long duration;
    private final int id;
    private final int size;
    private final String title;
    private final String musicPath;
    private final String mimeType;

    /**
     * Reads the cursor's current row. The _display_name and _size columns use
     * getColumnIndexOrThrow and throw IllegalArgumentException when absent, and the other columns
     * use getColumnIndex.
     */
    public Music(Cursor cursor, Context context) {
        this.title = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
        this.musicPath = cursor.getString(cursor.getColumnIndex("_data"));
        this.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
        // The duration is copied as a long straight from the column, with no unit conversion.
        this.duration = cursor.getLong(cursor.getColumnIndex("duration"));
        this.id = cursor.getInt(cursor.getColumnIndex("_id"));
        // The size is kept in an int, so it holds byte counts only up to Integer.MAX_VALUE.
        this.size = cursor.getInt(cursor.getColumnIndexOrThrow("_size"));
    }

    public long getDuration() {
        return this.duration;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getTitle() {
        return this.title;
    }

    public int getid() {
        return this.id;
    }

    public String getmusicPath() {
        return this.musicPath;
    }

    public int getsize() {
        return this.size;
    }

    /**
     * Prints every field except size under a Movie label, with musicPath shown as moviePath.
     */
    @Override
    public String toString() {
        return "Movie [title=" + this.title + ", moviePath=" + this.musicPath + ", mimeType=" + this.mimeType + ", duration=" + this.duration + ", id=" + this.id + "]";
    }
}
