/*
 * Exercises the older chain around Time4SalatService, Time4SalatAlarmController and its receivers
 * by sending the PendingIntents the code arms, then reading back the shadowed alarm manager,
 * notifications, started activities and services, audio state, widget views and the players
 * Robolectric creates. Every created player is appended to players in creation order, so the last
 * entry is the newest player. setUp reloads the Time4SalatImpl facade before each test, and
 * fireAdhan reloads it again after writing per-prayer settings and before the service is built.
 * The controller's playing state is static, so the @After method stops any sound a test leaves
 * running.
 */
package fr.ixvetia.apps.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import fr.ixvetia.apps.android.AlarmPrefs;
import fr.ixvetia.apps.android.PrayerName;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.Time4SalatImpl;
import fr.ixvetia.apps.android.receivers.Time4SalatAlarmController;
import fr.ixvetia.apps.android.receivers.Time4SalatAlarmReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatBootReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatMuteReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatPreAdhanReceiver;
import fr.ixvetia.apps.android.salatbox.AlarmPopUpModal;
import fr.ixvetia.apps.android.widgets.Time4SalatFullWidgetProvider;
import fr.ixvetia.apps.android.widgets.Time4SalatSmallWidgetProvider;

/** The older alarm chain that Main starts: adhan, pop-up, rescheduling, silent window, pre-adhan, widgets. */
@RunWith(RobolectricTestRunner.class)
public class OldChainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    /**
     * Filled by the create listener set in setUp; the pre-adhan test swaps in its own listener,
     * which still appends here.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Each source reports 600000 ms, so a sound keeps playing through a test unless something
        // stops it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Time4SalatImpl.getInstance(app, Time4SalatImpl.InstanceMode.RELOAD);
    }

    /** The alarms armed for one receiver, soonest first. */
    private List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        // Matches on the saved intent's explicit component class name; intents with no component
        // are skipped, and sorting by triggerAtTime puts the soonest first.
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) found.add(a);
        }
        found.sort((a, b) -> Long.compare(a.triggerAtTime, b.triggerAtTime));
        return found;
    }

    /** Main starts and binds the service, which schedules the next adhan; that alarm fires. */
    private ScheduledAlarm fireAdhan(String alarmSettings) throws Exception {
        for (PrayerName n : PrayerName.values())
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(n.getName() + "Settings", alarmSettings).commit();
        Time4SalatImpl.getInstance(app, Time4SalatImpl.InstanceMode.RELOAD);
        Time4SalatService service = Robolectric.buildService(Time4SalatService.class).create().get();
        // Later bindService calls for Time4SalatService then get this instance's binder, as when
        // Main binds the running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Time4SalatService.class), service.onBind(null));
        ScheduledAlarm adhan = alarmsFor(Time4SalatAlarmReceiver.class).get(0);
        // Clearing every armed alarm before the adhan fires means anything armed afterwards, such
        // as the pop-up alarm, comes from handling the adhan.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(a.operation);
        adhan.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The controller must report playing once the adhan's broadcast has run on the main
        // looper.
        assertTrue(Time4SalatAlarmController.isPlaying());
        return adhan;
    }

    @After
    public void stopSound() {
        // Playing state lives in the controller's statics, so a sound left running here would
        // carry into the next test.
        Time4SalatAlarmController.stopSoundNotification();
    }

    /** Opens the pop-up, drags its ring to x and lets go; the ring acts 100 ms later. */
    private AlarmPopUpModal dragRing(Intent popUp, int x) throws Exception {
        // The pop-up is created, started and resumed from the intent the adhan chain produced.
        AlarmPopUpModal box = Robolectric.buildActivity(AlarmPopUpModal.class, popUp).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View ring = box.findViewById(R.id.imageView40);
        // The pre-draw pass lets any listener that measures the ring run before the drag.
        ring.getViewTreeObserver().dispatchOnPreDraw();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
        // The ring acts on a delay, so the loop polls up to 250 times 20 ms, five seconds, for the
        // activity to finish.
        for (int wait = 0; !box.isFinishing() && wait < 250; wait++) Thread.sleep(20);
        return box;
    }

    @Test
    public void adhanShowsPopUpPlaysAndReschedules() throws Exception {
        ScheduledAlarm adhan = fireAdhan("{type:9}");
        // The adhan's notification text must begin with the notify string.
        String text = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(15)).getContentText().toString();
        assertTrue(text, text.startsWith(app.getString(R.string.notify)));

        // With all earlier alarms cancelled, the next one is the pop-up alarm the adhan armed.
        ScheduledAlarm popUpAlarm = shadowOf(alarms).getNextScheduledAlarm();
        popUpAlarm.operation.send();
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmPopUpModal.class.getName(), app.getPackageManager().resolveActivity(popUp, 0).activityInfo.name);
        AlarmPopUpModal box = dragRing(popUp, 10000);
        // The pop-up's title must match the "name" extra carried by the adhan's own intent.
        assertEquals(shadowOf(adhan.operation).getSavedIntent().getStringExtra("name"),
                ((TextView) box.findViewById(R.id.textView1)).getText().toString());
        // Dragging right closes the pop-up and leaves the adhan playing.
        assertTrue("right closes", box.isFinishing() && Time4SalatAlarmController.isPlaying());
        assertTrue("left stops the sound", dragRing(popUp, 0).isFinishing() && !Time4SalatAlarmController.isPlaying());
        // Dragging left stops the sound and releases the newest player, which must reach END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());

        // Stopping the sound queues Time4SalatAlarmService; running its start command must arm
        // exactly one next adhan.
        Intent alarmService = shadowOf(app).getNextStartedService();
        assertEquals(Time4SalatAlarmService.class.getName(), alarmService.getComponent().getClassName());
        Robolectric.buildService(Time4SalatAlarmService.class, alarmService).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("next adhan scheduled", 1, alarmsFor(Time4SalatAlarmReceiver.class).size());
    }

    /** A forced alert whose sound cannot be opened gives the volume and ringer back; a later stop after a mute sets none. */
    @Test
    public void forcedVolumeComesBackOnceEvenWhenTheSoundFails() throws Exception {
        Uri lost = Uri.parse("file:///sdcard/lost.mp3");
        // Opening this URI throws IOException, so the forced alert fails to play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, lost), new IOException());
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Time4SalatAlarmController.playSoundNotification(app, lost, 100, true);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Even though the sound failed, the forced alert must put back the VIBRATE ringer and
        // volume 3 it found.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The volume is now 5, so a later stop that wrongly reapplied a saved volume, such as the
        // earlier 3, would show here.
        Time4SalatAlarmController.mute(app, true, 1); // the silent window starts
        Time4SalatAlarmController.stopSoundNotification(); // as when the adhan's notification opens Main
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Killed and restarted, the widget service gets its intents back, so it registers its receivers again. */
    @Test
    public void widgetServiceIsRestartedWithItsIntents() {
        Intent start = new Intent(app, Time4SalatWidgetService.class).putExtra("TAG", "Time4SalatSmallWidgetProvider");
        Time4SalatWidgetService service = Robolectric.buildService(Time4SalatWidgetService.class, start).create().get();
        // Redelivery makes a killed service start again with its intent, including the TAG extra.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1));
    }

    /** Custom tone chosen but none picked (AlarmPrefs stores "null"): the three beeps play and the chain goes on. */
    @Test
    public void adhanWithoutCustomToneStillReschedules() throws Exception {
        AlarmPrefs custom = new AlarmPrefs(PrayerName.FAJR);
        // CUSTOM type with no tone chosen; toString stores the custom field as "null".
        custom.setType(AlarmPrefs.CUSTOM);
        fireAdhan(custom.toString());
        // The fallback tone must be the bundled three_beep resource, read from the newest player's
        // data source.
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://fr.ixvetia.apps.android/raw/three_beep")),
                shadowOf(players.get(players.size() - 1)).getDataSource());
        // The chain goes on: the alarm service is started to schedule the next adhan.
        assertEquals(Time4SalatAlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The service shows the next prayer, arms pre-adhan and silent window (those alarms do their part) and its rearm. */
    @Test
    public void serviceArmsPreAdhanAndSilentWindow() throws Exception {
        for (PrayerName n : PrayerName.values())
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(n.getName() + "Settings", "{type:0, delay:0, vibrate:false,"
                    + " hDelay:0, mDelay:0, forceRing:false, volume:100, isFixedSalat:false, fixedHour:0, fixedMinute:0, preAdhan:true,"
                    + " preAdhanForce:false, preAdhanDelay:5, preAdhanDuration:1, preAdhanVolume:50, salatSilent:true,"
                    + " salatAllowVibration:false, salatSilentStart:3, salatSilentEnd:10, custom:null}").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("persistentNotification", true).commit();
        Time4SalatImpl facade = Time4SalatImpl.getInstance(app, Time4SalatImpl.InstanceMode.RELOAD);
        ServiceController<Time4SalatService> service = Robolectric.buildService(Time4SalatService.class).create();
        // Creating the service posts notification 15; its remote views are inflated to read the
        // texts shown.
        View shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(15).contentView.apply(app, null);
        assertEquals(facade.salats().getNextPrayer().info().name(), ((TextView) shown.findViewById(R.id.textView4)).getText().toString());
        long prayer = facade.salats().getNextPrayer().date().getTimeInMillis();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        // The window text is prayer - 3 min and prayer + 10 min in HH:mm, in the default zone; a
        // prayer at 13:00 shows "12:57 - 13:10".
        assertEquals(hhmm.format(prayer - 3 * 60000) + " - " + hhmm.format(prayer + 10 * 60000),
                ((TextView) shown.findViewById(R.id.textView8)).getText().toString());

        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Sorted by trigger time, the first mute alarm opens the window and the second closes it.
        List<ScheduledAlarm> mute = alarmsFor(Time4SalatMuteReceiver.class);
        mute.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        // Vibration is not allowed, so the VIBRATE ringer set above becomes SILENT and the ring
        // stream is muted.
        assertEquals("vibration not allowed", AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        mute.get(1).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
        // Closing the window unmutes the ring stream and restores VIBRATE.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        alarmsFor(Time4SalatPreAdhanReceiver.class).get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The pre-adhan alarm's receiver must start Time4SalatPreAdhanService.
        assertEquals(Time4SalatPreAdhanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        service.destroy(); // rearms: a minute later the boot receiver starts the service again
        // The rearm alarm is addressed to the boot receiver, which starts Time4SalatService again.
        alarmsFor(Time4SalatBootReceiver.class).get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Time4SalatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Two pre-adhans in one process, not forced: each plays a recitation. */
    @Test
    public void preAdhanPlaysWithoutForce() throws Exception {
        // A duration of 0 ends the recitation at once on the timer's thread; the player is made once that end
        // has run (the service's instance cleared), so the two threads never meet over the player.
        Field running = Time4SalatPreAdhanService.class.getDeclaredField("instance");
        // The static instance is read by reflection; the listener waits while it is set.
        running.setAccessible(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                // Waits up to 250 times 20 ms for the previous run to clear the instance before
                // recording the new player.
                for (int wait = 0; running.get(null) != null && wait < 250; wait++) Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            players.add(player);
        });
        for (int n = 1; n <= 2; n++) {
            // Duration 0 ends each recitation at once; volume 60 is below full.
            new Time4SalatPreAdhanReceiver().onReceive(app, new Intent().putExtra("DURATION", 0).putExtra("VOLUME", 60));
            Intent start = shadowOf(app).getNextStartedService();
            // onHandleIntent runs on the test thread, so the player exists when the asserts run.
            Robolectric.buildService(Time4SalatPreAdhanService.class, start).create().get().onHandleIntent(start);
            assertEquals(n, players.size());
            // Each round adds exactly one player, and that player must be STARTED, so the second
            // run in the same process plays too.
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(n - 1)).getState());
        }
    }

    @Test
    public void salatUpdateRepaintsOlderWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int[] ids = {1, 2};
        // Widget id 1 is bound to the full provider and id 2 to the small one.
        Class<?>[] providers = {Time4SalatFullWidgetProvider.class, Time4SalatSmallWidgetProvider.class};
        for (int i = 0; i < 2; i++) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, providers[i]);
            // A 200 by 100 minimum size gives each provider a size to lay out for.
            info.minWidth = 200;
            info.minHeight = 100;
            shadowOf(manager).addBoundWidget(ids[i], info);
        }
        // The update broadcast must reach both providers; idling the looper lets their repaint
        // run.
        app.sendBroadcast(new Intent("fr.ixvetia.apps.android.SALAT_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        Time4SalatImpl facade = Time4SalatImpl.getInstance(app, Time4SalatImpl.InstanceMode.NORMAL);
        boolean h24 = facade.preferences().time24h();
        // The full widget's Isha text must equal the facade's own Isha time, formatted with the
        // user's 24-hour preference.
        assertEquals(facade.salats().getTime4Isha(h24),
                ((TextView) shadowOf(manager).getViewFor(1).findViewById(R.id.mnuIshaf)).getText().toString());
        // The small widget only needs some Fajr text after the repaint.
        assertTrue(((TextView) shadowOf(manager).getViewFor(2).findViewById(R.id.mnuFjarf)).getText().length() > 0);
    }
}
