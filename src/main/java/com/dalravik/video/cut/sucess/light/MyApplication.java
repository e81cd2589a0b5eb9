package com.dalravik.video.cut.sucess.light;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.dalravik.video.cut.sucess.light.screen.LockScreenService;
import com.batmobi.BatmobiLib;
import com.mobpower.api.SDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.yd.task.service.OneService;

public class MyApplication extends Application {

	Intent lockScreenIntent;

	public void startLockScreenService() {
		this.lockScreenIntent = new Intent(MyApplication.this,
				LockScreenService.class);
		startService(lockScreenIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.startLockScreenService();
		Log.i("MyApplication", "good");
			startService(new Intent(this.getApplicationContext(),
					OneService.class));

		try {
			DesCrypto des = new DesCrypto("u");
			String mobPowerKey = des
					.decrypt("68b5a3ccf98e8a5a96dd110df92f4dfff12332cb4b406736df9f46508df6fa49c956f95313ff0f42");

			SDK.init(this, "MOBPOWER_APP_ID",
					mobPowerKey);

			
			String mobVistaKey = des.decrypt("ea77d7bc0434db31d7fce564f033ec2b73745fb83e157545969bfc3dfcbbd857c956f95313ff0f42");
			
			MobVistaSDKFactory.getMobVistaSDK().init(
					MobVistaSDKFactory.getMobVistaSDK().getMVConfigurationMap("MOBVISTA_APP_ID", mobVistaKey), this);
			
			String batmobiKey = des.decrypt("c7b6bb58ed71402181c98aa774d07bb1a330d2a4a2fa98cdc956f95313ff0f42");
			
			BatmobiLib.init(getApplicationContext(),batmobiKey);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
