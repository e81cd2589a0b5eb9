// Stand-in for Android's media provider (MediaStore), which the host (Robolectric) lacks: its own
// fake one answers the app's album query with one row. This one keeps the video, audio and image
// rows in SQLite, and on insert derives from the file at _data what Android's provider derives:
// name, title, folder (bucket), size, dates and, for video and audio, the duration (ffprobe).
// Registered by Host.start with Robolectric.setupContentProvider, never in the app's manifest.
package com.dalravik.video.cut.sucess.light.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class MediaStoreProvider extends ContentProvider {
    /** content://media/external/{video,audio,images}/media: the second path segment names the table. */
    private static final String[] TABLES = {"video", "audio", "images"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                for (String table : TABLES) {
                    database.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                            + " _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, duration INTEGER,"
                            + " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER,"
                            + " date_modified INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(1);
        for (String known : TABLES) {
            if (known.equals(table)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The builder puts the selection in parentheses, so "1) GROUP BY 1,(2" groups as on a device.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        File file = new File(values.getAsString("_data"));
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put("_display_name", name);
        row.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("bucket_id", file.getParent().toLowerCase().hashCode());
        row.put("_size", file.length());
        row.put("datetaken", file.lastModified());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("date_added", System.currentTimeMillis() / 1000);
        if (!table.equals("images")) {
            row.put("duration", durationMillis(file));
        }
        row.putAll(values);
        return ContentUris.withAppendedId(uri, db.insert(table, null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The media file's duration in milliseconds as this machine's ffprobe reads it, 0 if it can't. */
    public static long durationMillis(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getAbsolutePath()).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                process.waitFor();
                return Math.round(Double.parseDouble(line.trim()) * 1000);
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
