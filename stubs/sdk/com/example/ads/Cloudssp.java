// Stand-in for the Cloudtech SSP interstitial wrapper: there is no ad server here, so every load answers "no fill".
package com.example.ads;

import android.content.Context;
import android.util.Log;

import com.cloudtech.ads.core.CTNative;

public class Cloudssp {

	public interface SSPInterstitialListener {
		void onAdviewGotAdSucceed(CTNative fullAdAdInfo);

		void onAdviewGotAdFail(CTNative fullAdAdInfo);
	}

	private SSPInterstitialListener listener;

	public Cloudssp(Context context, String appId) {
	}

	public void setInterstitialId(String interstitialId) {
	}

	public void setSspInterstitialListener(SSPInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadInterstitial() {
		Log.i("Cloudssp", "interstitial asked for: no fill");
		if (listener != null) {
			listener.onAdviewGotAdFail(new CTNative());
		}
	}
}
