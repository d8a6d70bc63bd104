// Stand-in for the GCM client library's base service: turns GCM's intents into the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService(String... senderIds) {
		super("GCM-" + String.join(",", senderIds));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String regId = intent.getStringExtra("registration_id");
		String unregistered = intent.getStringExtra("unregistered");
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (regId != null) {
			GCMRegistrar.setRegistrationId(this, regId);
			onRegistered(this, regId);
		} else if (unregistered != null) {
			GCMRegistrar.setRegistrationId(this, "");
			onUnregistered(this, unregistered);
		} else if (intent.hasExtra("error")) {
			// SERVICE_NOT_AVAILABLE also reaches onError here, whereas the GCM library retries it
			// with backoff.
			onError(this, intent.getStringExtra("error"));
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);
}
