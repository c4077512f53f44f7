/*
 * Static helpers that send the user to an app store page, either for this app or for a named
 * package. Each logs the button press to analytics once the store opens. rateMyApp picks the store
 * link from the installer of this package and shows a toast when none matches. openMyApp always
 * uses a market link and shows a toast if starting it throws. Both cast the activity's application
 * to AnalyticsApplication, so that must be the app's application class.
 */
package com.dorravel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.dorravel.analytics.R;
import com.dorravel.app.AnalyticsApplication;

public class PackageUtil {
	public static boolean isFree(Context context) {
		String packageName = context.getPackageName();
		// Matches "free" anywhere in the name, e.g. "com.weldedor.silentmanager.free" gives true.
		if (packageName.contains("free")) {
		  return true;
		}
		return false;
	}
	
	public static void rateMyApp(Activity context) {
		String packageName = context.getPackageName();
		Intent intent = null;
		Uri uri = null;
		
		// Null when no installer is recorded for the package; then uri stays null and the toast
		// branch runs.
		String installer = context.getPackageManager().getInstallerPackageName(packageName);
		if (installer != null) {
			// An installer name holding neither "samsung" nor "google" also leaves uri null.
			if (installer.contains("samsung")) {
				uri = Uri.parse("samsungapps://ProductDetail/"+packageName);
			} else if (installer.contains("google")) {
				uri = Uri.parse("market://details?id="+packageName);
			}
		}
		if (uri != null) {
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			context.startActivity(intent);
			((AnalyticsApplication)context.getApplication()).createEvent("ui_action", "button_press",
				      "rateme_button", "rateme_button");
		} else {
			Toast.makeText(context, context.getResources()
					.getString(R.string.unresolved_market), Toast.LENGTH_SHORT).show();
		}
		
	}
		
	public static void openMyApp(Activity context, String appName) {
		Uri uri = Uri.parse("market://details?id="+appName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		// If starting the activity throws, e.g. when nothing handles market links, the
		// unexist_market toast is shown and no event is logged.
		try {
			context.startActivity(intent);
			((AnalyticsApplication)context.getApplication()).createEvent("ui_action", "button_press",
				      "open_app_button", "open_app_button");
		} catch (Exception e) {
			Toast.makeText(context, context.getResources()
					.getString(R.string.unexist_market), Toast.LENGTH_SHORT).show();
			
		}
	}
}
