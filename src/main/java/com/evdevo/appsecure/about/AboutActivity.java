/*
 * Shows the about screen, with a banner ad and a bundled HTML page loaded into a WebView.
 */
package com.evdevo.appsecure.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evdevo.appsecure.R;

public class AboutActivity extends Activity {
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onResume() {
		super.onResume();

		// The layout is set again on every resume, so a fresh ad request and a reload of the asset
		// page happen each time the screen returns to the foreground.
		setContentView(R.layout.appsecurelocker_help_layout);

		AdView adView = (AdView) this.findViewById(R.id.adViewhelp);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/appsecurelocker_about.html");
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appsecurelocker_help_layout);
	}
}
