/*
 * Forwards phone broadcasts to SilentManagerService while the app is switched on, passing all
 * received extras along.
 */
package com.weldedor.silentmanager.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class MyPhoneBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences pref = context.getSharedPreferences("SilentManager", Context.MODE_PRIVATE);
		
		// "active" falls back to "defaultSilent", which itself defaults to true, so the service
		// starts unless the stored value resolves to false.
		if(pref.getBoolean("active"
						, pref.getBoolean("defaultSilent", true)))
		{		
			Intent serviceIntent = new Intent(context, SilentManagerService.class);
			serviceIntent.putExtras(intent);
	        // From Android O a background app must use startForegroundService, and the service
	        // must then call startForeground.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            context.startForegroundService(serviceIntent);
	        } else {
	            context.startService(serviceIntent);
	        }
		}
	}
}
