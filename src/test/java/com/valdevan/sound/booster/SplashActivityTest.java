/*
 * Checks SplashActivity's first-run flow. After a wait it shows an AlertDialog: accepting opens
 * MainActivity, finishes, and lets later launches skip the dialog. Declining or pressing back
 * finishes without MainActivity, and the next launch asks again. Time is virtual and moves only
 * through idle.
 */
package com.valdevan.sound.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
	private final SplashActivity splash = controller.get();

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String nextActivity(SplashActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunAsksAfterTheWaitAndAcceptOpensMain() {
		// Back during the wait cancels it: 7 seconds later no dialog has shown, although an
		// undisturbed launch shows one within 8.
		splash.onBackPressed();
		idle(7);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A pause drops the pending wait; the next resume waits 5 s.
		controller.pause().resume();
		// Four seconds and then one more bracket the 5-second wait that resume restarts.
		idle(4);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(splash.isFinishing());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) runs whatever the button click posted to the main looper.
		idle(0);
		assertEquals(MainActivity.class.getName(), nextActivity(splash));
		assertTrue(splash.isFinishing());

		// Later launches skip the dialog.
		SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(8);
		// The latest dialog is still the accepted one, so this launch showed none and went
		// straight to MainActivity.
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(MainActivity.class.getName(), nextActivity(later));
		assertTrue(later.isFinishing());
	}

	@Test
	public void noOrBackClosesWithoutMainAndTheNextLaunchAsksAgain() {
		idle(8);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());

		SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(8);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Declining stores nothing, so the next launch builds a new dialog.
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
		assertFalse(later.isFinishing());

		again.onBackPressed();
		idle(0);
		assertTrue(later.isFinishing());
		assertNull(shadowOf(later).getNextStartedActivity());
	}
}
