package com.evdevo.appsecure.help;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.evdevo.appsecure.R;
import com.evdevo.appsecure.helper.AdInterface;
import com.evdevo.appsecure.helper.AdUtils;

public class HelpActivity extends Activity implements AdInterface {
	private static final String TAG = HelpActivity.class.getSimpleName();
	private AdUtils mAdUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appsecurelocker_help_layout);

		mAdUtils = new AdUtils(this, findViewById(R.id.help_container), this);
		mAdUtils.loadAd();

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/appsecurelocker_help.html");
	}

	@Override
	public void onAdOpened() {
		Log.e(TAG, "onAdOpened");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdUtils.resume();
	}

	@Override
	protected void onPause() {
		mAdUtils.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mAdUtils.destroy();
		super.onDestroy();
	}
}
