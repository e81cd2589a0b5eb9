package com.dalravik.video.cut.sucess.light;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.example.ads.Cloudssp;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class EditorPagerActivity extends Activity

{
	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);

		Cloudssp cloudssp = new Cloudssp(this, "");
		cloudssp.setInterstitialId("INTERSTITIAL_ID_PLACEHOLDER");
		
		
		cloudssp.setSspInterstitialListener(new Cloudssp.SSPInterstitialListener() {
			
			@Override
			public void onAdviewGotAdSucceed(CTNative fullAdAdInfo) {
				if (fullAdAdInfo.isLoaded())
					CTService.showInterstitial(fullAdAdInfo);
			}
			
			@Override
			public void onAdviewGotAdFail(CTNative fullAdAdInfo) {
				
			}
		});
		cloudssp.loadInterstitial();
	
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			FFmpeg.getInstance(this).loadBinary(
					new LoadBinaryResponseHandler() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFailure() {
							Toast.makeText(EditorPagerActivity.this, "fail",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess() {

						}

						@Override
						public void onFinish() {

							Intent intro = new Intent(EditorPagerActivity.this,
									TabStartActivity.class);

							startActivity(intro);
							finish();

						}
					});
		} catch (FFmpegNotSupportedException e) {
			// Without ffmpeg nothing can be cut or merged, but the app still opens.
			Toast.makeText(EditorPagerActivity.this, "fail", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(EditorPagerActivity.this, TabStartActivity.class));
			finish();
		}

	}

}
