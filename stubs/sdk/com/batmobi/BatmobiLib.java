// Stand-in for the Batmobi SDK's entry point: init accepts its arguments; there is no ad server here.
package com.batmobi;

import android.content.Context;
import android.util.Log;

public class BatmobiLib {

	public static void init(Context context, String appKey) {
		Log.i("BatmobiLib", "init");
	}
}
