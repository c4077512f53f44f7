/*
 * Recomputes the app's switched-on state when its broadcast arrives and, while the ringer is not
 * normal, may post a reminder notification. It removes "active" and stores the screen state as
 * "defaultSilent", which MyPhoneBroadcastReceiver falls back to. With a normal ringer it stops
 * SilentManagerService, sends an app-specific broadcast and cancels the notification. Otherwise it
 * notifies only when more days than configured have passed since "lastTime".
 */
package com.weldedor.silentmanager.call;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.dorravel.analytics.R;
import com.weldedor.silentmanager.notification.NotifiacationActionReciver;
import com.weldedor.silentmanager.view.ActiveSilentModeChoisesActivtity;

public class MyRingChangerBroadcastReciver extends BroadcastReceiver {

	public static final int NOTIFICATION_ID = 651920;
	public static final int REQUEST_CODE_FOR_DIALOGE = 231423523;
	/**
	 * Default reminder interval in days, used when notificationTime is unset.
	 */
	public static final long NOTIFICATION_TIME = 10;		
	@Override
	public void onReceive(Context context, Intent intent) {
		AudioManager audioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences pref = context.getSharedPreferences("SilentManager", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit=pref.edit();
		
		// With "active" removed, readers fall back to the "defaultSilent" value written below.
		edit.remove("active");
		boolean isScreenOn = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		
		
		if(isScreenOn)
		{
			edit.putBoolean("defaultSilent",true);
		}
		else
		{
			edit.putBoolean("defaultSilent",false);
		}
		
		edit.apply();
		
		
    	if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
    	{
    		Intent i = new Intent(context, SilentManagerService.class);
        	context.stopService(i);
        	context.sendBroadcast(new Intent("com.dorravel.silentmanager.diaogbroadcast"));
        	mNotificationManager.cancel(NOTIFICATION_ID);
    	}
    	else 
    	{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    		
    		// notificationTime is stored as a string of days: the default 10 gives 10 × 86,400,000
    		// = 864,000,000 ms.
    		long mNotificationTimeInDays = Long.parseLong(preferences.getString("notificationTime", String.valueOf(NOTIFICATION_TIME)));
    		long MillisecondInADay = 24*60*60*1000;
    		long mNotiCheckTime = mNotificationTimeInDays*MillisecondInADay;
    		// With no lastTime stored, the difference is the whole current epoch time, so the
    		// check passes.
    		long difference =  System.currentTimeMillis()-pref.getLong("lastTime", 0);
    		
    		if(difference > mNotiCheckTime)
    		{
    			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        		
        		Resources res = context.getResources();
        		
        		String title = res.getString(R.string.app_name);
        		String text = res.getString(com.weldedor.silentmanager.free.R.string.silent_active_dialog_message);
        		
        		
        		mBuilder.setContentTitle(title);
        		mBuilder.setSmallIcon(com.weldedor.silentmanager.free.R.drawable.notification);
        		mBuilder.setContentText(text);
        		
        		Intent resultIntent = new Intent(context, ActiveSilentModeChoisesActivtity.class);
        		
        		// Tapping the notification opens ActiveSilentModeChoisesActivtity.
        		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_FOR_DIALOGE, resultIntent, 0);
        		mBuilder.setContentIntent(resultPendingIntent);
        		// Both actions target the same receiver class and differ only by extras, which do
        		// not make PendingIntents distinct. Request codes 1 and 3 keep them separate, and
        		// the "action" extra tells the receiver which button was pressed.
        		mBuilder.addAction(com.weldedor.silentmanager.free.R.drawable.ok, res.getString(com.weldedor.silentmanager.free.R.string.silent_active_dialog_ok_but),
        				PendingIntent.getBroadcast(context, 1, new Intent(context, NotifiacationActionReciver.class).putExtra("action", 1), 0));
        		mBuilder.addAction(com.weldedor.silentmanager.free.R.drawable.cancel, res.getString(com.weldedor.silentmanager.free.R.string.silent_active_dialog_cancel),
        				PendingIntent.getBroadcast(context, 3, new Intent(context, NotifiacationActionReciver.class).putExtra("action", 3), 0));
        		
        		// The notification is dismissed once tapped.
        		mBuilder.setAutoCancel(true);
        		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    		}
    	}
	}
}
