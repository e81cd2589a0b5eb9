/*
 * Lists the device's video folders from MediaStore with a video count for each, and opens
 * AlbumWiseVideosActivity for the one tapped. onCreate starts loading native ads into a grid, then
 * on Android M and later asks for READ_EXTERNAL_STORAGE before starting LoadAlbumsTask;
 * onRequestPermissionsResult either starts the task or closes the screen. The task queries one row
 * per bucket, newest first, and counts each bucket with getVideoCount. On completion,
 * updateAlbumList hands the albums to GalleryAlbumAdapter and the shared progress dialog is
 * dismissed.
 */
package com.dalravik.video.cut.sucess.light.videos;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.adapters.MobPowerNativeAdapter;
import com.dalravik.video.cut.sucess.light.adapters.GalleryAlbumAdapter;
import com.dalravik.video.cut.sucess.light.helpers.GalleryVideoAlbum;
import com.example.ads.Mobpower;
import com.mobpower.api.Ad;
import com.mobpower.api.AdError;
import com.mobpower.nativeads.api.NativeAds;

import java.util.ArrayList;
import java.util.List;

public class VideoAlbumListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Filled on the background thread by LoadAlbumsTask and read by the adapter and by
     * onItemClick; it is created in onCreate before any task starts.
     */
    private ArrayList<GalleryVideoAlbum> albums;
    private GalleryAlbumAdapter albumAdapter;
    /**
     * Used only by getVideoCount, which reopens it for each album; doInBackground uses its own
     * local cursor.
     */
    private Cursor cursor = null;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    final int permissionRequestCode = 100;

    private ListView albumListView;
    private GridView adsGridView;
    /**
     * Static handle on the latest instance, set in onCreate.
     */
    public static Activity currentActivity;

    boolean firstLoad = true;
    /**
     * Overwritten by every getVideoCount call while loading, then by onItemClick with the tapped
     * album's name.
     */
    String selectedBucket;
    ProgressDialog progressDialog;

    /**
     * The grid gets an adapter only when a load returns a non-null NativeAds and at least one ad;
     * a load error leaves the grid empty.
     */
    private void loadAds(){
        Mobpower mobpower = new Mobpower(this,"YOUR_MOBPOWER_PLACEMENT_ID");
        mobpower.setPowerListener(new Mobpower.PowerListener() {
            @Override
            public void onAdLoaded(List<Ad> list, NativeAds nativeAds) {
                if(nativeAds != null && list != null && list.size() > 0){
                    MobPowerNativeAdapter adapter = new MobPowerNativeAdapter(VideoAlbumListActivity.this,list,nativeAds);
                    adsGridView.setAdapter(adapter);
                }
            }

            @Override
            public void onLoadError(AdError adError) {

            }
        });
        mobpower.loadMobpower();
    }

    /**
     * The progress dialog is kept in the activity field so dismissProgress can close it; all album
     * building happens in doInBackground.
     */
    public class LoadAlbumsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VideoAlbumListActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading_vid_album));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            final String THUMBNAIL_ALBUMS[] =
                    {
                            MediaStore.Video.Media.BUCKET_ID,
                            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Video.Media.DATE_TAKEN,
                            MediaStore.Video.Media.DATA
                    };

            String order;

            // closes the selection early so that a GROUP BY clause can be appended
            String multipleGroupBy = ") GROUP BY 1,(2";
            order = "MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC";

            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // '1' is an always-true condition. After it, GROUP BY 1,(2 groups by the first two
            // projected columns, bucket id and display name, giving one row per album, and
            // MAX(date_taken) DESC puts the album with the newest video first.
            Cursor cursor = getContentResolver().query(uri, THUMBNAIL_ALBUMS, '1' + multipleGroupBy, null, order);
            // An empty result skips the loop, and the cursor is still closed below.
            if (cursor.moveToFirst()) {
                int bucketColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dateTakenCol = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int dataCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int bucketIdCol = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                do {

                    String bucket = cursor.getString(bucketColumn);
                    String date = cursor.getString(dateTakenCol);
                    String data = cursor.getString(dataCol);
                    // getInt reads the id as an int before it is widened to long.
                    long bucketId = cursor.getInt(bucketIdCol);

                    // Rows without a display name are skipped, so they appear in no album.
                    if (bucket != null && bucket.length() > 0) {
                        GalleryVideoAlbum album = new GalleryVideoAlbum();
                        album.setBucketId(bucketId);
                        album.setBucketName(bucket);
                        album.setDateTaken(date);
                        album.setData(data);
                        // Runs one more query per album on this background thread. The count
                        // matches by display name, so two folders with the same name each get
                        // their combined total.
                        album.setTotalCount(getVideoCount(bucket));
                        albums.add(album);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissProgress(s);
        }

        /**
         * Fills the list before closing the dialog. progressDialog ends null whether the dialog
         * was showing or not, and even if dismiss throws.
         */
        protected void dismissProgress(String s) {
            updateAlbumList();
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                } else {
                    progressDialog = null;
                }

            } catch (IllegalArgumentException ie) {
                progressDialog = null;
            } catch (Exception e) {
                progressDialog = null;
            }
        }

    }

    private void updateAlbumList() {
        // With no albums, no adapter is attached and the list stays empty.
        if (albums.size() > 0) {
            // The adapter is created once and reused; replaceItems gives it the current albums,
            // and it is attached to the list again.
            if (albumAdapter == null) {
                albumAdapter = new GalleryAlbumAdapter(this);
            } else {
                albumAdapter.notifyDataSetChanged();
            }

            albumAdapter.replaceItems(albums);
            // Attach it to the ListView
            albumListView.setAdapter(albumAdapter);

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_album_list);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        currentActivity = this;
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
        }
        albumListView = (ListView) findViewById(R.id.listViewAlbum);
        adsGridView = (GridView) findViewById(R.id.power_gridview);
        // Ads load independently of the album list and before the permission check.
        loadAds();
        albums = new ArrayList<GalleryVideoAlbum>();
        // Set the OnItemClickListener to Listview item
        albumListView.setOnItemClickListener(this);

        // Before Android M, storage permission is granted at install time, so albums load right
        // away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new LoadAlbumsTask().execute();
        } else {
            boolean granted = ContextCompat.checkSelfPermission(VideoAlbumListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED;

            if (!granted) {
                // Both branches send the same request; no rationale is shown to the user.
                if (ActivityCompat.shouldShowRequestPermissionRationale(VideoAlbumListActivity.this
                        , Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(VideoAlbumListActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);
                } else {
                    ActivityCompat.requestPermissions(VideoAlbumListActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);

                }
            } else {

                new LoadAlbumsTask().execute();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes albums, the list handed to the adapter; the extra key "Bucket name"
        // includes the space.
        selectedBucket = albums.get(position).getBucketName();
        Intent myIntent = new Intent(this, AlbumWiseVideosActivity.class);
        myIntent.putExtra("Bucket name", selectedBucket);
        myIntent.putExtras(new Bundle());
        System.out.println(selectedBucket);
        startActivity(myIntent);
        System.out.println(selectedBucket);


    }

    /**
     * Returns how many videos MediaStore holds under that display name, or 0 when there are none
     * or the query throws. It also overwrites selectedBucket and the cursor field.
     */
    public int getVideoCount(String bucketName) {
        int albumItemCount = 0;
        try {
            selectedBucket = bucketName;

            final String orderBy = MediaStore.Video.Media.DATE_TAKEN;
            cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{selectedBucket}, orderBy + " DESC");

            assert cursor != null;
            // The count is read before the cursor is closed, and both branches close it.
            if (cursor.getCount() > 0) {
                albumItemCount = cursor.getCount();
                cursor.close();
            } else {
                cursor.close();

                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albumItemCount;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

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
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);

        switch (requestCode) {

            case permissionRequestCode:
                // An empty grantResults, as when the request is interrupted, counts as denial;
                // like a refusal, it closes the screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadAlbumsTask().execute();
                } else {
                    finish();
                }

                break;
        }

    }
}
