/*
 * Lists audio files from the device media store whose path contains a fixed folder name, shows
 * them in a list, and lets the user open, rename, delete, share or inspect each one. onCreate
 * checks the storage read permission, then LoadAudiosTask queries the media store off the UI
 * thread into a new list, publishes it as the static musicList on the UI thread and attaches
 * AudioAdapter. Tapping a row stores selectedPosition and currentPath, which the options, rename
 * and delete dialogs read afterwards, so a row must be tapped before any of them opens. A native
 * ad is also loaded into a separate grid view.
 */
package com.dalravik.video.cut.sucess.light.audios;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyAudioActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code passed to requestPermissions in onCreate and matched in
     * onRequestPermissionsResult; both places must use this same value.
     */
    final int permissionRequestCode = 900;
    AudioAdapter adapter;
    ListView listView;
    /**
     * Static, so it is shared by every instance of this activity; each finished LoadAudiosTask
     * replaces it whole, and the adapter, the dialogs and the rename listener read it by index.
     */
    static ArrayList<Music> musicList;
    String openLabel, shareLabel, detailsLabel, deleteLabel;
    /**
     * Index into musicList of the row last tapped, set by RowClickListener; the open, share,
     * details, delete and rename actions all act on this entry, so it must still be valid when
     * they run.
     */
    int selectedPosition;
    /**
     * Path of the row last tapped; the rename dialog prefills its name from it and
     * RenameClickListener renames that file.
     */
    String currentPath;
    String renameLabel;
    private GridView gridView;

    /**
     * Broadcasts a media scanner request for this one file so the media store indexes it, as
     * renameAudioFile does for the new name. It returns at once and the scan happens later.
     */
    public static void scanMediaFile(Context context, File audioFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(audioFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static boolean renameAudioFile(Context context, File from, File to) {
        // The media store is touched only after the rename succeeds. On failure both the file and
        // its index row stay as they were, and false is returned. A name already in use fails, as
        // renameTo would replace that file.
        if (!to.exists() && from.renameTo(to)) {
            deleteFromMediaStore(context, from);
            scanMediaFile(context, to);
            return true;
        }
        return false;
    }

    /**
     * Picks the largest power of 1024 not above the size by taking the base-1024 log and
     * truncating it, then divides and keeps at most one decimal. Example: 1536 bytes gives a log
     * of about 1.06, so group 1 and 1536 / 1024 = 1.5, shown as "1.5 KB"; 500 gives group 0 and
     * "500 B". Zero or negative sizes return "0" early because their log10 is not finite.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Removes the media store rows whose stored data path equals the file's absolute path; after a
     * rename this drops the old name from later queries. If no row matches, nothing changes.
     */
    private static void deleteFromMediaStore(Context context, File audioFile) {
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{audioFile.getAbsolutePath()});
    }

    /**
     * The listener is registered before the load starts, since results arrive only through it.
     * When a handler and at least one campaign come back, they are wrapped in a
     * MobvistaNativeAdapter and set on gridView, which onCreate must therefore look up before
     * calling this. A load error is ignored and the grid stays empty.
     */
    private void loadNativeAd() {
        Mobvista mobvista = new Mobvista(this, "YOUR_APP_ID", "YOUR_UNIT_ID");

        mobvista.setMobvistaListener(new Mobvista.MobvistaListener() {
            @Override
            public void onAdLoadError(String s) {
            }

            @Override
            public void onAdLoaded(List<Campaign> list, int i, MvNativeHandler mvNativeHandler) {
                if (mvNativeHandler != null && list != null && list.size() > 0) {
                    MobvistaNativeAdapter adapter = new MobvistaNativeAdapter(MyAudioActivity.this, list, mvNativeHandler);
                    gridView.setAdapter(adapter);
                }
            }
        });
        mobvista.loadMobvistaNative();
    }

    /**
     * Projects six columns and keeps rows whose data path contains the folder name, as the LIKE
     * pattern has wildcards on both sides. It runs on the worker thread of LoadAudiosTask, so it
     * must not touch views. A null or empty cursor leaves the list empty.
     */
    private void loadMusicList(ArrayList<Music> loaded) {
        System.gc();
        Cursor cursor = MyAudioActivity.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.DATA + " like ? ", new String[]{"%audio_video_Editor_Audios%"}, null);
        // moveToFirst returns false on an empty cursor, so the do-while body runs only when there
        // is at least one row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Music music = new Music(cursor, this);
                // Appends to the task's own list that onPreExecute made, so a reload never keeps
                // entries from an earlier load.
                loaded.add(music);
            } while (cursor.moveToNext());
        }
        // Closed outside the loop so the cursor is released even when it held no rows.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Builds, but does not show, a yes/no confirmation; showOptionsDialog shows it. On yes it acts
     * on selectedPosition as it is when the button is pressed.
     */
    private AlertDialog buildDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyAudioActivity.this).setTitle(getResources().getString(R.string.delete)).setMessage(getResources().getString(R.string.delete_msg)).
                setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(musicList.get(selectedPosition).getmusicPath());
                        // The file is deleted only if it still exists, but the list entry below is
                        // removed either way, so a file already gone from disk also leaves the
                        // list.
                        if (file.exists()) {
                            file.delete();
                            // Asks the media scanner to rescan the deleted path so the media store
                            // can update its entry; the completion callback does nothing.
                            MediaScannerConnection.scanFile(MyAudioActivity.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                        musicList.remove(selectedPosition);
                        // Rows are rebound from the shortened musicList, and since
                        // RowClickListener captures positions at bind time, the rows after the
                        // removed one get their new indexes.
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Taps are handled by the RowClickListener that getView sets on each row's container, so this
     * list-level callback does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        gridView = (GridView) findViewById(R.id.power_gridview);
        loadNativeAd();

        listView = (ListView) findViewById(R.id.listView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        adapter = new AudioAdapter(this);
        openLabel = getResources().getString(R.string.album_wise_images_contextual_menu1);
        shareLabel = getResources().getString(R.string.album_wise_images_contextual_menu3);
        detailsLabel = getResources().getString(R.string.album_wise_images_contextual_menu4);
        deleteLabel = getResources().getString(R.string.album_wise_images_contextual_menu11);
        renameLabel = getResources().getString(R.string.album_wise_images_contextual_menu12);
        listView.setOnItemClickListener(this);

        // Before Android 6.0 the storage permission is granted at install, so the load starts at
        // once; from 6.0 on it starts here only if already granted, otherwise after the user
        // answers the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new LoadAudiosTask().execute();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Both branches send the same request; the result is routed back to the loader.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            new LoadAudiosTask().execute();
        }
    }

    /**
     * Returns true without adding items, so the menu stays empty and only the toolbar's up arrow
     * acts.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                // An empty result array, which happens when the request is interrupted, counts as
                // a denial; the activity then closes because it has nothing to show without read
                // access.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    new LoadAudiosTask().execute();
                }
            default:
                return;
        }
    }

    /**
     * Formats as hh:mm:ss by taking each unit modulo its range, so whole days are dropped:
     * 3,725,000 ms gives 01:02:05, and 25 hours gives 01:00:00.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressLint("DefaultLocale")
    public String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d", ((int) TimeUnit.MILLISECONDS.toHours(millis)) % 24, ((int) TimeUnit.MILLISECONDS.toMinutes(millis)) % 60, ((int) TimeUnit.MILLISECONDS.toSeconds(millis)) % 60);
    }

    /**
     * The order of this array fixes the which index in the click handler: 0 open, 1 rename, 2
     * delete, 3 share, 4 details. Reordering the array requires reordering the branches.
     */
    public void showOptionsDialog() {
        String[] options = new String[]{openLabel, renameLabel, deleteLabel, shareLabel, detailsLabel};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.options));
        builder.setCancelable(true);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri;
                if (which == 0) {
                    uri = Uri.fromFile(new File(musicList.get(selectedPosition).getmusicPath()));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "audio/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (which == 1) {
                    showRenameDialog();
                } else if (which == 2) {
                    buildDeleteDialog().show();
                } else if (which == 3) {
                    // The chooser receives the file URI as EXTRA_STREAM with a generic audio type.
                    uri = Uri.fromFile(new File(musicList.get(selectedPosition).getmusicPath()));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(share);
                } else if (which == 4) {
                    File file = new File(musicList.get(selectedPosition).getmusicPath());
                    String file_name = file.getName();
                    String path = file.getAbsolutePath();
                    // Integer division twice, so the size is whole megabytes rounded down:
                    // 1,500,000 bytes gives 1464 KB and then 1 MB, and any file under 1,048,576
                    // bytes shows "0 MB". The rows use formatFileSize instead, so the two can
                    // differ.
                    String file_size = String.valueOf((file.length() / 1024) / 1024) + " MB";
                    Date lastModDate = new Date(file.lastModified());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                    String dateInString = dateFormat.format(lastModDate);
                    // The details layout must contain the ids text1 to text4 and buttondialogok,
                    // which are looked up only after setContentView has inflated it.
                    final Dialog detailsDialog = new Dialog(MyAudioActivity.this);
                    detailsDialog.setContentView(R.layout.custom);
                    TextView title = new TextView(MyAudioActivity.this);
                    String data = getResources().getString(R.string.details);
                    title.setText(data);
                    title.setPadding(10, 10, 10, 10);
                    title.setGravity(Gravity.CENTER);
                    title.setTextColor(getResources().getColor(R.color.ColorPrimaryDark));
                    detailsDialog.setTitle(getResources().getString(R.string.details));
                    TextView text2 = (TextView) detailsDialog.findViewById(R.id.text2);
                    TextView text3 = (TextView) detailsDialog.findViewById(R.id.text3);
                    TextView text4 = (TextView) detailsDialog.findViewById(R.id.text4);
                    ((TextView) detailsDialog.findViewById(R.id.text1)).setText(file_name);
                    text2.setText(file_size);
                    text3.setText(dateInString);
                    text4.setText(path);
                    ((Button) detailsDialog.findViewById(R.id.buttondialogok)).setOnClickListener(new DismissClickListener(detailsDialog));
                    detailsDialog.show();
                }
            }

            // Holds the details dialog so its OK button can close it; a new one is made for each
            // details dialog.
            class DismissClickListener implements View.OnClickListener {
                final Dialog dialog;

                DismissClickListener(Dialog dialog) {
                    this.dialog = dialog;
                }

                @Override
                public void onClick(View v) {
                    this.dialog.dismiss();
                }
            }
        });
        // This later call overrides the earlier setCancelable(true), so the options dialog closes
        // only through an item or the cancel button, not by back or an outside tap.
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.dialog_password_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Prefills an editor with the file name taken from currentPath, all selected on focus so
     * typing replaces it. OK hands the text to RenameClickListener; cancel just closes the dialog.
     */
    public void showRenameDialog() {
        LinearLayout parent = new LinearLayout(this);
        parent.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        parent.setPadding(30, 0, 30, 0);
        File file = new File(currentPath);
        String name = file.getName();
        final EditText editText = new EditText(this);
        if (editText.getLinksClickable()) {
            editText.setLinkTextColor(Color.BLUE);
        }
        editText.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setSelectAllOnFocus(true);
        editText.setTextColor(Color.parseColor("#FF0000"));
        editText.setText(name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.renameimage));
        builder.setMessage(getResources().getString(R.string.renameimage));
        parent.addView(editText);
        builder.setView(parent);
        builder.setPositiveButton(getResources().getString(R.string.ok), new RenameClickListener(editText));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Reads musicList directly on every call, so it shows whichever list was last published;
     * notifyDataSetChanged must follow any change to that list.
     */
    public class AudioAdapter extends BaseAdapter {
        private LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        private Context thiscon;

        /**
         * Captures the row position when the row is bound and, on tap, records it and its path in
         * the activity fields before opening the options dialog that reads them.
         */
        class RowClickListener implements View.OnClickListener {
            final int position;

            RowClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                selectedPosition = this.position;
                currentPath = musicList.get(selectedPosition).getmusicPath();
                showOptionsDialog();
            }
        }

        class AudioViewHolder {
            int position;
            ImageView thumbnail;
            TextView titleView, dateView, timeView, durationView, sizeView, formatView;
            RelativeLayout container;
        }

        public AudioAdapter(Context context) {
            this.thiscon = context;
        }

        public int getCount() {
            return musicList.size();
        }

        /**
         * Returns the position itself rather than the Music entry; entries are taken from
         * musicList by index instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its AudioViewHolder tag and inflates a new one only when
         * none is given, which saves the findViewById lookups.
         */
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            AudioViewHolder holder;
            if (convertView == null) {
                holder = new AudioViewHolder();
                convertView = this.inflater.inflate(R.layout.listviewaudio, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.titleView = (TextView) convertView.findViewById(R.id.textView1);
                holder.durationView = (TextView) convertView.findViewById(R.id.textView2);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size1);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.formatView = (TextView) convertView.findViewById(R.id.format);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.realtive);
                convertView.setTag(holder);
            } else {
                holder = (AudioViewHolder) convertView.getTag();
            }
            // A new listener is set on every bind because a recycled row can show a different
            // position than the one it was created for.
            holder.container.setOnClickListener(new RowClickListener(position));
            String title = musicList.get(position).getTitle();
            String audioLocation = musicList.get(position).getmusicPath();
            File file = new File(audioLocation);
            // Date and time come from the file's last-modified time on disk, not from a media
            // store column; File.lastModified returns 0 for a missing file, so such a row shows
            // the epoch.
            Date lastModDate = new Date(file.lastModified());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
            String dateInString = dateFormat.format(lastModDate);
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aaa");
            String timeInString = timeFormat.format(lastModDate);
            String fileName = audioLocation.substring(audioLocation.lastIndexOf("/") + 1);
            // Split on the last dot only, so the second part is the file extension
            String[] nameParts = fileName.split("\\.(?=[^\\.]+$)");
            // "song.final.mp3" splits into "song.final" and "mp3"; a name with no dot gives one
            // part and an empty format.
            String extension = nameParts.length > 1 ? nameParts[1] : "";
            String sizes = MyAudioActivity.formatFileSize(musicList.get(position).getsize());
            int timeInMilliSecs = (int) musicList.get(position).getDuration();
            String timeStamp = MyAudioActivity.this.formatDuration(timeInMilliSecs);
            holder.titleView.setText(title);
            holder.sizeView.setText("|| " + sizes);
            holder.dateView.setText(dateInString);
            holder.timeView.setText(timeInString);
            holder.durationView.setText(timeStamp);
            holder.formatView.setText("|| " + extension);
            holder.position = position;
            return convertView;
        }
    }

    /**
     * A new instance is needed for each load because an AsyncTask runs only once; onPreExecute and
     * onPostExecute run on the UI thread and doInBackground on a worker.
     */
    public class LoadAudiosTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        ArrayList<Music> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list is created on the UI thread before loading starts. It becomes musicList
            // only in onPostExecute, so the adapter never counts a list while the background
            // thread is filling it.
            loaded = new ArrayList<Music>();
            this.progressDialog = new ProgressDialog(MyAudioActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadMusicList(loaded);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Publishing here, on the UI thread, swaps in the complete list in one step before the
            // adapter is attached.
            musicList = loaded;
            applyAdapter(result);
        }

        protected void applyAdapter(Void result) {
            super.onPostExecute(result);
            // Setting the adapter again also redraws the list from the new musicList; onCreate
            // creates the adapter before any task can finish.
            listView.setAdapter(adapter);
        }
    }

    /**
     * Runs when the rename dialog's OK is pressed, with currentPath and selectedPosition still
     * pointing at the row tapped before the options dialog.
     */
    class RenameClickListener implements DialogInterface.OnClickListener {
        final EditText editText;

        RenameClickListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String filename = this.editText.getEditableText().toString();
            File from = new File(currentPath);
            // Builds the target from the file's own directory and the typed name, so the file
            // stays in the same directory. The typed text should include the extension, because
            // the adapter reads the format from it.
            File to = new File(from.getParentFile(), filename);
            // A failed rename leaves the file, its media store row and the list as they were.
            if (!MyAudioActivity.renameAudioFile(MyAudioActivity.this, from, to)) {
                return;
            }
            // After a successful rename, a media store row is inserted for the new path with a
            // generic audio MIME type, in addition to the scan renameAudioFile already requested.
            ContentValues values = new ContentValues();
            values.put(android.provider.MediaStore.MediaColumns.DATA, to.toString());
            values.put(android.provider.MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            MyAudioActivity.this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // The old entry is removed and a reload started, so the list shows the renamed file
            // once the new query finishes.
            musicList.remove(selectedPosition);
            adapter.notifyDataSetChanged();
            new LoadAudiosTask().execute();
        }
    }
}
