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

    File audio(String folder, String name, int seconds) throws Exception {
        return media(folder, name, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/mpeg",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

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
        assertEquals("00:00:04", text(row, R.id.textView2));
        assertEquals("|| " + AudioListActivity.formatFileSize(four.length()), text(row, R.id.size1));
        assertTrue(text(row, R.id.size1).matches("\\|\\| [\\d.]+ KB"));
        assertEquals("|| mp3", text(row, R.id.format));
        assertTrue(text(row, R.id.date).matches("\\w+ \\d\\d, \\d{4}"));
        assertTrue(text(row, R.id.time).matches("\\d\\d:\\d\\d \\w+"));
    }

    @Test
    public void trimPlaysWithAWaveformAndWritesTheRange() {
        AudioListActivity list = openAudioList();
        shadowOf(list.listView).performItemClick(1);
        AudioEditorActivity editor = follow(list, AudioEditorActivity.class);
        assertTrue(editor.mediaPlayer.isPlaying());
        assertEquals(duration(six), editor.duration, 1);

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

        setRange(editor.rangeSeekBar, 0.25f, 0.75f);
        // The range becomes ffmpeg's -ss start and -t length.
        assertEquals(editor.formatTime(editor.startPosition), editor.startTimeText);
        assertEquals(editor.formatTime(editor.endPosition - editor.startPosition), editor.durationText);
        long range = editor.endPosition - editor.startPosition;
        editor.trimButton.performClick();
        waitFor(editor::isFinishing);

        File trimmed = new File(storage, "Media Editor/audio_video_Editor_Audios/six.mp3");
        assertEquals(range, duration(trimmed), 100);
        MyAudioActivity myAudios = follow(editor, MyAudioActivity.class);
        waitForRows(myAudios.listView, 1);
        assertEquals("six.mp3", text(row(myAudios.listView, 0), R.id.textView1));
    }

    AudioMergeFragment openMerge(int rows) {
        AudioMergeFragment merge = follow(tapHomeButton(1, R.id.imageButtonAudioMerge), AudioMergeFragment.class);
        waitForRows(merge.listView, rows);
        return merge;
    }

    static void tapRow(ListView list, int position) {
        row(list, position).findViewById(R.id.realtive).performClick();
    }

    @Test
    public void mergeJoinsTwoSelectedAudiosAndRefusesAThird() throws Exception {
        audio("Ringtones", "two.mp3", 2);
        AudioMergeFragment merge = openMerge(3);
        tapRow(merge.listView, 1);
        tapRow(merge.listView, 0);
        tapRow(merge.listView, 2);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Select any two audios", ((TextView) refused.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(java.util.Arrays.asList(1, 0), merge.selectedPositions);

        merge.onOptionsItemSelected(new RoboMenuItem(R.id.tool_tick));
        SelectedAudioActivity selected = follow(merge, SelectedAudioActivity.class);
        waitForRows(selected.audioListView, 2);
        selected.mergeButton.performClick();
        waitFor(selected::isFinishing);

        File merged = new File(storage, "Media Editor/audio_video_Editor_Audios/six_four.mp3");
        assertEquals(duration(six) + duration(four), duration(merged), 200);
        MyAudioActivity myAudios = follow(selected, MyAudioActivity.class);
        waitForRows(myAudios.listView, 1);
        assertEquals("six_four.mp3", text(row(myAudios.listView, 0), R.id.textView1));
    }

    @Test
    public void mergeOfOneAudioOnlyPrompts() {
        AudioMergeFragment merge = openMerge(2);
        tapRow(merge.listView, 0);
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.tool_tick));
        SelectedAudioActivity selected = follow(merge, SelectedAudioActivity.class);
        waitForRows(selected.audioListView, 1);
        selected.mergeButton.performClick();
        assertEquals("Need to select two audios before they can be synthesized",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(new File(storage, "Media Editor/audio_video_Editor_Audios").exists());
    }

    @Test
    public void myAudiosOpensRenamesSharesDetailsAndDeletes() throws Exception {
        File mine = audio("Media Editor/audio_video_Editor_Audios", "mine.mp3", 1);
        MyAudioActivity myAudios = start(MyAudioActivity.class, null);
        ListView list = myAudios.listView;
        waitForRows(list, 1);

        useSavedFileOptions(myAudios, list, R.id.realtive, mine, "audio/*", "renamed.mp3",
                () -> "renamed.mp3".equals(text(row(list, 0), R.id.textView1)));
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
