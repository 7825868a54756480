/*
 * Runs the main booster screen: a rotary dial sets volume from 0 to 100 % (dial progress is volume
 * × 10, so 0–1000), a seek bar sets boost from 0 to 100 %, and three preset buttons set both at
 * once. Changes go through setVolume, which passes both values to VolumeBoosterService and shows
 * them in the info text. Song metadata from SongInfoReceiver replaces that text 2 seconds later.
 * The saved boost lives in the "VATSpkPro" preferences shared with NotificationService, which
 * calls back through a static listener registered only between onResume and onPause.
 */
package com.valdevan.sound.booster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {

	SharedPreferences prefs = null;
	
	AdRequest adRequest;
	private InterstitialAd interstitial;
	private AppRater appRater = null;
	private AudioManager audio;

	private String artist = null;
	private int boost = 0;
	private ImageView boostButton = null;
	private SeekBar boostSlider = null;
	private Handler handler = null;
	private TextView infoTextView = null;
	private ImageView muteButton = null;
	private ImageView normalButton = null;
	private PotentiometerView potentiometer = null;
	/**
	 * Posted 2 s after a volume change to bring back the song text.
	 */
	private Runnable infoResetTask = null;
	private SharedPreferences mySettings;
	private String track = null;
	private Vibrator vib = null;
	private int volume = 100; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   
		setContentView(R.layout.activity_main);
		
		// Look up the AdView as a resource and load a request.
		AdView adView = this.findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build(); 
			adView.loadAd(adRequest);  
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
		   
		this.vib = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		this.audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		mySettings = getSharedPreferences("VATSpkPro",MODE_PRIVATE);
		this.appRater = new AppRater(this);

		VolumeBoosterService.init(this);

		this.muteButton = this.findViewById(R.id.muteImageView);
		this.normalButton = this.findViewById(R.id.normalImageView);
		this.boostButton = this.findViewById(R.id.boostImageView);

		
		// Boost is restored from the preference that NotificationService writes; volume is read
		// from the system in onResume instead.
		boost = mySettings.getInt("boost", 0);
		this.boostSlider = this.findViewById(R.id.boostSeekBar);
		this.boostSlider.setMax(100);
		this.boostSlider.setProgress(this.boost);
		this.boostSlider.setOnSeekBarChangeListener(new BoostSeekListener());

		this.potentiometer = this.findViewById(R.id.potentiometerView);
		this.potentiometer.setPotentiometerListener(new PotentiometerChangeListener());

		this.infoTextView = this.findViewById(R.id.infoTextView);
		this.handler = new Handler();
		this.infoResetTask = new InfoResetTask();

		SongInfoReceiver.init(this, new SongInfoListener());

		// Posts or refreshes the notification from the saved boost.
		NotificationService.start(this, NotificationService.ACTION_INIT);

		// Called only from onCreate, so the headset popup can appear at most once per activity
		// creation.
		checkExternealDevice();		
		
	}
	public void displayInterstitial() {
		  interstitial.show();
		}
	
	/**
	 * Puts the track on the first line and the artist on the second; with only an artist the text
	 * starts with a newline, and with neither it is empty.
	 */
	private void updateSongInfo() {
		String s = "";
		if (this.track != null) {
			s = this.track;
		}
		if (this.artist != null) {
			s += "\n" + this.artist;
		}

		this.infoTextView.setText(s);
	}

	private void updateVolumeInfo() {
		String s = "Speaker Booster Pro " + "\nVolume: " + this.volume + "%" + 
				"   Boost: " + this.boost + "%";
		this.infoTextView.setText(s);

		// removeCallbacks keeps a single pending reset, so rapid changes push it back; with no
		// song info the volume text stays.
		if ((this.track != null) || (this.artist != null)) {
			this.handler.removeCallbacks(this.infoResetTask);
			this.handler.postDelayed(this.infoResetTask, 2000);
		}
	}

	private void setVolume() {
		VolumeBoosterService.setVolume(this.volume, this.boost);
		updateVolumeInfo();
	}

	private void setButtons(boolean mute, boolean normal, boolean boost) {
		this.muteButton.setImageResource(mute ? R.drawable.mute_button_on : 
			R.drawable.mute_button_off);
		this.normalButton.setImageResource(normal ? R.drawable.normal_button_on : 
			R.drawable.normal_button_off);
		this.boostButton.setImageResource(boost ? R.drawable.boost_button_on : 
			R.drawable.boost_button_off);
	}

	public void onMuteClicked(View v) {
		this.volume = 0;
		this.boost = 0;

		// PotentiometerView.setProgress does not notify its listener, and the seek bar listener
		// ignores changes not made by the user, so these updates don't loop back into setVolume.
		this.potentiometer.setProgress(this.volume * 10);
		this.boostSlider.setProgress(this.boost);
		setButtons(true, false, false);

		setVolume();

		// Refreshes the notification text from the saved boost after the preset.
		NotificationService.start(this, NotificationService.ACTION_INIT);
		this.vib.vibrate(10);
	}

	public void onNormalClicked(View v) {
		this.volume = 80;
		this.boost = 0;

		this.potentiometer.setProgress(this.volume * 10);
		this.boostSlider.setProgress(this.boost);
		setButtons(false, true, false);

		setVolume();

		NotificationService.start(this, NotificationService.ACTION_INIT);
		this.vib.vibrate(10);
	}

	public void onBoostClicked(View v) {
		this.volume = 100;
		this.boost = 100;

		this.potentiometer.setProgress(this.volume * 10);
		this.boostSlider.setProgress(this.boost);
		setButtons(false, false, true);

		setVolume();

		NotificationService.start(this, NotificationService.ACTION_INIT);
		this.vib.vibrate(10);
	}

	private void initButtons() {
		// A preset lights up only on an exact match; for example, volume 80 with boost 5 lights
		// none.
		if ((100 == this.volume) && (100 == this.boost)) {
			setButtons(false, false, true);
		} else if ((80 == this.volume) && (0 == this.boost)) {
			setButtons(false, true, false);
		} else if ((0 == this.volume) && (0 == this.boost)) {
			setButtons(true, false, false);
		} else {
			setButtons(false, false, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns the stream's step index into a truncated percentage: step 7 of 15 gives 46.66… →
		// 46.
		this.volume = (int) (((float)this.audio.getStreamVolume(AudioManager.STREAM_MUSIC) / 
				(float)this.audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100.0f);
		this.potentiometer.setProgress(this.volume * 10);

		initButtons();
		updateVolumeInfo();

		// Because it is set here and cleared in onPause, only a visible activity receives changes
		// from the notification button.
		NotificationService.notificationUpdate = new NotificationUpdateListener();
	}

	/**
	 * The rate dialog takes the first back press; later ones leave the screen.
	 */
	@Override
	public void onBackPressed() {
		// doRate returns false right after showing the dialog, which keeps the activity open.
		if (this.appRater.doRate()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		NotificationService.notificationUpdate = null;

		
		super.onPause();
	}

	protected void checkExternealDevice(){

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The popup appears only when no wired headset is plugged in and "showPopupDialog" is
		// still true.
		boolean isdeviceOn=audioManager.isWiredHeadsetOn();

		//if device is off
		if(!isdeviceOn){
			boolean shouldShow=mySettings.getBoolean("showPopupDialog", true);
			//show popup only if 'show popup' option is not off
			if(shouldShow){
				initPopupDialog();
			}

		}
	}
	public void onPlayButtonClick(View v){

		try { 
            // startActivity runs first, so a failure such as no app handling the music-player
            // intent is logged and also skips loading the ad.
            startActivity(new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER));  
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
            	  @Override 
            	  public void onAdLoaded() {
            	    displayInterstitial();
            	  }

				@Override
				public void onAdClosed() {
				}
            	});
        } catch (Exception e) {   
            Log.e("MainActivity", "Play button failed", e);
        }
	}
	private Dialog popupDialog;

	private void initPopupDialog() {
		popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_dialog);

		popupDialog.findViewById(R.id.popupAcceptButton).setOnClickListener(new PopupAcceptListener());
		popupDialog.findViewById(R.id.popupCancelButton).setOnClickListener(new PopupCancelListener());
		popupDialog.setOnDismissListener(new PopupDismissListener());
		popupDialog.show();
	}

	class NotificationUpdateListener implements NotificationService.NotificationUpdate {

		@Override
		public void onNotificationUpdate() {
			// Boost is read again from preferences because the service changed it there; the seek
			// bar update isn't from the user, so it doesn't call setVolume.
			boost = mySettings.getInt("boost", 0);
			boostSlider.setProgress(boost);
			initButtons();
			updateVolumeInfo();
		}
	}


	class PopupCancelListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			popupDialog.dismiss();
		}
	}
	class PopupAcceptListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Accept turns the popup off for good; Cancel only closes it, so it comes back on the
			// next creation without a headset.
			SharedPreferences.Editor editor = mySettings.edit();
			editor.putBoolean("showPopupDialog", false);
			editor.commit();

			popupDialog.dismiss();

		}
	}

	class PopupDismissListener implements DialogInterface.OnDismissListener{

		@Override
		public void onDismiss(DialogInterface dialog) {
		}
	}

	class SongInfoListener implements SongInfoReceiver.OnMetaChanged {

		@Override
		public void onMetaChanged(String artist, String track) {
			MainActivity.this.artist = artist;
			MainActivity.this.track = track;

			updateSongInfo();
		}      
	}

	class InfoResetTask implements Runnable {

		@Override
		public void run() {
			updateSongInfo();
		}
	}

	class PotentiometerChangeListener implements PotentiometerView.PotentiometerListener {

		@Override
		public void onPotentiometerChanged(int progress) {
			// The dial's highest reachable progress is 999 (at 135°), which would give volume 99;
			// values above 990 snap to 1000 so a full turn reaches 100 %.
			if (990 < progress) {
				progress = 1000;
			}
			MainActivity.this.volume = (progress / 10);
			// Any manual change clears all three preset highlights.
			setButtons(false, false, false);

			setVolume();
		}
	}

	class BoostSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Skips the setProgress calls made by presets and by notification updates.
			if (fromUser) {
				MainActivity.this.boost = progress;
				setButtons(false, false, false);

				setVolume();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Refreshes the notification once the drag ends rather than on every step.
			NotificationService.start(MainActivity.this, NotificationService.ACTION_INIT);
		}      
	}
}
