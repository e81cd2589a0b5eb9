// Stand-in for the Mobpower SDK's native ads: there is no ad server to report clicks to.
package com.mobpower.nativeads.api;

import android.view.View;

import com.mobpower.api.Ad;

public class NativeAds {

	public void registerView(Ad ad, View view) {
	}
}
