/*
 * Runs NotificationService commands the way the system does. It checks the notification posted
 * under id 710927, the boost stored under "VATSpkPro", the toggle action the notification carries,
 * and the slider of a resumed MainActivity. It also checks that the VolumeBoosterService it starts
 * applies the stored boost to the shared static enhancer.
 */
package com.valdevan.sound.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs one command the way the system does and returns the posted notification.
	 */
	private Notification run(String action) {
		// Creates a fresh service and starts it with flags 0 and start id 1. The returned
		// notification is null if none was posted under that id.
		Robolectric.buildService(NotificationService.class, new Intent(action)).create().startCommand(0, 1);
		return shadowOf((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(710927);
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static String toggle(Notification n) {
		// The first action is the toggle; the action of its saved intent is the command it will
		// send.
		return shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction();
	}

	private int storedBoost() {
		return context.getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE).getInt("boost", -1);
	}

	@Test
	public void startStopAndInitPostTheBoostWithAToggle() {
		// A resumed MainActivity registers itself for updates.
		SeekBar slider = Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(R.id.boostSeekBar);
		// Drops the services the activity started during setup, so the next started service is the
		// one the command starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// START stores 100 and shows "Boost: 100%" with a STOP toggle. STOP stores 0 and shows
		// "Boost: OFF" with a START toggle. Both move the slider.
		Notification n = run(NotificationService.ACTION_START);
		assertEquals("Boost: 100%", text(n));
		assertEquals(100, storedBoost());
		assertEquals(NotificationService.ACTION_STOP, toggle(n));
		assertEquals(100, slider.getProgress());
		assertEquals(StartActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		Intent booster = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(VolumeBoosterService.class.getName(), booster.getComponent().getClassName());

		n = run(NotificationService.ACTION_STOP);
		assertEquals("Boost: OFF", text(n));
		assertEquals(0, storedBoost());
		assertEquals(NotificationService.ACTION_START, toggle(n));
		assertEquals(0, slider.getProgress());

		context.getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE).edit().putInt("boost", 40).commit();
		// INIT shows the stored 40 without changing it. The toggle is STOP because the boost is
		// above 0, and the slider stays where STOP left it.
		n = run(NotificationService.ACTION_INIT);
		assertEquals("Boost: 40%", text(n));
		assertEquals(NotificationService.ACTION_STOP, toggle(n));
		assertEquals(0, slider.getProgress());
	}

	@Test
	public void theStartedBoosterAppliesTheStoredBoost() {
		run(NotificationService.ACTION_START);
		// The booster reads the stored boost: 100 enables a positive gain, and 0 disables the
		// effect.
		Robolectric.buildService(VolumeBoosterService.class).create().startCommand(0, 1);
		assertTrue(VolumeBoosterService.enhancer.getEnabled());
		assertTrue(VolumeBoosterService.enhancer.getTargetGain() > 0);

		run(NotificationService.ACTION_STOP);
		Robolectric.buildService(VolumeBoosterService.class).create().startCommand(0, 1);
		assertFalse(VolumeBoosterService.enhancer.getEnabled());
	}
}
