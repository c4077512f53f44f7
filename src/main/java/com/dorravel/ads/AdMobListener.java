package com.dorravel.ads;

import android.app.Activity;

import com.dorravel.app.AnalyticsApplication;
import com.google.android.gms.ads.AdListener;

/**
 * Reports the ad events of an activity's ad view to analytics.
 */
public class AdMobListener extends AdListener {
	private Activity activity;

	public AdMobListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		((AnalyticsApplication) activity.getApplication()).createEvent("ads", "ad_event",
				"ad_failed_to_load", "error " + errorCode);
	}
}
