/*
 * Only forwards to SplashActivity and closes itself, so a tap on the notification always passes
 * through the splash screen.
 */
package com.valdevan.sound.booster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity{
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
}
