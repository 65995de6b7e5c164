package fr.ixvetia.apps.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.receivers.Time4SalatAlarmController;
import fr.ixvetia.apps.android.receivers.Time4SalatPreAdhanReceiver;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays random recitations before the adhan for a given duration, pausing during calls. With FORCE
 * it also overrides the music volume and ringer mode.
 */
public class Time4SalatPreAdhanService extends IntentService {
	/**
	 * p114 is listed twice, so it is picked 2 times in 6.
	 */
	private static final int[] surats = new int[]{
		R.raw.p001,
		R.raw.p111,
		R.raw.p112,
		R.raw.p113,
		R.raw.p114,
		R.raw.p114};
	private AudioManager audioManager;
	private int currentVol;
	private int currentMode;
	private final int MAX_VOL = 100;
	private MediaPlayer mediaPlayer;
	private static Time4SalatPreAdhanService instance;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;

	public Time4SalatPreAdhanService() {
		super("Time4SalatPreAdhanService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The static instance is set here and cleared in finish(), so one recitation plays at a time.
		if(instance==null || instance==this) {
			instance = this;
			Bundle bundle = intent.getExtras();
			// DURATION is in minutes (default 1 gives 60000 ms). VOLUME is a percentage.
			int duration = bundle.getInt(Time4SalatPreAdhanReceiver.DURATION, 1)*60000;
			int volume = bundle.getInt(Time4SalatPreAdhanReceiver.VOLUME, 100);
			boolean force = bundle.getBoolean(Time4SalatPreAdhanReceiver.FORCE, false);

			if(audioManager==null) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}

			telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

			// Pause playback during calls and resume it afterwards
			phoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					if(state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
						if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
						}
					}
					else if(state == TelephonyManager.CALL_STATE_IDLE) {
						if(mediaPlayer!=null && !mediaPlayer.isPlaying()) {
							mediaPlayer.start();
						}
					}
					super.onCallStateChanged(state, incomingNumber);
				}
			};
			if(telephonyManager != null) {
				telephonyManager.listen(phoneStateListener,  PhoneStateListener.LISTEN_CALL_STATE);
			}

			// -1 means force is off, as in the controller. With force on, this holds the alarm stream volume.
			int alarmVolume = -1;
			// The current volume and ringer mode are saved for finish() to restore. The volume is
			// scaled to the stream's maximum: for example, a max of 15 at 60% gives 9.
			if(force) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				currentMode = audioManager.getRingerMode();

				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				volume = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volume)/MAX_VOL;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			}
			else {
				// A null audioManager makes finish() leave the audio settings untouched.
				audioManager = null;
			}

			if(alarmVolume==0&&!force) {
				finish();
			}
			else {
				// Schedule the end of the playback; the timer's thread ends with it
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						finish();
						timer.cancel();
					}
				}, duration);

				// Prepare audio and play it
				playSurat();
				if(!force) {
					mediaPlayer.setVolume(volume/100f, volume/100f);
				}
			}
		}
	}

	/**
	 * The worker looper carries the player's and the call listener's callbacks, so while this
	 * object plays it is quit by finish(), not here.
	 */
	@Override
	public void onDestroy() {
		if(instance!=this) {
			super.onDestroy();
		}
	}

	/**
	 * Plays a random surat and starts another one when it completes.
	 */
	private void playSurat() {
		// A new track starts only when no player is currently playing. The finished one is released.
		if(mediaPlayer==null||!mediaPlayer.isPlaying()) {
			int surat = new Random().nextInt(surats.length);
			if(mediaPlayer!=null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(this, surats[surat]);
			try {
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {    
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.reset();
						} catch (Exception ex) {
						}
						// The chain continues only while this player is still current. Once
						// finish() sets mediaPlayer to null, a completion does not restart
						// playback.
						if(mp==mediaPlayer) {
							playSurat();
						}
					}
				});
			} catch (IllegalStateException e) {
				e.printStackTrace();
				finish();
			}
		}
	}


	/**
	 * Stops the playback, restores the audio settings and lets the phone sleep
	 */
	private void finish() {
		// Call listening stops first, so an idle-state callback cannot restart the player being
		// torn down.
		try {
			if(telephonyManager!=null) {
				telephonyManager.listen(phoneStateListener,  PhoneStateListener.LISTEN_NONE);
			}
			if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// Released even when paused by a call
			if(mediaPlayer!=null) {
				mediaPlayer.release();
			}
			mediaPlayer = null;
			if(audioManager!=null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
				audioManager.setRingerMode(currentMode);
			}
		} catch (Exception  e) {
		}
		// Runs even if the cleanup above threw, since those exceptions are swallowed.
		Time4SalatAlarmController.sleepPhone();
		super.onDestroy();
		instance = null;
	}
}
