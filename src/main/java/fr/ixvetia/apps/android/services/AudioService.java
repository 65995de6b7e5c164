/*
 * Plays an alarm tone and runs a vibration pattern, driven by the methods under Interface.
 * playAudio stores the tone, stops and resets the static MediaPlayer, gives it a new data source
 * and prepares it asynchronously. The player then calls back onPrepared, which starts playback,
 * and onCompletion, which stops it and clears the notification. Because the player is static,
 * every instance drives the same player, while the context, tone, call flag and vibration state
 * belong to each instance. When the postponed adhan setting is 1, a call-state listener pauses
 * playback during calls and resumes it after they end.
 */
package fr.ixvetia.apps.android.services;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import fr.ixvetia.apps.android.datas.AlarmTone;
import fr.ixvetia.apps.android.models.Settings;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioService implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener {

    /**
     * Id passed to NotificationManager.cancel when playback completes or an error goes unhandled,
     * so the notification being cleared must use this same id.
     */
    private static final int NOTIFICATION_ID = 15;

    /**
     * Static, so it is shared by all instances and kept between playAudio calls; initMediaPlayer
     * creates it on first use and later calls reuse it after a reset.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Position in milliseconds saved by pauseMedia and sought back to by resumeMedia.
     */
    private int resumePosition;
    private AlarmTone alarmTone;
    private String customTone;
    private Context context;
    private Vibrator vibrator;
    private Timer vibrationTimer;

    /**
     * Set only when a call pauses playback, so the idle state resumes sound after a call but not
     * after a pause made through pauseAudio.
     */
    private boolean ongoingCall = false;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;


    /**
     * Context stays null until an Interface method sets it, and removeNotification, startVibration
     * and callStateListener all read it.
     */
    public AudioService() {
        // Empty
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopMedia();
        removeNotification();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        // Returning false marks the error as unhandled, which makes MediaPlayer call onCompletion
        // next, so playback stops and the notification is cleared.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Fires once the prepareAsync call in initMediaPlayer finishes, so sound starts only when
        // the data source is ready.
        playMedia();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    private void initMediaPlayer() {

        if (null == mediaPlayer) mediaPlayer = new MediaPlayer();

        //Set up MediaPlayer event listeners
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        //Reset so that the MediaPlayer is not pointing to another data source
        resetMedia();

        // Plays on the music stream, so the device's music volume and the level from
        // setMediaPlayerVolume both apply.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Without a tone or a resolvable uri the player stays reset, prepareAsync is never called,
        // and no sound or callback follows.
        if (null == alarmTone) return;

        Uri uri = alarmTone.uri(customTone);
        if (null == uri) return;

        // An IOException from the source also returns before preparing, so playback silently does
        // not start.
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException ignored) {
            return;
        }

        mediaPlayer.prepareAsync();
    }

    private void playMedia() {
        if (null == mediaPlayer)
            return;

        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    private void resetMedia() {
        if (null == mediaPlayer)
            return;
        mediaPlayer.reset();
    }

    private void stopMedia() {
        if (null == mediaPlayer)
            return;

        // isPlaying and stop can throw IllegalStateException in some player states; any exception
        // is swallowed so stopping never propagates a failure.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception ignored) {}

    }

    private void pauseMedia() {
        if (null == mediaPlayer)
            return;

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Read after pause, so the saved position is where the sound actually stopped.
            resumePosition = mediaPlayer.getCurrentPosition();
        }
    }

    private void resumeMedia() {
        if (null == mediaPlayer)
            return;

        if (!mediaPlayer.isPlaying()) {
            // The seek comes before start so playback continues from the saved position.
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
        }
    }

    private void callStateListener() {
        // Get the telephony manager
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //Start listening for PhoneState changes
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    // Both a ringing and an answered call pause playback; the flag is set whenever
                    // a player exists.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mediaPlayer != null) {
                            pauseMedia();
                            ongoingCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle. Start playing.
                        if (mediaPlayer != null) {
                            // Only a pause caused by a call is resumed here, and the flag is
                            // cleared first so a repeated idle state does nothing.
                            if (ongoingCall) {
                                ongoingCall = false;
                                resumeMedia();
                            }
                        }
                        break;
                }
            }
        };
        // Register the listener wit the telephony manager
        // Listen for changes to the device call state.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void removeNotification() {
        NotificationManager notificationManager =
                (NotificationManager)
                        context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager
                .cancel(NOTIFICATION_ID);
    }

    private void startVibration() {
        // Stops any running pattern and its timer first, so repeated calls never stack vibrations.
        cancelVibration();

        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // Starts at once, buzzes 100 ms, rests 100 ms, buzzes 100 ms, rests 2000 ms; repeat index
        // 0 loops the whole 2300 ms cycle.
        long[] pattern = {0, 100, 100, 100, 2000};
        vibrator.vibrate(pattern, 0);

        // Ends the loop after 30000 ms, about 13 cycles; the task runs on the Timer's own thread.
        vibrationTimer = new Timer();
        vibrationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                vibrator.cancel();
            }
        }, 30000);
    }

    /**
     * Both fields are null before the first startVibration, so each is checked before cancelling.
     */
    private void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (vibrationTimer != null) {
            vibrationTimer.cancel();
        }
    }


    ///////////////////////////////////
    // Interface
    ///////////////////////////////////
    public void vibrate(Context context) {
        setContext(context);
        startVibration();
    }

    /**
     * The volume is expected on a 0 to 99 scale; see setMediaPlayerVolume.
     */
    public void playAudio(Context context, AlarmTone alarmTone, String customTone, int volume) {
        setContext(context);
        this.alarmTone = alarmTone;
        this.customTone = customTone;
        // "Postponed adhan": pause during calls. The listener needs a Looper thread.
        if (telephonyManager == null && new Settings(context).getPostponedAdhan() == 1)
            new Handler(Looper.getMainLooper()).post(this::callStateListener);

        // Stopping and resetting first ends any previous tone before the new source is set, since
        // setDataSource needs a reset player.
        stopMedia();
        resetMedia();
        initMediaPlayer();
        // Runs after initMediaPlayer, which always creates the player, so the volume is never
        // skipped on this path.
        setMediaPlayerVolume(volume);
    }

    public void pauseAudio() {
        pauseMedia();
    }

    public void resumeAudio() {
        // playMedia calls start, which continues from the paused position; resumePosition is not
        // used on this path.
        playMedia();
    }

    /**
     * Ends both sound and vibration; the reset player needs another playAudio before it can sound
     * again.
     */
    public void stopAudio(Context context) {
        setContext(context);
        stopMedia();
        resetMedia();
        cancelVibration();
    }

    public void volumeAudio(int volume) {
        setMediaPlayerVolume(volume);
    }


    ///////////////////////////////////
    // Utils
    ///////////////////////////////////
    private void setMediaPlayerVolume(int volume) {
        if (null != mediaPlayer) {
            // Compute and leveled logarithmic volume
            // y=1-(log(100-x)/log(100))
            final float audioLevel = 1.0f - (float) (Math.log(100 - volume) / Math.log(100));

            mediaPlayer.setVolume(audioLevel, audioLevel);
        }
    }
}
