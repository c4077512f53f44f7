package com.weldedor.silentmanager.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.weldedor.silentmanager.free.R;

/**
 * The deactivation window and the reminder period, stored in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
	}
}
