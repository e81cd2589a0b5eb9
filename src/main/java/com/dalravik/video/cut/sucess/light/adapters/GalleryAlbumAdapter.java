/*
 * Binds video albums to list rows, each showing the album name, its video count in parentheses and
 * a thumbnail. Glide loads the thumbnail from the album's file path, and a default video icon
 * serves as placeholder or when no path exists.
 */
package com.dalravik.video.cut.sucess.light.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.helpers.GalleryVideoAlbum;
import com.bumptech.glide.Glide;

import java.io.File;

public class GalleryAlbumAdapter extends BaseListAdapter<GalleryVideoAlbum> {

	private Context context;

	public GalleryAlbumAdapter(Context con) {
		context = con;
	}

	/**
	 * Caches a row's views so a recycled row skips the findViewById lookups.
	 */
	private class AlbumViewHolder {
		private int position;
		private TextView albumNameView;
		private TextView countView;
		ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AlbumViewHolder holder;

		// A new row builds its holder here; a recycled row gets back the holder that an earlier
		// call stored as its tag.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new AlbumViewHolder();
			holder.position = position;
			convertView = mInflater.inflate(R.layout.list_item_gallery_album, null);
			holder.albumNameView = (TextView) convertView.findViewById(R.id.list_gallery_album_tv_albumname);
			holder.countView = (TextView) convertView.findViewById(R.id.list_gallery_album_tv_count);
			holder.icon = (ImageView) convertView.findViewById(R.id.list_gallery_album_ib_right_arrow);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}

		GalleryVideoAlbum item = getItem(position);
		holder.albumNameView.setText(item.getBucketName());
		// A total of 12 shows as "(12)".
		holder.countView.setText("(" + String.valueOf(item.getTotalCount()) + ")");
		if (item.getData() != null) {
			Glide.with(context)
					.load(Uri.fromFile(new File(item.getData())))
					.centerCrop()
					.placeholder(context.getResources().getDrawable(R.drawable.ic_videodefalt))
					.into(holder.icon);
		} else {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_videodefalt));
		}

		// The tag has to be set before returning, or the next reuse of this row would read a null
		// holder.
		convertView.setTag(holder);
		return convertView;
	}
}
