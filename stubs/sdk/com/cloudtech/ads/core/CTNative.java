// Stand-in for the Cloudtech SDK's ad object: no ad is ever loaded here.
package com.cloudtech.ads.core;

public class CTNative {

	public boolean isLoaded() {
		return false;
	}
}
