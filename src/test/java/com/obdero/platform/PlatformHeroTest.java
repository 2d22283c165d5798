/*
 * Exercises PlatformHero's static bridge inside a running Hero, with Robolectric shadows faking
 * Wi-Fi, Settings, Build, alarms, notifications, files and started activities. Tests cover device
 * identity and one-time simulator events sent to both analytics logs. They cover hiding the splash
 * with an emulator exit, local notifications through AlarmMgr and AlarmReceiver, and opening the
 * wiki or a URL. They also cover remote config from stored online parameters, moving an update zip
 * into the app folder, customer-service commands through jniCall, and text sharing.
 */
package com.obdero.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdero.gameimpl.hero.HeroTestCase;
import com.obdero.hero.downjoy.R;
import com.obdero.wiki.PlatformGameGuides;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;

public class PlatformHeroTest extends HeroTestCase {
	@Test
	public void deviceFactsComeFromTheManifestAndTheDevice() throws Exception {
		assertEquals("1.0", PlatformHero.appVersion());
		assertEquals(1, PlatformHero.GetAccountChannel());
		// While Wi-Fi reports a MAC address, getIMEI answers with it.
		assertEquals("02:00:00:00:00:00", PlatformHero.getIMEI());

		WifiInfo noMac = ShadowWifiInfo.newInstance();
		// Removing the MAC sends getIMEI to its fallback, the Android id.
		shadowOf(noMac).setMacAddress(null);
		shadowOf((WifiManager) hero.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
		// Where getAndroidId reads it; a device answers it there from Settings.Secure.
		Settings.System.putString(hero.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", PlatformHero.getIMEI());
	}

	@Test
	public void eventsAreSentOnceAndSimulatorsReported() {
		PlatformHero.reportSimulator();
		// On an ordinary build, no simulator event is logged.
		assertEquals(0, logged("MobclickAgent", "ON_SIMULATOR"));

		// A fingerprint starting with "generic" makes EnvUtil.isSimulator true.
		ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11");
		PlatformHero.reportSimulator();
		PlatformHero.reportSimulator();
		// Two reports produce one event in each analytics log, so the event is sent only once.
		assertEquals(1, logged("MobclickAgent", "onEvent ON_SIMULATOR"));
		assertEquals(1, logged("TalkingDataGA", "onEvent ON_SIMULATOR"));
	}

	@Test
	public void splashGoneHidesTheSplashAndEndsTheGameOnASimulator() {
		PlatformHero.setSplashGone();
		// On a build without emulator marks, the splash is hidden and the game keeps running.
		assertEquals(View.GONE, hero.findViewById(R.id.splash).getVisibility());
		assertFalse(hero.isFinishing());

		// The hardware "ranchu" marks an emulator, so the same call now finishes the activity, as
		// EnvUtil.exitSimulatorIfNeeded does.
		ShadowBuild.setHardware("ranchu");
		PlatformHero.setSplashGone();
		assertTrue(hero.isFinishing());
	}

	@Test
	public void localNotificationShowsWhenDueAndClears() throws Exception {
		AlarmManager alarms = (AlarmManager) hero.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) hero.getSystemService(Context.NOTIFICATION_SERVICE);
		PlatformHero.AddLocalNotification(60, "Energy is full");
		// Robolectric does not fire alarms on its own; sending the PendingIntent and idling the
		// looper delivers the broadcast to AlarmReceiver.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
		// The title is the app name, as AlarmReceiver sets it.
		assertEquals(hero.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));

		PlatformHero.AddLocalNotification(120, "Come back");
		// Clearing cancels both alarms still pending and the notification already shown.
		PlatformHero.ClearLocalNotification();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void wikiOpensTheGuidePageAndUrlTheBrowser() {
		PlatformHero.openWiki("w");
		// An address as short as "w" opens nothing.
		assertNull(shadowOf(hero).getNextStartedActivity());

		PlatformHero.openWiki("localhost/wiki");
		Intent wiki = shadowOf(hero).getNextStartedActivity();
		assertEquals(PlatformGameGuides.class.getName(), wiki.getComponent().getClassName());
		PlatformGameGuides guides = Robolectric.buildActivity(PlatformGameGuides.class, wiki).setup().get();
		// PlatformGameGuides makes the WebView its content view, so the WebView is the content
		// frame's only child.
		WebView page = (WebView) ((ViewGroup) guides.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost/wiki", shadowOf(page).getLastLoadedUrl());

		PlatformHero.openUrl("http://localhost/news");
		Intent browser = shadowOf(hero).getNextStartedActivity();
		// openUrl instead hands the address to any app that can view it.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/news", browser.getDataString());
	}

	@Test
	public void remoteConfigComesFromTheOnlineParameters() {
		// The online parameters are read from shared preferences under
		// MobclickAgent.ONLINE_PARAMS; a missing key reads as an empty string.
		hero.getSharedPreferences(MobclickAgent.ONLINE_PARAMS, Context.MODE_PRIVATE).edit().putString("Notice", "hi").commit();
		assertEquals("hi", PlatformHero.jniGetRemoteConfig("Notice"));
		assertEquals("", PlatformHero.jniGetRemoteConfig("Absent"));
	}

	@Test
	public void updateZipIsMovedIntoTheApp() throws Exception {
		// The update is expected as hero_res_update.zip at the root of external storage and moves
		// to update.zip in the app's data folder.
		File source = new File(Environment.getExternalStorageDirectory(), "hero_res_update.zip");
		Files.write(source.toPath(), new byte[] {1, 2, 3});
		File dest = new File("/data/data/" + hero.getPackageName() + "/update.zip");
		try {
			// With no folder to copy into, the copy fails and the update stays where it was.
			PlatformHero.jniCopyResUpdateZip();
			assertTrue(source.exists());
			dest.getParentFile().mkdirs();
			PlatformHero.jniCopyResUpdateZip();
			// Once the folder exists, the bytes arrive intact and the source is removed, so the
			// source goes only after a successful copy.
			assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dest.toPath()));
			assertFalse(source.exists());
		} finally {
			// Removes the copied file and its folder so other tests start without them.
			dest.delete();
			dest.getParentFile().delete();
		}
	}

	@Test
	public void jniCallRunsTheCustomerServiceCommands() {
		// A command string without Cmd does nothing. Opening customer service before INIT_USER
		// shows no dialog, in line with QCSWrap.openCS's check for a missing user.
		PlatformHero.jniCall("UserId=77");
		PlatformHero.jniCall("Cmd=PLATFORM_GAME_CMD_QCS_OPEN_CS");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// INIT_USER with a UserId starts the service for that user, after which OPEN_CS shows a
		// dialog that names them.
		PlatformHero.jniCall("Cmd=PLATFORM_GAME_CMD_QCS_INIT_USER|UserId=77");
		PlatformHero.jniCall("Cmd=PLATFORM_GAME_CMD_QCS_OPEN_CS");
		AlertDialog cs = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("User 77", shadowOf(cs).getMessage());

		PlatformHero.jniCall("Cmd=PLATFORM_GAME_CMD_EXIT_APP");
		// EXIT_APP closes the open customer-service dialog.
		assertFalse(cs.isShowing());
		PlatformHero.jniCall("Cmd=PLATFORM_GAME_CMD_MARKTDPAYINGUSER");
		// MARKTDPAYINGUSER is observable only through Hero's log line.
		assertEquals(1, logged("Hero", "TDMarkPayingUser"));
	}

	@Test
	public void shareSendsTheText() {
		PlatformHero.share("Come and play");
		Intent chooser = shadowOf(hero).getNextStartedActivity();
		// Hero.umengShare wraps the send intent in a chooser, so the text is read from the
		// chooser's EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Come and play", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
