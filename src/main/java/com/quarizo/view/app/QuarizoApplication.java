/*
 * Registers itself as the static instance, creates the notification channel, then starts the push
 * service, and turns each push message into a notification with a new id.
 */
package com.quarizo.view.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quarizo.push.xmpp.PushCallback;
import com.quarizo.push.xmpp.XmppService;
import com.quarizo.view.activity.R;

/**
 * Keeps the app's preferences, starts the push service and shows each push message as a
 * notification.
 */
public class QuarizoApplication extends Application implements PushCallback {
	private static final String CHANNEL = "push";
	private static QuarizoApplication instance;
	private int notificationId = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The channel must exist before any notification is posted to it, so it is created before
		// the push service can deliver messages.
		getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL,
				getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		startService(new Intent(this, XmppService.class));
	}

	public static SharedPreferences getPreferences() {
		// Works only after onCreate has set instance; an earlier call throws.
		return instance.getSharedPreferences("quarizo", MODE_PRIVATE);
	}

	@Override
	public void onMessage(String message) {
		Notification notification = new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.target_dart)
				.setContentTitle(getString(R.string.app_name)).setContentText(message).build();
		// Pre-increment gives ids 1, 2, 3 and so on, so each message adds a notification instead
		// of replacing the last one.
		getSystemService(NotificationManager.class).notify(++notificationId, notification);
	}
}
