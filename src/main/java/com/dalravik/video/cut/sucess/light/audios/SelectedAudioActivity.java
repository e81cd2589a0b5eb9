/*
 * Shows the audio files picked on a previous screen and merges the first two into one new file
 * with FFmpeg. onCreate reads the picked positions from the "mylist" extra, and on Android M and
 * above it first gets read-storage permission. LoadAudiosTask then copies the matching Music
 * entries from AudioMergeFragment.audioList into audios and hands that list to MusicAdapter. The
 * merge button calls mergeAudios, which writes a named file in a fixed external-storage folder. On
 * success the file is registered in MediaStore, the screen finishes, and MyAudioActivity opens.
 */
package com.dalravik.video.cut.sucess.light.audios;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.helpers.Music;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class SelectedAudioActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate to the most recently created instance, so other classes can reach it without
     * being handed a Context.
     */
    public static Activity currentActivity;
    int count;
    Button mergeButton;
    ProgressDialog progressDialog;
    FFmpeg ffmpeg;
    /**
     * Set by mergeAudios after the name-collision loop and read again by the Cancel button, so
     * both refer to the same output file.
     */
    String outputFileName;
    /**
     * Being final with a constant initializer makes this a constant expression, which is what lets
     * onRequestPermissionsResult use it as a case label.
     */
    final int permissionRequestCode=900;
    MusicAdapter adapter;
    /**
     * Positions into AudioMergeFragment.audioList, taken from the "mylist" extra; their order sets
     * the list order and which two files are merged.
     */
    ArrayList<Integer> selectedIndexes;
    boolean[] checkedItems=new boolean[count];
    /**
     * Filled by loadSelectedAudios; the same list object is passed to MusicAdapter, so its
     * contents are exactly what the list shows.
     */
    ArrayList<Music> audios;
    ListView audioListView;
    ArrayList<Integer> selectedPositions=new ArrayList<Integer>();

    // strips the directory part first, then the extension
    public static String stripExtension(String path) {
        int slash = path.lastIndexOf(System.getProperty("file.separator"));
        if(slash!=-1)
            path = path.substring(slash+1);
        // The last dot is used, so "/sdcard/Music/live.set.mp3" becomes "live.set". Because the
        // directory is removed first, a dot in a folder name is never taken. A name with no dot
        // comes back whole.
        int dotPos = path.lastIndexOf(".");
        return dotPos!=-1?path.substring(0, dotPos):path;
    }
    public static String formatFileSize(long size) {
        // A zero or negative size returns a bare "0" with no unit, which also keeps log10 away
        // from zero and negative input.
        if (size <= 0)
            return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // The unit index is the whole part of log base 1024 of size. For 1536 this gives 1.06, so
        // index 1, and 1536/1024 = 1.5 is shown as "1.5 KB". For 500 it gives 0, shown as "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups))
                + " " + units[digitGroups];
    }
    private void loadSelectedAudios(){
        System.gc();
        // Runs on LoadAudiosTask's background thread and relies on selectedIndexes having been set
        // in onCreate. Each index is looked up in the static AudioMergeFragment.audioList, so that
        // list must still be in the order the indexes were taken from.
        for(int i=0;i<selectedIndexes.size();i++){
            audios.add(AudioMergeFragment.audioList.get(selectedIndexes.get(i)));
        }
    }
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatDuration(long durationMs){
        // Each part is taken from the total and reduced by the next larger unit. For 3,725,000 ms
        // that is 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, giving "01:02:05". Hours wrap at 24,
        // so 25 hours shows as "01".
        int h = (int)TimeUnit.MILLISECONDS.toHours(durationMs) % 24;
        int m = (int)TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60;
        int s = (int) TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60;

        return String.format("%02d:%02d:%02d", h,m,s);
    }
    public void mergeAudios()
    {
        String f1Path="";
        String f2Path="";
        // An empty list does nothing, and a single file only brings up the prompt dialog.
        if (audios.size() > 0)
        {
            if(audios.size()>1)
            {

                try {

                    f1Path = audios.get(0).getmusicPath();
                    f2Path = audios.get(1).getmusicPath();
                    // output File Name carried out by First and Second Files

                    int f1Index=f1Path.lastIndexOf("/");
                    String f1Name=f1Path.substring(f1Index+1);
                    int f2Index=f2Path.lastIndexOf("/");
                    String f2Name=f2Path.substring(f2Index+1);
                    String name1=stripExtension(f1Name);
                    // The name joins the first file's base name with the second file's full name.
                    // So "/x/a.mp3" and "/y/b.wav" give "a_b.wav", and the second file's extension
                    // decides the output format.
                    outputFileName=name1+"_"+f2Name;
                    File folder=new File(Environment.getExternalStorageDirectory()+ "/Media Editor/audio_video_Editor_Audios");
                    if(!folder.exists())
                    {
                        folder.mkdirs();
                    }
                    // A name already saved there gets "1" in front until it is new.
                    while(new File(folder, outputFileName).exists())
                    {
                        outputFileName="1"+outputFileName;
                    }
                    // The concat filter decodes both inputs, whatever their formats, and joins
                    // them into one stream, encoded for the output's extension. Only the first two
                    // entries of audios are used, and any further selections are ignored.
                    String[] cmd = {
                            "-i",
                            f1Path,
                            "-i",
                            f2Path,
                            "-filter_complex",
                            "concat=n=2:v=0:a=1",
                            Environment.getExternalStorageDirectory() + "/Media Editor/audio_video_Editor_Audios" + File.separator + outputFileName
                    };
                    // The same path as the last command argument, kept in a local so the later
                    // onFinish callback can register it in MediaStore.
                    String outputPath= Environment.getExternalStorageDirectory() + "/Media Editor/audio_video_Editor_Audios" + File.separator + outputFileName;
                    // execute returns at once and the callbacks below arrive later. If another
                    // command is already running it throws instead, which the catch below absorbs,
                    // so no dialog appears.
                    ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                        // Per-handler flag: onSuccess sets it and onFinish reads it to tell
                        // success from failure.
                        boolean succeeded;

                        @Override
                        public void onFailure(String s) {
                            super.onFailure(s);
                          // Only the toast is shown here; closing the progress dialog is left to
                          // onFinish, which follows.
                          Toast.makeText(SelectedAudioActivity.this,"fail",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();

                            // ExecuteBinaryResponseHandler calls onFinish after both onSuccess and
                            // onFailure. The insert and the switch to MyAudioActivity therefore
                            // run only after onSuccess; after onFailure the screen stays.
                            progressDialog.dismiss();
                            if (!succeeded) {
                                return;
                            }
                            // Registers the new file's path and a generic audio MIME type with
                            // MediaStore, so it can be found through the media provider.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Audio.Media.DATA, outputPath);
                            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                            getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent=new Intent(SelectedAudioActivity.this, MyAudioActivity.class);
                            // The activity held in AudioMergeFragment.activity is finished first,
                            // then MyAudioActivity starts, then this screen finishes. Pressing
                            // back from the new screen therefore returns to neither of them.
                            AudioMergeFragment.activity.finish();
                            startActivity(intent);
                           finish();
                        }

                        @Override
                        public void onProgress(String s) {
                            super.onProgress(s);

                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Created in onStart and stored in the field so onFinish can dismiss
                            // it. It is not cancelable, so only its Cancel button or onFinish
                            // closes it.
                            progressDialog = new ProgressDialog(SelectedAudioActivity.this);
                            progressDialog.setMessage("Merging");
                            progressDialog.setCancelable(false);
                            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Only while the command is still running is the
                                            // partly written output at outputFileName deleted and
                                            // the process killed; the dialog closes in either
                                            // case.
                                            if (ffmpeg.isFFmpegCommandRunning()) {
                                                File finalFile = new File(Environment.getExternalStorageDirectory() + "/Media Editor/audio_video_Editor_Audios" + File.separator + outputFileName);
                                                if (finalFile.exists())
                                                    finalFile.delete();

                                                ffmpeg.killRunningProcesses();
                                            }

                                            dialog.dismiss();
                                        }
                                    });

                            progressDialog.show();

                        }

                        @Override
                        public void onSuccess(String s) {
                                super.onSuccess(s);
                                succeeded = true;


                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    // do nothing for now
                }
            }
            else{
                AlertDialog.Builder mb = new AlertDialog.Builder(this);
                mb.setTitle("prompt");
                mb.setMessage("Need to select two audios before they can be synthesized").setPositiveButton("ok", null);
                mb.show();
            }
        }
    }
    /**
     * Binds each Music in the given list to a listviewaudio row using the view-holder pattern. A
     * row's child views are looked up once, stored in its tag, and reused when the ListView passes
     * that row back as convertView.
     */
    public class MusicAdapter extends BaseAdapter {
        RelativeLayout rowLayout;
        /**
         * Resolved through the enclosing activity's getSystemService when the adapter is
         * constructed.
         */
        private LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private Context context;
        private final ArrayList<Music> musics;
        class ViewHolder {
            TextView titleText;
            TextView sizeText;
            TextView dateText;
            TextView timeText;
            TextView formatText;
            TextView durationText;
            ImageView thumbnail;
            RelativeLayout rowContainer;
            ImageView selectIcon;
            ImageView trailingIcon;
            int position;
        }

        public MusicAdapter(Context context, ArrayList<Music> values) {
            this.context = context;
            this.musics = values;
        }

        @Override
        public int getCount() {
            return musics.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Music, so callers must index the list
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MusicAdapter.ViewHolder holder;
            View rowView = convertView;
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.listviewaudio, null);
                holder.thumbnail =(ImageView)rowView.findViewById(R.id.imageView1);
                holder.titleText = (TextView)rowView.findViewById(R.id.textView1);
                holder.durationText = (TextView)rowView.findViewById(R.id.textView2);
                holder.sizeText = (TextView)rowView.findViewById(R.id.size1);
                holder.dateText = (TextView)rowView.findViewById(R.id.date);
                holder.timeText = (TextView)rowView.findViewById(R.id.time);
                holder.formatText = (TextView)rowView.findViewById(R.id.format);
                holder.selectIcon = (ImageView)rowView.findViewById(R.id.select_image);
                holder.trailingIcon = (ImageView)rowView.findViewById(R.id.imageView55);
                holder.rowContainer = (RelativeLayout)rowView.findViewById(R.id.realtive);
                // Overwritten by each newly inflated row, so it refers to the latest inflated row,
                // not the row later clicked.
                rowLayout = (RelativeLayout)rowView;
                rowView.setTag(holder);
            } else {
                holder = (MusicAdapter.ViewHolder) rowView.getTag();

            }
            String title = musics.get(position).getTitle();
             String location = musics.get(position).getmusicPath();
             // File.lastModified returns 0 for a missing file, so such a row shows the epoch. Date
             // and time are formatted in the default locale and time zone.
             Date lastModDate = new Date(new File(location).lastModified());
            SimpleDateFormat formatter;
             formatter = new SimpleDateFormat("EEEE MMMM dd, yyyy");
             String dateStr = formatter.format(lastModDate);
             formatter = new SimpleDateFormat("hh:mm aaa");
             String timeStr = formatter.format(lastModDate);
             String fileName = location.substring(location.lastIndexOf("/")+1);
             // The lookahead splits only at the last dot, so "live.set.mp3" gives ["live.set",
             // "mp3"] and nameParts[1] is the extension; a name with no dot has none.
             String nameParts[] = fileName.split("\\.(?=[^\\.]+$)");
             // Goes through formatFileSize, so a size of 0 reads "|| 0" with no unit.
             String size = formatFileSize( musics.get(position).getsize());
             // Narrowed to int, then widened back to long for formatDuration.
             int dur = (int) musics.get(position).getDuration();
             String duration = formatDuration(dur);
            holder.titleText.setText(title);
             holder.sizeText.setText("|| "+size);
             holder.dateText.setText(dateStr);
             holder.timeText.setText(timeStr);
             holder.durationText.setText(duration);
             holder.formatText.setText("|| "+(nameParts.length > 1 ? nameParts[1] : ""));
             holder.position = position;
             holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     rowLayout.getId();
                 }
             });
           return rowView;
        }
    }
    /**
     * Shows a loading dialog, fills audios off the UI thread, and then attaches the adapter. The
     * adapter is only created after the list is filled.
     */
    public class LoadAudiosTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loadingDialog = new ProgressDialog(SelectedAudioActivity.this);
                loadingDialog.setMessage(getResources().getString(R.string.loading_videos));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadSelectedAudios();
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            // onPostExecute runs on the UI thread, so the ListView can be touched here; the dialog
            // is closed before the adapter is attached.
            loadingDialog.cancel();
            adapter = new MusicAdapter(SelectedAudioActivity.this, audios);
            audioListView.setAdapter(adapter);

        }
    }
    @Override
    public void onBackPressed() {
        // With no selection held, back leaves the screen. Otherwise it clears checkedItems and
        // selectedPositions, redraws the rows, and on Honeycomb and above rebuilds the options
        // menu.
        if(selectedPositions.size()==0){
            finish();
            super.onBackPressed();
        }else {
            Arrays.fill(checkedItems,false);
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu();
            }

        }
    }
    /**
     * Fetches the FFmpeg instance on every click before merging, so mergeAudios always finds
     * ffmpeg set.
     */
    @Override
    public void onClick(View v)
    {
        //init ffmpeg object
        ffmpeg=FFmpeg.getInstance(SelectedAudioActivity.this);
        // merge the first two selected audios
      mergeAudios();
           }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selected_audio_list);
        currentActivity = this;
        audioListView = (ListView) findViewById(R.id.album_wise_images_gridview);
        mergeButton=(Button)findViewById(R.id.button);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar =getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        mergeButton.setOnClickListener(this);
        audios=new ArrayList<>();
        // The cast assumes the extra was stored as an ArrayList of Integer. loadSelectedAudios
        // later reads this list.
        selectedIndexes = (ArrayList<Integer>) getIntent().getSerializableExtra("mylist");
        // Below M, storage permission is granted at install, so loading starts at once. On M and
        // above, both branches make the same request, and loading then waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {      // Android M Version is below
            new LoadAudiosTask().execute();
        } else {            // marshmallow
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=             // Requesting permission
                    PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            } else {  // if permission is granted, load the selected audios
                new LoadAudiosTask().execute();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated displays an empty menu; invalidateOptionsMenu in
        // onBackPressed calls this again.
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode: {
                // An empty grantResults array occurs when the request is interrupted. It is
                // treated like a denial, so the screen finishes without loading.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            new LoadAudiosTask().execute();
                } else{
                    finish();
                }
                return;
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow goes through onBackPressed, so it clears a selection before
            // it leaves the screen, just like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
