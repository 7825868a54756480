/*
 * Keeps process-wide static audio state that setVolume and applyBoost rely on, so init must run
 * before either, because the fields start out null. setVolume scales the music stream volume,
 * stores the boost with a synchronous commit and then applies it to the single enhancer.
 * onStartCommand reruns init and reapplies whatever boost is stored, so a started service restores
 * the effect without any activity having run.
 */
package com.valdevan.sound.booster;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.IBinder;

/**
 * Sets the music stream volume and applies the boost with a LoudnessEnhancer on the output mix.
 * The boost is stored under "VATSpkPro"/"boost", where NotificationService reads and writes it.
 */
public class VolumeBoosterService extends Service {

	/**
	 * Target gain at boost 100%, in millibels.
	 */
	private static final int MAX_GAIN = 1000;

	private static AudioManager audio = null;
	static LoudnessEnhancer enhancer = null;
	private static SharedPreferences mySettings = null;

	/**
	 * Keeps the audio manager, the settings and, once per process, an enhancer on audio session 0.
	 */
	public static void init(Context context) {
		audio = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		mySettings = context.getSharedPreferences("VATSpkPro",Context.MODE_PRIVATE);
		if (enhancer == null) {
			enhancer = new LoudnessEnhancer(0);
		}
	}

	/**
	 * Volume is a percentage of the music stream maximum, boost a percentage of MAX_GAIN.
	 */
	public static void setVolume(int volume, int boost) {
		// Integer arithmetic truncates: with a stream maximum of 15 and volume 80, 15 * 80 / 100
		// gives 12.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC,
				audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume / 100, 0);

		SharedPreferences.Editor editor = mySettings.edit();
		editor.putInt("boost", boost);
		// commit writes synchronously, so a service started right afterwards reads the new boost.
		editor.commit();

		applyBoost(boost);
	}

	private static void applyBoost(int boost) {
		// Multiplying before dividing keeps precision: boost 40 gives 40 * 1000 / 100 = 400
		// millibels.
		enhancer.setTargetGain(boost * MAX_GAIN / 100);
		// A boost of 0 switches the effect off rather than leaving it on at zero gain.
		enhancer.setEnabled(boost > 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started by NotificationService, possibly before any MainActivity ran in this process.
		init(this);
		applyBoost(mySettings.getInt("boost", 0));

		// START_STICKY lets the system recreate the service with a null intent, which is fine here
		// because the intent is unused.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
