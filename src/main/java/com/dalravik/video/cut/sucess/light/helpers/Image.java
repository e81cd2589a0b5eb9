/*
 * Captures one image row from a media Cursor. The constructor copies the title, file path, MIME
 * type and id into final fields, and only the thumbnail stays mutable, filled in later through
 * setThumb.
 */
package com.dalravik.video.cut.sucess.light.helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

public class Image {
    private Bitmap thumb;
    private final int id;
    private final String title;
    private final String imagePath;
    private final String mimeType;

    /**
     * Reads whichever row the cursor is positioned on, so the caller must move the cursor first. A
     * missing title column throws IllegalArgumentException, while the other three columns are
     * looked up with getColumnIndex, which returns -1 when a column is absent.
     */
    public Image(Cursor cursor, Context context) {
        this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        this.imagePath = cursor.getString(cursor.getColumnIndex("_data"));
        this.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
        this.id = cursor.getInt(cursor.getColumnIndex("_id"));
    }

    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * Returns the _data file path read in the constructor.
     */
    public String getMoviePath() {
        return this.imagePath;
    }

    public Bitmap getThumb() {
        return this.thumb;
    }

    public String getTitle() {
        return this.title;
    }

    public int getid() {
        return this.id;
    }

    public void setThumb(Bitmap bitmap) {
        this.thumb = bitmap;
    }

    /**
     * Formats the fields for logging under a Movie label, and the duration slot prints empty
     * because Image stores no duration.
     */
    @Override
    public String toString() {
        return "Movie [title=" + this.title + ", moviePath=" + this.imagePath + ", mimeType=" + this.mimeType + ", duration=, id=" + this.id + "]";
    }
}
