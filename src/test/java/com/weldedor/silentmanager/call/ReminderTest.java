package com.weldedor.silentmanager.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.weldedor.silentmanager.free.R;
import com.weldedor.silentmanager.notification.NotifiacationActionReciver;
import com.weldedor.silentmanager.util.UnknownStateException;
import com.weldedor.silentmanager.view.ActiveSilentModeChoisesActivtity;
import com.weldedor.silentmanager.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private Application context;
	private AudioManager audio;
	private NotificationManager notifications;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		audio = (AudioManager) context.getSystemService(AudioManager.class);
		notifications = (NotificationManager) context.getSystemService(NotificationManager.class);
		pref = context.getSharedPreferences("SilentManager", 0);
	}

	private void ringerChangesTo(int mode) {
		audio.setRingerMode(mode);
		context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification reminder() {
		return shadowOf(notifications).getNotification(MyRingChangerBroadcastReciver.NOTIFICATION_ID);
	}

	private Activity openChoices() {
		Intent choices = shadowOf(reminder().contentIntent).getSavedIntent();
		assertEquals(ActiveSilentModeChoisesActivtity.class.getName(), choices.getComponent().getClassName());
		return Robolectric.buildActivity(ActiveSilentModeChoisesActivtity.class, choices).setup().get();
	}

	private void assertStarted(Class<?> activity) {
		assertEquals(activity.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void silentPostsTheReminderAndNormalStopsTheServiceClosesTheChoicesAndDropsIt() {
		pref.edit().putBoolean("active", false).commit();
		ringerChangesTo(AudioManager.RINGER_MODE_SILENT);
		assertFalse(pref.contains("active"));
		assertTrue(pref.getBoolean("defaultSilent", false));
		assertEquals(context.getString(R.string.silent_active_dialog_message),
				shadowOf(reminder()).getContentText().toString());

		Activity choices = openChoices();
		ringerChangesTo(AudioManager.RINGER_MODE_NORMAL);
		assertTrue(choices.isFinishing());
		assertEquals(SilentManagerService.class.getName(),
				shadowOf(context).getNextStoppedService().getComponent().getClassName());
		assertNull(reminder());

		shadowOf((PowerManager) context.getSystemService(PowerManager.class)).setIsInteractive(false);
		ringerChangesTo(AudioManager.RINGER_MODE_VIBRATE);
		assertFalse(pref.getBoolean("defaultSilent", true));
	}

	@Test
	public void noOnTheChoicesDismissesTheReminderForTheGivenDays() {
		ringerChangesTo(AudioManager.RINGER_MODE_SILENT);
		openChoices().findViewById(R.id.no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reminder());
		ringerChangesTo(AudioManager.RINGER_MODE_NORMAL);
		ringerChangesTo(AudioManager.RINGER_MODE_SILENT);
		assertNull(reminder());

		pref.edit().putLong("lastTime", System.currentTimeMillis() - 11 * 24 * 60 * 60 * 1000L).commit();
		ringerChangesTo(AudioManager.RINGER_MODE_SILENT);
		assertNotNull(reminder());
	}

	@Test
	public void choicesShowTheWholeQuestionAndYesOpensTheApp() {
		ringerChangesTo(AudioManager.RINGER_MODE_SILENT);
		Activity choices = openChoices();
		TextView question = (TextView) choices.findViewById(R.id.silent_message);
		assertEquals(context.getString(R.string.silent_active_dialog_message), question.getText().toString());
		assertTrue(question.isShown() && question.getHeight() >= question.getLayout().getHeight());
		choices.findViewById(R.id.yes_but_button).performClick();
		assertStarted(MainActivity.class);
		assertNull(reminder());
	}

	@Test
	public void reminderActionsOpenTheAppOrDismissItAndOtherActionsThrow() throws Exception {
		ringerChangesTo(AudioManager.RINGER_MODE_SILENT);
		Notification.Action[] actions = reminder().actions;
		assertEquals(context.getString(R.string.silent_active_dialog_ok_but), actions[0].title.toString());
		assertEquals(context.getString(R.string.silent_active_dialog_cancel), actions[1].title.toString());
		actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(MainActivity.class);
		assertNull(reminder());
		assertFalse(pref.contains("lastTime"));

		ringerChangesTo(AudioManager.RINGER_MODE_SILENT);
		reminder().actions[1].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reminder());
		assertTrue(pref.getLong("lastTime", 0) > 0);

		try {
			new NotifiacationActionReciver().onReceive(context, new Intent().putExtra("action", 2));
			throw new AssertionError("action 2 was accepted");
		} catch (UnknownStateException expected) {
			assertEquals("action 2", expected.getMessage());
		}
	}
}
