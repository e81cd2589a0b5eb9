package com.dalravik.video.cut.sucess.light;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.video.cut.sucess.light.host.Host;
import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host, Robolectric, with the host's part of the start (Host), on media that
 * this machine's ffmpeg makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected File storage;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        Host.start(app);
        storage = Environment.getExternalStorageDirectory();
    }

    /** FFmpeg and Glide are singletons that would keep this test's Application. */
    @After
    public void resetSingletons() {
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    /** Runs the main looper, and lets background work go on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Launches the app from its splash, which loads ffmpeg, and answers the home it opens. */
    protected static TabStartActivity launch() {
        EditorPagerActivity splash = start(EditorPagerActivity.class, null);
        waitFor(splash::isFinishing);
        return follow(splash, TabStartActivity.class);
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().visible().get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static void waitForRows(ListView list, int rows) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags the range bar's thumbs to the given fractions of its length. */
    protected static void setRange(View bar, float from, float to) {
        waitFor(() -> bar.getWidth() > 0);
        drag(bar, 0, from);
        drag(bar, 1, to);
    }

    protected static void drag(View bar, float from, float to) {
        float radius = bar.getHeight() / 2f;
        float length = bar.getWidth() - 2 * radius;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, radius + from * length, radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, radius + to * length, radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, radius + to * length, radius, 0));
    }

    protected static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Makes a media file with this machine's ffmpeg and adds its row to the media provider. */
    protected File media(String folder, String name, Uri table, String mime, String... ffmpegInput) throws Exception {
        File file = new File(storage, folder + "/" + name);
        file.getParentFile().mkdirs();
        String[] command = new String[ffmpegInput.length + 5];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(ffmpegInput, 0, command, 4, ffmpegInput.length);
        command[command.length - 1] = file.getAbsolutePath();
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", mime);
        app.getContentResolver().insert(table, values);
        return file;
    }

    /** Length in milliseconds, as this machine's ffprobe reads it. */
    protected static long duration(File file) {
        return com.dalravik.video.cut.sucess.light.host.MediaStoreProvider.durationMillis(file);
    }
}
