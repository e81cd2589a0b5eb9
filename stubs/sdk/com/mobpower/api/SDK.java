// Stand-in for the Mobpower SDK's entry point: init accepts its arguments; there is no ad server here.
package com.mobpower.api;

import android.content.Context;
import android.util.Log;

public class SDK {

	public static void init(Context context, String appId, String appKey) {
		Log.i("MobpowerSDK", "init");
	}
}
