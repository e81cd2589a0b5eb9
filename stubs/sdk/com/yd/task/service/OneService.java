// Stand-in for the task SDK's background service: a plain Service that does nothing.
package com.yd.task.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OneService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
