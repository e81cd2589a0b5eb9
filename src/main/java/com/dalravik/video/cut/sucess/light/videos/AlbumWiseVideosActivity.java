/*
 * Lists the videos of one media-store bucket, named by the "Bucket name" intent extra, newest
 * first by date taken. onCreate reads that extra and starts LoadVideosTask. The task shows a
 * progress dialog, queries MediaStore on a worker thread into the static videos list, sizes
 * checkedItems to match, and then sets a VideoAdapter on the list. Each row shows a thumbnail,
 * title, date, time, size, extension and duration, and a tap opens VideoEditorActivity with that
 * row's position. Back and the toolbar up arrow first clear any selection, and leave only when
 * nothing is selected.
 */
package com.dalravik.video.cut.sucess.light.videos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.helpers.Video;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlbumWiseVideosActivity
        extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate to the most recently created instance and never cleared here.
     */
    public static Activity instance = null;
    /**
     * Static, so it is shared by every instance; each onCreate replaces it before loading.
     */
    static ArrayList<Video> videos;
    String detailsLabel;
    String bucketName;
    int videoCount;
    /**
     * One selection flag per row, indexed by list position in getView.
     */
    boolean[] checkedItems;
    String playLabel;
    String shareLabel;
    String selectLabel;
    /**
     * Its size decides whether back clears the selection or leaves, and whether onClick shows a
     * toast.
     */
    ArrayList<Integer> selectedPositions;
    static String bucketFilter = null;
    ListView videoList;
    VideoAdapter videoAdapter;

    public AlbumWiseVideosActivity() {
        videoList = null;
        // videoCount is still its default 0 here, so this array is empty until loadVideos replaces
        // it with one sized to the query result.
        checkedItems = new boolean[videoCount];
        videoAdapter = null;
        selectedPositions = new ArrayList<>();
    }

    /**
     * Picks a base-1024 unit from the logarithm. For example, 1536 gives log ratio 1.06, so unit
     * 1, 1536/1024 = 1.5, and the result is "1.5 KB"; 5,000,000 gives unit 2 and "4.8 MB". Zero or
     * negative sizes give "0".
     */
    public static String formatFileSize(long byteSize) {
        String text;
        if (byteSize <= 0L) {
            text = "0";
        } else {
            int unitIndex = (int) (Math.log10(byteSize) / Math.log10(1024));
            DecimalFormat format = new DecimalFormat("#,##0.#");
            text = format.format(byteSize / Math.pow(1024, unitIndex)) + " " + new String[]{"B", "KB", "MB", "GB", "TB"}[unitIndex];
        }
        return text;
    }

    /**
     * Each field is taken modulo its range. For example, 3,725,000 ms gives 1 h, 62 % 60 = 2 min
     * and 3725 % 60 = 5 s, so "01:02:05"; hours wrap at 24, so 25 h shows as 01.
     */
    public static String formatDuration(long duration) {
        return String.format("%02d:%02d:%02d", (int) TimeUnit.MILLISECONDS.toHours(duration) % 24,
                (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60,
                (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
    }

    @Override
    public void onBackPressed() {
        if (selectedPositions.size() == 0) {
            finish();
            super.onBackPressed();
        } else {
            // Clears every flag and redraws the rows so no row keeps its selection mark.
            Arrays.fill(checkedItems, false);
            selectedPositions.clear();
            videoAdapter.notifyDataSetChanged();
            // invalidateOptionsMenu exists only from API 11 on, so older devices skip the menu
            // rebuild.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Shows the toast only when nothing is selected; with a selection, a click does nothing
        // here.
        if (selectedPositions.size() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.album_wise_images_toast1), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_album_wise_videos);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        instance = this;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        videoList = (ListView) findViewById(R.id.album_wise_images_gridview);
        videoList.setItemsCanFocus(true);
        playLabel = getResources().getString(R.string.album_wise_images_contextual_menu1);
        selectLabel = getResources().getString(R.string.album_wise_images_contextual_menu2);
        shareLabel = getResources().getString(R.string.album_wise_images_contextual_menu3);
        detailsLabel = getResources().getString(R.string.album_wise_images_contextual_menu4);
        // The launching intent must carry extras, otherwise getExtras returns null and this line
        // throws.
        bucketName = getIntent().getExtras().getString("Bucket name");
        // Resets the shared static list so rows from an earlier instance are not kept before the
        // task adds new ones.
        videos = new ArrayList<>();
        new LoadVideosTask().execute(new String[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        switch (menuItem.getItemId()) {
            // The toolbar up arrow behaves like back, so it also clears a selection before
            // leaving.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Cached on each inflated row through setTag, so recycled rows skip findViewById.
     */
    class VideoViewHolder {
        TextView dateText;
        TextView titleText;
        TextView sizeText;
        TextView durationText;
        TextView formatText;
        TextView timeText;
        RelativeLayout itemLayout;
        ImageView selectImage;
        ImageView selectOverlay;
        ImageView thumbnail;
    }

    /**
     * A raw AsyncTask whose untyped doInBackground and onPostExecute cast and delegate to the
     * typed methods below. onPreExecute runs on the main thread, then the query runs on a worker
     * thread, and the result comes back on the main thread.
     */
    public class LoadVideosTask extends AsyncTask {

        private ProgressDialog progressDialog;

        /**
         * Returns null on success. On any exception it returns the details label.
         */
        protected String loadVideos(String... params) {
            String text;
            try {
                // The ? placeholder is bound to bucketName, so a name containing quotes needs no
                // escaping.
                String selection = "bucket_display_name = ?";
                String[] selectionArgs = new String[]{bucketName};
                String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
                // If the query returns null, the next line throws, and the catch returns the
                // details label.
                assert cursor != null;
                // Sized from the same cursor that fills videos, so checkedItems has one flag per
                // row and getView's index stays in range.
                videoCount = cursor.getCount();
                checkedItems = new boolean[videoCount];
                if (cursor.moveToFirst()) {
                    do {
                        // Builds one Video from the cursor's current row.
                        videos.add(new Video(cursor, AlbumWiseVideosActivity.this));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                text = null;
            } catch (Exception e) {
                e.printStackTrace();
                text = detailsLabel;
            }

            return text;
        }

        protected void onVideosLoaded(String s) {
            try {
                // Any exception while closing the dialog or attaching the adapter is printed, and
                // the list then has no adapter.
                progressDialog.cancel();
                // Passes the static list object itself to the adapter.
                videoAdapter = new VideoAdapter(AlbumWiseVideosActivity.this, videos);
                videoList.setAdapter(videoAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadVideos((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onVideosLoaded((String) result);
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(AlbumWiseVideosActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.loading_videos));
                // Cannot be dismissed by the user while loading.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class VideoAdapter
            extends BaseAdapter {
        private final ArrayList<Video> videos;
        private final Context context;
        /**
         * Holds the last freshly inflated row.
         */
        RelativeLayout itemView;

        public VideoAdapter(Context context, ArrayList<Video> arrayList) {
            this.context = context;
            videos = arrayList;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int i) {
            return videos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            VideoViewHolder videoViewHolder;
            // Inflates only when no recycled view is offered; otherwise it reuses the holder
            // stored in the tag.
            if (view == null) {
                videoViewHolder = new VideoViewHolder();
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.album_wise_video_single, null);
                videoViewHolder.titleText = (TextView) view.findViewById(R.id.title);
                videoViewHolder.durationText = (TextView) view.findViewById(R.id.durations);
                videoViewHolder.dateText = (TextView) view.findViewById(R.id.date);
                videoViewHolder.sizeText = (TextView) view.findViewById(R.id.size);
                videoViewHolder.formatText = (TextView) view.findViewById(R.id.format);
                videoViewHolder.timeText = (TextView) view.findViewById(R.id.time);
                videoViewHolder.selectImage = (ImageView) view.findViewById(R.id.select_image);
                videoViewHolder.thumbnail = (ImageView) view.findViewById(R.id.thumbimage);
                videoViewHolder.selectOverlay = (ImageView) view.findViewById(R.id.imageView55);
                videoViewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.ll1);
                itemView = ((RelativeLayout) view);
                view.setTag(videoViewHolder);
            } else {
                videoViewHolder = (VideoViewHolder) view.getTag();
            }
            Video video = (Video) getItem(position);
            // Loads the file URI into the thumbnail, scaled to 200 by 200 and center-cropped, with
            // the default drawable shown until the image arrives.
            if (video.getMoviePath() != null) {
                Uri uri = Uri.fromFile(new File(video.getMoviePath()));
                Glide.with(AlbumWiseVideosActivity.this)
                        .load(uri)
                        .override(200, 200)
                        .centerCrop()
                        .placeholder(getResources().getDrawable(R.drawable.ic_videodefalt))
                        .into(videoViewHolder.thumbnail);
            }
            videoViewHolder.titleText.setText(video.getTitle());
            // A row with no path shows no format and the epoch as its date.
            String moviePath = video.getMoviePath() != null ? video.getMoviePath() : "";
            // Keeps the part after the last slash; for example, "/sdcard/a/clip.mp4" gives
            // "clip.mp4".
            String format = moviePath.substring(moviePath.lastIndexOf("/") + 1);
            // Splits only at the last dot. For example, "clip.final.mp4" gives ["clip.final",
            // "mp4"], and index 1 is the extension; a name with no dot has none.
            String[] formatArray = format.split("\\.(?=[^\\.]+$)");
            videoViewHolder.titleText.setText(video.getTitle());
            // Date and time come from the file's last-modified time, not from the media-store
            // date; "hh:mm aaa" gives a 12-hour time such as "03:07 PM".
            Date date = new Date(new File(moviePath).lastModified());
            String formattedDate = new SimpleDateFormat("MMMM dd, yyyy").format(date);
            String time = new SimpleDateFormat("hh:mm aaa").format(date);
            videoViewHolder.dateText.setText(formattedDate);
            videoViewHolder.sizeText.setText(" || " + formatFileSize(video.getSize()));
            videoViewHolder.formatText.setText(" || " + (formatArray.length > 1 ? formatArray[1] : ""));
            String duration = formatDuration(video.getDuration());
            videoViewHolder.durationText.setText(duration);
            videoViewHolder.titleText.setText(video.getTitle());
            videoViewHolder.dateText.setText(formattedDate);
            videoViewHolder.timeText.setText(time);
            videoViewHolder.durationText.setText(duration);
            // A new listener on each bind, so a recycled row opens the position it shows now.
            videoViewHolder.itemLayout.setOnClickListener(new ItemClickListener(position));
            // Relies on checkedItems being at least as long as the list; both are sized from the
            // same cursor.
            if (checkedItems[position]) {
                videoViewHolder.selectImage.setVisibility(View.VISIBLE);
                videoViewHolder.selectOverlay.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.selectImage.setVisibility(View.GONE);
                videoViewHolder.selectOverlay.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Stores the position at bind time for the click.
         */
        class ItemClickListener
                implements View.OnClickListener {
            final int position;

            ItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                itemView.getId();
                Intent intent = new Intent(AlbumWiseVideosActivity.this, VideoEditorActivity.class);
                // Sends only the row index, under the key "position", with no video data.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        }
    }
}
