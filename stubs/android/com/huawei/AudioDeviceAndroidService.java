// Stand-in for the Huawei HME media engine's audio service (com.huawei.AudioDeviceAndroidService),
// part of the device video engine of the class-camera screen; no jar on Maven Central. A started
// service that holds no audio device and stops itself.
package com.huawei;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioDeviceAndroidService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
