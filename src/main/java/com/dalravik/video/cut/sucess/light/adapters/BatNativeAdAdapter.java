/*
 * Shows up to three native ad icons as list rows, taking the ads from the ad object given to the
 * constructor. Each getView call inflates a new power_item view without reusing convertView, loads
 * the ad's icon into it with Glide and registers that icon view with the ad object.
 */
package com.dalravik.video.cut.sucess.light.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalravik.video.cut.sucess.light.R;
import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BatNativeAdAdapter extends BaseAdapter {
	
	BatNativeAd batNativeAd;
	List<Ad> ads = new ArrayList<Ad>();
	Context context;
	
	public BatNativeAdAdapter(Context context, BatNativeAd nativeAd) {
		this.context = context;
		this.batNativeAd = nativeAd;
		// Without an ad object the list stays empty and getCount returns 0; a null from getAds is
		// handled by the null checks in getCount and getView.
		if (batNativeAd != null) {
			ads = batNativeAd.getAds();
		}
	}
	
	@Override
	public int getCount() {
		if (ads != null && ads.size() > 0) {
			// Caps the rows at three: 5 ads give 3 rows, 2 ads give 2.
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
		convertView = View.inflate(context,com.dalravik.video.cut.sucess.light.R.layout.power_item, null);
		ImageView power_icon = (ImageView) convertView.findViewById(com.dalravik.video.cut.sucess.light.R.id.power_icon);
		if (batNativeAd != null && ads != null && ads.size() > 0) {
			Glide.with(context).load(ads.get(position).getIcon()).into(power_icon);
			batNativeAd.registerView(power_icon, ads.get(position));
		}
		return convertView;
	}

	

}
