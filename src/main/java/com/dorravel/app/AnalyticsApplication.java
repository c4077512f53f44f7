/*
 * Keeps one lazily created Google Analytics tracker for the app and offers helpers that send
 * screen views, events and non-fatal exception hits through it. On startup it swaps the parser of
 * an ExceptionReporter default handler if one is installed. It then turns on advertising id
 * collection and turns off the tracker's own exception reporting. Other classes reach these
 * helpers by casting their Activity's application to this type.
 */
package com.dorravel.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorravel.analytics.AnalyticsExceptionParser;
import com.dorravel.analytics.R;

public class AnalyticsApplication extends Application {
	/**
	 * Created on the first getTracker call and reused afterwards, so read it only through
	 * getTracker.
	 */
	private Tracker tracker;

	@Override
	public void onCreate() {
		// Runs before getTracker, so the parser is only replaced if an ExceptionReporter is
		// already the default handler when the app starts.
		changeExceptionParser(this);
		Tracker tracker = getTracker();
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableExceptionReporting(false); // disable Automatic Exception Tracking
		super.onCreate();
	}

	public static void changeExceptionParser(Context context) {
		Thread.UncaughtExceptionHandler uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Any other default handler, or none, is left as it is.
		if (uncaughtHandler instanceof ExceptionReporter) {
			ExceptionReporter exceptionReporter =
					(ExceptionReporter) uncaughtHandler;
			exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
		}
	}

	synchronized public Tracker getTracker() {
		// Synchronized so two threads can't both see null and build two trackers.
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	/**
	 * The screen name is set on the shared tracker, so hits sent after this one carry it too.
	 */
	public void createScreen(String screenNameStr, Activity activity){
		Tracker tracker = getTracker();
		tracker.setScreenName(screenNameStr);
		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * The hit's category is taken from eventCategory.
	 */
	public void createEvent(String category, String eventCategory,
							String action, String label){
		Tracker tracker = getTracker();
		// Build and send an Event.
		tracker.send(new HitBuilders.EventBuilder().setCategory(eventCategory)
				.setAction(action).setLabel(label).build());
	}

	/**
	 * Exceptions are sent here by hand as non-fatal hits, since onCreate turns off the tracker's
	 * automatic exception reporting.
	 */
	public void reportToAnalytics(String message) {
		Tracker tracker=getTracker();
		tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(message)
				.setFatal(false)
				.build());
	}
}
