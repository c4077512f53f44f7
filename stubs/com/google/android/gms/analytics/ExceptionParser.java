package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' exception parser: turns an uncaught exception into a hit's
 * description.
 */
public interface ExceptionParser {
	String getDescription(String threadName, Throwable throwable);
}
