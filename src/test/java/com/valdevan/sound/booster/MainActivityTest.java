/*
 * Drives MainActivity under Robolectric. It checks how the preset buttons, dial, slider, play
 * button, song info, speaker popup and back-press rate dialog change the stream volume, stored
 * boost, shared enhancer, button images, info text, and started services and activities. Each test
 * gets a freshly set-up activity from the field initialisers. The helpers read state back. Time
 * moves only when idle advances the main looper.
 */
package com.valdevan.sound.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final AudioManager audio = (AudioManager)RuntimeEnvironment.getApplication()
			.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * setup creates, starts, resumes and shows the activity, so its speaker popup is already up
	 * when a test begins.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity main = controller.get();

	private String info() {
		return main.<TextView>findViewById(R.id.infoTextView).getText().toString();
	}

	private int image(int id) {
		// The resource the drawable was loaded from tells an on image from an off one.
		return shadowOf(main.<ImageView>findViewById(id).getDrawable()).getCreatedFromResId();
	}

	private int storedBoost() {
		// The default of -1 tells "never stored" apart from a stored boost of 0.
		return main.getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE).getInt("boost", -1);
	}

	private void assertInitSent() {
		// getNextStartedService removes the intent it returns, which is why tests clear the list
		// before the action under test.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		assertEquals(NotificationService.ACTION_INIT, started.getAction());
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void presetsSetVolumeBoostButtonsAndNotification() {
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Vibrator vib = (Vibrator)main.getSystemService(Context.VIBRATOR_SERVICE);
		// Drops the services started during setup, so assertInitSent sees the one the click
		// caused.
		shadowOf(main).clearStartedServices();

		// The boost preset sets full volume and boost 100, enables the enhancer with positive
		// gain, vibrates for 10 ms and sends INIT to refresh the notification.
		main.findViewById(R.id.boostImageView).performClick();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(100, storedBoost());
		assertTrue(VolumeBoosterService.enhancer.getEnabled());
		assertTrue(VolumeBoosterService.enhancer.getTargetGain() > 0);
		assertEquals(R.drawable.boost_button_on, image(R.id.boostImageView));
		assertEquals(R.drawable.normal_button_off, image(R.id.normalImageView));
		assertTrue(info().endsWith("Volume: 100%   Boost: 100%"));
		assertEquals(10, shadowOf(vib).getMilliseconds());
		assertInitSent();

		main.findViewById(R.id.normalImageView).performClick();
		// The normal preset means 80%: with a maximum of 15 the stream lands on 12.
		assertEquals(max * 80 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.normal_button_on, image(R.id.normalImageView));
		assertTrue(info().endsWith("Volume: 80%   Boost: 0%"));

		main.findViewById(R.id.muteImageView).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, storedBoost());
		assertFalse(VolumeBoosterService.enhancer.getEnabled());
		assertEquals(R.drawable.mute_button_on, image(R.id.muteImageView));
		assertEquals(R.drawable.boost_button_off, image(R.id.boostImageView));
	}

	@Test
	public void resumeLightsAButtonOnlyOnAnExactMatch() {
		main.findViewById(R.id.normalImageView).performClick();
		controller.pause().resume();
		assertEquals(R.drawable.normal_button_on, image(R.id.normalImageView));

		// One step below the 80% level matches no preset, so on resume every button shows off.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0);
		controller.pause().resume();
		assertEquals(R.drawable.normal_button_off, image(R.id.normalImageView));
		assertEquals(R.drawable.mute_button_off, image(R.id.muteImageView));
	}

	@Test
	public void turningTheDialSetsTheVolume() {
		// Muting first starts the dial from 0%, so the resulting 11% comes from these moves alone.
		main.findViewById(R.id.muteImageView).performClick();
		View dial = main.findViewById(R.id.potentiometerView);
		float cx = dial.getWidth() / 2.0f, cy = dial.getHeight() / 2.0f;
		// Ten clockwise moves around the centre turn the dial ten steps of 3 degrees.
		for (int degrees = 10; degrees <= 100; degrees += 10) {
			double r = Math.toRadians(degrees);
			// Each point lies 50 pixels from the centre, 10 degrees further clockwise than the
			// last.
			dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
					cx + 50 * (float)Math.cos(r), cy + 50 * (float)Math.sin(r), 0));
		}
		assertTrue(info().endsWith("Volume: 11%   Boost: 0%"));
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Truncates as the activity does: with a maximum of 15, 15 * 11 / 100 gives 1.
		assertEquals(max * 11 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void draggingTheSliderSetsBoostAndRefreshesTheNotification() {
		SeekBar slider = main.findViewById(R.id.boostSeekBar);
		shadowOf(main).clearStartedServices();
		long now = SystemClock.uptimeMillis();
		float y = slider.getHeight() / 2.0f;
		// Pressing at the left edge and moving to the middle raises progress. During the drag the
		// boost is stored and the enhancer enabled, but no service is started yet.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slider.getWidth() / 2.0f, y, 0));
		assertTrue(slider.getProgress() > 0);
		assertEquals(slider.getProgress(), storedBoost());
		assertTrue(info().endsWith("Boost: " + slider.getProgress() + "%"));
		assertTrue(VolumeBoosterService.enhancer.getEnabled());
		assertNull(shadowOf(main).getNextStartedService());

		// Only releasing the slider sends INIT, so the notification is refreshed once per drag.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth() / 2.0f, y, 0));
		assertInitSent();
	}

	@Test
	public void playOpensTheMusicPlayerAndLoadsAnAdWithoutFailing() {
		// Opens the music player, and nothing is logged under the MainActivity tag even though the
		// ad calls load nothing.
		main.onPlayButtonClick(null);
		assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(ShadowLog.getLogsForTag("MainActivity").isEmpty());
	}

	@Test
	public void songInfoShowsAndReturnsAfterTheVolumeText() {
		main.sendBroadcast(new Intent("com.android.music.metachanged")
				.putExtra("track", "Song").putExtra("artist", "Band"));
		// idle(0) delivers the queued broadcast. The text then shows the track, a newline and the
		// artist.
		idle(0);
		assertEquals("Song\nBand", info());

		main.findViewById(R.id.normalImageView).performClick();
		assertTrue(info().endsWith("Volume: 80%   Boost: 0%"));
		// The volume text from the preset click gives way to the song info within 2 seconds.
		idle(2);
		assertEquals("Song\nBand", info());

		// With no artist extra, only the track shows, with no second line.
		main.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Solo"));
		idle(0);
		assertEquals("Solo", info());
	}

	@Test
	public void speakerPopupAcceptStopsItAndCancelOnlyCloses() {
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// Cancel closes the popup without writing showPopupDialog, so the next activity shows it
		// again.
		popup.findViewById(R.id.popupCancelButton).performClick();
		assertFalse(popup.isShowing());
		assertFalse(main.getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE).contains("showPopupDialog"));

		Robolectric.buildActivity(MainActivity.class).setup();
		popup = ShadowDialog.getLatestDialog();
		// Accept stores false, so the third activity shows no new dialog and the latest dialog
		// stays the same.
		popup.findViewById(R.id.popupAcceptButton).performClick();
		assertFalse(popup.isShowing());
		assertFalse(main.getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE).getBoolean("showPopupDialog", true));

		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void speakerPopupStaysAwayWithAWiredHeadset() {
		Dialog first = ShadowDialog.getLatestDialog();
		// With a wired headset on, a new activity shows no popup.
		audio.setWiredHeadsetOn(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(first, ShadowDialog.getLatestDialog());
	}

	@Test
	public void backShowsTheRateDialogAndILoveItOpensTheStore() {
		Dialog popup = ShadowDialog.getLatestDialog();
		// The first back press shows the rate dialog instead of finishing, with the other-app
		// button hidden.
		main.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertNotSame(popup, rate);
		assertTrue(rate.isShowing());
		assertEquals(View.GONE, rate.findViewById(R.id.another_cool_app_btn).getVisibility());
		assertFalse(main.isFinishing());

		rate.findViewById(R.id.i_love_it).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.valdevan.sound.booster", store.getDataString());
		assertTrue(main.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));
		assertFalse(rate.isShowing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void maybeLaterOnlyClosesTheRateDialog() {
		main.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		// "Maybe later" only closes the dialog: no activity is started and no flag is written.
		rate.findViewById(R.id.maybe_later).performClick();
		assertFalse(rate.isShowing());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));
	}
}
