/*
 * Receives incoming SMS broadcasts. When the phone would not ring audibly, it plays the default
 * notification sound at full alarm volume for senders on the message whitelist that DB holds.
 * onReceive decodes the sender and checks an optional daily deactivation window, stored in default
 * shared preferences as two "HH:mm" strings. It calls doRingging only outside that window.
 * doRingging raises the alarm stream to its maximum and restores the saved volume when playback
 * ends or preparation fails.
 */
package com.weldedor.silentmanager.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.weldedor.silentmanager.DB;

import java.io.IOException;
import java.util.Calendar;

public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		final AudioManager audioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);

		Log.d("message", intent.getAction());

		Bundle bundle = intent.getExtras();
		Object[] pdus = (Object[]) bundle.get("pdus");
		// Only the first PDU is decoded, because it alone already carries the sender address.
		SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[0]);
		String address = message.getDisplayOriginatingAddress();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		String deactivateTimeFrom = preferences
				.getString("deactivateTimeFrom", "");
		String deactivateTimeTo = preferences
				.getString("deactivateTimeTo", "");

		// An unset preference yields the default empty string, which splits into a single part, so
		// it fails the length check below.
		String[] deactivateTimeFromArr = deactivateTimeFrom.split(":");
		String[] deactivateTimeToArr = deactivateTimeTo.split(":");
		// A from-time or to-time that does not split into exactly two parts on ':' means no window,
		// so whitelisted senders always ring.
		if (deactivateTimeFromArr.length == 2 && deactivateTimeToArr.length == 2) {
			// Each calendar starts as the current moment with only hour and minute replaced, so
			// both describe times of today.
			Calendar fromTime = Calendar.getInstance();
			fromTime.set(Calendar.HOUR_OF_DAY,
					Integer.parseInt(deactivateTimeFromArr[0]));
			fromTime.set(Calendar.MINUTE,
					Integer.parseInt(deactivateTimeFromArr[1]));
			Calendar toTime = Calendar.getInstance();
			toTime.set(Calendar.HOUR_OF_DAY,
					Integer.parseInt(deactivateTimeToArr[0]));
			toTime.set(Calendar.MINUTE,
					Integer.parseInt(deactivateTimeToArr[1]));
			Calendar now = Calendar.getInstance();
			// The deactivation period may span midnight
			if (fromTime.after(toTime)){
				if (fromTime.after(now)){
					fromTime.add(Calendar.DATE, -1);
				} else {
					toTime.add(Calendar.DATE, 1);
				}
			}
			
			// Ringing is allowed only outside the window; a message arriving inside it stays
			// silent.
			if (now.before(fromTime) || now.after(toTime)) {
				//Is number in allowed list
				if (DB.isIncomingNumberInMessageWhiteList(ctx, address) && isMobileInRingMode(audioManager)){
					doRingging(audioManager, ctx);
				}
			} 
		} else {
			//Is number in allowed list
			if (DB.isIncomingNumberInMessageWhiteList(ctx, address) && isMobileInRingMode(audioManager)){
				doRingging(audioManager, ctx);
			}
		}

	}

	/**
	 * Plays the default notification sound on the alarm stream at maximum volume, so it is heard
	 * while the ringer is muted. The previous alarm volume is saved first and put back when
	 * prepare fails or when playback completes. The player is released in each of those cases.
	 */
	private void doRingging(final AudioManager audioManager,
			final Context context) {
		final MediaPlayer player = initializeMediaPlayer(context);
		player.setAudioStreamType(AudioManager.STREAM_ALARM);
		final int currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_ALARM);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
				audioManager
						.getStreamMaxVolume(AudioManager.STREAM_ALARM),
				AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		try {
			// If initializeMediaPlayer could not set a data source, prepare throws here and the
			// volume change is undone before returning.
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume,
					AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			player.release();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume,
					AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			player.release();
			return;
		}
		player.seekTo(0);

		player.start();

		// The player stays referenced by this listener until completion, when the alarm volume is
		// restored and the player released.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p1) {
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
							currentVolume, AudioManager.FLAG_PLAY_SOUND
									| AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					player.release();
			}
		});
	}

	/**
	 * Builds a player pointed at the default notification sound. Data-source failures are only
	 * printed, so the returned player may have no source; doRingging finds out when prepare
	 * throws.
	 */
	private MediaPlayer initializeMediaPlayer(final Context context) {
		Uri defaultRingtoneUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer player = new MediaPlayer();
		// Returning false from onError makes MediaPlayer call the completion listener afterwards,
		// which restores the volume and releases the player.
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});

		try {
			player.setDataSource(context, defaultRingtoneUri);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return player;
	}

	/**
	 * True when the ringer mode is silent or vibrate, or the ring stream volume is zero. Those are
	 * the cases where the phone itself stays quiet, so only then does this receiver play a sound.
	 */
	private boolean isMobileInRingMode(AudioManager audioManager) {
		return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL
				|| audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0;
	}
}
