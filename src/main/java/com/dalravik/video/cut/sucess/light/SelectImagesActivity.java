/*
 * Shows, in a three-column grid, the images whose positions arrive in the "mylist" extra, looks
 * each one up in the static WiseImagesActivity.images list and loads it from its file path with
 * Glide.
 */
package com.dalravik.video.cut.sucess.light;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalravik.video.cut.sucess.light.helpers.Image;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the images chosen in WiseImagesActivity, in the order they were tapped.
 */
public class SelectImagesActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "mylist" holds positions in WiseImagesActivity.images, in selection order.
		final ArrayList<Integer> positions = (ArrayList<Integer>) getIntent().getSerializableExtra("mylist");
		GridView gridView = new GridView(this);
		gridView.setNumColumns(3);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return positions.size();
			}

			@Override
			public Object getItem(int position) {
				// Item i is the image at the i-th listed position, so the grid follows the extra's
				// order. For example, positions [2, 0] give image 2 and then image 0.
				// WiseImagesActivity.images must still hold those positions.
				return WiseImagesActivity.images.get(positions.get(position));
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.album_wise_single_grid, parent, false);
				// The shared tile layout's imageView7 is hidden here; WiseImagesActivity's grid
				// shows it on selected tiles, as AppJobsTest checks.
				view.findViewById(R.id.imageView7).setVisibility(View.GONE);
				ImageView thumb = (ImageView) view.findViewById(R.id.imageView);
				Glide.with(SelectImagesActivity.this)
						.load(Uri.fromFile(new File(((Image) getItem(position)).getMoviePath())))
						.centerCrop()
						.placeholder(R.drawable.ic_launcher)
						.into(thumb);
				return view;
			}
		});
		setContentView(gridView);
	}
}
