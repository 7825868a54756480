// Stand-in for the Google Mobile Ads banner view: ad services are not rebuilt here, so it inflates
// from a layout, takes a request and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads nothing in this stub, unlike the real AdView, which requests an ad and shows it in the
	 * view.
	 */
	public void loadAd(AdRequest request) {
	}
}
