package com.dalravik.video.cut.sucess.light.audios;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.video.cut.sucess.light.AppTestCase;
import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.TabStartActivity;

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

    File audio(String folder, String name, int seconds) throws Exception {
        return media(folder, name, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/mpeg",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

    TabStartActivity tapHomeAudioButton(int id) {
        TabStartActivity home = launch();
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> home.findViewById(id) != null);
        home.findViewById(id).performClick();
        return home;
    }

    AudioListActivity openAudioList() {
        AudioListActivity list = follow(tapHomeAudioButton(R.id.imageButtonAudioTrim), AudioListActivity.class);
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
        AudioMergeFragment merge = follow(tapHomeAudioButton(R.id.imageButtonAudioMerge), AudioMergeFragment.class);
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

    static AlertDialog chooseOption(ListView list, int option) {
        row(list, 0).findViewById(R.id.realtive).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options.getListView()).performItemClick(option);
        ShadowLooper.idleMainLooper();
        return options;
    }

    @Test
    public void myAudiosOpensRenamesSharesDetailsAndDeletes() throws Exception {
        File mine = audio("Media Editor/audio_video_Editor_Audios", "mine.mp3", 1);
        MyAudioActivity myAudios = start(MyAudioActivity.class, null);
        ListView list = myAudios.listView;
        waitForRows(list, 1);

        chooseOption(list, 0);
        Intent open = shadowOf(myAudios).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());
        assertEquals(mine.getAbsolutePath(), open.getData().getPath());

        chooseOption(list, 3);
        Intent share = shadowOf(myAudios).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(mine.getAbsolutePath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        chooseOption(list, 4);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("mine.mp3", ((TextView) details.findViewById(R.id.text1)).getText().toString());
        assertEquals(mine.getAbsolutePath(), ((TextView) details.findViewById(R.id.text4)).getText().toString());

        chooseOption(list, 1);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEditText(rename.getWindow().getDecorView());
        name.setText("renamed.mp3");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1 && "renamed.mp3".equals(text(row(list, 0), R.id.textView1)));
        File renamed = new File(mine.getParentFile(), "renamed.mp3");
        assertTrue(renamed.exists());
        assertFalse(mine.exists());

        chooseOption(list, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(renamed.exists());
        assertEquals(0, list.getAdapter().getCount());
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
