// Stand-in for the Mobvista SDK's entry point: init accepts its arguments; there is no ad server here.
package com.mobvista.msdk.out;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDKFactory {

	public static class MobVistaSDK {

		public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
			Map<String, String> configuration = new HashMap<>();
			configuration.put("appId", appId);
			configuration.put("appKey", appKey);
			return configuration;
		}

		public void init(Map<String, String> configuration, Context context) {
			Log.i("MobVistaSDK", "init");
		}
	}

	private static final MobVistaSDK SDK = new MobVistaSDK();

	public static MobVistaSDK getMobVistaSDK() {
		return SDK;
	}
}
