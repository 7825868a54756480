/*
 * Shows a rating dialog once per AppRater instance and counts calls in the private "apprater"
 * preferences. doRate counts each call, decides whether to prompt, and returns whether the caller
 * should go ahead with its own action. showRateDialog builds the dialog; its love-it button opens
 * the store page and turns off all later prompts.
 */
package com.valdevan.sound.booster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater {

	private final static int LAUNCHES_UNTIL_PROMPT = 0;
	private final static int DAYS_UNTIL_PROMPT = 0;
	/**
	 * Cleared once the dialog has been shown, so every later doRate call on this instance returns
	 * true without counting.
	 */
	private Boolean showDialog=true;
	private Context context;
	private SharedPreferences prefs;

	public AppRater(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/**
	 * With both limits at 0 the first call runs as: launch_count 1, 0 > 1 false, 1 >= 0 true, now
	 * >= stored time + 0 true, so the dialog shows and false is returned.
	 */
	public Boolean doRate() {
		if(showDialog&&!prefs.getBoolean("dontshowagain", false)) { 
			SharedPreferences.Editor editor = prefs.edit();

			// Increment launch counter
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
			editor.commit();
			
			if(DAYS_UNTIL_PROMPT>launch_count) return false;

			// Get date of first launch
			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

			// Wait at least n days before opening
			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				if (System.currentTimeMillis() >= date_firstLaunch + 
						(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					showRateDialog(editor);
					// Stored after the dialog shows, so any day check would count from the latest
					// prompt.
					editor.putLong("date_firstlaunch",System.currentTimeMillis());
					editor.commit();
					showDialog=false;
					return false;
				}
			}

		}
		return true;

	}
	public void showRateDialog(final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);

		Button loveItButton = dialog.findViewById(R.id.i_love_it);
		loveItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				SharedPreferences.Editor edt = prefs.edit();
				// Once this flag is saved, doRate skips all counting and returns true.
				edt.putBoolean("dontshowagain", true);
				edt.commit();
				dialog.dismiss();
			}
		});

		Button maybeLaterButton = dialog.findViewById(R.id.maybe_later);
		maybeLaterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});      

		Button anotherAppButton = dialog.findViewById(R.id.another_cool_app_btn);
		anotherAppButton.setVisibility(View.GONE);
		dialog.show();

	}
}
