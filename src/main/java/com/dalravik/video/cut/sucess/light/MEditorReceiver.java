package com.dalravik.video.cut.sucess.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yd.task.service.OneService;

public class MEditorReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
			context.startService(new Intent(context, OneService.class));
	        Log.i("MEditorReceiver","good");
	}

}
