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

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoJobsTest extends AppTestCase {
    File first;
    File second;
    VideoAlbumListActivity albums;

    @Before
    public void makeVideos() throws Exception {
        first = video("Movies", "first.mp4", 3);
        second = video("Camera", "second.mp4", 4);
    }

    File video(String folder, String name, int seconds) throws Exception {
        return media(folder, name, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4",
                "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "5", "-c:a", "aac", "-shortest");
    }

    /** From the home to the videos of the "Movies" album, as a user goes. */
    AlbumWiseVideosActivity openMoviesAlbum() {
        albums = follow(tapHomeButton(0, R.id.imageButtonVideoCut), VideoAlbumListActivity.class);
        ListView albumList = (ListView) albums.findViewById(R.id.listViewAlbum);
        waitFor(() -> albumList.getAdapter() != null);
        int movies = 0;
        while (!"Movies".equals(text(row(albumList, movies), R.id.list_gallery_album_tv_albumname))) {
            movies++;
        }
        shadowOf(albumList).performItemClick(movies);
        AlbumWiseVideosActivity videos = follow(albums, AlbumWiseVideosActivity.class);
        waitForRows(videos.videoList, 1);
        return videos;
    }

    @Test
    public void albumsListEachBucketWithItsCountAndOpenItsVideos() {
        AlbumWiseVideosActivity videos = openMoviesAlbum();
        ListView albumList = (ListView) albums.findViewById(R.id.listViewAlbum);
        assertEquals(2, albumList.getAdapter().getCount());
        // The newest video's album comes first.
        View camera = row(albumList, 0);
        assertEquals("Camera", text(camera, R.id.list_gallery_album_tv_albumname));
        assertEquals("(1)", text(camera, R.id.list_gallery_album_tv_count));

        View row = row(videos.videoList, 0);
        assertEquals("first", text(row, R.id.title));
        assertEquals("00:00:03", text(row, R.id.durations));
        assertEquals(" || " + AlbumWiseVideosActivity.formatFileSize(first.length()), text(row, R.id.size));
        assertEquals(" || mp4", text(row, R.id.format));
        assertTrue(text(row, R.id.date).matches("\\w+ \\d\\d, \\d{4}"));
    }

    File cutFirstVideo(float from, float to) {
        AlbumWiseVideosActivity videos = openMoviesAlbum();
        row(videos.videoList, 0).findViewById(R.id.ll1).performClick();
        VideoEditorActivity editor = follow(videos, VideoEditorActivity.class);
        setRange(editor.rangeSeekBar, from, to);
        long range = editor.endMillis - editor.startMillis;
        editor.cutButton.performClick();
        waitFor(editor::isFinishing);
        assertTrue(videos.isFinishing());
        MyVideoListActivity myVideos = follow(editor, MyVideoListActivity.class);
        ListView list = (ListView) myVideos.findViewById(R.id.album_wise_images_gridview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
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

    /** From the home's merge button to SelectVideoActivity with the rows tapped, in that order. */
    SelectVideoActivity selectVideos(int... rows) {
        AllVideoListActivity all = follow(tapHomeButton(0, R.id.imageButtonVideoMerge), AllVideoListActivity.class);
        waitForRows(all.listView, 2);
        for (int position : rows) {
            shadowOf(all.listView).performItemClick(position);
        }
        assertEquals(View.VISIBLE, row(all.listView, rows[0]).findViewById(R.id.select_image).getVisibility());
        all.onOptionsItemSelected(new RoboMenuItem(R.id.tool_tick));
        SelectVideoActivity selected = follow(all, SelectVideoActivity.class);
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
        File merged = new File(storage, "Media Editor/audio_video_Editor_Videos/second_first.mp4");
        assertEquals(duration(first) + duration(second), duration(merged), 300);
        MyVideoListActivity myVideos = follow(selected, MyVideoListActivity.class);
        ListView list = (ListView) myVideos.findViewById(R.id.album_wise_images_gridview);
        waitForRows(list, 1);
        assertEquals("second_first", text(row(list, 0), R.id.title));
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
        assertTrue(new File(storage, "Media Editor/audio_video_Editor_Videos").list() == null);
    }

    @Test
    public void videoTrimmedBeforeTheMergeComesBackToTheSelection() {
        SelectVideoActivity selected = selectVideos(1, 0);
        row(selected.listView, 0).findViewById(R.id.ll1).performClick();
        Intent request = shadowOf(selected).peekNextStartedActivityForResult().intent;
        VideoViewEditorActivity editor = follow(selected, VideoViewEditorActivity.class);
        assertEquals("first", editor.title);
        setRange(editor.rangeSeekBar, 0.5f, 1f);
        long range = editor.endMillis - editor.startMillis;
        editor.cutButton.performClick();
        waitFor(editor::isFinishing);

        File trimmed = new File(storage, "Video Editor/Videos/first.mp4");
        assertEquals(range, duration(trimmed), 300);
        shadowOf(selected).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(trimmed.getAbsolutePath(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myVideosPlaysRenamesSharesDetailsAndDeletes() throws Exception {
        File mine = video("Media Editor/audio_video_Editor_Videos", "mine.mp4", 1);
        MyVideoListActivity myVideos = start(MyVideoListActivity.class, null);
        ListView list = (ListView) myVideos.findViewById(R.id.album_wise_images_gridview);
        waitForRows(list, 1);

        useSavedFileOptions(myVideos, list, R.id.ll1, mine, "video/*", "renamed.mp4",
                () -> "renamed".equals(text(row(list, 0), R.id.title)));
    }

    @Test
    public void sizesDurationsAndMergeNamesFollowTheirRules() {
        assertEquals("0", AlbumWiseVideosActivity.formatFileSize(0));
        assertEquals("500 B", SelectVideoActivity.formatSize(500));
        assertEquals("1.5 KB", MyVideoListFragment.formatSize(1536));
        assertEquals("1.5 MB", AlbumWiseVideosActivity.formatFileSize(1572864));
        // Hours wrap at 24.
        assertEquals("01:02:05", AlbumWiseVideosActivity.formatDuration(3725000));
        assertEquals("01:00:00", AlbumWiseVideosActivity.formatDuration(25 * 3600000L));
        // The merge takes the first name without its last extension.
        assertEquals("clip.v1", SelectVideoActivity.fileNameWithoutExtension("/sdcard/Movies/clip.v1.mp4"));
        assertEquals("clip", SelectVideoActivity.fileNameWithoutExtension("clip"));
    }
}
