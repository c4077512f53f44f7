/*
 * Shows a two-button choice screen: yes passes the choice to NotificationEvents.okBut, no passes
 * it to NotificationEvents.cancel, and each then closes the screen. A receiver is registered in
 * onCreate and unregistered in onDestroy, and it closes the screen when a broadcast on its action
 * arrives.
 */
package com.weldedor.silentmanager.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weldedor.silentmanager.free.R;
import com.weldedor.silentmanager.notification.NotificationEvents;

public class ActiveSilentModeChoisesActivtity extends Activity{
	/**
	 * Any broadcast that matches the filter registered in onCreate closes the screen without
	 * calling either NotificationEvents handler.
	 */
	private final BroadcastReceiver dialogBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_silent_mode_choises_activtity);
		
		Button okBut = (Button) findViewById(R.id.yes_but_button);
		okBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NotificationEvents.okBut(ActiveSilentModeChoisesActivtity.this);
				finish();
			}
		});
		Button cancel = (Button) findViewById(R.id.no);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NotificationEvents.cancel(ActiveSilentModeChoisesActivtity.this);
				finish();
			}
		});
		registerReceiver(dialogBroadcast, new IntentFilter("com.dorravel.silentmanager.diaogbroadcast"));
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate, so it stays bound only while the activity
		// exists.
		unregisterReceiver(dialogBroadcast);
		super.onDestroy();
	}
	
	
}
