/*
 * Lets the user trim a video chosen from AlbumWiseVideosActivity.videos. It plays the clip, takes
 * a start and end from a range seek bar, and on the cut button runs FFmpeg to copy that span into
 * a new file. Range changes go through onRangeSeekBarValuesChanged into updateRange, which sets
 * startMillis, endMillis and the FFmpeg start and duration strings. progressRunnable polls the
 * player to move the seek bar, refresh the labels and pause at the range end. After a successful
 * cut, VideoEditorCutHandler registers the file with the media scanner and MediaStore, closes the
 * album screens and opens MyVideoListActivity.
 */
package com.dalravik.video.cut.sucess.light.videos;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.helpers.RangeSeekBar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoEditorActivity extends AppCompatActivity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener,RangeSeekBar.OnRangeSeekBarChangeListener {
	/**
	 * startTimeString and durationString are the HH:MM:SS values passed to FFmpeg as -ss and -t.
	 * fileName and outputPath hold the output name chosen in cutVideo, which the cancel button
	 * also reads.
	 */
	String outputPath,mimeSubtype,title,selectedDuration,startTimeText,moviePath,startTimeString,durationString;
	/**
	 * startMillis and endMillis are the selected range in milliseconds. totalDuration is the clip
	 * length and also the seek bar maximum. An endMillis of zero turns off the end check in
	 * progressRunnable.
	 */
	int totalDuration,position,endMillis,startMillis;
	TextView titleView,maxDurView,minDurView;
	VideoView videoView;
	File videokitDir;
	SeekBar seekBar;
	Button cutButton;
	ProgressDialog progressDialog;
	RelativeLayout rangeLayout;
	/**
	 * Set by onCompletion and cleared when a tap restarts playback.
	 */
	boolean completed = false;
	RangeSeekBar<Integer> rangeSeekBar;
	Handler handler = new Handler();
	FFmpeg ffmpeg;
	String fileName;
	ImageButton playPauseButton;
	/**
	 * Each tick shows the range end in minDurView and the current position in maxDurView, and
	 * moves the seek bar to the position. Reaching endMillis also switches the button icon back to
	 * play.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			int currentPosition = videoView.getCurrentPosition();
			// Update the max and min duration info
			minDurView.setText(formatTime(endMillis));
			maxDurView.setText(formatTime(currentPosition));

			seekBar.setProgress(currentPosition);
			// Reposting comes before the end check, so the loop keeps running while paused. Only
			// removeCallbacks in onStartTrackingTouch and onDestroy stops it.
			handler.postDelayed(this, 100);
			if (endMillis != 0) {
				if (endMillis == videoView.getCurrentPosition()
						|| endMillis < videoView.getCurrentPosition()) {
					videoView.pause();
					playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
				}
			}
		}
	};

	/**
	 * Turns milliseconds into zero-padded HH:MM:SS, dropping the leftover milliseconds; hours wrap
	 * at 24. For example, 3,725,000 ms gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, so
	 * "01:02:05".
	 */
	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTime(long millis) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes,
                seconds);

	}

	/**
	 * A moved start thumb seeks to the new start. A moved end thumb seeks one second before the
	 * new end so that part of the clip is shown; if both moved, that second seek wins. For
	 * example, min 5000 and max 20000 give a start of "00:00:05" and a duration of "00:00:15". The
	 * Integer arguments are unboxed, so a null value throws NullPointerException.
	 */
	public void updateRange(RangeSeekBar<?> bar, Integer minValue, Integer maxValue){
		if(startMillis != minValue)
			videoView.seekTo(minValue);
		if(endMillis != maxValue){
			videoView.seekTo(maxValue-1000);
		}
		startMillis = minValue;
		endMillis = maxValue;
		seekBar.setSecondaryProgress(minValue);
		startTimeString = formatTime(minValue);
		durationString = formatTime(maxValue - minValue);
        seekBar.setProgress(minValue);
    }

	/**
	 * Only the first tick is scheduled here; progressRunnable reposts itself after that.
	 */
	public void startProgressUpdates() {
        handler.postDelayed(progressRunnable, 100);
    }
	/**
	 * onFinish registers the cut and moves on only after onSuccess; after a failed cut the editor
	 * stays.
	 */
	class VideoEditorCutHandler extends ExecuteBinaryResponseHandler{
		final File outputFile;
		/**
		 * Set only by onSuccess and read in onFinish to decide whether to publish the output.
		 */
		boolean succeeded;
		VideoEditorCutHandler(File outputFile){
			this.outputFile = outputFile;
		}

		@Override
		public void onFailure(String s) {
			Toast.makeText(VideoEditorActivity.this,"fail",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String s) {
			succeeded = true;
		}

		@Override
		public void onProgress(String s) {

		}

		@Override
		public void onStart() {
			// The dialog is built when the command starts. Its Cancel button kills the running
			// FFmpeg process and deletes the partial output.
			progressDialog = new ProgressDialog(VideoEditorActivity.this);
			progressDialog.setMessage("Processing");
			DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
									int which) {
					if (ffmpeg.isFFmpegCommandRunning()) {
                        // Builds the same path as cutVideo from the fileName field, which already
                        // holds any "1" prefixes added there.
                        File failedFile = new File(Environment.getExternalStorageDirectory()+"/Media Editor/audio_video_Editor_Videos"+File.separator+fileName);
                        if(failedFile.exists()){
                            failedFile.delete();

                        }
						ffmpeg.killRunningProcesses();
					}
					dialog.dismiss();
				}
			};
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",cancelClick);
			progressDialog.show();

		}

		@Override
		public void onFinish() {
			// Runs after both success and failure, so the dialog always closes.
			progressDialog.dismiss();
			if (!succeeded) {
				return;
			}
			MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});
			ContentValues values = new ContentValues();
			// outputPath names the same file as outputFile, so the scan and the MediaStore row
			// refer to one video.
			values.put(MediaStore.Video.Media.DATA, outputPath);
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
			VideoEditorActivity.this.getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(VideoEditorActivity.this,
					MyVideoListActivity.class);
			// Closes the album screens through their static references before the list opens.
			AlbumWiseVideosActivity.instance.finish();
			VideoAlbumListActivity.currentActivity.finish();

			startActivity(intent);
			VideoEditorActivity.this.finish();
		}
	}

	public void cutVideo() {
		try {
			
			// If there is no slash, lastIndexOf returns -1 and the whole string becomes the name.
			// For example, "/dcim/clip.mp4" gives "clip.mp4", and if that exists the next tries
			// are "1clip.mp4", then "11clip.mp4".
			fileName = moviePath.substring(moviePath.lastIndexOf("/") + 1);
			File outputParentDir = new File(Environment.getExternalStorageDirectory().toString() + "/Media Editor/audio_video_Editor_Videos");
			if(!outputParentDir.exists())
				outputParentDir.mkdirs();
				outputPath = Environment.getExternalStorageDirectory() + "/Media Editor/audio_video_Editor_Videos"+ File.separator + fileName ;
                File outputFile = new File(Environment.getExternalStorageDirectory()+"/Media Editor/audio_video_Editor_Videos"+File.separator+fileName);
                // On a name clash "1" is prepended until the name is new.
                while(outputFile.exists())
                {
                    fileName = "1"+fileName;
                    outputPath = Environment.getExternalStorageDirectory() + "/Media Editor/audio_video_Editor_Videos"+ File.separator + fileName ;
                    outputFile = new File(outputPath);
                }
			// -ss sets the start time, -t the duration; streams are copied without re-encoding
			    ffmpeg.execute(new String[]{"-i",moviePath,"-ss",startTimeString, "-codec","copy","-t",durationString,Environment.getExternalStorageDirectory()+"/Media Editor/audio_video_Editor_Videos"+File.separator+fileName}, new VideoEditorCutHandler(outputFile));

		} catch (FFmpegCommandAlreadyRunningException e) {
			// Ignored if FFmpeg is already running
		}

	}

	/**
	 * Only the cut button uses this listener. It gets the FFmpeg instance that cutVideo and the
	 * cancel button depend on.
	 */
	public void onClick(View arg0) {
		ffmpeg = FFmpeg.getInstance(this);

		cutVideo();

	}

	/**
	 * Rewinds to the range start. The next tap starts playback and clears completed, so later
	 * taps toggle again.
	 */
	public void onCompletion(MediaPlayer arg0) {
		videoView.seekTo(startMillis);
		completed = true;

	}

	/**
	 * Views and the toolbar are always wired. The player, range bar and polling are set up only
	 * when the intent carries a position and the album list exists.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		playPauseButton  = (ImageButton)findViewById(R.id.play_pause);
        titleView = (TextView)findViewById(R.id.textView3);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowHomeEnabled(true);
		}
		playPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// True only when the position is strictly before endMillis. In that case a tap
				// resumes after completion or toggles play and pause; at or past the end it
				// restarts from startMillis.
				if (endMillis != videoView.getCurrentPosition()
						&& endMillis >= videoView.getCurrentPosition()) {
					if (completed) {
						videoView.start();
						completed = false;
						playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
					} else {
						if (videoView.isPlaying()) {
							videoView.pause();
							playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
						} else {
							videoView.start();
							playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
						}
					}
				} else {
					videoView.seekTo(startMillis);
					seekBar.setProgress(startMillis);
					seekBar.setSecondaryProgress(startMillis);
					videoView.start();
					playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);

				}
			}
		});
		// -1 when the extra is missing, which leaves the editor without a video.
		position = getIntent().getIntExtra("position", -1);
		videoView = (VideoView) findViewById(R.id.videoView1);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		rangeLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
		cutButton = (Button) findViewById(R.id.button1);
		
		maxDurView = (TextView)findViewById(R.id.max_dur);
		minDurView = (TextView)findViewById(R.id.min_dur);
		videokitDir = new File(Environment.getExternalStorageDirectory() + "/videokit/");
		if (position != -1
				&& AlbumWiseVideosActivity.videos != null) {
			totalDuration = (int)AlbumWiseVideosActivity.videos.get(position)
					.getDuration();

				moviePath = AlbumWiseVideosActivity.videos.get(position)
						.getMoviePath();
				title = AlbumWiseVideosActivity.videos.get(position).getTitle();
				String mime = AlbumWiseVideosActivity.videos.get(position).getMimeType();
				// Keeps the text after the last slash, so "video/mp4" gives "mp4".
				String[] split = mime.split("\\/");
				mimeSubtype = split[split.length - 1];
			
			videoView.setVideoPath(moviePath);
			videoView.start();
			titleView.setText(title);
			videoView.setOnCompletionListener(this);
			videoView.setOnTouchListener(this);
			cutButton.setOnClickListener(this);
			videoView.start();
			seekBar.setProgress(0);
			seekBar.setMax(totalDuration);
			startProgressUpdates();

			seekBar.setOnSeekBarChangeListener(this);
			// The range bar spans 0 to totalDuration ms. endMillis starts at the full length, so
			// polling pauses only at the real end.
			rangeSeekBar = new RangeSeekBar<Integer>(0, totalDuration, this);
		    rangeLayout.addView(rangeSeekBar);
		    rangeSeekBar.setOnRangeSeekBarChangeListener(this);
			endMillis= totalDuration;
			maxDurView.setText("00:00:00");
			startTimeText = "00:00:00";
			selectedDuration = durationString;
			// Initial labels follow progressRunnable's layout: minDurView holds the end and
			// maxDurView the position.
			minDurView.setText(formatTime(totalDuration));
			startTimeString = "00:00:00";
			// These defaults make a cut with an untouched range copy the whole clip.
			durationString = formatTime(totalDuration);
			
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(progressRunnable);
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
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		// Stops polling while the user drags, so ticks don't move the thumb. onStopTrackingTouch
		// restarts it. onProgressChanged is empty, so dragging does not seek the video.
		handler.removeCallbacks(progressRunnable);

	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		startProgressUpdates();
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent arg1) {
		if (endMillis != videoView.getCurrentPosition()
				&& endMillis >= videoView.getCurrentPosition()) {
			if (completed) {
				videoView.start();
				completed = false;
				playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
			} else {
				if (videoView.isPlaying()) {
					videoView.pause();
					playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
				} else {
					videoView.start();
					playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
				}
			}
		} else {
			videoView.seekTo(startMillis);
			seekBar.setProgress(startMillis);
			seekBar.setSecondaryProgress(startMillis);
			videoView.start();
			playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);

		}
		return false;
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
		// The casts rely on the bar having been built with Integer bounds in onCreate.
		updateRange(bar, (Integer) minValue, (Integer) maxValue);
	}

}
