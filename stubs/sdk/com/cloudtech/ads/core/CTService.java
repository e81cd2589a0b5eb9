// Stand-in for the Cloudtech SDK's service: there is no ad to show here.
package com.cloudtech.ads.core;

public class CTService {

	public static void showInterstitial(CTNative ad) {
	}
}
