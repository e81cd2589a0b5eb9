/*
 * Once storage permission is held, loads the device's videos with a MediaStore query on a
 * background task, asking for the permission first if needed. The results replace videoList and
 * reset the selection, then VideoAdapter draws each row with its metadata and a Glide thumbnail.
 * Tapping a row toggles it in both selected, which drives the row's overlay, and
 * selectedPositions, which keeps tap order for the intent.
 */
package com.dalravik.video.cut.sucess.light.videos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.helpers.Video;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Lists every video, newest first, for the merge: tapping rows selects them, and the tick hands
 * the selected positions, in tap order, to SelectVideoActivity.
 */
public class AllVideoListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Read by SelectVideoActivity, which indexes it with the selected positions and finishes
     * currentActivity once the merge is done.
     */
    public static ArrayList<Video> videoList;
    /**
     * Set to the newest instance in onCreate.
     */
    public static Activity currentActivity;
    /**
     * Matched in onRequestPermissionsResult so that other requests are ignored.
     */
    final int requestCode = 700;
    ListView listView;
    VideoAdapter adapter;
    /**
     * One flag per row of videoList, sized when the list loads. It is empty before that, when the
     * list has no adapter and so no rows to tap.
     */
    boolean[] selected = new boolean[0];
    /**
     * Positions in tap order, without duplicates, because a row is added only when its flag turns
     * on and removed when it turns off.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        listView = (ListView) findViewById(R.id.album_wise_images_gridview);
        listView.setOnItemClickListener(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new LoadVideosTask().execute();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            // Nothing can be listed without storage access, so a denial closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoadVideosTask().execute();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, taps on rows 3, 1 and 3 give [1]: the second tap on row 3 clears its flag
        // and removes it.
        selected[position] = !selected[position];
        if (selected[position]) {
            selectedPositions.add(position);
        } else {
            // Boxed so remove drops the value, not the element at that index.
            selectedPositions.remove(Integer.valueOf(position));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The first back clears a selection; with nothing selected it leaves.
        if (selectedPositions.isEmpty()) {
            super.onBackPressed();
        } else {
            // Both selection structures are cleared together so they keep matching.
            Arrays.fill(selected, false);
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_all_video_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tool_tick:
                Intent intent = new Intent(this, SelectVideoActivity.class);
                // The ArrayList<Integer> goes in as a Serializable extra; with nothing ticked the
                // list is empty.
                intent.putExtra("mylist", selectedPositions);
                startActivity(intent);
                return true;
            case android.R.id.home:
                // The up arrow clears a selection first, just like back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<Video>> {

        @Override
        protected ArrayList<Video> doInBackground(Void... voids) {
            // Runs off the main thread. Rows come newest first by DATE_TAKEN, and a null cursor
            // yields an empty list.
            ArrayList<Video> videos = new ArrayList<>();
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    videos.add(new Video(cursor, AllVideoListActivity.this));
                }
                cursor.close();
            }
            return videos;
        }

        @Override
        protected void onPostExecute(ArrayList<Video> videos) {
            // Runs on the main thread. Positions from an earlier load refer to a different list,
            // so the selection is reset along with it.
            videoList = videos;
            selected = new boolean[videos.size()];
            selectedPositions.clear();
            adapter = new VideoAdapter();
            listView.setAdapter(adapter);
        }
    }

    class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads videoList only after onPostExecute has set it, since the adapter is created
            // there.
            return videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.album_wise_video_single, parent, false);
            }
            Video video = videoList.get(position);
            // For example, "/storage/DCIM/clip.mp4" gives the name "clip.mp4" and the format
            // "mp4"; a name without a dot is shown whole as its format.
            String name = video.getMoviePath().substring(video.getMoviePath().lastIndexOf("/") + 1);
            // Date and time come from the file's last-modified time, not from MediaStore; a
            // missing file reads as 0, the epoch.
            Date date = new Date(new File(video.getMoviePath()).lastModified());
            ((TextView) view.findViewById(R.id.title)).setText(video.getTitle());
            ((TextView) view.findViewById(R.id.durations)).setText(AlbumWiseVideosActivity.formatDuration(video.getDuration()));
            ((TextView) view.findViewById(R.id.size)).setText(" || " + AlbumWiseVideosActivity.formatFileSize(video.getSize()));
            ((TextView) view.findViewById(R.id.format)).setText(" || " + name.substring(name.lastIndexOf('.') + 1));
            ((TextView) view.findViewById(R.id.date)).setText(new SimpleDateFormat("MMMM dd, yyyy").format(date));
            ((TextView) view.findViewById(R.id.time)).setText(new SimpleDateFormat("hh:mm aaa").format(date));
            // The thumbnail is loaded at 200 by 200 and cropped to fill, showing the default video
            // icon until it arrives.
            Glide.with(AllVideoListActivity.this)
                    .load(Uri.fromFile(new File(video.getMoviePath())))
                    .override(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.ic_videodefalt)
                    .into((ImageView) view.findViewById(R.id.thumbimage));
            // Set on every bind, since a recycled row may still show another row's overlay.
            int visibility = selected[position] ? View.VISIBLE : View.GONE;
            view.findViewById(R.id.select_image).setVisibility(visibility);
            view.findViewById(R.id.imageView55).setVisibility(visibility);
            return view;
        }
    }
}
