/*
 * Turns a given list of native ads into up to three icon rows. Each getView call inflates a new
 * power_item view, loads the ad's icon URL with Glide and registers the ad with that icon view
 * through the native ads object.
 */
package com.dalravik.video.cut.sucess.light.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalravik.video.cut.sucess.light.R;
import com.bumptech.glide.Glide;
import com.mobpower.api.Ad;
import com.mobpower.nativeads.api.NativeAds;

import java.util.List;

public class MobPowerNativeAdapter extends BaseAdapter {

	Context context;
	List<Ad> ads;
	NativeAds nativeAds;

	public MobPowerNativeAdapter(Context context, List<Ad> ads, NativeAds nativeAds) {
		this.context = context;
		this.ads = ads;
		this.nativeAds = nativeAds;
	}

	@Override
	public int getCount() {
		if (ads != null && ads.size() > 0) {
			// Four ads give 3 rows and one ad gives 1; a null or empty list gives none.
			return ads.size() < 3 ? ads.size() : 3;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = View.inflate(context, R.layout.power_item, null);
		ImageView power_icon = (ImageView) convertView.findViewById(R.id.power_icon);
		// Without the native ads object the row is still returned, with an empty icon.
		if (nativeAds != null && ads != null && ads.size() > 0) {
			Glide.with(context).load(ads.get(position).getIconUrl()).into(power_icon);
			nativeAds.registerView(ads.get(position), power_icon);
		}
		return convertView;
	}
}
