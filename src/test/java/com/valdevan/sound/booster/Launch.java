/*
 * Resolves the app's launcher activity from the manifest's launch intent and starts it through
 * Robolectric's full setup. It then advances the main looper by 8 seconds of virtual time. Finally
 * it prints the activity it started, the title of any alert dialog still showing and the next
 * activity opened. It asserts nothing, so it reports what happens instead of failing.
 */
package com.valdevan.sound.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric, its host here: `mvn -B test -Dtest=Launch`. It starts the
 * launcher activity as a launcher would, lets the splash's wait pass and prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println("Started " + launcher.getSimpleName());

		// Runs every task posted within 8 virtual seconds, so delayed callbacks fire here without
		// any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Shows: " + shadowOf(dialog).getTitle());
		}
		// Null when the activity started nothing.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("Opened: " + next.getComponent().getClassName());
		}
	}
}
