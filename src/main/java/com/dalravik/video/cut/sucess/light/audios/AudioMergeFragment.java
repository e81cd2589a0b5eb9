/*
 * Lists the device's audio files like the trim list does, but lets the user mark up to two rows
 * and sends their positions to SelectedAudioActivity. onCreate builds a MergeAudioAdapter up
 * front. MergeLoadTask fills the static audioList and the parallel selected array before attaching
 * that adapter. Taps on a row's container go through ItemClickListener, which keeps selected,
 * selectedPositions and selectionCount in step and refreshes the list. Back clears all three while
 * a selection exists, and the tick menu item passes selectedPositions on in the order the rows
 * were picked.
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
import android.support.v7.app.AlertDialog;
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
import android.widget.RelativeLayout;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioMergeFragment extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public static Activity activity;
    /**
     * Static list of loaded rows, replaced by each load; its indexes match those of selected.
     */
    static ArrayList<Music> audioList;
    final int permissionRequestCode = 900;
    ListView listView;
    /**
     * Number of rows in the latest query, or 0 when the query returned null; it sizes selected.
     */
    int audioCount;
    Cursor cursor;
    MergeAudioAdapter adapter;
    private GridView gridView;
    /**
     * Indexed like audioList, with true marking a selected row. audioCount is still 0 when this
     * initializer runs, so the array starts empty until loadMusic replaces it with one slot per
     * cursor row.
     */
    boolean[] selected = new boolean[audioCount];
    /**
     * Positions in the order they were picked; the tick action sends this list on.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<>();
    // One more than the number of selected audios
    int selectionCount = 1;
    /**
     * Converts bytes to the largest 1024-based unit with a whole part of at least one: 5,242,880
     * gives log base 1024 of about 2.22, so index 2 and "5 MB". Zero or negative sizes return "0"
     * without taking the logarithm.
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        DecimalFormat dec = new DecimalFormat("#,##0.#");

        if (size <= 0) {
            hrSize = "0";

        } else {
            final int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

            return dec.format(size / Math.pow(1024, digitGroups)) + " " + new String[] {"B", "KB", "MB", "GB", "TB"}[digitGroups];

        }
        return hrSize;
    }

    /**
     * Requests native ads and shows them in the grid once a handler and at least one campaign
     * arrive; load errors are ignored.
     */
    private void loadNativeAds() {
        Mobvista mobvista = new Mobvista(this, "YOUR_MOBVISTA_APP_ID", "YOUR_MOBVISTA_UNIT_ID");
        mobvista.setMobvistaListener(new Mobvista.MobvistaListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template, MvNativeHandler nativeHandler) {
                if(nativeHandler != null) {
                    if (campaigns != null && campaigns.size() > 0) {
                        MobvistaNativeAdapter mobvistaNativeAdapter = new MobvistaNativeAdapter(AudioMergeFragment.this, campaigns, nativeHandler);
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
     * This runs in doInBackground off the UI thread. It sets audioCount and selected before
     * appending rows to a list of its own, which then becomes audioList, so a load still running
     * for an earlier screen never appends to this one's.
     */
    private void loadMusic() {
        System.gc();
        ArrayList<Music> loaded = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.MIME_TYPE,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DURATION
        };
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        // The row count is read before iterating, so selected gets one slot for each row added
        // below and selected[i] lines up with audioList.get(i).
        audioCount = cursor != null ? cursor.getCount() : 0;
        selected = new boolean[audioCount];
        if (cursor != null) {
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
     * Formats milliseconds as HH:mm:ss with every field wrapped to its range: 59,999 ms gives 0 h,
     * 0 min and 59 s, so "00:00:59", because whole seconds are truncated.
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
    public void onBackPressed() {
        // The screen closes only when nothing is selected; with a selection, back resets it and
        // the screen stays.
        if (selectedPositions.size() == 0) {
            finish();
            super.onBackPressed();
        }
        else {
            // Clear the current selection instead of leaving
            selectionCount = 1;
            // The array, the position list and the count are reset together, so the two-selection
            // limit and the tick action stay consistent; notifyDataSetChanged then redraws the
            // rows with their check icons hidden.
            Arrays.fill(selected, false);
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
            // invalidateOptionsMenu, available from API 11, makes the system call
            // onCreateOptionsMenu again.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                invalidateOptionsMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        activity = this;
        listView = (ListView) findViewById(R.id.listView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        gridView = (GridView) findViewById(R.id.power_gridview);

        loadNativeAds();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        listView.setOnItemClickListener(this);
        // Built before loading so that onBackPressed and the click listener can refresh it; it is
        // attached to the list only in onPostExecute.
        adapter = new MergeAudioAdapter(this);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new MergeLoadTask().execute();
        }

        else {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                // The permission is requested whether or not a rationale should be shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    ActivityCompat.requestPermissions(this,
                            new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);

                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);

                }
            } else {
                new MergeLoadTask().execute();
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

                    new MergeLoadTask().execute();

                } else {
                    // Permission denied: close the screen.
                    finish();
                }
                return;
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain row tap opens the editor with the row's index in audioList, as in the trim list.
        Intent i = new Intent(this, AudioEditorActivity.class);
        i.putExtra("position", position);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the tick action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_all_video_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuId = item.getItemId();

        switch (menuId) {
            // Sends the picked positions, in the order they were picked, as a serializable
            // ArrayList under "mylist"; no count is checked here, so zero, one or two entries may
            // be sent.
            case R.id.tool_tick:
                Intent i = new Intent(this, SelectedAudioActivity.class);
                i.putExtra("mylist", selectedPositions);
                startActivity(i);
                break;
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items return true so the framework does not process them further.
        return true;
    }

    public class MergeLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before doInBackground, so each load starts from a new,
            // empty list until loadMusic hands over the one it filled.
            audioList = new ArrayList<>();
            progressDialog = new ProgressDialog(AudioMergeFragment.this);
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

            // The adapter built in onCreate is attached only now, after audioList and selected
            // hold the loaded rows.
            listView.setAdapter(adapter);
        }
    }

    /**
     * Draws the same row content as the trim list and adds selection icons and a click listener on
     * each row's container.
     */
    public class MergeAudioAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private Context context;
        /**
         * Overwritten with each newly inflated row view.
         */
        RelativeLayout rowLayout;

        public MergeAudioAdapter(Context ctx) {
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

            MergeViewHolder mergeViewHolder;
            View view = convertView;
            if (view == null) {
                mergeViewHolder = new MergeViewHolder();
                view = inflater.inflate(R.layout.listviewaudio, null);
                mergeViewHolder.thumbnail = (ImageView) view.findViewById(R.id.imageView1);
                mergeViewHolder.titleView = (TextView) view.findViewById(R.id.textView1);
                mergeViewHolder.durationView = (TextView) view.findViewById(R.id.textView2);
                mergeViewHolder.sizeView = (TextView) view.findViewById(R.id.size1);
                mergeViewHolder.dateView = (TextView) view.findViewById(R.id.date);
                mergeViewHolder.timeView = (TextView) view.findViewById(R.id.time);
                mergeViewHolder.formatView = (TextView) view.findViewById(R.id.format);
                mergeViewHolder.selectIcon = (ImageView) view.findViewById(R.id.select_image);
                mergeViewHolder.checkIcon = (ImageView) view.findViewById(R.id.imageView55);
                mergeViewHolder.container = (RelativeLayout) view.findViewById(R.id.realtive);
                rowLayout = (RelativeLayout)view;
                view.setTag(mergeViewHolder);

            } else {
                mergeViewHolder = (MergeViewHolder) view.getTag();
            }
            String title = audioList.get(position).getTitle();
            String path = audioList.get(position).getmusicPath();
            File file = new File(path);
            long lastModified = file.lastModified();

            Date lastModDate = new Date(lastModified);

            SimpleDateFormat date = new SimpleDateFormat("MMMM dd, yyyy");
            String d = date.format(lastModDate);
            SimpleDateFormat time = new SimpleDateFormat("hh:mm aaa");
            String t = time.format(lastModDate);

            String fileName = path.substring(path.lastIndexOf("/") + 1);

            // Split the file name at its last dot: [name, extension]
            String[] bits = fileName.split("\\.(?=[^\\.]+$)");

            long size = audioList.get(position).getsize();
            long duration = audioList.get(position).getDuration();
            String durationFormat = formatDuration((int) duration);

            mergeViewHolder.titleView.setText(title);
            String finalSize = formatFileSize(size);
            mergeViewHolder.sizeView.setText("|| " + finalSize);
            mergeViewHolder.dateView.setText(d);
            mergeViewHolder.timeView.setText(t);
            mergeViewHolder.durationView.setText(durationFormat);
            mergeViewHolder.formatView.setText("|| " + (bits.length > 1 ? bits[1] : ""));

            mergeViewHolder.position = position;
            // A new listener is attached on each bind, so a recycled row's container reports the
            // position it now shows rather than the one it was inflated for.
            mergeViewHolder.container.setOnClickListener(new ItemClickListener(position, mergeViewHolder));
            // Icons are set from selected on every bind, because a recycled view may still show
            // another row's check state.
            if (selected[position]) {
                mergeViewHolder.selectIcon.setVisibility(View.VISIBLE);
                mergeViewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                mergeViewHolder.selectIcon.setVisibility(View.GONE);
                mergeViewHolder.checkIcon.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Toggles one row's selection. selectionCount starts at 1 and goes up with each pick, so
         * it exceeds 2 only once two rows are chosen: picking A gives 2, picking B gives 3, then
         * tapping C is refused while tapping A or B still deselects it.
         */
        class ItemClickListener implements View.OnClickListener {

            final int position;
            final MergeViewHolder holder;

            ItemClickListener(final int p, MergeViewHolder h) {
                position = p;
                holder = h;
            }

            @Override
            public void onClick(View view) {
                rowLayout.getId();
                // Two audios are already selected: refuse a third one
                if (selectionCount > 2 && !selected[position]) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AudioMergeFragment.this);
                    builder.setTitle("Select any two audios");
                    builder.setMessage("Select only 2 Audios to merge them togather");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }

                else {
                    if (selected[position]) {
                        selectionCount--;
                        selected[position] = false;
                        holder.selectIcon.setVisibility(View.GONE);
                        holder.checkIcon.setVisibility(View.GONE);
                        int removePosition = -1;
                        // removePosition is an int, so remove(int) drops the entry at that index
                        // rather than looking for a matching value; indexOf autoboxes position to
                        // find it.
                        removePosition = selectedPositions.indexOf(position);
                        if (removePosition >= 0)
                            selectedPositions.remove(removePosition);
                        // The icons are set directly for immediate feedback, and the redraw keeps
                        // every other visible row in step with selected.
                        adapter.notifyDataSetChanged();
                    } else {
                        selectionCount++;
                        selected[position] = true;
                        holder.selectIcon.setVisibility(View.VISIBLE);
                        holder.checkIcon.setVisibility(View.VISIBLE);
                        selectedPositions.add(position);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }


        class MergeViewHolder {
            int position;
            ImageView thumbnail;
            TextView titleView;
            TextView durationView;
            TextView sizeView;
            TextView dateView;
            TextView timeView;
            TextView formatView;
            ImageView selectIcon;
            ImageView checkIcon;

            RelativeLayout container;
        }
    }

}
