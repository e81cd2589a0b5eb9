/*
 * Trims a video chosen from SelectVideoActivity.videoList and hands the result back to the calling
 * screen. Range bar changes reach updateRange, which sets the range and the FFmpeg start and
 * duration strings. progressRunnable polls playback and pauses at the range end. A cut copies the
 * span into "Video Editor/Videos" on external storage and refuses if a file with that name already
 * exists. On success VideoViewCutHandler finishes with RESULT_OK and the output path; touching the
 * video is the only playback control.
 */
package com.dalravik.video.cut.sucess.light.videos;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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

public class VideoViewEditorActivity extends AppCompatActivity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener,RangeSeekBar.OnRangeSeekBarChangeListener {
	/**
	 * startTimeString and durationString are passed to FFmpeg as -ss and -t.
	 */
	String outputName,mimeSubtype,title,startText,moviePath,startTimeString,durationString;
	/**
	 * startMillis and endMillis hold the selected range in milliseconds. totalDuration is the clip
	 * length and the seek bar maximum.
	 */
	int totalDuration,position,endMillis,startMillis;
	RelativeLayout rangeLayout;
	boolean completed = false;
	RangeSeekBar<Integer> rangeSeekBar;
	SeekBar seekBar;
	Button cutButton;
	File videokitDir;
	TextView minDurView,maxDurView;
	VideoView videoView;
	ProgressDialog progressDialog;
	Handler handler = new Handler();
	FFmpeg ffmpeg;
	/**
	 * Polls every 100 ms until removed (while dragging and at destroy) and pauses at or past
	 * endMillis. Here maxDurView shows the range end and minDurView the position. No play icon is
	 * updated.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			int currentPosition = videoView.getCurrentPosition();
			maxDurView.setText(formatTime(endMillis));
			minDurView.setText(formatTime(currentPosition));

			seekBar.setProgress(currentPosition);
			handler.postDelayed(this, 100);
			if (endMillis != 0) {
				if (endMillis == videoView.getCurrentPosition()
						|| endMillis < videoView.getCurrentPosition()) {
					videoView.pause();
				}
			}
		}
	};

	/**
	 * Converts milliseconds to HH:MM:SS, dropping the leftover milliseconds and wrapping hours at
	 * 24. For example, 90,500 ms gives "00:01:30".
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
	 * A moved start thumb seeks to the start, and a moved end thumb seeks one second before the
	 * end. For example, min 2000 and max 12000 give a start of "00:00:02" and a duration of
	 * "00:00:10".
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

	public void startProgressUpdates() {
        handler.postDelayed(progressRunnable, 100);
    }
	/**
	 * RESULT_OK with the "path" extra is returned only after onSuccess; after a failure the editor
	 * stays.
	 */
	class VideoViewCutHandler extends ExecuteBinaryResponseHandler{
		/**
		 * Returned to the caller in the "path" extra.
		 */
		final String outputPath;
		/**
		 * Set only by onSuccess and checked in onFinish.
		 */
		boolean succeeded;
		VideoViewCutHandler(String outputPath){
			this.outputPath = outputPath;
		}

		@Override
		public void onFailure(String s) {
			Toast.makeText(VideoViewEditorActivity.this,"fail", Toast.LENGTH_SHORT).show();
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
			// There is no cancel button here, so the dialog stays until FFmpeg finishes.
			progressDialog = new ProgressDialog(VideoViewEditorActivity.this);
			progressDialog.setMessage("Processing");
			progressDialog.show();

		}

		@Override
		public void onFinish() {
			// Runs after both success and failure, so the dialog always closes.
			progressDialog.dismiss();
			if (!succeeded) {
				return;
			}
			Intent resultIntent = new Intent();
			resultIntent.putExtra("path",outputPath);
			setResult(RESULT_OK,resultIntent);
			finish();
		}
	}

	public void cutVideo() {
		try {
			
			// With no slash, lastIndexOf gives -1 and the whole path is used as the name.
			String fileName = moviePath.substring(moviePath.lastIndexOf("/") + 1);
    		File outputParentDir = new File(Environment.getExternalStorageDirectory()
					.toString() + "/Video Editor/Videos");
			if(!outputParentDir.exists())
				outputParentDir.mkdirs();
				String outputPath = Environment.getExternalStorageDirectory() + "/Video Editor/Videos" + File.separator + fileName ;
				File outputFile = new File(Environment.getExternalStorageDirectory() + "/Video Editor/Videos" + File.separator + fileName);
				// The alert asks for the saved file to be renamed; nothing is cut over it.
				if(outputFile.exists())
				{
					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
					dlgAlert.setTitle("File already Exits");
					dlgAlert.setMessage("File with name"+fileName + "already exists on the destination folder 'Video Editor' rename it");
					dlgAlert.setPositiveButton("OK",null);
					dlgAlert.show();
					return;
				}
			// -ss sets the start time, -t the duration; streams are copied without re-encoding
			ffmpeg.execute(new String[]{"-i", moviePath, "-ss", startTimeString, "-codec", "copy","-t",durationString,Environment.getExternalStorageDirectory() + "/Video Editor/Videos" + File.separator + fileName},new VideoViewCutHandler(outputPath));
		} catch (FFmpegCommandAlreadyRunningException e) {
			// Ignored if FFmpeg is already running
		}
	}

	/**
	 * Only the cut button uses this listener. It fetches the FFmpeg instance that cutVideo needs.
	 */
	public void onClick(View arg0) {
		ffmpeg = FFmpeg.getInstance(this);

		cutVideo();

	}

	/**
	 * Only marks completion, with no rewind. The next touch starts playback and clears completed,
	 * so later touches toggle again.
	 */
	public void onCompletion(MediaPlayer arg0) {
		completed = true;

	}

	/**
	 * The player, range bar and polling start only when the intent carries a position and the
	 * selection list exists.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowHomeEnabled(true);
		}
		position = getIntent().getIntExtra("position", -1);
		videoView = (VideoView) findViewById(R.id.videoView1);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		rangeLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
		cutButton = (Button) findViewById(R.id.button1);
		minDurView= (TextView) findViewById(R.id.min_dur);
		maxDurView= (TextView) findViewById(R.id.max_dur);
		videokitDir = new File(Environment.getExternalStorageDirectory()
				+ "/videokit/");
		if (position != -1
				&& SelectVideoActivity.videoList != null) {
			totalDuration = (int) SelectVideoActivity.videoList.get(position)
					.getDuration();

				moviePath = SelectVideoActivity.videoList.get(position)
						.getMoviePath();
				title = SelectVideoActivity.videoList.get(position).getTitle();
				String mime = SelectVideoActivity.videoList.get(position)
						.getMimeType();
				String[] split = mime.split("\\/");
				// Keeps the text after the last slash, for example "mp4" from "video/mp4".
				mimeSubtype = split[split.length - 1];
			
			videoView.setVideoPath(moviePath);
			videoView.start();
			videoView.setOnCompletionListener(this);
			videoView.setOnTouchListener(this);
			cutButton.setOnClickListener(this);
			videoView.start();
			seekBar.setProgress(0);
			seekBar.setMax(totalDuration);
			startProgressUpdates();

			seekBar.setOnSeekBarChangeListener(this);
			// The range bar spans 0 to totalDuration ms. endMillis starts at the full length.
			rangeSeekBar = new RangeSeekBar<Integer>(0, totalDuration, this);
		    rangeLayout.addView(rangeSeekBar);
		    rangeSeekBar.setOnRangeSeekBarChangeListener(this);
			endMillis= totalDuration;
			// Matches progressRunnable: minDurView holds the position and maxDurView the range
			// end.
			minDurView.setText("00:00:00");
			startText = "00:00:00";
			outputName = durationString;
			maxDurView.setText(formatTime(totalDuration));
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
		// Stops polling while dragging, and onStopTrackingTouch restarts it. onProgressChanged is
		// empty, so dragging does not seek the video.
		handler.removeCallbacks(progressRunnable);

	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		startProgressUpdates();
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent arg1) {
		// Resumes or toggles only while the position is strictly before endMillis. At or past the
		// end it restarts from startMillis and also clears completed. Returning false leaves the
		// event unconsumed.
		if (endMillis != videoView.getCurrentPosition()
				&& endMillis >= videoView.getCurrentPosition()) {
			if (completed) {
				videoView.start();
				completed = false;
			} else {
				if (videoView.isPlaying()) {
					videoView.pause();
				} else {
					videoView.start();
				}
			}
		} else {
			videoView.seekTo(startMillis);
			seekBar.setProgress(startMillis);
			seekBar.setSecondaryProgress(startMillis);
			videoView.start();
			completed = false;
		}
		return false;
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
		// The casts rely on the bar having been built with Integer bounds in onCreate.
		updateRange(bar, (Integer) minValue, (Integer) maxValue);
	}
}
