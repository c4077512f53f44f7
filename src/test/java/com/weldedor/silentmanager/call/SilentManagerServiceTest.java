package com.weldedor.silentmanager.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.android.contacts.ContactsProviderStandIn;
import com.weldedor.silentmanager.DB;
import com.weldedor.silentmanager.PhoneContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SilentManagerServiceTest {
	private static final Uri ANNS_RINGTONE = Uri.parse("content://media/internal/audio/media/7");
	private static final TimeZone ZONE = TimeZone.getDefault();

	private Application context;
	private AudioManager audio;
	private long ann;
	private ServiceController<SilentManagerService> service;

	@Before
	public void setUpPhone() {
		context = RuntimeEnvironment.getApplication();
		ContactsProviderStandIn phone = PhoneContacts.register();
		ann = phone.addContact("Ann Archer", ANNS_RINGTONE.toString(), null, Phone.TYPE_MOBILE, "555-0101");
		PhoneContacts.choose(context, ann);
		PhoneContacts.choose(context, phone.addContact("Bob Baker", null, null, Phone.TYPE_MOBILE, "555-0201"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ANNS_RINGTONE), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		audio = (AudioManager) context.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(ZONE);
	}

	/** The phone's broadcast reaches the declared receiver; the service runs with the intent it was started with. */
	private void phoneState(String state, String number) {
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(context).getNextStartedService();
		if (service == null) {
			service = Robolectric.buildService(SilentManagerService.class, started).create();
		}
		service.withIntent(started).startCommand(0, 1);
	}

	private MediaPlayer player() {
		return ReflectionHelpers.getField(service.get(), "mMediaPlayer");
	}

	private boolean ringing() {
		return shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED;
	}

	private boolean ringsFor(String number) {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		boolean ringing = ringing();
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
		return ringing;
	}

	private static void localTimeIs(int hour, int minute) {
		long day = 24 * 60 * 60 * 1000L;
		long offset = Math.floorMod(hour * 3600000L + minute * 60000L - System.currentTimeMillis(), day);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
	}

	private void deactivate(String from, String to) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("deactivateTimeFrom", from).putString("deactivateTimeTo", to).commit();
	}

	@Test
	public void callFromChosenContactPlaysItsRingtoneOnTheAlarmStreamUntilAnswered() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555-0101");
		assertTrue(ringing());
		assertEquals(DataSource.toDataSource(context, ANNS_RINGTONE), shadowOf(player()).getDataSource());
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(player()).getTheAudioStreamType());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "555-0101");
		assertFalse(ringing());
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void contactWithoutRingtoneGetsTheDefaultOneAndScreenOffStopsIt() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555-0201");
		assertEquals(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				shadowOf(player()).getDataSource());
		assertTrue(ringing());

		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ringing());
	}

	@Test
	public void ringsOnlyForChosenContactsWithCallsOnWhileThePhoneIsSilent() {
		assertFalse(ringsFor("555-0999"));
		DB db = new DB(context).open();
		db.updateActiveStatus(ann, false);
		db.close();
		assertFalse(ringsFor("555-0101"));
		assertTrue(ringsFor("555-0201"));

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		assertFalse(ringsFor("555-0201"));
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		assertTrue(ringsFor("555-0201"));
	}

	@Test
	public void deactivationWindowKeepsCallsSilentAlsoAcrossMidnightAndNeedsBothTimes() {
		deactivate("09:00", "17:00");
		localTimeIs(12, 0);
		assertFalse(ringsFor("555-0101"));
		localTimeIs(18, 0);
		assertTrue(ringsFor("555-0101"));

		deactivate("22:00", "07:00");
		localTimeIs(3, 0);
		assertFalse(ringsFor("555-0101"));
		localTimeIs(23, 0);
		assertFalse(ringsFor("555-0101"));
		localTimeIs(12, 0);
		assertTrue(ringsFor("555-0101"));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

		deactivate("09:00", "");
		assertTrue(ringsFor("555-0101"));
	}
}
