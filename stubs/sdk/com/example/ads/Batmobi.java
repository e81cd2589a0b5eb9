// Stand-in for the Batmobi native-ad wrapper: there is no ad server here, so every load answers "no fill".
package com.example.ads;

import android.content.Context;
import android.util.Log;

import com.batmobi.AdError;
import com.batmobi.BatNativeAd;

public class Batmobi {

	public interface BatmobiListener {
		void onAdError(AdError error);

		void onAdLoadFinish(BatNativeAd nativeAd);
	}

	private BatmobiListener listener;

	public Batmobi(Context context, String placementId) {
	}

	public void setBatmobiListener(BatmobiListener listener) {
		this.listener = listener;
	}

	public void loadBatmobi() {
		Log.i("Batmobi", "native ads asked for: no fill");
		if (listener != null) {
			listener.onAdError(new AdError());
		}
	}
}
