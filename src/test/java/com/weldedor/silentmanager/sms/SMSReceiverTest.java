package com.weldedor.silentmanager.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;

import com.weldedor.silentmanager.DB;
import com.weldedor.silentmanager.PhoneContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
	/** An SMS-DELIVER PDU: no service centre, sender 5550101 (semi-octets), an empty text. */
	private static final String PDU_FROM_5550101 = "00" + "04" + "07" + "81" + "550501F1" + "00" + "00"
			+ "99309251619580" + "00";

	private Application context;
	private AudioManager audio;
	private long ann;

	@Before
	public void setUpPhone() {
		context = RuntimeEnvironment.getApplication();
		ann = PhoneContacts.register().addContact("Ann Archer", null, null, Phone.TYPE_MOBILE, "555-0101");
		PhoneContacts.choose(context, ann);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		audio = (AudioManager) context.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
	}

	private void messageArrives() {
		byte[] pdu = new byte[PDU_FROM_5550101.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(PDU_FROM_5550101.substring(2 * i, 2 * i + 2), 16);
		}
		context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int alarmVolume() {
		return audio.getStreamVolume(AudioManager.STREAM_ALARM);
	}

	@Test
	public void messageFromChosenContactPlaysTheNotificationSoundAtFullAlarmVolumeThenRestoresIt() {
		messageArrives();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), alarmVolume());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, alarmVolume());
	}

	@Test
	public void messageSwitchAndDeactivationWindowKeepItSilentButAWindowWithoutEndDoesNot() {
		DB db = new DB(context).open();
		db.updateActiveMessageStatus(ann, false);
		db.close();
		messageArrives();
		assertEquals(2, alarmVolume());

		db = new DB(context).open();
		db.updateActiveMessageStatus(ann, true);
		db.close();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("deactivateTimeFrom", (hour + 23) % 24 + ":00")
				.putString("deactivateTimeTo", (hour + 22) % 24 + ":00").commit();
		messageArrives();
		assertEquals(2, alarmVolume());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("deactivateTimeTo", "").commit();
		messageArrives();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), alarmVolume());
	}
}
