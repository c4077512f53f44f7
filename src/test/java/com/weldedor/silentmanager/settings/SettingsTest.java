package com.weldedor.silentmanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.weldedor.silentmanager.free.R;
import com.weldedor.silentmanager.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static AlertDialog open(SettingsActivity settings, int position) {
		ListView list = settings.getListView();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void close(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void timePickersStoreZeroPaddedTimesAndTheReminderPeriodIsStored() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);

		AlertDialog from = open(settings, 1);
		TimePicker picker = (TimePicker) from.findViewById(R.id.time_picker);
		assertEquals(22, (int) picker.getCurrentHour());
		picker.setCurrentHour(9);
		picker.setCurrentMinute(5);
		close(from, DialogInterface.BUTTON_POSITIVE);
		assertEquals("09:05", preferences.getString("deactivateTimeFrom", ""));
		assertEquals("09:05", settings.findPreference("deactivateTimeFrom").getSummary().toString());

		AlertDialog to = open(settings, 2);
		((TimePicker) to.findViewById(R.id.time_picker)).setCurrentHour(11);
		close(to, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(preferences.contains("deactivateTimeTo"));

		assertEquals("10", preferences.getString("notificationTime", ""));
		AlertDialog days = open(settings, 3);
		EditText field = (EditText) days.findViewById(android.R.id.edit);
		field.setText("3");
		close(days, DialogInterface.BUTTON_POSITIVE);
		assertEquals("3", preferences.getString("notificationTime", ""));
	}
}
