/*
 * Receives GCM push callbacks for the app. Each incoming message's Title and Msg extras become a
 * status-bar notification that reopens MainActivity when tapped. A new registration ID is passed
 * to the Unity object PushManager through its OnRegistered method. On Android O and later the
 * notification is posted on channel GCM_01, which is created just before posting, and older
 * versions use the builder without a channel. Errors and unregistration are only logged.
 */
package com.gallevex.olaholah;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {
    public static final String ANDROID_CHANNEL_ID = "GCM_01";
	private final String LOG_TAG = "UNITY_GCM_TEST";

	/**
	 * Passes MainActivity's sender ID to the base service, so both classes register against the
	 * same sender.
	 */
	public GCMIntentService() { super(MainActivity.GCM_SENDER_ID); }
	
	@Override
	protected void onError(Context context, String errorId) {
		Log.d(LOG_TAG, "onError : " + errorId);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d(LOG_TAG, "onMessage : ");

		// Status Bar Notification (Request Minimum API 11)
		String strTitle = intent.getStringExtra("Title");
		// Both extras are read without a null check and go straight to the builder, and on O and
		// later the title also goes to the channel.
		String strMsg = intent.getStringExtra("Msg");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// Call the Main Activity from Notification View
			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Data
			getResources();

			Notification.Builder builder = new Notification.Builder(context,ANDROID_CHANNEL_ID);
			builder.setSmallIcon(R.drawable.push);
			builder.setContentTitle(strTitle);
			builder.setContentText(strMsg);
			builder.setAutoCancel(true);
			// The message title doubles as the channel's user-visible name, and the channel is
			// built with high importance, lights and vibration.
			NotificationChannel mChannel = new NotificationChannel(ANDROID_CHANNEL_ID, strTitle , NotificationManager.IMPORTANCE_HIGH);
			mChannel.enableLights(true);
			mChannel.enableVibration(true);

			// get the current time in milliseconds, down cast to int, dropping the sign bit
			int m_nID = (int) (new Date().getTime() % Integer.MAX_VALUE);
			// The ID doubles as the request code, so each notification gets its own PendingIntent.
			// The modulo keeps the value below Integer.MAX_VALUE, so the cast loses nothing, e.g.
			// 2147483648 % 2147483647 = 1.
			PendingIntent contentIntent = PendingIntent.getActivity(context, m_nID, notificationIntent, 0);
			builder.setContentIntent(contentIntent);

			// On Android O and later a channel must exist before notify, or the notification is
			// not shown.
			mNotificationManager.createNotificationChannel(mChannel);
			mNotificationManager.notify(m_nID,builder.build());
		}
		else {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Call the Main Activity from Notification View
			Intent notificationIntent = new Intent(context, MainActivity.class);
			// If there is Main Activity in the Task Stack, bring to front
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The request code is fixed at 0 here, so every notification on this path shares one
			// PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			// Data
			getResources();

			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.push);
			builder.setTicker(strMsg);
			builder.setContentTitle(strTitle);
			builder.setContentText(strMsg);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);

			// get the current time in milliseconds, down cast to int, dropping the sign bit
			int m_nID = (int) (new Date().getTime() % Integer.MAX_VALUE);
			// A time-based ID keeps messages as separate notifications, but two messages in the
			// same millisecond replace each other.
			notificationManager.notify(m_nID, builder.build());

		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(LOG_TAG, "onRegistered : "+registrationId);
		// MainActivity sends this same call when an ID is already stored, so Unity receives the ID
		// on either path.
		UnityPlayer.UnitySendMessage("PushManager", "OnRegistered", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(LOG_TAG, "onUnregistered : "+registrationId);
	}

}
