// Stand-in for the Mobvista native-ad wrapper: there is no ad server here, so every load answers "no fill".
package com.example.ads;

import android.content.Context;
import android.util.Log;

import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.List;

public class Mobvista {

	public interface MobvistaListener {
		void onAdLoaded(List<Campaign> campaigns, int template, MvNativeHandler nativeHandler);

		void onAdLoadError(String error);
	}

	private MobvistaListener listener;

	public Mobvista(Context context, String appId, String unitId) {
	}

	public void setMobvistaListener(MobvistaListener listener) {
		this.listener = listener;
	}

	public void loadMobvistaNative() {
		Log.i("Mobvista", "native ads asked for: no fill");
		if (listener != null) {
			listener.onAdLoadError("no fill");
		}
	}
}
