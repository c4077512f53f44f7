package com.dorravel.analytics;

/**
 * The analytics library's resource ids. As in an Android build, they carry the app's own ids.
 */
public final class R {
	public static final class string {
		public static final int app_name = com.weldedor.silentmanager.free.R.string.app_name;
		public static final int unexist_market = com.weldedor.silentmanager.free.R.string.unexist_market;
		public static final int unresolved_market = com.weldedor.silentmanager.free.R.string.unresolved_market;
	}

	public static final class xml {
		public static final int global_tracker = com.weldedor.silentmanager.free.R.xml.global_tracker;
	}
}
