// Stand-in for the Mobpower native-ad wrapper: there is no ad server here, so every load answers "no fill".
package com.example.ads;

import android.content.Context;
import android.util.Log;

import com.mobpower.api.Ad;
import com.mobpower.api.AdError;
import com.mobpower.nativeads.api.NativeAds;

import java.util.List;

public class Mobpower {

	public interface PowerListener {
		void onAdLoaded(List<Ad> ads, NativeAds nativeAds);

		void onLoadError(AdError adError);
	}

	private PowerListener listener;

	public Mobpower(Context context, String placementId) {
	}

	public void setPowerListener(PowerListener listener) {
		this.listener = listener;
	}

	public void loadMobpower() {
		Log.i("Mobpower", "native ads asked for: no fill");
		if (listener != null) {
			listener.onLoadError(new AdError());
		}
	}
}
