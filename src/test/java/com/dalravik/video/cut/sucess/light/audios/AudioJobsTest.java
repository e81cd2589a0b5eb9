/*
 * Exercises the audio screens on real files that ffmpeg generates: the audio list, the trim
 * editor, the two-audio merge and My Audios. Each test starts with four.mp3 and six.mp3 (4 and 6
 * seconds) in Music, registered by makeAudios, so most lists expect two rows. Screens are reached
 * from buttons on home page 1, and follow() starts each activity a screen launches. Results are
 * checked on disk under Media Editor/audio_video_Editor_Audios, by ffprobe durations and by media
 * provider rows.
 */
package com.dalravik.video.cut.sucess.light.audios;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioJobsTest extends AppTestCase {
    File four;
    File six;

    @Before
    public void makeAudios() throws Exception {
        four = audio("Music", "four.mp3", 4);
        six = audio("Music", "six.mp3", 6);
    }

    /**
     * Makes a 440 Hz sine tone of the given length from ffmpeg's lavfi input. Extra output
     * arguments land before the output path, so audio("Music", "noext", 2, "-f", "mp3") writes an
     * MP3 with no extension.
     */
    File audio(String folder, String name, int seconds, String... output) throws Exception {
        String[] input = {"-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds};
        return media(folder, name, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/mpeg", with(input, output));
    }

    /** How many media rows have this path. */
    int mediaRows(File file) {
        // Counts the audio rows whose _data equals the path, so 0 means nothing was registered for
        // it.
        try (android.database.Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{file.getAbsolutePath()}, null)) {
            return rows.getCount();
        }
    }

    /**
     * Opens the audio list from the trim button and waits for the two audios from makeAudios.
     */
    AudioListActivity openAudioList() {
        AudioListActivity list = follow(tapHomeButton(1, R.id.imageButtonAudioTrim), AudioListActivity.class);
        waitForRows(list.listView, 2);
        return list;
    }

    @Test
    public void audioListShowsEveryAudioFile() {
        AudioListActivity list = openAudioList();
        View row = row(list.listView, 0);
        assertEquals("four.mp3", text(row, R.id.textView1));
        // Duration shows as hh:mm:ss, so the 4 second tone reads 00:00:04.
        assertEquals("00:00:04", text(row, R.id.textView2));
        // Size, format, date and time texts are checked; the first two carry a "|| " prefix, and
        // the size must equal formatFileSize of the file's length, shown in KB.
        assertEquals("|| " + AudioListActivity.formatFileSize(four.length()), text(row, R.id.size1));
        assertTrue(text(row, R.id.size1).matches("\\|\\| [\\d.]+ KB"));
        assertEquals("|| mp3", text(row, R.id.format));
        // Date and time are checked by shape only, since they depend on when the file was made.
        assertTrue(text(row, R.id.date).matches("\\w+ \\d\\d, \\d{4}"));
        assertTrue(text(row, R.id.time).matches("\\d\\d:\\d\\d \\w+"));
    }

    @Test
    public void anAudioWithoutAnExtensionIsListedEverywhere() throws Exception {
        // An MP3 is forced with -f mp3 under a name without a dot, so its format shows as the bare
        // "|| " prefix.
        audio("Music", "noext", 2, "-f", "mp3");
        AudioListActivity list = follow(tapHomeButton(1, R.id.imageButtonAudioTrim), AudioListActivity.class);
        waitForRows(list.listView, 3);
        assertEquals("|| ", text(row(list.listView, 2), R.id.format));

        // The same file must look the same in merge selection and on the selected screen.
        AudioMergeFragment merge = openMerge(3);
        assertEquals("|| ", text(row(merge.listView, 2), R.id.format));
        tapRow(merge.listView, 2);
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.tool_tick));
        SelectedAudioActivity selected = follow(merge, SelectedAudioActivity.class);
        waitForRows(selected.audioListView, 1);
        assertEquals("|| ", text(row(selected.audioListView, 0), R.id.format));
    }

    @Test
    public void aReloadThatStartsWhileAnotherRunsListsEachAudioOnce() {
        AudioListActivity list = openAudioList();
        // Two loads on one activity are run by hand, interleaved: both pre-steps first, then both
        // background steps. The shared static audioList must still hold each of the two files
        // once.
        AudioListActivity.AudioListLoadTask first = list.new AudioListLoadTask();
        AudioListActivity.AudioListLoadTask second = list.new AudioListLoadTask();
        first.onPreExecute();
        second.onPreExecute();
        first.doInBackground();
        second.doInBackground();
        assertEquals(2, AudioListActivity.audioList.size());
    }

    AudioEditorActivity openEditor(AudioListActivity list, int position) {
        shadowOf(list.listView).performItemClick(position);
        return follow(list, AudioEditorActivity.class);
    }

    @Test
    public void trimPlaysWithAWaveformAndWritesTheRange() {
        AudioListActivity list = openAudioList();
        shadowOf(list.listView).performItemClick(1);
        AudioEditorActivity editor = follow(list, AudioEditorActivity.class);
        // Opening the editor starts playback, and its duration matches ffprobe's within 1 ms.
        assertTrue(editor.mediaPlayer.isPlaying());
        assertEquals(duration(six), editor.duration, 1);

        // A four-byte waveform fed through the shadow visualizer must reach the start of the
        // view's bytes unchanged.
        byte[] waveform = {(byte) 128, (byte) 255, 0, (byte) 128};
        shadowOf(editor.visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] wave) {
                System.arraycopy(waveform, 0, wave, 0, waveform.length);
                return 0;
            }
        });
        shadowOf(editor.visualizer).triggerDataCapture();
        byte[] shown = ReflectionHelpers.getField(editor.visualizerView, "bytes");
        assertArrayEquals(waveform, java.util.Arrays.copyOf(shown, waveform.length));

        // The thumbs are dragged to a quarter and to three quarters of the bar's length.
        setRange(editor.rangeSeekBar, 0.25f, 0.75f);
        // The range becomes ffmpeg's -ss start and -t length.
        assertEquals(editor.formatTime(editor.startPosition), editor.startTimeText);
        // The shown texts are the start time and the range length, end minus start, both in
        // formatTime form.
        assertEquals(editor.formatTime(editor.endPosition - editor.startPosition), editor.durationText);
        // The range is kept before trimming so the output's length can be compared with it within
        // 100 ms.
        long range = editor.endPosition - editor.startPosition;
        editor.trimButton.performClick();
        waitFor(editor::isFinishing);

        // The trim keeps the source's name, in the app's audio output folder.
        File trimmed = new File(storage, "Media Editor/audio_video_Editor_Audios/six.mp3");
        assertEquals(range, duration(trimmed), 100);
        // After trimming, the editor opens My Audios, which lists the new file alone.
        MyAudioActivity myAudios = follow(editor, MyAudioActivity.class);
        waitForRows(myAudios.listView, 1);
        assertEquals("six.mp3", text(row(myAudios.listView, 0), R.id.textView1));
    }

    @Test
    public void aTrimThatFailsStaysOnTheEditorAndListsNothing() {
        AudioListActivity list = openAudioList();
        AudioEditorActivity editor = openEditor(list, 1);
        // Deleting the source makes ffmpeg fail. The editor then only toasts "fail": it stays
        // open, starts nothing and registers no row for the output path.
        assertTrue(six.delete());
        editor.trimButton.performClick();
        waitFor(() -> "fail".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        assertEquals(0, mediaRows(new File(storage, "Media Editor/audio_video_Editor_Audios/six.mp3")));
    }

    @Test
    public void aTrimOfATrackAlreadySavedKeepsTheEarlierFile() throws Exception {
        // A file already at the output name is left untouched, and the trim writes 1six.mp3
        // instead. With the bar untouched, the output's length matches six.mp3 within 100 ms.
        File earlier = new File(storage, "Media Editor/audio_video_Editor_Audios/six.mp3");
        write(earlier, "earlier");
        AudioListActivity list = openAudioList();
        AudioEditorActivity editor = openEditor(list, 1);
        editor.trimButton.performClick();
        waitFor(editor::isFinishing);
        assertEquals("earlier", read(earlier));
        assertEquals(duration(six), duration(new File(earlier.getParentFile(), "1six.mp3")), 100);
    }

    @Test
    public void afterTheTrackEndsPlayRestartsItAndThenPauses() {
        // Simulates the end of the track: the player is paused at its full duration, then
        // onCompletion runs.
        AudioEditorActivity editor = openEditor(openAudioList(), 0);
        android.media.MediaPlayer player = editor.mediaPlayer;
        player.pause();
        shadowOf(player).setCurrentPosition(editor.duration);
        editor.onCompletion(player);
        editor.playPauseButton.performClick();
        assertTrue(player.isPlaying());
        // The seek to the start has landed (the host's player lands it only when its looper runs).
        shadowOf(player).setCurrentPosition(editor.startPosition);
        // With the position back at the start, this tap pauses rather than restarting.
        editor.playPauseButton.performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void leavingTheEditorReleasesThePlayerAndStopsPolling() {
        AudioListActivity list = openAudioList();
        shadowOf(list.listView).performItemClick(0);
        org.robolectric.android.controller.ActivityController<AudioEditorActivity> controller =
                org.robolectric.Robolectric.buildActivity(AudioEditorActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        AudioEditorActivity editor = controller.get();
        android.media.MediaPlayer player = editor.mediaPlayer;
        controller.pause().stop().destroy();
        // Destroying must leave the player in the END state and remove the handler's
        // progressUpdater callback.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(editor.handler.hasCallbacks(ReflectionHelpers.getField(editor, "progressUpdater")));
    }

    /**
     * Opens the merge screen from the audio merge button and waits for the given row count.
     */
    AudioMergeFragment openMerge(int rows) {
        AudioMergeFragment merge = follow(tapHomeButton(1, R.id.imageButtonAudioMerge), AudioMergeFragment.class);
        waitForRows(merge.listView, rows);
        return merge;
    }

    /**
     * Selects a row by clicking its realtive view, not by an item click on the list.
     */
    static void tapRow(ListView list, int position) {
        row(list, position).findViewById(R.id.realtive).performClick();
    }

    @Test
    public void mergeJoinsTwoSelectedAudiosAndRefusesAThird() throws Exception {
        // A third audio, in Ringtones, is listed too, so the merge screen shows three rows.
        audio("Ringtones", "two.mp3", 2);
        AudioMergeFragment merge = openMerge(3);
        // Rows 1 and 0 are chosen in that order. The third choice is refused by a dialog, and
        // selectedPositions stays [1, 0].
        tapRow(merge.listView, 1);
        tapRow(merge.listView, 0);
        tapRow(merge.listView, 2);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Select any two audios", ((TextView) refused.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(java.util.Arrays.asList(1, 0), merge.selectedPositions);

        // The tick item carries the selection over to SelectedAudioActivity.
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.tool_tick));
        SelectedAudioActivity selected = follow(merge, SelectedAudioActivity.class);
        waitForRows(selected.audioListView, 2);
        selected.mergeButton.performClick();
        waitFor(selected::isFinishing);

        // The merged name joins the stems in selection order, six then four, and its length is
        // their sum within 200 ms.
        File merged = new File(storage, "Media Editor/audio_video_Editor_Audios/six_four.mp3");
        assertEquals(duration(six) + duration(four), duration(merged), 200);
        MyAudioActivity myAudios = follow(selected, MyAudioActivity.class);
        waitForRows(myAudios.listView, 1);
        assertEquals("six_four.mp3", text(row(myAudios.listView, 0), R.id.textView1));
    }

    /**
     * Selects row 1 then row 0 on the merge screen and waits for both on the selected screen.
     */
    SelectedAudioActivity selectBoth(int rows) {
        AudioMergeFragment merge = openMerge(rows);
        tapRow(merge.listView, 1);
        tapRow(merge.listView, 0);
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.tool_tick));
        SelectedAudioActivity selected = follow(merge, SelectedAudioActivity.class);
        waitForRows(selected.audioListView, 2);
        return selected;
    }

    @Test
    public void aMergeThatFailsStaysOnTheScreenAndListsNothing() {
        SelectedAudioActivity selected = selectBoth(2);
        // Removing one input makes the merge fail: a "fail" toast, no finish, nothing started and
        // no row for six_four.mp3.
        assertTrue(four.delete());
        selected.mergeButton.performClick();
        waitFor(() -> "fail".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(selected.isFinishing());
        assertEquals(null, shadowOf(selected).getNextStartedActivity());
        assertEquals(0, mediaRows(new File(storage, "Media Editor/audio_video_Editor_Audios/six_four.mp3")));
    }

    @Test
    public void audiosOfTwoFormatsMergeIntoOnePlayableFile() throws Exception {
        // four.mp3 is deleted and every audio row is cleared, so only the WAV and M4A made next
        // are listed.
        four.delete();
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        File wav = audio("Music", "three.wav", 3);
        audio("Music", "two.m4a", 2);
        SelectedAudioActivity selected = selectBoth(2);
        selected.mergeButton.performClick();
        waitFor(selected::isFinishing);
        // The result is named two_three.wav and lasts the WAV's length plus the M4A's 2 seconds,
        // within 200 ms.
        assertEquals(duration(wav) + 2000, duration(new File(storage, "Media Editor/audio_video_Editor_Audios/two_three.wav")), 200);
    }

    @Test
    public void mergeOfOneAudioOnlyPrompts() {
        AudioMergeFragment merge = openMerge(2);
        tapRow(merge.listView, 0);
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.tool_tick));
        SelectedAudioActivity selected = follow(merge, SelectedAudioActivity.class);
        waitForRows(selected.audioListView, 1);
        // With one audio selected, the merge button only shows a prompt, and the output folder is
        // never created.
        selected.mergeButton.performClick();
        assertEquals("Need to select two audios before they can be synthesized",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(new File(storage, "Media Editor/audio_video_Editor_Audios").exists());
    }

    @Test
    public void myAudiosOpensRenamesSharesDetailsAndDeletes() throws Exception {
        // A 1 second file placed directly in the output folder stands for a saved audio.
        File mine = audio("Media Editor/audio_video_Editor_Audios", "mine.mp3", 1);
        MyAudioActivity myAudios = start(MyAudioActivity.class, null);
        ListView list = myAudios.listView;
        waitForRows(list, 1);

        // Runs open, share, details, rename to renamed.mp3 and delete, waiting until row 0 shows
        // the new name.
        useSavedFileOptions(myAudios, list, R.id.realtive, mine, "audio/*", "renamed.mp3",
                () -> "renamed.mp3".equals(text(row(list, 0), R.id.textView1)));
    }

    /** Renames the first of two saved audios to a name without an extension; both stay listed. */
    void renameToANameWithoutExtension(ListView list) throws Exception {
        File saved = new File(storage, "Media Editor/audio_video_Editor_Audios");
        String first = text(row(list, 0), R.id.textView1);
        // A name without an extension must still rename the file and keep both rows; the wait also
        // needs the old name gone from disk.
        renameFirst(list, R.id.realtive, "renamed");
        waitFor(() -> list.getAdapter().getCount() == 2 && !new File(saved, first).exists()
                && java.util.Arrays.asList(text(row(list, 0), R.id.textView1), text(row(list, 1), R.id.textView1)).contains("renamed"));
        // One more idle lets work queued after the rows update run before the disk check.
        ShadowLooper.idleMainLooper();
        assertTrue(new File(saved, "renamed").exists());
    }

    @Test
    public void myAudiosRenamesAmongSeveralFilesWithoutLosingOne() throws Exception {
        audio("Media Editor/audio_video_Editor_Audios", "one.mp3", 1);
        audio("Media Editor/audio_video_Editor_Audios", "two.mp3", 2);
        MyAudioActivity myAudios = start(MyAudioActivity.class, null);
        ListView list = myAudios.listView;
        waitForRows(list, 2);
        // A name in use is refused: both files stay as they were.
        File saved = new File(storage, "Media Editor/audio_video_Editor_Audios");
        String first = text(row(list, 0), R.id.textView1);
        String second = text(row(list, 1), R.id.textView1);
        long secondLength = new File(saved, second).length();
        renameFirst(list, R.id.realtive, second);
        ShadowLooper.idleMainLooper();
        assertTrue(new File(saved, first).exists());
        assertEquals(secondLength, new File(saved, second).length());
        // Then the rename without an extension runs on the same two files.
        renameToANameWithoutExtension(list);
    }

    @Test
    public void theMyAudiosPageRenamesAmongSeveralFilesAndAsksForStorageItself() throws Exception {
        audio("Media Editor/audio_video_Editor_Audios", "one.mp3", 1);
        audio("Media Editor/audio_video_Editor_Audios", "two.mp3", 2);
        // Storage reading is denied first, so the page itself must request it.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The home is driven by a controller so it can be paused and resumed.
        org.robolectric.android.controller.ActivityController<com.dalravik.video.cut.sucess.light.TabStartActivity> controller =
                org.robolectric.Robolectric.buildActivity(com.dalravik.video.cut.sucess.light.TabStartActivity.class).setup().visible();
        com.dalravik.video.cut.sucess.light.TabStartActivity home = controller.get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.pager);
        // Page 4 holds My Audios; its fragment is then looked up among the support fragments.
        pager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        MyAudioListFragment page = null;
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyAudioListFragment) {
                page = (MyAudioListFragment) fragment;
            }
        }
        ListView list = page.listView;
        // A refusal reaches the page, which does not ask again each time it resumes.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The last request is answered with a denial, using the request's own code and
        // permissions.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertTrue(request == shadowOf(home).getLastRequestedPermission());
        // Once storage is allowed, the page lists the saved audios.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        controller.pause().resume();
        // The resume after the grant loads the two saved audios.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        renameToANameWithoutExtension(list);
        // Coming back to the page reloads it while its rows are shown.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        waitForRows(list, 2);
    }

    @Test
    public void formatsAndTheMergeNameFollowTheirRules() {
        assertEquals("0", MyAudioActivity.formatFileSize(-1));
        assertEquals("1.5 KB", SelectedAudioActivity.formatFileSize(1536));
        assertEquals("01:02:03", new AudioListActivity().formatDuration(3723000));
        assertEquals("01:02:03.456", new AudioEditorActivity().formatTime(3723456));
        assertEquals("song", SelectedAudioActivity.stripExtension("/music/x.y/song.mp3"));
    }
}
