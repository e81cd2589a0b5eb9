// Stand-in for the Batmobi SDK's native ad response: the ads it holds; there is no ad server to report clicks to.
package com.batmobi;

import android.view.View;

import java.util.List;

public class BatNativeAd {

	private final List<Ad> ads;

	public BatNativeAd(List<Ad> ads) {
		this.ads = ads;
	}

	public List<Ad> getAds() {
		return ads;
	}

	public void registerView(View view, Ad ad) {
	}
}
