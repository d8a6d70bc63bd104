// Stand-in for the GCM client library's registrar, written from the app's calls.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar {
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device has no GSF");
		}
	}

	/**
	 * Only the permission is checked here; the library also checks the manifest's GCM broadcast
	 * receivers.
	 */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Manifest lacks " + permission);
		}
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		// The library puts a PendingIntent under "app", not the package name.
		intent.putExtra("app", context.getPackageName());
		intent.putExtra("sender", String.join(",", senderIds));
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString("regId", regId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
