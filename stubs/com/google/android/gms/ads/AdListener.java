// Stand-in for the Google Mobile Ads listener: the ad stand-ins never load an ad, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
