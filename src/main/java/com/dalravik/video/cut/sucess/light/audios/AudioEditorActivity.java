/*
 * Plays one track from AudioListActivity's shared list, chosen by the "position" extra, with a
 * live waveform, a progress bar and a range bar that marks the part to keep. It then cuts that
 * part with FFmpeg into a folder on external storage. Range changes feed startPosition,
 * endPosition and the time strings that trimAudio passes on, and progressUpdater pauses playback
 * at the range end. Playback starts in onCreate, or from Android M on only after RECORD_AUDIO is
 * granted. A successful trim is added to MediaStore and MyAudioActivity opens.
 */
package com.dalravik.video.cut.sucess.light.audios;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.helpers.RangeSeekBar;
import com.dalravik.video.cut.sucess.light.helpers.VisualizerView;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AudioEditorActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.OnRangeSeekBarChangeListener {

    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    Visualizer visualizer;
    /**
     * Track length in milliseconds from the chosen list entry; it is the seek bar maximum and the
     * range bar's upper bound.
     */
    int duration;
    ImageButton playPauseButton;
    Handler handler = new Handler();
    boolean completed = false;
    String title;
    String musicPath;
    /**
     * Index into AudioListActivity.audioList, read from the "position" extra.
     */
    int position;
    /**
     * Trim range in milliseconds, kept in step with the range bar by applyRangeValues. endPosition
     * starts as the full duration, and a value of 0 turns off the stop-at-end check.
     */
    int startPosition;
    int endPosition;
    /**
     * Length of the range as formatted by formatTime, passed to FFmpeg as the -t value.
     */
    String durationText;
    Button trimButton;
    ProgressDialog progressDialog;
    FFmpeg ffmpeg;
    /**
     * Matched against the code handed back in onRequestPermissionsResult.
     */
    final int permissionRequestCode = 555;
    VisualizerView visualizerView;
    RelativeLayout seekLayout;
    RangeSeekBar<Integer> rangeSeekBar;
    /**
     * Start of the range in the same form, passed as -ss; the default means the start of the
     * track.
     */
    String startTimeText = "00:00:00";
    /**
     * Output file name, picked by trimAudio and used by the Cancel button to delete that file.
     */
    String fileName;

    /**
     * Polls the player every 100 ms on the main thread to move the seek bar and pause once
     * playback reaches endPosition. It reposts itself before the end check, so the loop keeps
     * running while paused. It stops only when it finds no player, and then stays stopped until
     * startProgressUpdates runs again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, 100);// Looping the thread after 0.1
                // seconds
                if (endPosition != 0) {
                    // Polling can overshoot the end by up to one tick, so the second branch
                    // catches positions past it: with endPosition 30000, a poll at 30040 pauses
                    // there.
                    if ((endPosition == mediaPlayer.getCurrentPosition())) {
                        mediaPlayer.pause();
                        playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
                    } else if (endPosition < mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.pause();
                        playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
                    }
                }
            }
        }
    };

    /**
     * Handles the trim command. onStart shows a non-cancelable dialog with its own Cancel button.
     * onFinish registers the output and moves on to MyAudioActivity once the command succeeded.
     */
    class TrimResultHandler extends ExecuteBinaryResponseHandler {

        /**
         * Full path of the output, the same path trimAudio gives FFmpeg as its last argument.
         */
        final String outputPath;
        /**
         * Set by onSuccess and read by onFinish to tell success from failure.
         */
        boolean succeeded;

        TrimResultHandler(String outputPath) {
            this.outputPath = outputPath;
        }

        @Override
        public void onSuccess(String message) {
            succeeded = true;
        }

        @Override
        public void onProgress(String message) {
        }

        @Override
        public void onFailure(String message) {
            Toast.makeText(AudioEditorActivity.this, "fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart() {
            progressDialog = new ProgressDialog(AudioEditorActivity.this);
            progressDialog.setMessage("Processing");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (ffmpeg.isFFmpegCommandRunning()) {

                        // Removes the partly written output before the process is killed.
                        File file = new File(Environment.getExternalStorageDirectory() + "/Media Editor" + "/audio_video_Editor_Audios" + File.separator + fileName);

                        if (file.exists()) {
                            file.delete();
                        }

                        ffmpeg.killRunningProcesses();
                    }
                    dialog.dismiss();
                }
            });
            progressDialog.show();
        }

        public void onFinish() {
            progressDialog.dismiss();
            // A failed trim wrote nothing: onFailure has said so and the editor stays open.
            if (!succeeded) {
                return;
            }
            // Registers the trimmed file under the external audio collection of the media store.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, outputPath);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            AudioEditorActivity.this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(AudioEditorActivity.this, MyAudioActivity.class);
            // Closes the list screen through its static activity field as well as this editor,
            // leaving MyAudioActivity in front.
            AudioListActivity.activity.finish();
            startActivity(intent);
            AudioEditorActivity.this.finish();
        }
    }

    private void startPlayback() {
        // Lets the hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // MediaPlayer.create prepares the player and returns null if the file cannot be opened,
        // which the else branch treats as a corrupted file and closes the screen.
        mediaPlayer = MediaPlayer.create(AudioEditorActivity.this, Uri.fromFile(new File(musicPath)));

        if (mediaPlayer != null) {
            // The visualizer needs the player's audio session id, so it is built after create and
            // enabled before start.
            setupVisualizer();
            visualizer.setEnabled(true);
            mediaPlayer.setOnCompletionListener(AudioEditorActivity.this);
            mediaPlayer.start();
            playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
        } else {
            finish();
            Toast.makeText(AudioEditorActivity.this, "Corrupted File", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupVisualizer() {
        // Create the Visualizer object and attach it to our media player.
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // Uses the largest capture size the device allows, at index 1 of the min/max range, and
        // captures at half the maximum rate. Only waveform capture is on, so each waveform buffer
        // goes to visualizerView and the FFT callback stays idle.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                visualizerView.updateVisualizer(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTime(long millis) {
        // Example: 3723456 ms gives 1 h, 2 min, 3 s and 456 ms, so "01:02:03.456". Hours wrap at
        // 24, so 25 hours shows as 01.
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        int millisecond = (int) (millis % 1000);
        return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millisecond);
    }

    /**
     * A moved start thumb seeks to the new start. A moved end thumb seeks to one second before the
     * new end, so the last second plays before progressUpdater pauses. If both thumbs moved, the
     * end seek runs last and wins.
     */
    public void applyRangeValues(RangeSeekBar<?> rangeSeekBar, Integer startProgress, Integer endProgress) {
        if (startPosition != startProgress) {
            mediaPlayer.seekTo(startProgress);
        }
        if (endPosition != endProgress) {
            mediaPlayer.seekTo(endProgress - 1000);
        }
        startPosition = startProgress;
        endPosition = endProgress;
        // Example: a range of 5000 to 20000 ms gives startTimeText "00:00:05.000" and durationText
        // "00:00:15.000".
        startTimeText = formatTime(startProgress);
        durationText = formatTime(endProgress - startProgress);
        // Both bar marks go to the start even after an end seek; the next progressUpdater tick
        // moves the main progress to the real position.
        seekBar.setSecondaryProgress(startProgress);
        seekBar.setProgress(startProgress);

    }

    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    public void trimAudio() {
        try {
            File file;

            // The output keeps the source file name: "/x/Music/a.mp3" gives "a.mp3". A name
            // already saved there gets "1" in front until it is new, as "1a.mp3".
            fileName = musicPath.substring(musicPath.lastIndexOf("/") + 1);
            file = new File(Environment.getExternalStorageDirectory().toString() + "/Media Editor" + "/audio_video_Editor_Audios");
            if (!file.exists()) {
                file.mkdirs();
            }
            while (new File(file, fileName).exists()) {
                fileName = "1" + fileName;
            }


            // Seeks to startTimeText after opening the input, copies the streams without
            // re-encoding and stops after durationText. The output format follows the source
            // extension, since the file name is reused.
            final String[] complexCommand = {"-i", musicPath, "-ss", startTimeText, "-codec", "copy", "-t", durationText, Environment.getExternalStorageDirectory() + "/Media Editor" + "/audio_video_Editor_Audios" + File.separator + fileName};

            // Results arrive through TrimResultHandler's callbacks. If a command is already
            // running, execute throws and the tap is dropped without a message.
            ffmpeg.execute(complexCommand, new TrimResultHandler(Environment.getExternalStorageDirectory() + "/Media Editor" + "/audio_video_Editor_Audios" + File.separator + fileName));

        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trim:
                // The instance is fetched first because both trimAudio and the Cancel button use
                // the ffmpeg field.
                ffmpeg = FFmpeg.getInstance(this);
                trimAudio();
                break;
            case R.id.play_pause_button:
                // At or past the range end, playback restarts from the range start, so tapping
                // play replays the selected range.
                if ((endPosition == mediaPlayer.getCurrentPosition()) || endPosition < mediaPlayer.getCurrentPosition()) {
                    mediaPlayer.seekTo(startPosition);
                    seekBar.setProgress(startPosition);
                    seekBar.setSecondaryProgress(startPosition);
                    mediaPlayer.start();
                    completed = false;
                    playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
                    visualizer.setEnabled(true);
                } else {
                    // After onCompletion the flag forces a plain start. Otherwise a playing track
                    // pauses with the visualizer off, and a paused one resumes with it on.
                    if (completed) {
                        mediaPlayer.start();
                        completed = false;
                        playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
                    } else if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
                        visualizer.setEnabled(false);
                    } else {
                        mediaPlayer.start();
                        playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
                        visualizer.setEnabled(true);
                    }
                }

                break;
            default:
                break;

        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Read by the play/pause button to resume a track that ran to its end.
        completed = true;
        playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Everything below depends on AudioListActivity's static track list; if it is null,
        // nothing is set up and no playback starts.
        if (AudioListActivity.audioList != null) {
            position = getIntent().getIntExtra("position", -1);
            musicPath = AudioListActivity.audioList.get(position).getmusicPath();
            duration = (int) AudioListActivity.audioList.get(position).getDuration();
            title = AudioListActivity.audioList.get(position).getTitle();
            seekBar = (SeekBar) findViewById(R.id.seekBar1);
            trimButton = (Button) findViewById(R.id.trim);
            trimButton.setOnClickListener(this);
            visualizerView = (VisualizerView) findViewById(R.id.myvisualizerview);
            playPauseButton = (ImageButton) findViewById(R.id.play_pause_button);
            seekLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
            playPauseButton.setOnClickListener(this);
            seekBar.setProgress(0);
            seekBar.setMax(duration);
            // Polling begins before the player exists, but the first tick cannot run until
            // onCreate returns.
            startProgressUpdates();
            seekBar.setOnSeekBarChangeListener(this);
            // The range bar covers 0 to duration ms and starts fully open, which matches the
            // endPosition and durationText set below.
            rangeSeekBar = new RangeSeekBar<>(0, duration, this);

            seekLayout.addView(rangeSeekBar);
            rangeSeekBar.setOnRangeSeekBarChangeListener(this);
            endPosition = duration;
            durationText = formatTime(duration);

            // The Visualizer needs RECORD_AUDIO, which is a runtime permission from Android M on,
            // so playback waits for onRequestPermissionsResult unless the permission is already
            // granted. Both rationale branches make the same request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startPlayback();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) // checking the permissions
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                                permissionRequestCode);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                                permissionRequestCode); // request permission
                    }
                } else {// only if permission granted by user
                    startPlayback();
                }

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the poll first keeps progressUpdater from calling a released player, since
        // mediaPlayer is not set to null afterwards.
        handler.removeCallbacks(progressUpdater);
        // onPause has already paused the player, so it is released whether or not it plays.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            visualizer.setEnabled(false);
            visualizer.release();
            mediaPlayer.release();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            visualizer.setEnabled(false);
            playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
        // The range bar is built with Integer values, so these casts hold.
        applyRangeValues(bar, (Integer) minValue, (Integer) maxValue);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case permissionRequestCode:
                // A refused or empty result closes the editor, since playback and the waveform
                // start only from startPlayback.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPlayback();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling pauses during a drag so it does not pull the thumb back. onProgressChanged is
        // empty, so dragging moves only the thumb, and after release the next tick returns it to
        // the player's position.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startProgressUpdates();
    }
}
