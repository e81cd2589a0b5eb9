/*
 * Lists the videos that MediaStore files under one fixed folder name, newest first, and offers
 * play, rename, delete, share and details for a tapped row. Each onResume starts a LoadVideosTask:
 * onPreExecute swaps in a fresh videos list and shows a progress dialog, the background step fills
 * that list from a MediaStore query, and onPostExecute wraps it in a new VideoAdapter for the
 * ListView. Tapping a row records selectedIndex and selectedPath, then opens the options dialog,
 * whose actions all read those two fields. Delete and rename change the shared videos list in
 * place and call notifyDataSetChanged, which works because the adapter holds the same list
 * instance that the last load filled.
 */
package com.dalravik.video.cut.sucess.light.videos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that shows the folder's videos as a list and runs the per-row actions; the overview
 * above covers how loading and selection fit together.
 */
public class MyVideoListFragment extends Fragment implements View.OnClickListener {
    Context context;
    ListView listView;
    VideoAdapter adapter;
    ArrayList<Video> videos;
    ArrayList<Integer> selectedItems = new ArrayList<>();
    String playLabel;
    String renameLabel;
    String deleteLabel;
    String shareLabel;
    String detailsLabel;
    /**
     * Set in onCreateView and compared with BUCKET_DISPLAY_NAME, the name of the folder that
     * directly holds each file.
     */
    String folderName;
    /**
     * Path of the last tapped row, set together with selectedIndex; showRenameDialog and the
     * rename listener need it to be non-null.
     */
    String selectedPath = null;
    private View rootView;

    /**
     * Picks the unit from the base-1024 logarithm and keeps at most one decimal. For example, 1536
     * bytes gives log10(1536)/log10(1024) ≈ 1.058, so group 1, and 1536/1024 = 1.5 shows as "1.5
     * KB"; 1023 bytes stays at group 0 and shows as "1,023 B". Zero or negative input returns "0"
     * with no unit.
     */
    public static String formatSize(long bytes) {

        String size;
        if (bytes <= 0) {
            size = "0";
        } else {
            String[] units = {"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(bytes)
                    / Math.log10(1024));
            size = new DecimalFormat("#,##0.#").format(bytes
                    / Math.pow(1024, digitGroups))
                    + " " + units[digitGroups];
        }
        return size;
    }

    public static void scanFile(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The MediaStore is changed only after the rename on disk succeeds. On false, both the file
     * and its MediaStore row are left as they were. A name already in use fails, as renameTo
     * would replace that file.
     */
    public static boolean renameFile(final Context context, File oldFile, File newFile) {
        if (!newFile.exists() && oldFile.renameTo(newFile)) {
            // Dropping the row keyed by the old path keeps MediaStore from listing the file under
            // both its old and its new path.
            deleteFromMediaStore(context, oldFile);
            scanFile(context, newFile);
            return true;
        }
        return false;
    }

    /**
     * Removes every external video row whose DATA column equals the file's absolute path. The path
     * is passed as a selection argument, so no quoting is needed.
     */
    private static void deleteFromMediaStore(final Context context, final File file) {
        final ContentResolver resolver = context.getContentResolver();
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.VideoColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()});
    }

    /**
     * Builds the confirm dialog for deleting the row at selectedIndex, which is read when Yes is
     * pressed and not when the dialog is built.
     */
    private AlertDialog buildDeleteDialog() {
        return new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.delete))
                .setMessage(getResources().getString(R.string.delete_msg))
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String path = videos.get(selectedIndex).getMoviePath();
                                File file = new File(path);
                                // The list entry below is removed whether or not delete returns
                                // true.
                                if (file.exists())
                                    file.delete();

                                // Asks the scanner to look at the path again now that the file is
                                // gone; the completion callback does nothing.
                                MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                            }
                                        });

                                // Removing from videos before notifyDataSetChanged lets the
                                // adapter, which shares this list, redraw without the row.
                                videos.remove(selectedIndex); //remove video

                                adapter.notifyDataSetChanged(); //for refresh video list

                                dialog.dismiss();
                            }

                        })
                .setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }


                        })
                .create();
    }

    /**
     * The index of each label in items picks the branch below (0 play, 1 rename, 2 delete, 3
     * share, 4 details), so reordering the array also requires renumbering the branches.
     */
    public void showOptionsDialog() {
        final String items[] = {playLabel, renameLabel, deleteLabel, shareLabel, detailsLabel};

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(getResources().getString(R.string.options));
        alertBuilder.setCancelable(true);
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Uri uri = Uri.fromFile(new File(videos.get(selectedIndex).getMoviePath()));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (which == 1) {
                    showRenameDialog();
                } else if (which == 2) {
                    Dialog deleteDialog = buildDeleteDialog();
                    deleteDialog.show();
                } else if (which == 3) {
                    Uri uri = Uri.fromFile(new File(videos.get(selectedIndex).getMoviePath()));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(intent);
                } else if (which == 4) {
                    File f = new File(videos.get(selectedIndex).getMoviePath());
                    String name = f.getName();
                    String fullPath = f.getAbsolutePath();
                    // Two integer divisions round down to whole megabytes: 5,000,000 bytes gives
                    // 4882 KB and then "4 MB", and any file under 1,048,576 bytes shows "0 MB".
                    String fileSize = String.valueOf(f.length() / 1024 / 1024) + " MB";
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    String date = sdf.format(lastModDate);
                    final Dialog detailsDialog = new Dialog(context);
                    detailsDialog.setContentView(R.layout.custom);
                    TextView tv = new TextView(context);
                    tv.setText(getResources().getString(R.string.details));
                    tv.setPadding(10, 10, 10, 10);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(getResources().getColor(R.color.ColorPrimaryDark));
                    detailsDialog.setTitle(getResources().getString(R.string.details));

                    // These lookups search the layout set by setContentView above. Run before it,
                    // findViewById would return null.
                    TextView text1 = (TextView) detailsDialog.findViewById(R.id.text1);
                    TextView text2 = (TextView) detailsDialog.findViewById(R.id.text2);
                    TextView text3 = (TextView) detailsDialog.findViewById(R.id.text3);
                    TextView text4 = (TextView) detailsDialog.findViewById(R.id.text4);

                    text1.setText(name);
                    text2.setText(fileSize);
                    text3.setText(date);
                    text4.setText(fullPath);

                    Button dialogButton = (Button) detailsDialog.findViewById(R.id.buttondialogok);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });
                    detailsDialog.show();
                }
            }
        });
        // This later setCancelable(false) wins over the earlier true, so back or an outside touch
        // won't close the menu; only an item or the cancel button does.
        alertBuilder.setCancelable(false).setNegativeButton(getResources().getString(R.string.dialog_password_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Each field is taken modulo its range: 3,725,000 ms gives 1 h, 62 min % 60 = 2 and 3725 s %
     * 60 = 5, so "01:02:05". Hours are also taken modulo 24, so 25 hours show as "01:00:00".
     */
    public String formatDuration(long millis) {
        int hrs = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        return String.format("%02d:%02d:%02d", hrs, min, sec);
    }

    /**
     * Position in videos of the row last tapped; the options, delete and rename handlers all index
     * with it.
     */
    int selectedIndex;

    /**
     * Opens a text prompt filled with the current file name, extension included, so the user edits
     * the whole name; OK passes the EditText to RenameClickListener. selectedPath must already be
     * set, because new File(null) throws NullPointerException.
     */
    public void showRenameDialog() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        linearLayout.setPadding(30, 0, 30, 0);

        File f = new File(selectedPath);
        String videoName = f.getName();

        EditText editText = new EditText(context);
        if (editText.getLinksClickable()) {
            editText.setLinkTextColor(context.getResources().getColor(R.color.ColorPrimary));
        }
        editText.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Selecting the whole name on focus means typing replaces it, extension included.
        editText.setSelectAllOnFocus(true);
        editText.setTextColor(Color.parseColor("#FF0000"));
        editText.setText(videoName);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.renameimage));
        builder.setMessage(getResources().getString(R.string.renameimage));
        linearLayout.addView(editText);
        builder.setView(linearLayout);
        builder.setPositiveButton(getResources().getString(R.string.ok), new RenameClickListener(editText));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Shows a toast when no items are selected.
     */
    @Override
    public void onClick(View v) {

        if (selectedItems.size() <= 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.album_wise_images_toast1), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the layout, hides its toolbar and caches the context and menu labels. onResume runs
     * after this, so context and folderName are set before any load starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.activity_album_wise_videos, null);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setVisibility(View.GONE);

        context = getActivity();
        listView = (ListView) rootView.findViewById(R.id.album_wise_images_gridview);

        playLabel = getResources().getString(R.string.album_wise_images_contextual_menu1);
        renameLabel = getResources().getString(R.string.album_wise_images_contextual_menu12);
        shareLabel = getResources().getString(R.string.album_wise_images_contextual_menu3);
        detailsLabel = getResources().getString(R.string.album_wise_images_contextual_menu4);

        deleteLabel = getResources().getString(R.string.album_wise_images_contextual_menu11);

        folderName = "audio_video_Editor_Videos";

        return rootView;
    }

    /**
     * Reloads on every resume, so the list picks up changes made elsewhere while the fragment was
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        LoadVideosTask loadVideosTask = new LoadVideosTask();
        loadVideosTask.execute(new String[0]);
    }

    /**
     * Rename OK handler. It keeps the prompt's EditText and reads the typed name only when the
     * button is pressed.
     */
    class RenameClickListener implements DialogInterface.OnClickListener {
        final EditText editText;

        RenameClickListener(EditText editText) {
            this.editText = editText;
        }

        public void onClick(DialogInterface dialog, int which) {
            String newVideoName = this.editText.getEditableText().toString();

            // Builds the destination from the file's own folder and the typed name.
            File destFile = new File(new File(selectedPath).getParentFile(), newVideoName);

            // A failed rename leaves the file, its MediaStore row and the list as they were.
            if (!renameFile(context, new File(selectedPath), destFile)) {
                return;
            }
            // After a successful rename, asks the scanner to index the new path and inserts a
            // MediaStore row with the new DATA path and a generic video MIME type.
            MediaScannerConnection.scanFile(context, new String[]{
                            destFile.toString()
                    }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String s, Uri uri) {
                        }
                    });
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, destFile.toString());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            // Removes the stale entry at once; the reload below then rebuilds the whole list from
            // MediaStore.
            videos.remove(selectedIndex); //remove video
            adapter.notifyDataSetChanged(); //for refresh video list

            // A new task is needed because an AsyncTask instance runs only once; its onPreExecute
            // replaces videos with an empty list before refilling it.
            LoadVideosTask loadVideosTask = new LoadVideosTask();
            loadVideosTask.execute(new String[0]);
        }
    }

    /**
     * Loads the folder's videos off the UI thread. The result string is null on success and ""
     * after an exception, and showVideos ignores it.
     */
    public class LoadVideosTask extends AsyncTask {
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadVideos((String[]) params);
        }

        /**
         * Queries the external video table for this folder, newest DATE_TAKEN first, and appends
         * one Video per row to the list created in onPreExecute.
         */
        protected String loadVideos(String... urls) {
            try {
                // Matches rows whose bucket display name equals folderName exactly.
                String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = \"" + folderName + "\"";

                Context context = MyVideoListFragment.this.context;
                String[] projection = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE
                };
                Cursor returnCursor = MyVideoListFragment.this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
                assert returnCursor != null;
                // moveToFirst returns false on an empty result, so an empty folder leaves videos
                // empty.
                if (returnCursor.moveToFirst()) {
                    do {
                        Video video = new Video(returnCursor, context);

                        videos.add(video);
                    } while (returnCursor.moveToNext());
                }
                returnCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Rows already appended before the failure stay in videos and are still shown.
                return "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {

            showVideos((String) object);
        }

        /**
         * Runs on the UI thread after loading. It closes the progress dialog and binds a new
         * adapter to the filled list; any exception here is printed and the adapter is left
         * unchanged.
         */
        protected void showVideos(String str) {
            try {
                this.progressDialog.cancel();

                adapter = new VideoAdapter(context, videos);

                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread before the background step. A fresh list keeps a reload from
         * appending to old entries, and the non-cancelable progress dialog stays up until
         * showVideos cancels it.
         */
        @Override
        protected void onPreExecute() {
            videos = new ArrayList<>();

            try {
                this.progressDialog = new ProgressDialog(context);
                this.progressDialog.setMessage(getResources().getString(R.string.loading_videos));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the row's child views found once at inflation. It is stored as the row's tag so
     * recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView titleText;
        TextView durationText;
        TextView dateText;
        TextView sizeText;
        TextView formatText;
        TextView timeText;

        ImageView selectImage;
        ImageView thumbImage;
        ImageView extraImage;

        RelativeLayout rowLayout;
    }

    /**
     * Adapter over the list passed in. Changes made through the fragment's videos field show here
     * only while both refer to the same list instance.
     */
    public class VideoAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<Video> videos;
        RelativeLayout lastRowLayout;

        public VideoAdapter(Context context, ArrayList<Video> videos) {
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

        /**
         * The item id is just the position; no stable id comes from the Video.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // Inflates and caches the holder only for a new row. A recycled row gets its holder
            // back from the tag, so the setTag call below is what makes the cast in the else
            // branch work.
            if (view == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.album_wise_video_single, null);

                holder.titleText = (TextView) view.findViewById(R.id.title);

                holder.durationText = (TextView) view.findViewById(R.id.durations);

                holder.dateText = (TextView) view.findViewById(R.id.date);

                holder.sizeText = (TextView) view.findViewById(R.id.size);

                holder.formatText = (TextView) view.findViewById(R.id.format);

                holder.timeText = (TextView) view.findViewById(R.id.time);
                holder.selectImage = (ImageView) view.findViewById(R.id.select_image);

                holder.thumbImage = (ImageView) view.findViewById(R.id.thumbimage);
                holder.extraImage = (ImageView) view.findViewById(R.id.imageView55);

                holder.rowLayout = (RelativeLayout) view.findViewById(R.id.ll1);

                lastRowLayout = (RelativeLayout) view;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Video video = (Video) getItem(position);

            // Glide decodes a frame from the local file, scaled to 200x200 with center crop, and
            // shows the placeholder while it loads.
            if (video.getMoviePath() != null) {
                Uri file = Uri.fromFile(new File(video.getMoviePath()));
                Glide.with(MyVideoListFragment.this)
                        .load(file)
                        .override(200, 200)
                        .centerCrop()
                        .placeholder(getResources().getDrawable(R.drawable.ic_videodefalt))
                        .into(holder.thumbImage);
            }

            holder.titleText.setText(video.getTitle());

            // A row with no path shows no format and the epoch as its date.
            String moviePath = video.getMoviePath() != null ? video.getMoviePath() : "";
            // With no slash, lastIndexOf returns -1, so the whole path is taken as the name.
            String fileName = moviePath.substring(moviePath.lastIndexOf("/") + 1);
            // Splits only at the last dot. For example "clip.v2.mp4" gives ["clip.v2", "mp4"], and
            // index 1 is shown as the format; a name with no dot has none.
            String[] splitFileName = fileName.split("\\.(?=[^\\.]+$)");

            holder.titleText.setText(video.getTitle());
            Date lastModDate = new Date(new File(moviePath).lastModified());
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
            // Twelve-hour clock with an AM/PM marker, taken from the same last-modified time as
            // the date.
            SimpleDateFormat time = new SimpleDateFormat("hh:mm aaa");
            String date1 = sdf.format(lastModDate);
            String times = time.format(lastModDate);
            holder.dateText.setText(date1);
            holder.sizeText.setText(" || " + formatSize(video.getSize()));
            holder.formatText.setText(" || " + (splitFileName.length > 1 ? splitFileName[1] : ""));

            String duration = formatDuration(video.getDuration());
            holder.durationText.setText(duration);

            holder.titleText.setText(video.getTitle());
            holder.dateText.setText(date1);
            holder.timeText.setText(times);

            holder.durationText.setText(duration);

            // A new listener on every bind captures the current position, so a recycled row
            // reports the item it now shows.
            holder.rowLayout.setOnClickListener(new ItemClickListener(position));

            return view;
        }

        /**
         * Turns a row tap into a selection: it stores the adapter position, reads the path from
         * the adapter's list and opens the options dialog.
         */
        class ItemClickListener implements View.OnClickListener {
            final int position;

            ItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                selectedIndex = position;
                selectedPath = videos.get(selectedIndex).getMoviePath();
                showOptionsDialog();
            }
        }
    }
}
