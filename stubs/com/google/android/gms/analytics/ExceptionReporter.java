package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' uncaught-exception handler: sends a fatal exception hit, described
 * by its parser, to its tracker, then hands the exception on to the handler it replaced.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler original;
	private ExceptionParser exceptionParser;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
		this.tracker = tracker;
		this.original = original;
	}

	public void setExceptionParser(ExceptionParser exceptionParser) {
		this.exceptionParser = exceptionParser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		String description = exceptionParser != null
				? exceptionParser.getDescription(thread.getName(), throwable) : throwable.toString();
		tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
		if (original != null) {
			original.uncaughtException(thread, throwable);
		}
	}
}
