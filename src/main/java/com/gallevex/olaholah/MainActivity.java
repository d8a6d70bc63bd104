/*
 * Starts the Unity player and makes sure the device has a GCM registration. A stored ID is sent at
 * once to the Unity object PushManager, and otherwise registration is requested and the ID arrives
 * later through GCMIntentService.onRegistered.
 */
package com.gallevex.olaholah;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	// GCM sender id
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	private final String LOG_TAG = "UNITY_GCM_TEST";

	private String strRegId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		Log.d(LOG_TAG, "=================================TEST");
		
		strRegId = GCMRegistrar.getRegistrationId(this);
		
		// An empty stored ID counts as unregistered.
		if (strRegId == null || strRegId.equals("")) {
			GCMRegistrar.register(this, GCM_SENDER_ID);
			Log.d(LOG_TAG, "Sender Id Regist");
		} else {
			Log.d(LOG_TAG, "Registered Sender Id " + strRegId);
			UnityPlayer.UnitySendMessage("PushManager", "OnRegistered", strRegId);
		}
		
	}
}
