/*
 * Lists the audio files that the media store reports on external storage and opens
 * AudioEditorActivity for a tapped row, passing only that row's index. onCreate sets up the
 * toolbar and starts a native ad load that fills the grid. It then either starts AudioListLoadTask
 * at once or, on Android 6.0 and later without storage read permission, asks for it and starts the
 * task from onRequestPermissionsResult. The task resets the static audioList on the UI thread,
 * fills it from the media store in the background, then attaches an AudioListAdapter that reads
 * audioList for every row it draws.
 */
package com.dalravik.video.cut.sucess.light.audios;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.adapters.MobvistaNativeAdapter;
import com.dalravik.video.cut.sucess.light.helpers.Music;
import com.example.ads.Mobvista;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Set in onCreate to the most recently created instance of this screen.
     */
    public static Activity activity;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; being a
     * final int with a constant initializer, it can serve as a switch case label.
     */
    final int permissionRequestCode = 900;
    ListView listView;
    /**
     * Holds the latest media store query; loadMusic closes it after reading every row, so it
     * cannot be read again afterwards.
     */
    Cursor cursor;
    private GridView gridView;
    /**
     * Static list of the loaded rows, replaced by each load; an index into it is the position that
     * a row click sends to the editor.
     */
    static ArrayList<Music> audioList;

    /**
     * Scales a byte count by powers of 1024 and appends the unit at that power: 1536 gives log
     * base 1024 of about 1.058, so index 1, then 1536 / 1024 = 1.5 and "1.5 KB"; 500 gives index 0
     * and "500 B". The pattern groups thousands and keeps at most one decimal.
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        DecimalFormat dec = new DecimalFormat("#,##0.#");

        // The logarithm is undefined for zero or negative sizes, so they skip it and yield the
        // plain text "0".
        if (size <= 0) {
            hrSize = "0";

        } else {
            final int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

            return dec.format(size / Math.pow(1024, digitGroups)) + " " + new String[]{"B", "KB", "MB", "GB", "TB"}[digitGroups];

        }
        return hrSize;
    }

    /**
     * Requests native ads and, when a handler and at least one campaign arrive, shows them in the
     * grid through MobvistaNativeAdapter; a failed load leaves the grid as it was.
     */
    private void loadNativeAds() {
        Mobvista mobvista = new Mobvista(this, "YOUR_MOBVISTA_APP_ID", "YOUR_MOBVISTA_UNIT_ID");
        mobvista.setMobvistaListener(new Mobvista.MobvistaListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template, MvNativeHandler nativeHandler) {
                if(nativeHandler != null) {
                    if (campaigns != null && campaigns.size() > 0) {
                        MobvistaNativeAdapter mobvistaNativeAdapter = new MobvistaNativeAdapter(AudioListActivity.this, campaigns, nativeHandler);
                        gridView.setAdapter(mobvistaNativeAdapter);
                    }
                }
            }

            @Override
            public void onAdLoadError(String s) {

            }
        });
        mobvista.loadMobvistaNative();
    }

    /**
     * This is called from doInBackground, so it runs off the UI thread. It touches no views; it
     * fills a list of its own, one Music per cursor row in cursor order, and then makes it
     * audioList, so a load still running for an earlier screen never appends to this one's.
     */
    private void loadMusic() {
        System.gc();
        ArrayList<Music> loaded = new ArrayList<>();
        // Only these columns are fetched; each row is handed, with the cursor positioned on it, to
        // Music's constructor.
        String[] projection = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.MIME_TYPE,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DURATION
        };
        // With no selection or sort order, all audio rows come back in the provider's default
        // order.
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            // moveToFirst is false for an empty result, so no Music is built and audioList becomes
            // an empty list.
            if (cursor.moveToFirst()) {
                do {
                    loaded.add(new Music(cursor, this));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        audioList = loaded;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each taken modulo the next larger unit:
     * 3,725,000 ms gives 1 h, 62 min mod 60 = 2 and 3725 s mod 60 = 5, so "01:02:05". Hours wrap
     * at 24, so 25 hours shows as "01".
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatDuration(final long duration) {
        final int hours = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
        final int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        final int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        activity = this;
        listView = (ListView) findViewById(R.id.listView);
        gridView = (GridView) findViewById(R.id.power_gridview);

        loadNativeAds();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        listView.setOnItemClickListener(this);
        // Before Android 6.0, storage permission is granted at install, so loading starts without
        // asking.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new AudioListLoadTask().execute();
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                // The permission is requested whether or not a rationale should be shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);

                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);

                }
            } else {
                // Permission is already held, so loading starts without a prompt.
                new AudioListLoadTask().execute();
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only one permission is requested, so only the first result is checked.
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Loading starts only after the user grants the request.
                    new AudioListLoadTask().execute();

                } else {
                    // Permission denied: close the screen.
                    finish();
                }
                return;
            }
        }
    }


    /**
     * The position is the row's index in audioList and reaches the editor under the "position"
     * extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, AudioEditorActivity.class);
        i.putExtra("position", position);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated leaves the toolbar without menu actions beyond the
        // home arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuId = item.getItemId();

        switch (menuId) {
            // The up arrow enabled in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Holds the load order: onPreExecute on the UI thread, then loadMusic in the background, then
     * the adapter is attached on the UI thread.
     */
    public class AudioListLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before doInBackground, so each load starts from a new,
            // empty list until loadMusic hands over the one it filled.
            audioList = new ArrayList<>();
            progressDialog = new ProgressDialog(AudioListActivity.this);
        }

        // Load Audio in background
        @Override
        protected Void doInBackground(Void... voids) {
            loadMusic();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is attached only once the load is done, so getCount sees the filled
            // list.
            AudioListAdapter adapter = new AudioListAdapter(getApplicationContext());
            listView.setAdapter(adapter);
        }
    }

    /**
     * Draws one row per audioList entry, reading the static list on each call; getItem and
     * getItemId both return the position itself.
     */
    public class AudioListAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private Context context;

        public AudioListAdapter(Context ctx) {
            this.context = ctx;
        }

        public int getCount() {
            return audioList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent) {

            AudioListViewHolder audioListViewHolder;
            View view = convertView;
            // Child views are looked up only for new rows. Recycled rows reuse the holder stored
            // in the tag, so every text below is set on each call to overwrite the previous row's
            // values.
            if (view == null) {
                audioListViewHolder = new AudioListViewHolder();
                view = inflater.inflate(R.layout.listviewaudio, null);
                audioListViewHolder.thumbnail = (ImageView) view.findViewById(R.id.imageView1);
                audioListViewHolder.titleView = (TextView) view.findViewById(R.id.textView1);
                audioListViewHolder.durationView = (TextView) view.findViewById(R.id.textView2);
                audioListViewHolder.sizeView = (TextView) view.findViewById(R.id.size1);
                audioListViewHolder.dateView = (TextView) view.findViewById(R.id.date);
                audioListViewHolder.timeView = (TextView) view.findViewById(R.id.time);
                audioListViewHolder.formatView = (TextView) view.findViewById(R.id.format);

                view.setTag(audioListViewHolder);

            } else {
                audioListViewHolder = (AudioListViewHolder) view.getTag();
            }
            String title = audioList.get(position).getTitle();
            String path = audioList.get(position).getmusicPath();


            // Date and time come from the file's last-modified time on disk, not from the media
            // store; File.lastModified gives 0 for a missing file, which formats as the epoch.
            File file = new File(path);
            long lastModified = file.lastModified();

            Date lastModDate = new Date(lastModified);

            // Both formats use the default locale; "hh" is 12-hour time and "aaa" adds the AM/PM
            // marker.
            SimpleDateFormat date = new SimpleDateFormat("MMMM dd, yyyy");
            String d = date.format(lastModDate);
            SimpleDateFormat time = new SimpleDateFormat("hh:mm aaa");
            String t = time.format(lastModDate);

            // The file name is what follows the last slash: "/music/a.b.mp3" gives "a.b.mp3",
            // which the split below turns into ["a.b", "mp3"], so bits[1] is the extension; a name
            // with no dot has none.
            String fileName = path.substring(path.lastIndexOf("/") + 1);

            // Split the file name at its last dot: [name, extension]
            String[] bits = fileName.split("\\.(?=[^\\.]+$)");

            long size = audioList.get(position).getsize();
            long duration = audioList.get(position).getDuration();
            // Milliseconds from Music pass through formatDuration, which yields HH:mm:ss text.
            String durationFormat = formatDuration((int) duration);

            audioListViewHolder.titleView.setText(title);
            String finalSize = formatFileSize(size);
            audioListViewHolder.sizeView.setText("|| " + finalSize);
            audioListViewHolder.dateView.setText(d);
            audioListViewHolder.timeView.setText(t);
            audioListViewHolder.durationView.setText(durationFormat);
            // Prefixed with the same "|| " separator as the size, and left blank after it when the
            // split found no extension.
            audioListViewHolder.formatView.setText("|| " + (bits.length > 1 ? bits[1] : ""));

            audioListViewHolder.position = position;

            return view;
        }

        class AudioListViewHolder {
            int position;
            ImageView thumbnail;
            TextView titleView;
            TextView durationView;
            TextView sizeView;
            TextView dateView;
            TextView timeView;
            TextView formatView;
        }
    }

}
