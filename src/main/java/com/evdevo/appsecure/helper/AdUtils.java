/*
 * Builds a banner AdView in code, attaches it to a parent view and listens to its ad events. The
 * owner drives it through loadAd, resume, pause and destroy, in step with its own lifecycle, and
 * is told through AdInterface when an ad is opened.
 */
package com.evdevo.appsecure.helper;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evdevo.appsecure.R;

public class AdUtils extends AdListener {
	private static final String TAG = AdUtils.class.getSimpleName();
	private final Context mContext;
	private final AdView adView;
	private final View mParent;
	private boolean mShowAds;
	private AdInterface mAI;

	private String getAdUnitId() {
		return mContext.getString(R.string.admob_unit_id);
	}

	/**
	 * parent must be a ViewGroup, because the banner is added to it by a cast; the unit id comes
	 * from a string resource.
	 */
	public AdUtils(Context c, View parent, AdInterface ai) {
		mContext = c;
		adView = new AdView(mContext);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getAdUnitId());
		mParent = parent;
		// This flag is set to true here and nowhere else in this class, so each guarded call below
		// goes through to the AdView.
		mShowAds = true;
		adView.setAdListener(this);

		mAI = ai;
		((ViewGroup) mParent).addView(adView);
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		// Forwards the event to the AdInterface given to the constructor.
		mAI.onAdOpened();
		Log.e(TAG, "onAdOpened");
	}

	@Override
	public void onAdLeftApplication() {
		Log.e(TAG, "onAdLeftApplication");
		super.onAdLeftApplication();
	}

	@Override
	public void onAdClosed() {
		Log.e(TAG, "onAdClosed");
		super.onAdClosed();
	}

	public void loadAd() {
		if (mShowAds) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	public void resume() {
		if (mShowAds)
			adView.resume();
	}

	public void pause() {
		if (mShowAds)
			adView.pause();
	}

	public void destroy() {
		if (mShowAds)
			adView.destroy();
	}
}
