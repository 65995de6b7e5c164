/*
 * Plays an alarm sound and manages the phone state around it. playSoundNotification takes a wake
 * lock and registers a call-state listener that pauses and resumes the player. It can also force
 * the music stream to a given percentage before starting a MediaPlayer. stopSoundNotification runs
 * on completion or on any setup error: it undoes those steps and releases the wake lock after a
 * delay. All state is static, so one sound is handled at a time, while mute and unmute separately
 * silence streams and restore a ringer mode kept in shared preferences.
 */
package fr.ixvetia.apps.android.receivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Time4SalatAlarmController {

    private static MediaPlayer mMediaPlayer = null;
    /**
     * Length in milliseconds of the last prepared sound, used by stopSoundNotification to time the
     * wake-lock release; a play that fails before prepare leaves the previous value, 0 at first.
     */
    private static int duration;
    private static PowerManager.WakeLock wakeLock;
       
    private static AudioManager audioManager;
    /**
     * Saved by a forced play and put back by stopSoundNotification.
     */
    private static int currentVol;
    private static int currentMode;
    
    private static TelephonyManager telephonyManager;
    private static PhoneStateListener phoneStateListener;
    
    public static void sleepPhone() {
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            wakeLock = null;
        }
    }
    /**
     * Acquires only when none is held, so repeated plays share one lock that a single sleepPhone
     * frees; the flags turn the screen on.
     */
    public static void wakePhone(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "Time4SalatService");
            wakeLock.acquire();
        }
    }
    public static void playSoundNotification(Context context, Uri alert, int volume, boolean force) {
        wakePhone(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Pauses while a call rings or is active and restarts once the line is idle; the null
        // check covers idle reports when no player exists.
        phoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                switch(state){
                case TelephonyManager.CALL_STATE_IDLE :
                    {
                        if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
                            mMediaPlayer.start();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK :
                case TelephonyManager.CALL_STATE_RINGING :
                    {
                        if (isPlaying()) mMediaPlayer.pause();
                    }
                    break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    	int streamAlarm = -1;
        if (force)
        {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    		currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		currentMode = audioManager.getRingerMode();
    		
    		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    		
    		// Converts the percentage to a stream index: with a maximum of 15 and volume 60,
    		// 15*60/100.0 = 9.0, truncated to 9.
    		volume = (int) ((audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volume) / 100.0f);    		
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);    		
    		streamAlarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        }
        else
        {
        	audioManager = null;
        }
        
        try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(context, alert);
			// True on both branches above: an unforced play leaves streamAlarm at -1 and a forced
			// one sets force.
			if (streamAlarm != 0 || force)
			{
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// -1 means unforced, so the percentage becomes player gain instead, e.g. 60 gives
				// 0.6 per channel; forced plays rely on the stream volume set above.
				if (streamAlarm == -1)
					mMediaPlayer.setVolume(volume/100f, volume/100f);
				mMediaPlayer.prepare();
				
			    duration = mMediaPlayer.getDuration();
			   
		        mMediaPlayer.start();
		        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		        	@Override
		        	public void onCompletion(MediaPlayer mp) {
		        		Time4SalatAlarmController.stopSoundNotification();
					}
				});
			}
        } catch (IllegalArgumentException e) {
			// Every setup failure runs the same teardown, so the listener, saved audio settings,
			// player and wake lock are all undone.
			e.printStackTrace();
			stopSoundNotification();
		} catch (SecurityException e) {
			e.printStackTrace();
			stopSoundNotification();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopSoundNotification();
		} catch (IOException e) {
			e.printStackTrace();
			stopSoundNotification();
		}
    }
    public static void stopSoundNotification() {
    	if (telephonyManager != null){
    		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    	}
        // When stop comes at completion, the lock lasts about a minute from the start: a 45000 ms
        // sound releases it 15000 ms later, and anything over 59 s waits the 1000 ms floor.
        Timer timer = new Timer();
        timer.schedule (new TimerTask() {
          public void run () {
        	  Time4SalatAlarmController.sleepPhone();
          }
        }, Math.max(1000, 60000 - duration));
        
    	// audioManager is non-null only after a forced play, so only its stop restores the saved
    	// music volume and ringer mode, once.
    	if (audioManager != null)
    	{
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
    		audioManager.setRingerMode(currentMode);
    		audioManager = null;
    	}
       
    	if (mMediaPlayer != null) {
    		// Any exception from stop is swallowed so the player is always released, the reference
    		// cleared and isPlaying turns false.
    		try { mMediaPlayer.stop(); } catch(Exception e) { }
    		mMediaPlayer.release();
            mMediaPlayer = null;
        }                
    }
    public static boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }
    
   /**
    * The ringer mode is saved only when time differs from the stored one, so a second mute for the
    * same time keeps the mode from before the first rather than the silent one.
    */
   public static void mute(Context context, boolean vibrate, long time)
   {
	   // Its own manager: the static one stays the mark of a forced play
	   AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	   
	   SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	  
	   long lastTime = pref.getLong("mute_currentRingerTime", 0);//Not mute then mute
	   if (time != lastTime)
	   {
		   SharedPreferences.Editor edit = pref.edit();
		   edit.putLong("mute_currentRingerTime", time);
		   edit.putInt("mute_currentRingerMode", audioManager.getRingerMode());
		   edit.commit();
	   }
	   
	   audioManager.setRingerMode(vibrate ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
	   
	   audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
	   audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
	   audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
	   audioManager.setStreamMute(AudioManager.STREAM_RING, true);
	   audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
   }
   /**
    * Acts only for the time of the latest mute, restoring the saved mode (NORMAL if none): after
    * mutes at T1 then T2, unmute T1 does nothing and unmute T2 restores the mode the T1 mute had
    * left.
    */
   public static void unmute(Context context, long time)
   {		
	   // Its own manager: the static one stays the mark of a forced play
	   AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	   
	   SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	   
	   int mode = pref.getInt("mute_currentRingerMode", AudioManager.RINGER_MODE_NORMAL);
	   long lastTime = pref.getLong("mute_currentRingerTime", 0);//Current pray is mute time
	   if (time == lastTime)//not overwrite previous silent 
	   {
		   audioManager.setRingerMode(mode);
		   
		   audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		   audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
		   audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
		   audioManager.setStreamMute(AudioManager.STREAM_RING, false);
		   audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	   }
   }
}
