/*
 * Tests drive the app's video screens end to end under Robolectric: the home's cut and merge
 * buttons, the album and video lists, the cut and trim editors, the merge screen and the
 * saved-videos list. Before each test two generated clips are made, a 3 second one in "Movies" and
 * a 4 second one in "Camera"; the second is newer, so it sorts first. Most tests walk the screens
 * as a user does, with each `follow` taking the activity the last one started. They then check the
 * files written, the durations within 300 ms, the list rows, the toasts and the activity results.
 */
package com.dalravik.video.cut.sucess.light.videos;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.video.cut.sucess.light.AppTestCase;
import com.dalravik.video.cut.sucess.light.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoJobsTest extends AppTestCase {
    /**
     * Made fresh before every test by makeVideos; tests delete `first` to force a cut or merge to
     * fail.
     */
    File first;
    File second;
    /**
     * Set only by openMoviesAlbum and read afterwards by tests that check the album list, so it is
     * null until that helper has run.
     */
    VideoAlbumListActivity albums;

    @Before
    public void makeVideos() throws Exception {
        first = video("Movies", "first.mp4", 3);
        second = video("Camera", "second.mp4", 4);
    }

    /**
     * The same `seconds` bounds the picture and the tone, and -shortest ends at the shorter
     * stream; -g 5 at rate 10 puts a keyframe every half second. Any `format` words go along with
     * the inputs, so a caller can pass "-f mp4" for a name with no extension.
     */
    File video(String folder, String name, int seconds, String... format) throws Exception {
        String[] input = {"-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "5", "-c:a", "aac", "-shortest"};
        return media(folder, name, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", with(input, format));
    }

    /** A video row as the media store gives it, here with no path. */
    static com.dalravik.video.cut.sucess.light.helpers.Video videoWithoutPath() {
        // The column names follow the media store's video table; the null in `_data` is what makes
        // this row pathless.
        android.database.MatrixCursor row = new android.database.MatrixCursor(new String[]{"_id", "title", "_data", "mime_type", "duration", "_size"});
        row.addRow(new Object[]{9, "nameless", null, "video/mp4", 1000, 10});
        row.moveToFirst();
        return new com.dalravik.video.cut.sucess.light.helpers.Video(row, null);
    }

    /** Runs the main looper for about the given time, as a user waits. */
    static void idle(int millis) throws InterruptedException {
        // Runs millis / 10 passes of about 10 ms each, so idle(1000) makes 100 passes; anything
        // under 10 makes none.
        for (int i = 0; i < millis / 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** From the home to the videos of the "Movies" album, as a user goes. */
    AlbumWiseVideosActivity openMoviesAlbum() {
        // Expects "Movies" to hold only `first`.
        return openMoviesAlbum(1);
    }

    /**
     * Waits until the album's list shows `rows` rows; callers that add videos to "Movies" pass the
     * larger count.
     */
    AlbumWiseVideosActivity openMoviesAlbum(int rows) {
        albums = follow(tapHomeButton(0, R.id.imageButtonVideoCut), VideoAlbumListActivity.class);
        ListView albumList = (ListView) albums.findViewById(R.id.listViewAlbum);
        waitFor(() -> albumList.getAdapter() != null);
        // The album's position is searched for by name because albums are ordered by their newest
        // video, not by name.
        int movies = 0;
        while (!"Movies".equals(text(row(albumList, movies), R.id.list_gallery_album_tv_albumname))) {
            movies++;
        }
        // The click starts the album's activity, which `follow` then builds from the started
        // intent.
        shadowOf(albumList).performItemClick(movies);
        AlbumWiseVideosActivity videos = follow(albums, AlbumWiseVideosActivity.class);
        waitForRows(videos.videoList, rows);
        return videos;
    }

    @Test
    public void videosWithoutAnExtensionOrAPathAreListed() throws Exception {
        // Made after makeVideos, "clip" is the newest in "Movies" and becomes row 0, so its format
        // shows nothing after the separator.
        video("Movies", "clip", 2, "-f", "mp4");
        AlbumWiseVideosActivity videos = openMoviesAlbum(2);
        assertEquals(" || ", text(row(videos.videoList, 0), R.id.format));
        java.util.ArrayList<com.dalravik.video.cut.sucess.light.helpers.Video> nameless = new java.util.ArrayList<>();
        nameless.add(videoWithoutPath());
        // The adapter is built by hand to render a row that no list query returns; the title comes
        // from the `title` column because there is no file name.
        assertEquals("nameless", text(videos.new VideoAdapter(videos, nameless).getView(0, null, videos.videoList), R.id.title));

        File one = video("Media Editor/audio_video_Editor_Videos", "one.mp4", 1);
        // "noext" is newer than "one.mp4", so it is row 0 in the saved list.
        File noExtension = video("Media Editor/audio_video_Editor_Videos", "noext", 1, "-f", "mp4");
        MyVideoListActivity myVideos = start(MyVideoListActivity.class, null);
        ListView list = (ListView) myVideos.findViewById(R.id.album_wise_images_gridview);
        waitForRows(list, 2);
        assertEquals(" || ", text(row(list, 0), R.id.format));
        MyVideoListFragment page = (MyVideoListFragment) myVideos.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("nameless", text(page.new VideoAdapter(myVideos, nameless).getView(0, null, list), R.id.title));
        // Renaming "noext" onto a name in use leaves both files; deleting it then works.
        long length = one.length();
        renameFirst(list, R.id.ll1, "one.mp4");
        ShadowLooper.idleMainLooper();
        assertTrue(noExtension.exists());
        // An unchanged length shows "one.mp4" was not overwritten by the rename.
        assertEquals(length, one.length());
        assertEquals(2, list.getAdapter().getCount());
        // Option 2 on row 0, confirmed with the dialog's positive button, deletes "noext".
        chooseOption(list, R.id.ll1, 2);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(noExtension.exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void albumsListEachBucketWithItsCountAndOpenItsVideos() {
        AlbumWiseVideosActivity videos = openMoviesAlbum();
        ListView albumList = (ListView) albums.findViewById(R.id.listViewAlbum);
        // One album per folder that holds a video: "Movies" and "Camera".
        assertEquals(2, albumList.getAdapter().getCount());
        // The newest video's album comes first.
        View camera = row(albumList, 0);
        assertEquals("Camera", text(camera, R.id.list_gallery_album_tv_albumname));
        assertEquals("(1)", text(camera, R.id.list_gallery_album_tv_count));

        View row = row(videos.videoList, 0);
        assertEquals("first", text(row, R.id.title));
        assertEquals("00:00:03", text(row, R.id.durations));
        // The size is formatted by the app's own helper, so only the layout of the text is checked
        // here, not the rounding.
        assertEquals(" || " + AlbumWiseVideosActivity.formatFileSize(first.length()), text(row, R.id.size));
        assertEquals(" || mp4", text(row, R.id.format));
        // A month word, a two-digit day, a comma and a four-digit year.
        assertTrue(text(row, R.id.date).matches("\\w+ \\d\\d, \\d{4}"));
    }

    /**
     * `from` and `to` are fractions of the seek bar. On the 3 second video, 0.25 to 0.75 asks for
     * roughly 1500 ms, and the output must match the editor's own range within 300 ms.
     */
    File cutFirstVideo(float from, float to) {
        AlbumWiseVideosActivity videos = openMoviesAlbum();
        row(videos.videoList, 0).findViewById(R.id.ll1).performClick();
        VideoEditorActivity editor = follow(videos, VideoEditorActivity.class);
        setRange(editor.rangeSeekBar, from, to);
        long range = editor.endMillis - editor.startMillis;
        editor.cutButton.performClick();
        waitFor(editor::isFinishing);
        // A finished cut also closes the album screen behind the editor.
        assertTrue(videos.isFinishing());
        MyVideoListActivity myVideos = follow(editor, MyVideoListActivity.class);
        ListView list = (ListView) myVideos.findViewById(R.id.album_wise_images_gridview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Row 0 is the newest saved video, the file this cut just wrote.
        File output = new File(((com.dalravik.video.cut.sucess.light.helpers.Video) list.getAdapter().getItem(0)).getMoviePath());
        assertEquals(range, duration(output), 300);
        return output;
    }

    @Test
    public void cutWritesTheRangeAndListsItInMyVideos() {
        File output = cutFirstVideo(0.25f, 0.75f);
        assertEquals(new File(storage, "Media Editor/audio_video_Editor_Videos/first.mp4"), output);
        // A second cut of the same video goes to "1first.mp4", and that is the file listed.
        assertEquals(new File(storage, "Media Editor/audio_video_Editor_Videos/1first.mp4"), cutFirstVideo(0f, 0.5f));
    }

    @Test
    public void aCutThatFailsStaysOnTheEditorWhichStopsPollingWhenClosed() {
        AlbumWiseVideosActivity videos = openMoviesAlbum();
        row(videos.videoList, 0).findViewById(R.id.ll1).performClick();
        // Built with a controller rather than `follow` so the test can later pause, stop and
        // destroy the editor itself.
        org.robolectric.android.controller.ActivityController<VideoEditorActivity> controller =
                org.robolectric.Robolectric.buildActivity(VideoEditorActivity.class, shadowOf(videos).getNextStartedActivity()).setup().visible();
        VideoEditorActivity editor = controller.get();
        // Deleting the source after the editor opened makes the cut fail.
        assertTrue(first.delete());
        editor.cutButton.performClick();
        waitFor(() -> "fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());

        controller.pause().stop().destroy();
        // After destroy, the handler must hold no pending progress callback, so polling does not
        // outlive the screen.
        assertFalse(editor.handler.hasCallbacks(org.robolectric.util.ReflectionHelpers.getField(editor, "progressRunnable")));
    }

    /** From the home's merge button to SelectVideoActivity with the rows tapped, in that order. */
    SelectVideoActivity selectVideos(int... rows) {
        AllVideoListActivity all = follow(tapHomeButton(0, R.id.imageButtonVideoMerge), AllVideoListActivity.class);
        waitForRows(all.listView, 2);
        for (int position : rows) {
            shadowOf(all.listView).performItemClick(position);
        }
        assertEquals(View.VISIBLE, row(all.listView, rows[0]).findViewById(R.id.select_image).getVisibility());
        // The tick in the menu confirms the selection.
        all.onOptionsItemSelected(new RoboMenuItem(R.id.tool_tick));
        SelectVideoActivity selected = follow(all, SelectVideoActivity.class);
        // The selection list keeps the tap order, so it holds rows.length rows.
        waitForRows(selected.listView, rows.length);
        return selected;
    }

    @Test
    public void mergeJoinsTheTwoSelectedVideos() {
        // Newest first: second.mp4 is row 0.
        SelectVideoActivity selected = selectVideos(0, 1);
        assertEquals("second", text(row(selected.listView, 0), R.id.title));
        selected.mergeButton.performClick();
        waitFor(selected::isFinishing);
        // The name joins the two titles in list order with an underscore.
        File merged = new File(storage, "Media Editor/audio_video_Editor_Videos/second_first.mp4");
        // 3000 + 4000 ms, so the merge should last about 7000 ms.
        assertEquals(duration(first) + duration(second), duration(merged), 300);
        MyVideoListActivity myVideos = follow(selected, MyVideoListActivity.class);
        ListView list = (ListView) myVideos.findViewById(R.id.album_wise_images_gridview);
        waitForRows(list, 1);
        assertEquals("second_first", text(row(list, 0), R.id.title));
    }

    @Test
    public void aPairMergedTwiceBeforeIsSavedUnderANewName() throws Exception {
        File saved = new File(storage, "Media Editor/audio_video_Editor_Videos");
        // With "second_first.mp4" and "1second_first.mp4" both taken, the name gains another
        // leading "1" to reach "11second_first.mp4".
        write(new File(saved, "second_first.mp4"), "first merge");
        write(new File(saved, "1second_first.mp4"), "second merge");
        SelectVideoActivity selected = selectVideos(0, 1);
        selected.mergeButton.performClick();
        // The name is settled before the first step, so Cancel can only remove this merge's file.
        assertEquals("11second_first.mp4", selected.outputFileName);
        waitFor(selected::isFinishing);
        assertEquals(duration(first) + duration(second), duration(new File(saved, "11second_first.mp4")), 300);
        // The earlier files keep their contents, so neither was overwritten.
        assertEquals("first merge", read(new File(saved, "second_first.mp4")));
        assertEquals("second merge", read(new File(saved, "1second_first.mp4")));
    }

    @Test
    public void aMergeThatFailsStaysOnTheScreenAndListsNothing() throws Exception {
        SelectVideoActivity selected = selectVideos(0, 1);
        assertTrue(first.delete());
        selected.mergeButton.performClick();
        // The test waits for the progress dialog to close, not for the screen to finish, since a
        // failed merge leaves it open.
        waitFor(() -> !selected.progressDialog.isShowing());
        assertEquals("fail", ShadowToast.getTextOfLatestToast());
        assertFalse(selected.isFinishing());
        assertEquals(null, shadowOf(selected).getNextStartedActivity());
        // A media store row whose path contains "second_first" would mean the failed output had
        // been registered.
        try (android.database.Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data LIKE ?", new String[]{"%second_first%"}, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void mergeOfOneVideoOnlyPrompts() {
        SelectVideoActivity selected = selectVideos(1);
        selected.mergeButton.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Need to select two videos before they can be synthesized",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        ShadowLooper.idleMainLooper();
        // File.list gives null when the folder does not exist, so a one-video merge creates no
        // folder at all.
        assertTrue(new File(storage, "Media Editor/audio_video_Editor_Videos").list() == null);
    }

    @Test
    public void videoTrimmedBeforeTheMergeComesBackToTheSelection() {
        // Tapping 1 then 0 puts `first` in row 0 of the selection.
        SelectVideoActivity selected = selectVideos(1, 0);
        row(selected.listView, 0).findViewById(R.id.ll1).performClick();
        // The request is peeked before `follow` consumes it, because receiveResult needs that same
        // intent.
        Intent request = shadowOf(selected).peekNextStartedActivityForResult().intent;
        VideoViewEditorActivity editor = follow(selected, VideoViewEditorActivity.class);
        assertEquals("first", editor.title);
        setRange(editor.rangeSeekBar, 0.5f, 1f);
        long range = editor.endMillis - editor.startMillis;
        editor.cutButton.performClick();
        waitFor(editor::isFinishing);

        // Trims for a merge go to a different folder from the cuts.
        File trimmed = new File(storage, "Video Editor/Videos/first.mp4");
        assertEquals(range, duration(trimmed), 300);
        shadowOf(selected).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The selection screen reports the returned path in a toast.
        assertEquals(trimmed.getAbsolutePath(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trimBeforeMergeWarnsOfASavedNameAndReturnsNothingWhenItFails() throws Exception {
        SelectVideoActivity selected = selectVideos(1, 0);
        row(selected.listView, 0).findViewById(R.id.ll1).performClick();
        org.robolectric.android.controller.ActivityController<VideoViewEditorActivity> controller =
                org.robolectric.Robolectric.buildActivity(VideoViewEditorActivity.class, shadowOf(selected).getNextStartedActivity()).setup().visible();
        VideoViewEditorActivity editor = controller.get();
        File trimmed = new File(storage, "Video Editor/Videos/first.mp4");
        // Taking the output name in advance makes the trim stop at the "already exists" dialog.
        write(trimmed, "earlier");
        editor.cutButton.performClick();
        assertEquals("File already Exits", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        // A second of looper time lets any queued work run, and the editor must still be open with
        // the old file untouched.
        idle(1000);
        assertFalse(editor.isFinishing());
        assertEquals("earlier", read(trimmed));

        assertTrue(trimmed.delete());
        // With the name free but the source gone, the second attempt runs and fails.
        assertTrue(first.delete());
        editor.cutButton.performClick();
        waitFor(() -> "fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        // The failed trim gives the selection screen no result.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        controller.pause().stop().destroy();
        assertFalse(editor.handler.hasCallbacks(org.robolectric.util.ReflectionHelpers.getField(editor, "progressRunnable")));
    }

    @Test
    public void myVideosPlaysRenamesSharesDetailsAndDeletes() throws Exception {
        File mine = video("Media Editor/audio_video_Editor_Videos", "mine.mp4", 1);
        MyVideoListActivity myVideos = start(MyVideoListActivity.class, null);
        ListView list = (ListView) myVideos.findViewById(R.id.album_wise_images_gridview);
        waitForRows(list, 1);

        // The MIME type is the one expected for sharing the file, and the condition waits for the
        // list to show the renamed title.
        useSavedFileOptions(myVideos, list, R.id.ll1, mine, "video/*", "renamed.mp4",
                () -> "renamed".equals(text(row(list, 0), R.id.title)));
    }

    @Test
    public void sizesDurationsAndMergeNamesFollowTheirRules() {
        assertEquals("0", AlbumWiseVideosActivity.formatFileSize(0));
        assertEquals("500 B", SelectVideoActivity.formatSize(500));
        // 1536 is 1.5 × 1024 bytes.
        assertEquals("1.5 KB", MyVideoListFragment.formatSize(1536));
        // 1572864 is 1.5 × 1048576 bytes.
        assertEquals("1.5 MB", AlbumWiseVideosActivity.formatFileSize(1572864));
        // Hours wrap at 24.
        assertEquals("01:02:05", AlbumWiseVideosActivity.formatDuration(3725000));
        assertEquals("01:00:00", AlbumWiseVideosActivity.formatDuration(25 * 3600000L));
        // The merge takes the first name without its last extension.
        assertEquals("clip.v1", SelectVideoActivity.fileNameWithoutExtension("/sdcard/Movies/clip.v1.mp4"));
        // A name with no dot comes back whole.
        assertEquals("clip", SelectVideoActivity.fileNameWithoutExtension("clip"));
    }
}
