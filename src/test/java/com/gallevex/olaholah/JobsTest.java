/*
 * Robolectric tests for the app's GCM push flow: MainActivity's device check and registration
 * request at launch, GCMIntentService's handling of registration results, errors, unregistration
 * and pushed messages, and the manifest's C2D_MESSAGE permission. start() installs a fake GSF
 * package before launching, and deliver() runs one intent through GCMIntentService. The
 * registration id is kept in the stub registrar's shared preferences, so a test that delivers an
 * id before start() expects the launch to send no REGISTER request.
 */
package com.gallevex.olaholah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	/** Starts the app as a launcher does, on a device with GSF. */
	private void start() {
		// Without this package the stub GCMRegistrar.checkDevice throws
		// UnsupportedOperationException, which startNotYetRegistered expects first.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
		Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	private void deliver(String action, String... extras) {
		Intent intent = new Intent(action);
		// Extras are read as key/value pairs, so ("Title", "Hi", "Msg", "Text") gives Title=Hi and
		// Msg=Text; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		// For an IntentService, startCommand only posts the intent to its worker looper, so
		// onHandleIntent has not yet run here.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		// Idling every looper runs the posted intent and anything it posts before the caller
		// asserts.
		ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
	}

	private boolean logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
	}

	@Test
	public void startNotYetRegistered() {
		// No GSF package is installed yet, so launching fails in the device check.
		assertThrows(UnsupportedOperationException.class, () -> Robolectric.buildActivity(MainActivity.class).setup());
		start();
		// This pops the REGISTER intent that GCMRegistrar.register started.
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals(MainActivity.GCM_SENDER_ID, request.getStringExtra("sender"));
		assertEquals(app.getPackageName(), request.getStringExtra("app"));
	}

	@Test
	public void registrationResultThenStartAlreadyRegistered() {
		// The stub base service stores id-1 and calls onRegistered, whose message the stub
		// UnityPlayer logs under the tag "Unity".
		deliver(REGISTRATION, "registration_id", "id-1");
		assertTrue(logged("Unity", "PushManager.OnRegistered(id-1)"));
		// Clearing the log makes the next check prove that launching itself sent the stored id
		// again.
		ShadowLog.clear();
		start();
		assertTrue(logged("Unity", "PushManager.OnRegistered(id-1)"));
		// With an id stored, the launch must send no REGISTER request.
		assertNull(shadowOf(app).getNextStartedService());
	}

	private Notification pushed() {
		deliver("com.google.android.c2dm.intent.RECEIVE", "Title", "Hi", "Msg", "Text");
		// Index 0 takes the notification just posted by this push.
		Notification n = notifications.getActiveNotifications()[0].getNotification();
		assertEquals(R.drawable.push, n.getSmallIcon().getResId());
		assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		return n;
	}

	@Test
	public void pushedMessage() {
		Notification n = pushed();
		NotificationChannel channel = notifications.getNotificationChannel("GCM_01");
		assertEquals("Hi", channel.getName());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		assertTrue(channel.shouldShowLights() && channel.shouldVibrate());
		// On API 26 and up, the content intent's request code matches the notification id.
		assertEquals(notifications.getActiveNotifications()[0].getId(), shadowOf(n.contentIntent).getRequestCode());
	}

	@Test
	public void pushedMessageBefore26() {
		// Forcing SDK_INT to 25 takes the code path that uses no notification channels.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
		Notification n = pushed();
		assertEquals("Text", n.tickerText);
		assertEquals(0, shadowOf(n.contentIntent).getRequestCode());
		assertTrue(notifications.getNotificationChannels().isEmpty());
	}

	@Test
	public void errorAndUnregistration() {
		// An intent carrying only "error" reaches onError.
		deliver(REGISTRATION, "error", "SERVICE_NOT_AVAILABLE");
		assertTrue(logged("UNITY_GCM_TEST", "onError : SERVICE_NOT_AVAILABLE"));
		deliver(REGISTRATION, "registration_id", "id-2");
		// Unregistration resets the stored id to "", which the last assertion checks.
		deliver(REGISTRATION, "unregistered", "yes");
		assertTrue(logged("UNITY_GCM_TEST", "onUnregistered : yes"));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void c2dmPermission() throws Exception {
		String permission = com.gallevex.olaholah.resources.Manifest.permission.C2D_MESSAGE;
		assertEquals(permission, Manifest.permission.C2D_MESSAGE);
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		assertEquals(permission, info.permissions[0].name);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.permissions[0].getProtection());
		// The permission must be both declared with signature protection and requested by the app
		// itself.
		assertTrue(Arrays.asList(info.requestedPermissions).contains(permission));
	}
}
