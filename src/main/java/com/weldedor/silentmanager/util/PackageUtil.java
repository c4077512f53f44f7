/*
 * Helpers tied to the installed package. isFree tells the free build apart by its package name,
 * and rateMyApp opens the app's page in whichever store installed it, showing a toast when no
 * store can be chosen.
 */
package com.weldedor.silentmanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.dorravel.app.AnalyticsApplication;
import com.weldedor.silentmanager.free.R;

public class PackageUtil {

	/**
	 * True for any package name containing "free" anywhere.
	 */
	public static boolean isFree(Context context) {
		return context.getPackageName().contains("free");
	}
	
	public static void rateMyApp(Activity activity) {
		String packageName = activity.getPackageName();
		Uri uri = null;
		// The installer name is null for apps installed outside a store, e.g. sideloaded; then no
		// URI is chosen and the toast is shown.
		String installer = activity.getPackageManager().getInstallerPackageName(packageName);
		if (installer != null){
			if (installer.contains("samsung")) {
				uri = Uri.parse("samsungapps://ProductDetail/" + packageName);
			} else if (installer.contains("google")) {
				uri = Uri.parse("market://details?id=" + packageName);
			}
		}
		
		if (uri != null ) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
			intent.addFlags(flags);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			// The analytics event is recorded only after the store activity has been started; if
			// no app can handle the URI, startActivity throws first.
			activity.startActivity(intent);
			((AnalyticsApplication) activity.getApplication())
					.createEvent("ui_action",
							"button_press", "rateme_button", "rateme_button");
		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.unresolved_market), Toast.LENGTH_SHORT).show();
		}
	}
}
