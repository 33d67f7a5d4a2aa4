package com.evdevo.appsecure.helper;

public interface AdInterface {
	/**
	 * notify the listener that the ad was opened.
	 */
	public void onAdOpened();
}
