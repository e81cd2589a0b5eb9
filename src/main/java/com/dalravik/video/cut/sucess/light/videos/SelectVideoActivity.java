/*
 * Joins the first two videos of a selection into one file with FFmpeg, after listing the selection
 * for review. onCreate reads the chosen indices from the intent, LoadVideosTask copies those
 * entries from AllVideoListActivity.videoList into the static videoList, and VideoListAdapter
 * draws each row; tapping a row opens VideoViewEditorActivity. The merge button runs three FFmpeg
 * commands in turn: mergeVideos remuxes video one to temp1.ts, convertSecondVideo remuxes video
 * two to temp2.ts, and concatVideos joins them. Each command is started from the previous
 * handler's onFinish. outputFileName and progressDialog are shared by the whole chain, and
 * ConcatResponseHandler ends it.
 */
package com.dalravik.video.cut.sucess.light.videos;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.helpers.Video;
import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SelectVideoActivity extends AppCompatActivity implements View.OnClickListener {
    ListView listView;
    VideoListAdapter videoAdapter;
    /**
     * Indices into AllVideoListActivity.videoList, received as the "mylist" extra; their order
     * decides which videos count as first and second in the merge.
     */
    ArrayList<Integer> selectedPositions;
    Button mergeButton;
    LinearLayout commandOutputLayout;
    /**
     * videoList is static and is rebuilt empty in each onCreate, so it holds only the current
     * selection. outputFileName is the bare file name of the merge result, with no directory. It
     * is set in mergeVideos and may be lengthened in concatVideos before the Cancel button and
     * ConcatResponseHandler use it.
     */
    public static ArrayList<Video> videoList; String outputFileName;
    /**
     * Taken from FFmpeg.getInstance on each merge click and null until the first click, so every
     * step of the chain depends on onClick having run.
     */
    FFmpeg ffmpeg;
    /**
     * Created in the first step's onStart and dismissed by ConcatResponseHandler, so one dialog
     * stays up across all three commands.
     */
    ProgressDialog progressDialog;

    //utils
    public static String formatSize(long size) {
        // Zero and negative sizes both return "0" with no unit, since the logarithm below is
        // undefined for them.
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the integer part of the size's log base 1024. For example, 1536 bytes
        // gives 1.058, truncated to 1, and 1536/1024 prints as "1.5 KB"; 500 bytes gives 0 and
        // prints "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    //get file name without extension
    public static String fileNameWithoutExtension(String path)
    {
        //remove directory
        int start = path.lastIndexOf(System.getProperty("file.separator"));
        // Uses the platform separator, so "/sdcard/DCIM/holiday.mp4" becomes "holiday.mp4" here
        // and "holiday" below; only the last dot counts, so "a.b.mp4" gives "a.b".
        if (start != -1) path = path.substring(start + 1);

        //remove extension
        int end = path.lastIndexOf(".");
        if (end != -1) path = path.substring(0, end);

        return path;
    }
    /**
     * Hours wrap modulo 24, so 3,725,000 ms gives "01:02:05" and 25 hours shows as "01:00:00".
     */
    public String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d",
                (int) TimeUnit.MILLISECONDS.toHours(millis) % 24,
                (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    /**
     * Builds videoList off the UI thread while a non-cancelable dialog covers the screen. onCreate
     * must have set selectedPositions and created videoList before execute is called.
     */
    public class LoadVideosTask extends AsyncTask<String, Void, String> {

        private ProgressDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            try {

                loadingDialog = new ProgressDialog(SelectVideoActivity.this);
                loadingDialog.setMessage(getResources().getString(R.string.loading_videos));
                loadingDialog.setCancelable(false);
                loadingDialog.show();

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        @Override
        protected String doInBackground(String... strings) {


            // Copies Video references, not files, in the order of selectedPositions, so the list
            // order matches the selection order.
            for (int x = 0; x < selectedPositions.size(); x++) {
                videoList.add(AllVideoListActivity.videoList.get(selectedPositions.get(x)));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // result is always null, because doInBackground returns null; it is passed along
            // unused.
            showVideos(result);
        }

        private void showVideos(String result) {
            try {

                // The loading dialog closes before the adapter is attached; any exception is
                // printed and the list stays empty.
                loadingDialog.cancel();
                videoAdapter = new VideoListAdapter(SelectVideoActivity.this, videoList);
                listView.setAdapter(videoAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Wraps the shared videoList itself, so rows show whatever that list holds at the time they
     * are drawn.
     */
    public class VideoListAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<Video> videos;
        /**
         * Holds the most recently inflated row, not the row being bound or the one that is
         * clicked.
         */
        RelativeLayout currentItemLayout;

        public VideoListAdapter(Context context, ArrayList<Video> videos) {
            super();
            this.context = context;
            this.videos = videos;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row is inflated and its views cached in a VideoViewHolder tag
            // only when convertView is null; reused rows take the cached holder.
            VideoViewHolder holder = null;
            if (convertView == null) {
                holder = new VideoViewHolder();
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the root's layout parameters are not resolved
                // against the ListView.
                convertView = vi.inflate(R.layout.album_wise_video_single, null);

                holder.titleText = convertView.findViewById(R.id.title);
                holder.durationText = convertView.findViewById(R.id.durations);
                holder.dateText = convertView.findViewById(R.id.date);
                holder.sizeText = convertView.findViewById(R.id.size);
                holder.formatText = convertView.findViewById(R.id.format);
                holder.timeText = convertView.findViewById(R.id.time);
                holder.selectImage = convertView.findViewById(R.id.select_image);
                holder.thumbnail = convertView.findViewById(R.id.thumbimage);
                holder.overlayImage = convertView.findViewById(R.id.imageView55);
                holder.itemLayout = convertView.findViewById(R.id.ll1);
                currentItemLayout = (RelativeLayout) convertView;
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }

            Video mediaItem = (Video) getItem(position);

            // Thumbnails load only for rows with a path, at 200x200 and center-cropped, with the
            // default drawable shown until the frame is ready; a recycled row without a path keeps
            // its old image.
            if (mediaItem.getMoviePath() != null) {
                Uri uri = Uri.fromFile(new File(mediaItem.getMoviePath()));
                Glide.with(SelectVideoActivity.this)
                        .load(uri)
                        .override(200, 200)
                        .centerCrop()
                        .placeholder(getResources().getDrawable(R.drawable.ic_videodefalt))
                        .into(holder.thumbnail);

            }
            //get name and split extension; a row with no path shows no format and the epoch
            String moviePath = mediaItem.getMoviePath() != null ? mediaItem.getMoviePath() : "";
            // The lookahead splits only on the last dot of the file name: "clip.final.mp4" gives
            // ["clip.final", "mp4"], while a name with no dot gives one element, so the format
            // text is empty.
            String[] temp = moviePath.substring(moviePath.lastIndexOf("/") + 1).split("\\.(?=[^\\.]+$)");


            holder.titleText.setText(mediaItem.getTitle());

            Date lastModDate = new Date(new File(moviePath).lastModified());
            // Date and time come from the file's last-modified stamp, not from the media record:
            // full month name, two-digit day and year, then a 12-hour clock with an AM/PM marker,
            // in the default locale.
            DateFormat date = new SimpleDateFormat("MMMM dd, yyyy");
            String dateText = date.format(lastModDate);
            DateFormat time = new SimpleDateFormat("hh:mm aaa");
            String timeText = time.format(lastModDate);

            holder.dateText.setText(dateText);
            // Size and format start with " || " so they read as separated fields after the date in
            // the row.
            holder.sizeText.setText(" || " + formatSize(mediaItem.getSize()));
            holder.formatText.setText(" || " + (temp.length > 1 ? temp[1] : ""));
            holder.timeText.setText(timeText);
            String durationString = formatDuration(mediaItem.getDuration());


            holder.durationText.setText(durationString);


            holder.titleText.setText(mediaItem.getTitle());
            holder.durationText.setText(durationString);
            // The listener is replaced on every bind, so it carries the current position even when
            // the row view has been recycled.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentItemLayout.getId();
                    // Trims this video before the merge; the result comes back as request 1234.
                    Intent intent = new Intent(SelectVideoActivity.this, VideoViewEditorActivity.class);
                    // Only the row index is passed to the editor, not the video's path.
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1234);
                }
            });


            return convertView;
        }

    }
    /**
     * Caches a row's child views so a recycled row needs no new lookups; selectImage and
     * overlayImage are looked up but never set in getView.
     */
    class VideoViewHolder {
        TextView titleText;
        TextView durationText;
        TextView dateText;
        TextView sizeText;
        TextView formatText;
        TextView timeText;
        ImageView thumbnail;
        ImageView selectImage;
        ImageView overlayImage;
        RelativeLayout itemLayout;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_video_list);

        commandOutputLayout = (LinearLayout) findViewById(R.id.command_output);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
        }


        listView = (ListView) findViewById(R.id.album_wise_images_gridview);
        mergeButton = (Button) findViewById(R.id.button);
        mergeButton.setOnClickListener(this);
        // videoList must exist before LoadVideosTask runs, because doInBackground appends to it.
        videoList = new ArrayList<Video>();

        // Unchecked cast: the extra must be an ArrayList<Integer> of indices into
        // AllVideoListActivity.videoList.
        selectedPositions = (ArrayList<Integer>) getIntent().getSerializableExtra("mylist");

        new LoadVideosTask().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; returning true only lets the empty options menu be shown.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful return from the editor that getView starts. The toast shows
        // its "path" extra, or "null" if that extra is absent; videoList itself is not updated.
        if (requestCode == 1234 && resultCode == RESULT_OK) {

            Toast.makeText(this, "" + data.getStringExtra("path"), Toast.LENGTH_SHORT).show();
        }
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            // The toolbar's Up arrow acts the same as the Back button.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // The merge button is the only view registered with this listener.
        ffmpeg = FFmpeg.getInstance(this);
        mergeVideos();
    }

    public void mergeVideos() {

        // An empty list does nothing, and exactly one video shows the prompt below. With two or
        // more videos, only the first two are merged and later entries are ignored.
        if (videoList.size() > 0) {
            if (videoList.size() > 1) {
                try {
                    String firstvideopath = videoList.get(0).getMoviePath();

                    String secondvideopath = videoList.get(1).getMoviePath();

                    String prevname = firstvideopath.substring(firstvideopath.lastIndexOf("/") + 1);
                    String nextname = secondvideopath.substring(secondvideopath.lastIndexOf("/") + 1);

                    // The output takes the first file's stem and the second file's full name. For
                    // example, "/a/holiday.mp4" and "/b/beach.mp4" give "holiday_beach.mp4", so
                    // the extension comes from the second video.
                    String outputName = fileNameWithoutExtension(prevname);
                    outputName += '_' + nextname;

                    outputFileName = outputName;

                    File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Media Editor/audio_video_Editor_Videos");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // A name already saved gets "1" in front until it is new, before the first
                    // step, so Cancel at any step deletes only this merge's output.
                    while (new File(dir, outputFileName).exists()) {
                        outputFileName = "1" + outputFileName;
                    }
                    File tempDir = new File(Environment.getExternalStorageDirectory().toString() + "/Media Editor/.temp");
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    // Segments left over from an earlier run are deleted so each command writes a
                    // fresh file; both paths are fixed, so every merge shares them.
                    File file = new File(Environment.getExternalStorageDirectory() + "/Media Editor/.temp" + File.separator + "temp1" + ".ts");
                    File file1 = new File(Environment.getExternalStorageDirectory() + "/Media Editor/.temp" + File.separator + "temp2" + ".ts");
                    if (file.exists()) {
                        file.delete();
                    }
                    if (file1.exists()) {
                        file1.delete();
                    }
                    // Remuxes the first video into MPEG-TS without re-encoding. h264_mp4toannexb
                    // rewrites the H.264 stream to Annex B start codes, which the concat: protocol
                    // in concatVideos needs to join the segments byte after byte.
                    ffmpeg.execute(new String[]{"-i", firstvideopath, "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "mpegts", Environment.getExternalStorageDirectory() + "/Media Editor/.temp" + File.separator + "temp1" + ".ts"}, new ExecuteBinaryResponseHandler() {

                        @Override
                        public void onFailure(String s) {
                            // This handler only shows a toast; the next step starts from onFinish,
                            // not from onSuccess.
                            Toast.makeText(SelectVideoActivity.this, "fail", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onSuccess(String s) {

                        }



                        @Override
                        public void onProgress(String s) {
                        }

                        @Override
                        public void onStart() {
                            // The dialog is created in the first command's onStart, so it covers
                            // all three steps.
                            commandOutputLayout.removeAllViews();
                            progressDialog = new ProgressDialog(SelectVideoActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Merging");
                            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel deletes both segments and the output named by
                                    // outputFileName, then stops FFmpeg. If no command is running,
                                    // it only closes the dialog.
                                    if (ffmpeg.isFFmpegCommandRunning()) {
                                        File file = new File(Environment.getExternalStorageDirectory() + "/Media Editor/.temp" + File.separator + "temp1" + ".ts");
                                        File file1 = new File(Environment.getExternalStorageDirectory() + "/Media Editor/.temp" + File.separator + "temp2" + ".ts");
                                        // outputFileName already carries any "1" prefix added in
                                        // mergeVideos.
                                        File file2 = new File(Environment.getExternalStorageDirectory() + "/Media Editor/audio_video_Editor_Videos" + File.separator + outputFileName);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        if (file1.exists()) {
                                            file1.delete();
                                        }
                                        if (file2.exists()) {
                                            file2.delete();
                                        }
                                        ffmpeg.killRunningProcesses();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            progressDialog.show();
                        }

                        @Override
                        public void onFinish() {
                            // Step two starts from onFinish. onSuccess is empty, so the chain
                            // advances when a command completes, whatever its result.
                            convertSecondVideo();
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {


                }
            } else {
                new AlertDialog.Builder(this).setTitle("prompt").setMessage("Need to select two videos before they can be synthesized").
                        setPositiveButton("ok", null).show();
            }

        }

    }

    /**
     * Same remux as step one, for videoList entry 1 into temp2.ts. It relies on mergeVideos having
     * checked that at least two videos exist and on onClick having set ffmpeg.
     */
    public void convertSecondVideo() {
        try {
            String secondvideopath = videoList.get(1).getMoviePath();
            ffmpeg.execute(new String[]{"-i", secondvideopath, "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "mpegts", Environment.getExternalStorageDirectory() + "/Media Editor/.temp" + File.separator + "temp2" + ".ts"}, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Toast.makeText(SelectVideoActivity.this, "fail", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // Step three starts once this command finishes.
                    concatVideos();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }


    }

    public void concatVideos() {
        // Built from outputFileName as mergeVideos left it; the loop below changes it only if a
        // file with that name has appeared since then.
        String uniquePath = Environment.getExternalStorageDirectory() + "/Media Editor/audio_video_Editor_Videos" + File.separator + outputFileName;
        File f = new File(uniquePath);
        // A name clash is handled by prefixing "1" until the name is new, e.g.
        // "1holiday_beach.mp4"; uniquePath is rebuilt so it matches the file the command writes.
        while (f.exists()) {
            outputFileName = "1" + outputFileName;
            uniquePath = Environment.getExternalStorageDirectory() + "/Media Editor/audio_video_Editor_Videos" + File.separator + outputFileName;
            f = new File(uniquePath);
        }

        try {
            // The concat: protocol reads temp1.ts and then temp2.ts as one stream. Both tracks are
            // copied, and aac_adtstoasc converts AAC from the ADTS framing used in TS to the form
            // the MP4 container expects. The output path equals uniquePath.
            ffmpeg.execute(new String[]{"-i", "concat:" + Environment.getExternalStorageDirectory() + "/Media Editor/.temp" + File.separator + "temp1" + ".ts|" + Environment.getExternalStorageDirectory() + "/Media Editor/.temp" + File.separator + "temp2" + ".ts", "-vcodec", "copy", "-acodec", "copy", "-absf", "aac_adtstoasc", Environment.getExternalStorageDirectory() + "/Media Editor/audio_video_Editor_Videos" + File.separator + outputFileName},
                    new ConcatResponseHandler(uniquePath));
        } catch (
                FFmpegCommandAlreadyRunningException e) {
        }
    }


    /**
     * Final step: closes the dialog and, once the join succeeded, registers the output with
     * MediaStore, deletes the segments and moves to the saved-videos list.
     */
    class ConcatResponseHandler extends ExecuteBinaryResponseHandler {

        /**
         * The same path the command writes to, kept for the MediaStore row.
         */
        final String outputPath;
        /**
         * Set only by onSuccess; onFinish reads it to tell a successful join from a failed one.
         */
        boolean succeeded;
        ConcatResponseHandler(String path){
            this.outputPath = path;
        }
        @Override
        public void onFailure(String s) {
            Toast.makeText(SelectVideoActivity.this, "fail", Toast.LENGTH_SHORT).show();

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


        }

        @Override
        public void onFinish() {
            // Closes the dialog opened in step one's onStart, whether or not the join succeeded.
            progressDialog.dismiss();
            // A failed join wrote nothing: onFailure has said so and the selection stays.
            if (!succeeded) {
                return;
            }
            ContentValues values = new ContentValues();

            // Registering the path in MediaStore makes the new file visible to media queries
            // without waiting for a scan.
            values.put(MediaStore.Video.Media.DATA, outputPath);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // Segments are deleted here only after a successful join; after a failure they stay
            // until the next merge deletes them.
            File file = new File(Environment.getExternalStorageDirectory() + "/Media Editor/.temp" + File.separator + "temp1" + ".ts");
            File file1 = new File(Environment.getExternalStorageDirectory() + "/Media Editor/.temp" + File.separator + "temp2" + ".ts");

            if (file.exists()) {
                file.delete();
            }
            if (file1.exists()) {
                file1.delete();
            }
            Intent intent= new Intent(SelectVideoActivity.this, MyVideoListActivity.class);
            // Finishes the activity held in AllVideoListActivity.currentActivity, then opens the
            // saved-videos list and finishes this one, so Back returns to neither.
            AllVideoListActivity.currentActivity.finish();
            startActivity(intent);
            finish();
        }
    }

}
