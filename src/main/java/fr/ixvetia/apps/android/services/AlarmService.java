/*
 * Background job that brings alarms, notifications and widgets up to date, then carries out one
 * action named by the intent's "mode" extra. Each job takes a wake lock and loads the settings and
 * prayers. It sets up the shared notification channel and shows or clears the persistent
 * notification. It then re-arms the AlarmManager alarms for nextPrayer and refreshes the widgets,
 * and only then runs the mode: play or stop the adhan or pre-adhan, or enter or leave silent mode.
 * Every scheduled alarm is a broadcast to AlarmReceiver whose "mode" extra names what should
 * happen when it fires. The helpers read the prayer, nextPrayer, settings, alarm and
 * notificationManager fields, which onHandleWork fills first.
 */
package fr.ixvetia.apps.android.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import fr.ixvetia.apps.android.AlarmActivity;
import fr.ixvetia.apps.android.MainActivity;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.customview.ImageGenerator;
import fr.ixvetia.apps.android.datas.AlarmTone;
import fr.ixvetia.apps.android.models.PrayerTime;
import fr.ixvetia.apps.android.models.Prayers;
import fr.ixvetia.apps.android.models.Settings;
import fr.ixvetia.apps.android.models.WidgetPreferences;
import fr.ixvetia.apps.android.receivers.AlarmReceiver;
import fr.ixvetia.apps.android.receivers.AlarmReceiver.Mode;
import fr.ixvetia.apps.android.receivers.WakeLockManager;
import fr.ixvetia.apps.android.receivers.WidgetReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmService extends JobIntentService {
    /**
     * PendingIntents that differ only in extras count as the same one. These distinct request
     * codes keep the five alarm kinds apart, so FLAG_CANCEL_CURRENT replaces only the earlier
     * alarm of the same kind.
     */
    private final int ALARM_REQUEST_CODE = 1234561258;
    private final int DND_ON_REQUEST_CODE = 1234561257;
    private final int DND_OFF_REQUEST_CODE = 1234561256;

    private static final int PRE_ALARM_ON_REQUEST_CODE = 1234561254;
    private static final int PRE_ALARM_OFF_REQUEST_CODE = 1234561255;

    private Settings settings;
    private Prayers prayers;
    /**
     * The prayer from prayers.now(), whose preferences drive the adhan action and a silent window
     * still running.
     */
    private PrayerTime prayer;
    /**
     * The prayer from prayers.nextAlarm(), for which every alarm of this pass is scheduled.
     */
    private PrayerTime nextPrayer;
    private NotificationManager notificationManager;
    private AlarmManager alarm;
    private WakeLockManager wakeLockManager;

    private final String TAG = "T4S.Monitor.Service";
    private final String CHANNEL_ID = "Time4salat";
    private final String CHANNEL_NAME = " Today Salat times";
    private static final int NOTIFICATION_ADHAN = 15;
    private static final int PERSISTENT_NOTIFICATION = 2019012811;
    /**
     * Static, so a later STOP job reaches the same audio object that an earlier FIRE job started
     * playing on.
     */
    private static final AudioService audioService = new AudioService();

    // service job id
    public static final int JOB_ID = 1;

    // Job wrapper for AlarmService
    public static void enqueueWork(Context context, Intent work) {
        // All work for this service uses the one JOB_ID, so the jobs queue behind each other.
        enqueueWork(context, AlarmService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        // The new manager replaces the one from an earlier job; the timer set at the end of this
        // job releases this job's lock.
        wakeLockManager = WakeLockManager.getInstance(this);
        wakeLockManager.acquirePartialWakeLock();
        audioService.setContext(getApplicationContext());

        String modeString = intent.getStringExtra("mode");
        // A missing extra means a plain reschedule. An unknown name makes valueOf throw
        // IllegalArgumentException.
        Mode mode = (modeString == null ? Mode.SCHEDULE : Mode.valueOf(modeString));

        settings = new Settings(this);
        // prayer and nextPrayer must be set here, before any scheduling or firing helper reads
        // them.
        prayers = new Prayers(this, true);
        prayer = prayers.now();
        nextPrayer = prayers.nextAlarm();

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        if (alarm == null) {
            alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        }

        // The persistent and the adhan notifications share this channel. Channels exist only from
        // API 26. Creating an existing id again only updates its name, so calling this on every
        // pass is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setVibrationPattern(null);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        // The setting is read on every pass, so turning it off takes effect on the next job.
        if (settings.isPersistentNotification()) {
            firePersistentNotification();
        } else {
            stopPersistentNotification();
        }

        // Re-scheduling of the next alarms, and the widgets show the new next prayer
        scheduleNextAlarms();
        // This runs after scheduling, so the widgets draw with the prayer data loaded in this
        // pass.
        refreshWidget();

        // Alarms executions
        switch (mode) {
            case SCHEDULE:
                break;
            case FIRE_ALARM:
                fireAlarm();
                break;
            case FIRE_PRE_ALARM:
                firePreAlarm();
                break;
            case FIRE_DO_NOT_DISTURB:
                fireDoNotDisturb();
                break;
            case STOP_ALARM:
                stopAlarm();
                break;
            case STOP_PRE_ALARM:
                stopPreAlarm();
                break;
            case STOP_DO_NOT_DISTURB:
                    stopDoNotDisturb();
                break;
            default:
                break;
        }

        // Release the wake lock after 5 minutes
        Timer timer = new Timer();
        // 300000 ms is 5 minutes. The lock is held past the end of the job, so audio started here
        // keeps running while the device would otherwise sleep.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                wakeLockManager.releasePartialWakeLock();
            }
        }, 300000);


    }

    /**
     * The pre-adhan alarm is set only when the pre-adhan option is on, and the silent-mode pair
     * only when the silent option is on. The main adhan alarm is always set.
     */
    private void scheduleNextAlarms() {
        if (nextPrayer.getPrayerPreferences().isPreAdhan())
            scheduleNextPreAlarm();
        scheduleNextAlarm();
        if (nextPrayer.getPrayerPreferences().isSalatSilent())
            scheduleNextPostAlarm();
    }

    private void scheduleNextPreAlarm() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Minutes are turned into milliseconds. For example, a 13:30 prayer with a 10-minute delay
        // gives a 13:20 start.
        long alarmTime = nextPrayer.getUserTime().getTimeInMillis() - (nextPrayer.getPrayerPreferences().getPreAdhanDelay()*60*1000);
        // A start already past is skipped, since an alarm set in the past would fire at once.
        if (alarmTime > now ) {
            // Fire alarm
            Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
            intent.putExtra("mode", Mode.FIRE_PRE_ALARM.name());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PRE_ALARM_ON_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The branches use the strongest call the API level allows. setAlarmClock is used from
            // API 21 when the user chose it, setExactAndAllowWhileIdle from API 23, and setExact
            // from API 19. Older levels fall back to the inexact set.
            if (settings.isAlarmClock() && Build.VERSION.SDK_INT > 20) {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(alarmTime, pendingIntent);
                alarm.setAlarmClock(alarmClockInfo, pendingIntent);
            } else if (Build.VERSION.SDK_INT > 22) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT > 18) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        }

        // The stop time is the start plus the duration. For example, 13:20 plus 5 minutes gives
        // 13:25. It is set even when the start has passed, so a pre-adhan already playing still
        // gets stopped.
        alarmTime = nextPrayer.getUserTime().getTimeInMillis() - (nextPrayer.getPrayerPreferences().getPreAdhanDelay()*60*1000) + (nextPrayer.getPrayerPreferences().getPreAdhanDuration()*60*1000);
        if (alarmTime > now ) {
            // Stop alarm
            Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
            intent.putExtra("mode", Mode.STOP_PRE_ALARM.name());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PRE_ALARM_OFF_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (settings.isAlarmClock() && Build.VERSION.SDK_INT > 20) {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(alarmTime, pendingIntent);
                alarm.setAlarmClock(alarmClockInfo, pendingIntent);
            } else if (Build.VERSION.SDK_INT > 22) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT > 18) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        }
    }

    private void scheduleNextAlarm() {
        // Unlike the pre-alarm and silent-mode starts, the main alarm has no check against the
        // current time.
        long alarmTime = nextPrayer.getUserTime().getTimeInMillis();
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("mode", Mode.FIRE_ALARM.name());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (settings.isAlarmClock() && Build.VERSION.SDK_INT > 20) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(alarmTime, pendingIntent);
            try {
            alarm.setAlarmClock(alarmClockInfo, pendingIntent);
            }catch (Exception e) {
                alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } else if (Build.VERSION.SDK_INT > 22) {
            try {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }catch (Exception e) {
                alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } else if (Build.VERSION.SDK_INT > 18) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
        // The toast reads, for example, the Latin name, then " > ", then a date like "Mon 05
        // 13:30".
        final String msg = nextPrayer.getName().getLatin()+" > "+new SimpleDateFormat("EEE dd HH:mm").format(nextPrayer.getUserTime().getTime());
        // onHandleWork runs on a worker thread without a Looper, so the toast is posted to the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void scheduleNextPostAlarm() {
        // The silence window runs from start minutes before the prayer to end minutes after it.
        // For example, 13:30 with 5 and 20 gives 13:25 to 13:50. As for the pre-alarm, a start
        // already past is skipped; the stop is still set.
        long begin = nextPrayer.getUserTime().getTimeInMillis() - (nextPrayer.getPrayerPreferences().getSalatSilentStart()*60*1000);
        if (begin > Calendar.getInstance().getTimeInMillis()) {
            // Fire alarm
            Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
            intent.putExtra("mode", Mode.FIRE_DO_NOT_DISTURB.name());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, DND_ON_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (settings.isAlarmClock() && Build.VERSION.SDK_INT > 20) {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(begin, pendingIntent);
                alarm.setAlarmClock(alarmClockInfo, pendingIntent);
            } else if (Build.VERSION.SDK_INT > 22) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, begin, pendingIntent);
            } else if (Build.VERSION.SDK_INT > 18) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, begin, pendingIntent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, begin, pendingIntent);
            }
        }

        // The stop time is the prayer time plus the end minutes. It is set on every pass, even
        // when the start alarm was skipped.
        long end = nextPrayer.getUserTime().getTimeInMillis() + (nextPrayer.getPrayerPreferences().getSalatSilentEnd()*60*1000);
        // The one stop alarm stays at the end of a window still running (that of prayer, whose time
        // has come); the pass that this stop runs then sets nextPrayer's.
        long now = Calendar.getInstance().getTimeInMillis();
        long running = prayer.getUserTime().getTimeInMillis() + (prayer.getPrayerPreferences().getSalatSilentEnd()*60*1000);
        if (prayer.getPrayerPreferences().isSalatSilent() && prayer.getUserTime().getTimeInMillis() <= now && running > now) end = running;
        // Stop alarm
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("mode", Mode.STOP_DO_NOT_DISTURB.name());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, DND_OFF_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (settings.isAlarmClock() && Build.VERSION.SDK_INT > 20) {
            // This uses the same AlarmManager call chain by API level as the other alarms.
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(end, pendingIntent);
            alarm.setAlarmClock(alarmClockInfo, pendingIntent);
        } else if (Build.VERSION.SDK_INT > 22) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, end, pendingIntent);
        } else if (Build.VERSION.SDK_INT > 18) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, end, pendingIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, end, pendingIntent);
        }
    }

    private void refreshWidget() {
        // The explicit intent reaches WidgetReceiver, which then updates each widget provider.
        Intent widgetIntent = new Intent(this, WidgetReceiver.class);
        sendBroadcast(widgetIntent);
    }

    private void firePreAlarm() {
        // The volume is raised, when the prayer asks for it, before playback starts, so the
        // pre-adhan starts at full volume.
        forceVolume(nextPrayer.getPrayerPreferences().isPreAdhanForce());
        // Start pre-alarm music
        audioService.playAudio(getApplicationContext(), AlarmTone.CUSTOM, nextPrayer.getPrayerPreferences().getPreAdhanTone(), nextPrayer.getPrayerPreferences().getPreAdhanVolume());
    }

    private void stopPreAlarm() {
        // STOP_PRE_ALARM and STOP_ALARM both stop whatever the shared audio object is playing.
        audioService.stopAudio(getApplicationContext());
    }

    private void stopAlarm() {
        audioService.stopAudio(getApplicationContext());
    }

    private void fireAlarm() {
        // This reads prayer, not nextPrayer, so the alarm box, vibration, sound and notification
        // follow the current prayer's preferences.
        if (prayer.isAlarmBox()) {
            Intent wake = new Intent(getApplicationContext(), AlarmActivity.class);
            wake.putExtra("name", prayer.getName().name());
            wake.putExtra("time", prayer.userTime(settings.timeFormat()));
            wake.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(wake);
        }

        if (prayer.isVibrate()) {
            audioService.vibrate(getApplicationContext());
        }
        int type = prayer.getPrayerPreferences().getType();
        String uriAsString = prayer.getPrayerPreferences().getCustom();
        int volume = prayer.getPrayerPreferences().getVolume();

        // A disabled tone returns here, after the alarm box and vibration. No notification is
        // shown and no sound plays.
        if (type == AlarmTone.DISABLED.id)
            return;

        Uri uri = AlarmTone.getById(type).uri(uriAsString);

        String title = prayer.getName().getLatin()+" : "+prayer.userTime(settings.timeFormat());
        String message = prayer.getName().getArabic()+" : "+prayer.userTime(settings.timeFormat());

        // The notification opens MainActivity, and its Mute action sends STOP_ALARM back through
        // AlarmReceiver.
        if (prayer.hasNotification()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("origin", "Time4Salat:AlarmService");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            Intent intentDestroy = new Intent(getApplicationContext(), AlarmReceiver.class);
            intentDestroy.putExtra("mode", Mode.STOP_ALARM.name());
            PendingIntent pendingIntentDestroy = PendingIntent.getBroadcast(this, 0, intentDestroy, 0);
            Notification adhanNotification = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher_round)
                            .setVibrate(new long[] {0, 0})
                            .setContentTitle(title)
                            .setContentText(message)
                            .addAction(R.mipmap.ic_launcher_round, "Mute", pendingIntentDestroy)
                            .build();

            // Fire notification
            notificationManager.notify(NOTIFICATION_ADHAN, adhanNotification);
        }

        // The SYSTEM tone plays the device's default notification sound. It ignores the volume and
        // the force setting, and any error while playing is ignored.
        if (type == AlarmTone.SYSTEM.id) {
            try {
                Uri defaultNotificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone defaultRingtone = RingtoneManager.getRingtone(this, defaultNotificationUri);
                defaultRingtone.play();
            }catch (Exception e) {}
        } else if (uri != null) {
            forceVolume(prayer.getPrayerPreferences().isForceVolume());
            audioService.playAudio(getApplicationContext(), AlarmTone.getById(type), uriAsString, volume);
        }
    }

    /**
     * "Force the volume": the music stream AudioService plays on is set to its maximum.
     */
    private void forceVolume(boolean force) {
        AudioManager manager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Nothing changes when force is false; the current music volume is kept.
        if (force) manager.setStreamVolume(AudioManager.STREAM_MUSIC, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    private void fireDoNotDisturb() {
        // The window belongs to nextPrayer once its start is reached, else (start 0) to prayer.
        boolean started = nextPrayer.getUserTime().getTimeInMillis() - nextPrayer.getPrayerPreferences().getSalatSilentStart()*60*1000 <= System.currentTimeMillis();
        // For example, if nextPrayer is 13:30 with a 5-minute start, then at 13:25 or later its
        // preference is used. Earlier, including a pass whose window start was skipped, the
        // preference of prayer applies.
        boolean vibrate = (started ? nextPrayer : prayer).getPrayerPreferences().isSalatAllowVibration();
        AudioManager manager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The current ringer mode is saved before anything changes. commit writes it at once, so
        // it is stored before the ringer mode is switched.
        SharedPreferences.Editor editor = settings.getSharedPreferences().edit();
        editor.putInt("mute_currentRingerMode", manager.getRingerMode());
        editor.commit();
        // Changing the ringer mode or muting streams can throw SecurityException when the app
        // lacks do-not-disturb access. The mode is then left as it is.
        try {
            int mode = (vibrate)?AudioManager.RINGER_MODE_VIBRATE:AudioManager.RINGER_MODE_SILENT;
            manager.setRingerMode(mode);
            manager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            manager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
            manager.setStreamMute(AudioManager.STREAM_ALARM, true);
            manager.setStreamMute(AudioManager.STREAM_RING, true);
            // Muting five streams silences alarms and music as well as calls and notifications.
            manager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        } catch (SecurityException ignored) {}
    }

    private void stopDoNotDisturb() {
        int mode = settings.getCurrentRingerMode();
        // A saved value of -1 falls back to the normal ringer mode.
        if (mode == -1) {
            mode = AudioManager.RINGER_MODE_NORMAL;
        }
        AudioManager manager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        try {
            manager.setRingerMode(mode);
            // All five streams muted on entry are unmuted again, whatever their state was before.
            manager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            manager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            manager.setStreamMute(AudioManager.STREAM_ALARM, false);
            manager.setStreamMute(AudioManager.STREAM_RING, false);
            manager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } catch (SecurityException ignored) {}
    }

    private void firePersistentNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (alarm == null) {
            alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        }

        // The notification body is one image: the horizontal widget picture drawn by
        // ImageGenerator with default widget preferences.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        WidgetPreferences widgetPreferences = new WidgetPreferences();
        contentView.setImageViewBitmap(R.id.layout, ImageGenerator.getInstance().horizontalWidget(this, widgetPreferences));

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("OPEN");
        // Tapping the image opens MainActivity with the action "OPEN".
        contentView.setOnClickPendingIntent(R.id.layout, PendingIntent.getActivity(this, 0, intent, 0));
        Notification persistentNotification = new NotificationCompat
                .Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.transparent_icon)
                .setContent(contentView)
                .setOngoing(true)
                .setAutoCancel(false)
                .setVibrate(null)
                .setSound(null)
                .build();
        // The fixed id makes each pass replace the earlier persistent notification instead of
        // adding a new one.
        notificationManager.notify(PERSISTENT_NOTIFICATION, persistentNotification);
    }

    private void stopPersistentNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // Cancelling by the same id removes the persistent notification; it does nothing if none
        // is shown.
        notificationManager.cancel(PERSISTENT_NOTIFICATION);
    }

}
