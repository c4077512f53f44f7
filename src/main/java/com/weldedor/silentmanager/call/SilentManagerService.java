/*
 * Foreground service that plays a whitelisted caller's ringtone on the alarm stream while the
 * phone itself would stay silent. It acts on the telephony extras forwarded by
 * MyPhoneBroadcastReceiver. On RINGING, outside an optional daily deactivation window, it checks
 * the call whitelist in DB and starts looping playback at maximum alarm volume. On OFFHOOK or IDLE
 * it stops and releases the player and restores the saved alarm volume. firstTime pairs these
 * steps: playback starts once per call, and the stop branch runs only after a start.
 */
package com.weldedor.silentmanager.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorravel.analytics.AnalyticsExceptionParser;
import com.dorravel.app.AnalyticsApplication;
import com.weldedor.silentmanager.DB;
import com.weldedor.silentmanager.util.ContactUtil;

import java.io.IOException;
import java.util.Calendar;

public class SilentManagerService extends Service{
	
	/**
	 * Current player: rebuilt by initializeMediaPlayer, released when the call ends and in
	 * onDestroy.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * Ringtone the current player was built for, compared by changeRingtoneIfNeed.
	 */
	private Uri currentRingtone;
	
	/**
	 * True while no call playback has started; doRingging clears it and the OFFHOOK/IDLE branch
	 * sets it back.
	 */
	private boolean firstTime = true;
	
	/**
	 * Alarm volume saved before it is raised, restored when the call ends.
	 */
	private int streamVolume;
	private BroadcastReceiver screenOffReceiver;

    /**
     * On O and later, a service started with startForegroundService must call startForeground. The
     * id is the current time modulo 10000 plus one, which gives 1 to 10000; 0 is not allowed.
     */
    public void foregroundForO(){
        int NOTIFICATION_ID = (int)(System.currentTimeMillis()%10000)+1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "ring_channel";// The id of the channel.
            CharSequence name = "Ring Notification";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists has no effect, so this can run on every
            // start.
            notificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(this, CHANNEL_ID).build();
            startForeground(NOTIFICATION_ID,notification);
        }
    }
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		foregroundForO();

		intiateScreenOffBroadcastReciver();
		
		// A player for the default ringtone is built up front; doRingging rebuilds it for the
		// caller's ringtone.
		initializeMediaPlayer(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
	}

	private void intiateScreenOffBroadcastReciver() {
		screenOffReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				try{
					// Turning the screen off silences the ringtone; an IllegalStateException from
					// a player in the wrong state is ignored.
					if(mMediaPlayer!=null && mMediaPlayer.isPlaying())
						mMediaPlayer.stop();
				}catch (IllegalStateException e) {
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		intentFilter.addCategory(Intent.CATEGORY_HOME);
		registerReceiver(screenOffReceiver, intentFilter);
	}

	/**
	 * Replaces the player with a new one for ringtone, releasing the old one first. If
	 * setDataSource fails the error is only reported and the player stays unprepared, so the later
	 * prepare() in doRingging throws IllegalStateException.
	 */
	private void initializeMediaPlayer(final Uri ringtone) {

		Context applicationContext = getBaseContext();
		
		currentRingtone = ringtone;
		if(mMediaPlayer!=null)
			mMediaPlayer.release();
		mMediaPlayer = new MediaPlayer();
		
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// After the media server dies the player cannot be reused, so it is released and
				// rebuilt for the same ringtone.
				if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
				{
					mp.release();
					initializeMediaPlayer(ringtone);
				}
				
				Log.d("error", "error "+ what);
				AnalyticsApplication application = (AnalyticsApplication)getApplication();
				application.reportToAnalytics("Media player exception no "+what+" extra "+extra);
				// Returning false marks the error as unhandled, so a completion listener, if set,
				// is called.
				return false;
			}
		});
		try {
			mMediaPlayer.setDataSource(applicationContext, currentRingtone);
		} catch (IllegalArgumentException e) {
			AnalyticsApplication application = (AnalyticsApplication)getApplication();
			application.reportToAnalytics(new AnalyticsExceptionParser().getDescription(Thread.currentThread().getName(), e));
		} catch (SecurityException e) {
			AnalyticsApplication application = (AnalyticsApplication)getApplication();
			application.reportToAnalytics(new AnalyticsExceptionParser().getDescription(Thread.currentThread().getName(), e));
		} catch (IllegalStateException e) {
			AnalyticsApplication application = (AnalyticsApplication)getApplication();
			application.reportToAnalytics(new AnalyticsExceptionParser().getDescription(Thread.currentThread().getName(), e));
		} catch (IOException e) {
			AnalyticsApplication application = (AnalyticsApplication)getApplication();
			application.reportToAnalytics(new AnalyticsExceptionParser().getDescription(Thread.currentThread().getName(), e));
		}
		// Looping repeats the ringtone until the call is answered or ends.
		mMediaPlayer.setLooping(true);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each startForegroundService call must be followed by startForeground, so this runs on
		// every command, including those that return early below.
		foregroundForO();

		// A sticky restart delivers a null intent, leaving nothing to act on.
		if(intent==null)
			return START_STICKY;
		
		Context applicationContext = getBaseContext();
		
		Bundle extras = intent.getExtras();
		if(extras==null)
			return START_STICKY;
		String state = extras.getString(TelephonyManager.EXTRA_STATE);
        String incomingNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        
        if(state.equals(TelephonyManager.EXTRA_STATE_RINGING) && incomingNumber!=null)
        {
        	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	
        	String from = sharedPreferences.getString("deactivateTimeFrom", "");
        	String to = sharedPreferences.getString("deactivateTimeTo", "");
        	// The times are read as "HH:mm". An empty or malformed "from" or "to" value means there
        	// is no deactivation window.
        	String[] fromSplit = from.split(":");
        	String[] toSplit = to.split(":");
        	if(fromSplit.length==2 && toSplit.length==2)
        	{
        		Calendar fromCal = Calendar.getInstance();
        		fromCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fromSplit[0]));
        		fromCal.set(Calendar.MINUTE, Integer.parseInt(fromSplit[1]));
        		
        		Calendar toCal = Calendar.getInstance();
        		toCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(toSplit[0]));
        		toCal.set(Calendar.MINUTE, Integer.parseInt(toSplit[1]));
        		
        		Calendar nowCal = Calendar.getInstance();
        		
        		// A window crossing midnight, such as 22:00 to 07:00, has from after to. At 23:00
        		// from is not after now, so to moves to 07:00 tomorrow. At 03:00 from is after
        		// now, so from moves to 22:00 yesterday. Either way now falls inside and the call
        		// is not rung through.
        		if(fromCal.after(toCal))
        		{
        			if(fromCal.after(nowCal))
        				fromCal.add(Calendar.DATE, -1);
        			else
        				toCal.add(Calendar.DATE, 1);
        		}
        		
        		// Outside the window, the service rings only for a whitelisted number while the
        		// phone would otherwise stay silent.
        		if(nowCal.before(fromCal) || nowCal.after(toCal))
        		{
        			AudioManager audoManager =(AudioManager)applicationContext.getSystemService(Context.AUDIO_SERVICE);
    			
        			if(DB.isIncomingNumberInCallWhiteList(applicationContext, incomingNumber) && isMobileInRingMode(audoManager))
        				doRingging(audoManager, incomingNumber);
        		}
        	}
    		else
    		{
    			// Without a valid window, the whitelist check applies at any time.
    			AudioManager audoManager =(AudioManager)applicationContext.getSystemService(Context.AUDIO_SERVICE);
    			
    			if(DB.isIncomingNumberInCallWhiteList(applicationContext, incomingNumber) && isMobileInRingMode(audoManager))
    				doRingging(audoManager, incomingNumber);
    		}
        	
        }
        else if((state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || state.equals(TelephonyManager.EXTRA_STATE_IDLE))
        		&& mMediaPlayer!=null && !firstTime)
        {
        	// Reset first so the next call can start playback again.
        	firstTime = true;
            // A player whose prepare failed was never started, and stop() would throw.
            if(mMediaPlayer.isPlaying())
            	mMediaPlayer.stop();
            mMediaPlayer.release();
            // Leaves the foreground state and removes its notification.
            this.stopForeground(true);

            AudioManager audoManager =(AudioManager)applicationContext.getSystemService(Context.AUDIO_SERVICE);

            // Restores the alarm volume saved in doRingging.
            audoManager.setStreamVolume(AudioManager.STREAM_ALARM,streamVolume,AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            Log.d("stop", "stop");
        }
		
		return Service.START_STICKY;
	}

	/**
	 * Runs once per call because of firstTime. It saves the alarm volume, raises it to the
	 * maximum, builds a player for the ringtone from ContactUtil.getRingtone and starts it. Later
	 * RINGING commands for the same call do nothing.
	 */
	private void doRingging(AudioManager audoManager, String incomingNumber) {
		if(firstTime)
		{
			firstTime = false;
			changeRingtoneIfNeed(incomingNumber);
			streamVolume = audoManager.getStreamVolume(AudioManager.STREAM_ALARM);
			audoManager.setStreamVolume(AudioManager.STREAM_ALARM, audoManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			
			Uri ringtone = ContactUtil.getRingtone(SilentManagerService.this, incomingNumber);
			
			initializeMediaPlayer(ringtone);
			
			// The stream type must be set before prepare() to apply; the alarm stream lets the
			// ringtone sound while the ring stream is silent.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            Log.d("play", "play "+streamVolume);
            try {
            	
            	// prepare() loads the ringtone synchronously before start().
            	mMediaPlayer.prepare();
            	mMediaPlayer.seekTo(0);
				mMediaPlayer.start();
				
			} catch (IllegalStateException e) {
				AnalyticsApplication application = (AnalyticsApplication)getApplication();
				application.reportToAnalytics(new AnalyticsExceptionParser().getDescription(Thread.currentThread().getName(), e));
				e.printStackTrace();
				// The player is rebuilt, and firstTime stays false so the hang-up branch still
				// restores the volume and releases the player.
				mMediaPlayer.reset();
				initializeMediaPlayer(ringtone);
				firstTime = false;
			} catch (IOException e) {
				AnalyticsApplication application = (AnalyticsApplication)getApplication();
				application.reportToAnalytics(new AnalyticsExceptionParser().getDescription(Thread.currentThread().getName(), e));
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when the phone would not ring audibly on its own: any ringer mode other than normal, or
	 * a ring volume of 0.
	 */
	private boolean isMobileInRingMode(AudioManager audoManager) {
		return audoManager.getRingerMode()!= AudioManager.RINGER_MODE_NORMAL 
					|| audoManager.getStreamVolume(AudioManager.STREAM_RING)==0;
	}

	private void changeRingtoneIfNeed(String incomingNumber) {
		Uri ringtone = ContactUtil.getRingtone(SilentManagerService.this, incomingNumber);
		// The player is rebuilt only when the caller's ringtone differs from the one loaded.
		if(!currentRingtone.equals(ringtone))
		{
			mMediaPlayer.release();
			initializeMediaPlayer(ringtone);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(screenOffReceiver);
		mMediaPlayer.release();
		mMediaPlayer = null;
	}
}
