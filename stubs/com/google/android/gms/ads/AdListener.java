/*
 * Stand-in for Google's ad library (not served here): the listener callbacks that the app
 * overrides. No ad is ever served, so nothing calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
