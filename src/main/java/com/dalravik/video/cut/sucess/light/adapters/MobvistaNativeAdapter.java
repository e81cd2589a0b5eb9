/*
 * Shows up to three campaigns as icon rows. Every getView call inflates a new power_item view
 * without reusing convertView, loads the campaign's icon URL with Glide and registers the icon
 * view with the handler for that campaign.
 */
package com.dalravik.video.cut.sucess.light.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalravik.video.cut.sucess.light.R;
import com.bumptech.glide.Glide;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.List;

public class MobvistaNativeAdapter extends BaseAdapter {

	Context context;
	List<Campaign> campaigns;
	MvNativeHandler handler;

	public MobvistaNativeAdapter(Context context, List<Campaign> campaigns, MvNativeHandler handler) {
		super();
		this.context = context;
		this.campaigns = campaigns;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		if (campaigns != null && campaigns.size() > 0) {
			// Caps the rows at three: 7 campaigns give 3, and null or an empty list gives 0, so
			// getView only sees positions 0 to 2.
			return campaigns.size() < 3 ? campaigns.size() : 3;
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
		// With no handler the row still shows, but with a blank icon.
		if (handler != null && campaigns != null && campaigns.size() > 0) {
			Glide.with(context).load(campaigns.get(position).getIconUrl()).into(power_icon);
			handler.registerView(power_icon, campaigns.get(position));
		}
		return convertView;
	}
}
