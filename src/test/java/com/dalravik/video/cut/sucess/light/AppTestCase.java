package com.dalravik.video.cut.sucess.light;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** Launches the app, shows the home's page and taps the button of the given id on it. */
    protected static TabStartActivity tapHomeButton(int page, int id) {
        TabStartActivity home = launch();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(page);
        waitFor(() -> home.findViewById(id) != null);
        home.findViewById(id).performClick();
        return home;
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

    /** The first view of the tree that matches, depth first. */
    protected static View find(View view, Predicate<View> matches) {
        if (matches.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the first row's view of the given id and chooses the option at the given index. */
    protected static void chooseOption(ListView list, int rowView, int option) {
        row(list, 0).findViewById(rowView).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options.getListView()).performItemClick(option);
        ShadowLooper.idleMainLooper();
    }

    /** Renames the first row's file through its options, as a user types the new name. */
    protected static void renameFirst(ListView list, int rowView, String newName) {
        chooseOption(list, rowView, 1);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) find(rename.getWindow().getDecorView(), view -> view instanceof EditText)).setText(newName);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * The options of a saved file's row, as My Videos and My Audios give them: open it (0), share
     * it (3), see its details (4), rename it (1) and delete it (2).
     */
    protected static void useSavedFileOptions(Activity screen, ListView list, int rowView, File file, String type,
                                              String newName, BooleanSupplier renamedRowShown) {
        chooseOption(list, rowView, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(type, open.getType());
        assertEquals(file.getAbsolutePath(), open.getData().getPath());

        chooseOption(list, rowView, 3);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(file.getAbsolutePath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        chooseOption(list, rowView, 4);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(file.getName(), ((TextView) details.findViewById(R.id.text1)).getText().toString());
        assertEquals(file.getAbsolutePath(), ((TextView) details.findViewById(R.id.text4)).getText().toString());
        details.findViewById(R.id.buttondialogok).performClick();

        renameFirst(list, rowView, newName);
        waitFor(() -> list.getAdapter().getCount() == 1 && renamedRowShown.getAsBoolean());
        File renamed = new File(file.getParentFile(), newName);
        assertTrue(renamed.exists());
        assertFalse(file.exists());

        chooseOption(list, rowView, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(renamed.exists());
        assertEquals(0, list.getAdapter().getCount());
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

    /** The ffmpeg arguments that make a media file, followed by more of them. */
    protected static String[] with(String[] input, String... more) {
        String[] command = java.util.Arrays.copyOf(input, input.length + more.length);
        System.arraycopy(more, 0, command, input.length, more.length);
        return command;
    }

    /** Writes a file that stands for one saved earlier. */
    protected static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes());
    }

    protected static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()));
    }

    /** Length in milliseconds, as this machine's ffprobe reads it. */
    protected static long duration(File file) {
        return com.dalravik.video.cut.sucess.light.host.MediaStoreProvider.durationMillis(file);
    }
}
