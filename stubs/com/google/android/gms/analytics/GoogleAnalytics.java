package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics: there is no analytics server here. Its trackers write each hit
 * to the log.
 */
public class GoogleAnalytics {

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
