/*
 * A splash screen that waits out a timeout, then either asks for ad consent or moves on to
 * MainActivity. onResume schedules TimeoutTask and onPause cancels it, so the task fires only
 * while the screen stays visible. The "ff" flag in "MyPref" picks the path: while it is true the
 * consent dialog appears, and Accept clears it. Once it is false, each launch opens MainActivity
 * directly and loads an interstitial.
 */
package com.valdevan.sound.booster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends Activity {

	SharedPreferences prefs = null;
	
	AdRequest adRequest;
	private InterstitialAd interstitial;
	private boolean admobLoaded = false;
	private Handler handler = null;
	private Runnable timeoutRunnable = null;
	/**
	 * In milliseconds; onPause shortens it to 5000 for any later resume.
	 */
	private int timeOut=8000;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_layout);
        prefs = getSharedPreferences("MyPref",MODE_PRIVATE);
        
        handler = new Handler();
		timeoutRunnable = new TimeoutTask();
		

    }
    public void displayInterstitial() {
        // Shows the ad only once it has loaded; otherwise the call does nothing.
        if (interstitial.isLoaded())
        interstitial.show();
        
      }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		handler.postDelayed(timeoutRunnable,timeOut);
		// The first run sets "ff" to true, and reading it also defaults to true, so consent is
		// asked for until Accept.
		boolean firstRun = prefs.getBoolean("firstrun", true);
	    if (firstRun)
	    {
	        // Save the state
	    	prefs.edit().putBoolean("firstrun", false).commit();
	    	prefs.edit().putBoolean("ff", true).commit();
	    	
	     }
	    }
    
	@Override
	protected void onPause() {
		timeOut=5000;
		// Cancelling here keeps the dialog or navigation from happening while the screen is
		// hidden; onResume posts it again.
		handler.removeCallbacks(timeoutRunnable);
		
		super.onPause();
	}
	@Override
	public void onBackPressed() {
	    // Back is ignored so the timeout path alone decides where the user goes.
	    return;
	}
	class TimeoutTask implements Runnable {
		@Override
		public void run() {
			if (!admobLoaded) {
				// "ff" is cleared only on Accept, so after No or a dismissal the choice is
				// offered again on the next launch.
				if(prefs.getBoolean("ff", true)){
					AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
					 
					// Setting Dialog Title
					builder.setTitle("We Care About your Privacy and data security . we keep this app free by showing ads");
		 
					// Setting Dialog Message
					builder.setMessage("Click Accept to choose showing ads with google partner and use unique identifier on your device .");
		 
					// On pressing Accept button
					builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Clearing "ff" makes later launches skip this dialog.
									prefs.edit().putBoolean("ff", false).commit();
									adRequest = new AdRequest.Builder().build();
									 interstitial = new InterstitialAd(SplashActivity.this);
									 interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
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
											// MainActivity opens at once; the interstitial shows
											// over it through displayInterstitial when it has
											// loaded.
											startActivity(new Intent(SplashActivity.this, MainActivity.class));
											finish();
									
								}
							});
		 
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// No closes the splash without opening MainActivity.
									finish();
									dialog.dismiss();
								}
							});
		 
					// Back or an outside touch closes the splash as No does.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});
		 
					// Showing Alert Message
					builder.create().show();
				}else{
					// Launches after Accept skip the dialog: MainActivity opens first, then an
					// interstitial loads.
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();  
					adRequest = new AdRequest.Builder().build();
					 interstitial = new InterstitialAd(SplashActivity.this);
					 interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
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
						
					 
				    }
			}
	    }
	} 
}
