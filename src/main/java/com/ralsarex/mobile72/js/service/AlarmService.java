package com.ralsarex.mobile72.js.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Started by LoginActivity when another window covers the login screen: raises a notification
 * warning the user that the login screen was covered, then stops.
 */
public class AlarmService extends Service {

	private static final int NOTIFICATION_ID = 0x41;
	private static final String CHANNEL_ID = "login_guard";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "安全提醒",
					NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText("您的登录界面被覆盖，请确认登录环境是否安全")
				.setAutoCancel(true);
		nm.notify(NOTIFICATION_ID, builder.build());
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
