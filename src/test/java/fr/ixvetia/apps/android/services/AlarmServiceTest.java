/*
 * Drives the alarm chain under Robolectric by handing intents straight to
 * AlarmService.onHandleWork, one pass per mode, then reading what each pass leaves in the shadowed
 * system services: armed alarms, posted notifications, started activities, ringer mode, stream
 * volume and the player's state. Each test starts from a UTC clock and a stored day row of seven
 * minute-of-day times placed around the current minute, so the next prayer is always 30 minutes
 * ahead. A test stores per-prayer preferences through Settings before running a pass, since a pass
 * reads them from storage. The player is read by reflection from AudioService's static field.
 */
package fr.ixvetia.apps.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import fr.ixvetia.apps.android.AlarmActivity;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.AlarmTone;
import fr.ixvetia.apps.android.datas.PrayerName;
import fr.ixvetia.apps.android.models.PrayerPreferences;
import fr.ixvetia.apps.android.models.Settings;
import fr.ixvetia.apps.android.receivers.WidgetReceiver;
import fr.ixvetia.apps.android.receivers.AlarmReceiver;
import fr.ixvetia.apps.android.receivers.AlarmReceiver.Mode;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The alarm chain: AlarmReceiver → AlarmService passes, with a stored table around "now". */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Alarm trigger times are compared against this after dividing their milliseconds by 60000;
     * for example, the adhan is expected at minute + 30.
     */
    private long minute; // now, in minutes since the epoch
    /**
     * Captured when the test object is built, before setUp switches to UTC, so tearDown can put
     * the real default back for other tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // With UTC as the default, the minute of day m below and the epoch minute read the same
        // clock, so a stored time of m + 30 is the epoch minute minute + 30.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Every data source reports 60000 ms, so a started player stays playing until a pass stops
        // it or the test invokes its completion listener.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Calendar c = Calendar.getInstance();
        minute = c.getTimeInMillis() / 60000;
        // m counts minutes since midnight; at 14:05 it is 845, and the row becomes
        // 725,745,765,785,805,875,905. The key is "D" plus the day of year in three digits, capped
        // at 365, so day 366 of a leap year is stored as D365.
        int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        // imsaak, fajr, chourouk, dhuhr and asr (the current prayer) are past; maghrib, in 30 min, is next
        prefs.edit().putString(String.format("D%03d", Math.min(c.get(Calendar.DAY_OF_YEAR), 365)),
                (m - 120) + "," + (m - 100) + "," + (m - 80) + "," + (m - 60) + "," + (m - 40) + "," + (m + 30) + "," + (m + 60)).commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Loads one prayer's stored values first, so a test changes only the fields it sets before
     * storing the preferences back.
     */
    private PrayerPreferences preferences(PrayerName name) {
        PrayerPreferences p = new PrayerPreferences(name);
        new Settings(app).load(p);
        return p;
    }

    /**
     * A fresh service handles the intent on the test thread, and the main looper is then idled so
     * posted work such as player callbacks and broadcasts runs before any assertion.
     */
    private void pass(Intent intent) {
        AlarmService service = Robolectric.setupService(AlarmService.class);
        service.onHandleWork(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The mode travels as its enum name under the "mode" extra, addressed to AlarmReceiver in the
     * same way as the intents inside the armed alarms.
     */
    private void pass(Mode mode) {
        pass(new Intent(app, AlarmReceiver.class).putExtra("mode", mode.name()));
    }

    /**
     * The field is static, hence get(null); it holds whichever player the latest pass left there.
     */
    private static MediaPlayer player() throws Exception {
        Field f = AudioService.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    /**
     * Checks that the manifest resolves BOOT_COMPLETED to AlarmReceiver first, and that onReceive
     * leaves a pending job whose service is AlarmService.
     */
    @Test
    public void bootBroadcastReachesTheReceiverWhichQueuesTheService() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(AlarmReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        new AlarmReceiver().onReceive(app, boot);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(AlarmService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void scheduleSetsTheAdhanAtTheNextPrayerAndShowsThePersistentNotification() {
        prefs.edit().putBoolean("persistentNotification", true).commit();
        pass(new Intent()); // a broadcast without mode, as at boot
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflating the persistent notification's remote views shows whether the layout image was
        // given a drawable.
        Notification persistent = shadowOf(manager).getNotification(2019012811);
        View shown = persistent.contentView.apply(app, null);
        assertNotNull(((ImageView) shown.findViewById(R.id.layout)).getDrawable());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm adhan = shadowOf(alarmManager).getNextScheduledAlarm();
        // Maghrib is stored at m + 30, so the next armed alarm falls at minute + 30 and carries
        // FIRE_ALARM.
        assertEquals(minute + 30, adhan.getTriggerAtMs() / 60000);
        assertEquals(Mode.FIRE_ALARM.name(), shadowOf(adhan.operation).getSavedIntent().getStringExtra("mode"));
    }

    @Test
    public void preAlarmIsArmedBeforeTheNextPrayerPlaysAndStops() throws Exception {
        PrayerPreferences maghrib = preferences(PrayerName.MAGHRIB);
        maghrib.setPreAdhan(true);
        // Ten minutes before maghrib at minute + 30 gives minute + 20, the trigger the assertion
        // below looks for.
        maghrib.setPreAdhanDelay(10);
        maghrib.setPreAdhanTone("android.resource://" + app.getPackageName() + "/" + R.raw.takbir);
        new Settings(app).store(maghrib);
        pass(Mode.SCHEDULE);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() / 60000 == minute + 20
                && Mode.FIRE_PRE_ALARM.name().equals(shadowOf(a.operation).getSavedIntent().getStringExtra("mode"))));
        // The fire pass starts the tone; the stop pass must then stop the same static player.
        pass(Mode.FIRE_PRE_ALARM);
        assertTrue(player().isPlaying());
        pass(Mode.STOP_PRE_ALARM);
        assertFalse(player().isPlaying());
    }

    @Test
    public void adhanOpensTheScreenPlaysAndNotifiesWithMute() throws Exception {
        // Asr is stored at m - 40, so it is the current prayer, and a FIRE_ALARM pass now rings
        // for it.
        PrayerPreferences asr = preferences(PrayerName.ASR);
        asr.setType(AlarmTone.ADHAN.id);
        asr.setForceRing(true);
        new Settings(app).store(asr);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 1 lets the assertion below see forceRing raise the music stream to
        // its maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        pass(Mode.FIRE_ALARM);

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("ASR", screen.getStringExtra("name"));
        assertTrue(player().isPlaying());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 15 is the adhan's; its first action is expected to be Mute.
        Notification notification = shadowOf(manager).getNotification(15);
        // the persistent notification is off: the adhan's own channel must exist all the same
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Mute", notification.actions[0].title);
        // the widgets leave the passed prayer: the pass refreshes them too
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null
                && WidgetReceiver.class.getName().equals(i.getComponent().getClassName())));

        // Mute: the action's broadcast runs a STOP_ALARM pass
        pass(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        // The mute action's saved intent was replayed as a pass, and that pass must stop the
        // player.
        assertFalse(player().isPlaying());

        // an adhan that plays to its end takes its notification away
        pass(Mode.FIRE_ALARM);
        // Simulates the adhan reaching its end; the listener must cancel notification 15.
        shadowOf(player()).invokeCompletionListener();
        assertNull(shadowOf(manager).getNotification(15));
    }

    @Test
    public void postponedAdhanPausesDuringACall() throws Exception {
        PrayerPreferences asr = preferences(PrayerName.ASR);
        asr.setType(AlarmTone.ADHAN.id);
        new Settings(app).store(asr);
        // With postponedAdhan set to 1, a ringing call must pause the adhan that the pass started.
        prefs.edit().putInt("postponedAdhan", 1).commit();

        pass(Mode.FIRE_ALARM);
        // Setting the call state on the shadow notifies registered listeners at once, so the pause
        // can be checked on the next line.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player().isPlaying());
    }

    @Test
    public void silentWindowUsesItsOwnVibrationSwitchAndRestoresTheRinger() {
        PrayerPreferences maghrib = preferences(PrayerName.MAGHRIB);
        maghrib.setSalatSilent(true);
        // Maghrib is at minute + 30, so a 40-minute start puts the window at minute - 10, and a
        // 5-minute end closes it at minute + 35.
        maghrib.setSalatSilentStart(40); // the window began 10 minutes ago
        maghrib.setSalatSilentEnd(5);
        maghrib.setSalatAllowVibration(true);
        new Settings(app).store(maghrib);
        PrayerPreferences asr = preferences(PrayerName.ASR);
        asr.setVibrate(false); // the adhan's vibration, which is no business of the window
        new Settings(app).store(asr);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        pass(Mode.SCHEDULE);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every armed trigger must be at or after the current minute.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // a start already past would fire at once, pass after pass
            assertTrue(alarm.getTriggerAtMs() / 60000 >= minute);
        }

        pass(Mode.FIRE_DO_NOT_DISTURB);
        // Vibration is allowed in this window, so the ringer goes to VIBRATE rather than SILENT.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        pass(Mode.STOP_DO_NOT_DISTURB);
        // The stop pass brings back the NORMAL mode that was set before the window.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // two windows in a row: asr's (0 before, 50 after) runs now, maghrib's comes at minute + 28
        maghrib.setSalatSilentStart(2);
        // Maghrib's window now opens 2 minutes before minute + 30, that is at minute + 28.
        new Settings(app).store(maghrib);
        asr.setSalatSilent(true);
        asr.setSalatSilentStart(0);
        asr.setSalatSilentEnd(50);
        // Asr is at minute - 40 with a 50-minute end, so its window closes at minute + 10, as
        // asserted below.
        new Settings(app).store(asr);
        pass(Mode.FIRE_DO_NOT_DISTURB);
        pass(Mode.FIRE_ALARM); // asr's adhan pass schedules for maghrib
        ScheduledAlarm stop = shadowOf(alarmManager).getScheduledAlarms().stream().filter(a -> Mode.STOP_DO_NOT_DISTURB.name()
                .equals(shadowOf(a.operation).getSavedIntent().getStringExtra("mode"))).findFirst().get();
        // Only asr's stop is expected here; maghrib's window, which opens later, has not yet
        // replaced it.
        assertEquals(minute + 10, stop.getTriggerAtMs() / 60000);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Replaying the armed stop alarm's own intent tests what that alarm would deliver, not
        // just when it fires.
        pass(shadowOf(stop.operation).getSavedIntent());
        // The ringer comes back to NORMAL, the mode from before the first window, not to the
        // SILENT mode set by asr's window.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
