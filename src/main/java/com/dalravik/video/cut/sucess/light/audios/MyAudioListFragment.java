/*
 * Lists audio files whose MediaStore path contains a fixed folder name, and lets the user open,
 * rename, delete, share or inspect each one. On every resume the fragment checks read permission
 * for storage (from API 23 on) and starts a LoadAudioTask. That task queries MediaStore off the UI
 * thread into a fresh list, then publishes it as the static musicList and attaches the adapter.
 * AudioListAdapter draws each row from musicList and stores the tapped row in selectedPosition and
 * selectedPath, which the options, rename and delete dialogs then read. Rename and delete change
 * the file on disk first, then MediaStore, then the shown list.
 */
package com.dalravik.video.cut.sucess.light.audios;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.dalravik.video.cut.sucess.light.helpers.Music;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is registered as the ListView's item click listener, but row taps are handled by
 * the ItemClickListener that getView puts on each row's container.
 */
public class MyAudioListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set to the host activity in onCreateView; every dialog, query, inflater and task here uses
     * it, so none of them may run before onCreateView.
     */
    Context context;
    AudioListAdapter adapter;
    /**
     * Written together with selectedPosition by ItemClickListener before the options dialog opens;
     * rename works from this path, while open, share, details and delete look up musicList by the
     * position.
     */
    String selectedPath;
    /**
     * The five labels are loaded from resources in onCreateView; their order in showOptionsDialog
     * fixes which menu index does what.
     */
    String openLabel;
    String shareLabel;
    String detailsLabel;
    String deleteLabel;
    String renameLabel;
    int selectedPosition;
    private View rootView;
    ListView listView;
    /**
     * Shared by every instance of the fragment. Each finished LoadAudioTask replaces it as a
     * whole, and delete and rename edit it in place. It stays null until the first load finishes,
     * which is why the adapter is attached to the list only then.
     */
    static ArrayList<Music> musicList;
    /**
     * Ties the permission request made in onResume to the answer handled in
     * onRequestPermissionsResult.
     */
    final int permissionRequestCode = 900;
    /** Set when storage is refused, so a resume does not ask again and again. */
    boolean storageRefused;

    /**
     * Asks the media scanner, by broadcast, to index the file at the given path so that it shows
     * up again in MediaStore queries such as loadMusicFiles.
     */
    public static void scanMediaFile(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns true only when the target name was free and renameTo succeeded; in that case the row
     * for the old path is removed from MediaStore and the new path is sent for scanning.
     */
    public static boolean renameFile(Context context, File from, File to) {
        // MediaStore is only touched if the file rename succeeds; on failure both the file and its
        // index are left as they were. A name already in use fails, as renameTo would replace
        // that file.
        if (!to.exists() && from.renameTo(to)) {
            deleteFromMediaStore(context, from);
            scanMediaFile(context, to);
            return true;
        }
        return false;
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1,572,864 bytes, log10(size)/log10(1024) is
     * about 2.06, which truncates to 2, so d is 1.5 and the result is "1.5 MB". For 1000 bytes the
     * group is 0, and the pattern's grouping gives "1,000 B". Zero or negative sizes return "0"
     * with no unit.
     */
    public static String formatFileSize(long size) {
        String hrSize = null;
        if (size <= 0) {
            hrSize = "0";
        } else {
            final String[] units = new String[]{
                "B", "KB", "MB", "GB", "TB"
            };
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            double d = size / Math.pow(1024, digitGroups);
            // The pattern keeps at most one decimal place, so 1.25 is rounded to one digit and a
            // whole value such as 2.0 prints as "2".
            hrSize = new DecimalFormat("#,##0.#").format(d) + " " + units[digitGroups];
        }
        return hrSize;
    }

    /**
     * Removes every external audio row whose _data column equals the file's absolute path, so the
     * old path no longer appears after a rename.
     */
    private static void deleteFromMediaStore(Context context, File file) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String absolutePath = file.getAbsolutePath();
        contentResolver.delete(contentUri, "_data=?", new String[]{absolutePath});
    }

    /**
     * Runs on the AsyncTask worker thread. It queries the external audio table for id, path,
     * display name, MIME type, size and duration, and builds one Music from the cursor for each
     * row. No sort order is passed, so rows arrive in whatever order the provider returns them.
     */
    private void loadMusicFiles(ArrayList<Music> loaded) {
        // The % wildcards on both sides make the LIKE clause match this folder name anywhere
        // inside the stored path.
        String collect = "%audio_video_Editor_Audios%";
        System.gc();
        ContentResolver musicResolver = context.getContentResolver();
        Cursor musicCursor = musicResolver.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,}, MediaStore.Audio.Media.DATA + " like ? ", new String[]{collect}, null);

        // An empty result makes moveToFirst return false, so nothing is added and the cursor is
        // still closed below.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            do {
                // Rows are appended to the task's own list, which LoadAudioTask creates in
                // onPreExecute.
                loaded.add(new Music(musicCursor, context));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null) {
            musicCursor.close();
        }
    }

    /**
     * Confirming deletes the file at selectedPosition if it exists, asks the scanner to look at
     * the path again, then removes the entry from musicList and refreshes the adapter. The list
     * entry is removed even when the file was already gone.
     */
    private AlertDialog buildDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).
                setTitle(getResources().getString(R.string.delete)).setMessage(getResources().getString(R.string.delete_msg));
        builder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        File file = new File(musicList.get(selectedPosition).getmusicPath());
                        if (file.exists()) {
                            file.delete();
                            // Scanning the now missing path lets the media scanner drop its index
                            // row; the completion callback does nothing.
                            MediaScannerConnection.scanFile(context, new String[]
                                    {file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                        musicList.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each taken modulo its unit, so
     * 3,725,000 ms gives "01:02:05". Hours wrap at 24, so a duration of a day or more loses whole
     * days.
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatDuration(long milliseconds) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds) % 24,
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60,
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60);
    }

    /**
     * The tapped index picks the action, so it must match the order of options: 0 opens the file
     * in an audio viewer, 1 renames, 2 asks to confirm a delete, 3 shares the file URI, and 4
     * shows details. Each action reads the row chosen by ItemClickListener.
     */
    public void showOptionsDialog() {
        final String[] options = {openLabel, renameLabel, deleteLabel, shareLabel, detailsLabel};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.options));
        builder.setCancelable(true);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface optionsDialog, int position) {
                if (position == 0) {
                    File file = new File(musicList.get(selectedPosition).getmusicPath());
                    Uri path = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "audio/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (position == 1) {
                    showRenameDialog();
                } else if (position == 2) {
                    buildDeleteDialog().show();
                } else if (position == 3) {
                    File file = new File(musicList.get(selectedPosition).getmusicPath());
                    Uri path = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    intent.putExtra(Intent.EXTRA_STREAM, path);
                    startActivity(intent);
                } else if (position == 4) {

                    File file = new File(musicList.get(selectedPosition).getmusicPath());
                    final String title = file.getName();
                    String location = file.getAbsolutePath();
                    // Integer division truncates to whole megabytes, so 1,572,864 bytes shows "1
                    // MB" and any file under 1 MB shows "0 MB".
                    final String size = String.valueOf(file.length() / 1024 / 1024) + " " + "MB";
                    long lastmod = file.lastModified();
                    Date dateModified = new Date(lastmod);
                    DateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
                    String date = df1.format(dateModified);
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.custom);

                    TextView textView1 = new TextView(context);
                    textView1.setText(getResources().getString(R.string.details));
                    textView1.setPadding(10, 10, 10, 10);
                    textView1.setGravity(Gravity.CENTER);
                    textView1.setTextColor(getResources().getColor(R.color.ColorPrimaryDark));
                    dialog.setTitle(getResources().getString(R.string.details));
                    // The custom layout supplies text1 to text4 and the OK button: the name goes
                    // into text1, the size into text2, the date into text3 and the full path into
                    // text4.
                    TextView textView2 = (TextView) dialog.findViewById(R.id.text2);
                    TextView textView3 = (TextView) dialog.findViewById(R.id.text3);
                    TextView textView4 = (TextView) dialog.findViewById(R.id.text4);
                    TextView textView5 = (TextView) dialog.findViewById(R.id.text1);

                    textView5.setText(title);
                    textView2.setText(size);
                    textView3.setText(date);
                    textView4.setText(location);

                    Button dialogButton = (Button) dialog.findViewById(R.id.buttondialogok);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

            }
        });
        // This later call overrides the earlier setCancelable(true), so the menu closes only
        // through Cancel or by picking an item.
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.dialog_password_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Prefills an edit box with the selected file's name, including its extension. All text is
     * selected on focus, so typing replaces it. OK passes the box to RenameClickListener, and
     * Cancel only closes the dialog.
     */
    public void showRenameDialog() {

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        container.setPadding(30, 0, 30, 0);

        String name = new File(selectedPath).getName();

        EditText input = new EditText(context);
        if (input.getLinksClickable()) {
            input.setLinkTextColor(context.getResources().getColor(R.color.ColorPrimary));
        }
        input.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setSelectAllOnFocus(true);
        input.setTextColor(Color.parseColor("#FF0000"));
        input.setText(name);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.renameimage));

        builder.setMessage(getResources().getString(R.string.renameimage));
        container.addView(input);

        builder.setView(container);

        builder.setPositiveButton(getResources().getString(R.string.ok), new RenameClickListener(input));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * Inflates the shared list layout and hides its toolbar and grid, so only the list shows. It
     * also sets context, creates the adapter and loads the menu labels. The adapter is created
     * here but is attached to the list only after the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.activity_audio_list, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        GridView gridView = (GridView) rootView.findViewById(R.id.power_gridview);
        toolbar.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        context = getActivity();
        adapter = new AudioListAdapter(context);
        openLabel = getResources().getString(R.string.album_wise_images_contextual_menu1);
        shareLabel = getResources().getString(R.string.album_wise_images_contextual_menu3);
        detailsLabel = getResources().getString(R.string.album_wise_images_contextual_menu4);
        deleteLabel = getResources().getString(R.string.album_wise_images_contextual_menu11);
        renameLabel = getResources().getString(R.string.album_wise_images_contextual_menu12);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * For this fragment's request code, a grant starts a load. A denial, or an empty result from
     * an interrupted request, sets storageRefused so later resumes stop asking.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadAudioTask().execute();

                } else {
                    storageRefused = true;
                }
                return;
            }
        }
    }

    /**
     * Reloads the list on every resume. Below API 23 storage access is granted at install, so
     * loading starts directly. From API 23 on, it loads if the permission is held, asks for it if
     * not, and does nothing if it was refused before.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            new LoadAudioTask().execute();
        } else {
            int agree = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            // Both branches make the same request, from this fragment so that the answer comes
            // to its onRequestPermissionsResult; the list is then loaded there if the user grants
            // it. After a refusal the page stays empty instead of asking on every resume.
            if (agree != PackageManager.PERMISSION_GRANTED) {
                if (storageRefused) {
                    return;
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);
                } else {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);
                }

            } else {
                new LoadAudioTask().execute();
            }

        }
    }


    /**
     * onPreExecute runs on the UI thread and creates the list, doInBackground fills it through
     * loadMusicFiles, and onPostExecute swaps it in and sets the adapter. Because the static list
     * is replaced only at the end, the list on screen is never read while it is still being
     * filled.
     */
    public class LoadAudioTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        ArrayList<Music> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list is made on the UI thread before doInBackground fills it, so each load
            // starts empty and entries from an earlier load are not kept. It replaces the static
            // list, which the adapter shows, only when it is full.
            loaded = new ArrayList<>();
            progressDialog = new ProgressDialog(context);
        }

        /**
         * Called from doInBackground, so the MediaStore query runs off the UI thread.
         */
        protected Void loadInBackground(Void... params) {
            loadMusicFiles(loaded);

            return null;
        }

        /**
         * Runs on the UI thread from onPostExecute. Setting the adapter again makes the ListView
         * read getCount and the rows from the newly assigned list.
         */
        protected void applyAdapter(Void data) {
            super.onPostExecute(data);
            MyAudioListFragment.musicList = loaded;
            listView.setAdapter(adapter);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return loadInBackground(arg0);
        }

        @Override
        protected void onPostExecute(Void result) {

            applyAdapter(result);
        }
    }

    /**
     * Reads the static musicList on every call, so it always shows the list that was assigned
     * last; getItem and getItemId simply return the position.
     */
    public class AudioListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AudioListAdapter(Context context) {
            // The inflater is taken once from the context, which is the activity set in
            // onCreateView.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row through the ViewHolder kept in its tag, so the child views are
         * looked up only when a row is first inflated. A new ItemClickListener is set on each
         * bind, so a tap reports the position the row shows now, not the one it was first made
         * for.
         */
        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.listviewaudio, null);
                viewHolder.thumbnail = (ImageView) view.findViewById(R.id.imageView1);
                viewHolder.titleView = (TextView) view.findViewById(R.id.textView1);
                viewHolder.durationView = (TextView) view.findViewById(R.id.textView2);
                viewHolder.sizeView = (TextView) view.findViewById(R.id.size1);
                viewHolder.dateView = (TextView) view.findViewById(R.id.date);
                viewHolder.timeView = (TextView) view.findViewById(R.id.time);
                viewHolder.formatView = (TextView) view.findViewById(R.id.format);
                viewHolder.container = (RelativeLayout) view.findViewById(R.id.realtive);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.container.setOnClickListener(new ItemClickListener(position));
            String title = musicList.get(position).getTitle();
            String pathurl = musicList.get(position).getmusicPath();
            // The date and time come from the file system, not MediaStore; for a missing file
            // lastModified returns 0, so the row shows the epoch date.
            long lastmod = new File(pathurl).lastModified();
            Date dateModified = new Date(lastmod);
            SimpleDateFormat date = new SimpleDateFormat("MMMM dd, yyyy");
            SimpleDateFormat time = new SimpleDateFormat("hh:mm aaa");
            String dateText = date.format(dateModified);
            String timeText = time.format(dateModified);
            // Keeps the text after the last slash; a path with no slash gives an index of -1 + 1 =
            // 0, so the whole path is used.
            String fileName = pathurl.substring(pathurl.lastIndexOf("/") + 1, pathurl.length());
            // split at the last dot to get the file extension; a name with no dot has none
            String[] parts = fileName.split("\\.(?=[^\\.]+$)");
            // For "song.final.mp3" the split gives "song.final" and "mp3", so the type shown is
            // "mp3"; for "song" there is one part, so the type is empty.
            String type = "" + (parts.length > 1 ? parts[1] : "");
            String size = "" + formatFileSize(musicList.get(position).getsize());
            // The duration is cast to int and widened back to long for formatDuration; the cast
            // keeps values up to about 24 days intact.
            int durationMillis = (int) musicList.get(position).getDuration();
            String durationText = formatDuration(durationMillis);
            viewHolder.titleView.setText(title);
            viewHolder.sizeView.setText("|" + "|" + " " + size);
            viewHolder.dateView.setText(dateText);
            viewHolder.timeView.setText(timeText);
            viewHolder.durationView.setText(durationText);
            viewHolder.formatView.setText("||" + " " + type);
            viewHolder.position = position;
            return view;
        }

        /**
         * Holds the position captured when the row was bound, so the tap selects the entry shown
         * at that moment.
         */
        class ItemClickListener implements View.OnClickListener {
            final int position;

            ItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Both selection fields are set before the dialog opens, because every option
                // reads them.
                selectedPosition = position;
                selectedPath = musicList.get(selectedPosition).getmusicPath();
                showOptionsDialog();
            }
        }

        /**
         * Keeps the row's child views after the first lookup; the stored position is refreshed on
         * each bind.
         */
        class ViewHolder {
            int position;
            ImageView thumbnail;
            RelativeLayout container;
            TextView titleView;
            TextView durationView;
            TextView sizeView;
            TextView dateView;
            TextView timeView;
            TextView formatView;
        }
    }

    /**
     * Handles OK in the rename dialog: it renames the file on disk, registers the new path in
     * MediaStore and then reloads the list.
     */
    class RenameClickListener implements DialogInterface.OnClickListener {
        final EditText editText;

        RenameClickListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // The name is used exactly as typed, with no trimming or extension check.
            String newName = editText.getEditableText().toString();
            // The new path is the typed name in the file's own folder, so "/music/a.mp3"
            // renamed to "b.mp3" becomes "/music/b.mp3"; the typed name should carry its own
            // extension.
            File file1 = new File(new File(selectedPath).getParentFile(), newName);

            // A failed rename leaves the file, its MediaStore row and the list as they were.
            if (!renameFile(context, new File(selectedPath), file1)) {
                return;
            }

            // After a successful rename, a row for the new path is inserted with a generic audio
            // MIME type, on top of the scan that renameFile requested.
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Audio.Media.DATA, file1.toString());
            contentValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    contentValues);

            // Removing the old entry and notifying the adapter updates the list at once; the
            // reload then rebuilds it from MediaStore so the renamed file appears under its new
            // path.
            musicList.remove(selectedPosition);
            adapter.notifyDataSetChanged();
            new LoadAudioTask().execute();
        }
    }
}
