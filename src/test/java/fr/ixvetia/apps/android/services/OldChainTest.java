package fr.ixvetia.apps.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import fr.ixvetia.apps.android.PrayerName;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.Time4SalatImpl;
import fr.ixvetia.apps.android.receivers.Time4SalatAlarmController;
import fr.ixvetia.apps.android.receivers.Time4SalatAlarmReceiver;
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
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Time4SalatImpl.getInstance(app, Time4SalatImpl.InstanceMode.RELOAD);
    }

    private ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) return a;
        }
        return null;
    }

    @Test
    public void adhanShowsPopUpPlaysAndReschedules() throws Exception {
        for (PrayerName n : PrayerName.values())
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(n.getName() + "Settings", "{type:9}").commit();
        Time4SalatImpl.getInstance(app, Time4SalatImpl.InstanceMode.RELOAD);
        // Main starts and binds the service, which schedules the next adhan
        Time4SalatService service = Robolectric.buildService(Time4SalatService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Time4SalatService.class), service.onBind(null));
        ScheduledAlarm adhan = alarmFor(Time4SalatAlarmReceiver.class);
        assertNotNull(adhan);
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(a.operation);

        adhan.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Time4SalatAlarmController.isPlaying());
        Time4SalatAlarmController.stopSoundNotification();
        String text = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(15)).getContentText().toString();
        assertTrue(text, text.startsWith(app.getString(R.string.notify)));

        ScheduledAlarm popUpAlarm = shadowOf(alarms).getNextScheduledAlarm();
        popUpAlarm.operation.send();
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmPopUpModal.class.getName(), app.getPackageManager().resolveActivity(popUp, 0).activityInfo.name);
        AlarmPopUpModal box = Robolectric.buildActivity(AlarmPopUpModal.class, popUp).setup().get();
        assertEquals(shadowOf(adhan.operation).getSavedIntent().getStringExtra("name"),
                ((TextView) box.findViewById(R.id.textView1)).getText().toString());

        Intent alarmService = shadowOf(app).getNextStartedService();
        assertEquals(Time4SalatAlarmService.class.getName(), alarmService.getComponent().getClassName());
        Robolectric.buildService(Time4SalatAlarmService.class, alarmService).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("next adhan scheduled", alarmFor(Time4SalatAlarmReceiver.class));
    }

    @Test
    public void muteReceiverMutesThenRestoresRingerMode() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        long prayer = 1700000000000L;
        Time4SalatMuteReceiver receiver = new Time4SalatMuteReceiver();
        receiver.onReceive(app, new Intent().putExtra("MUTE_ALL", true).putExtra("TIME", prayer).putExtra("VIBRATION", false));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        receiver.onReceive(app, new Intent().putExtra("MUTE_ALL", false).putExtra("TIME", prayer));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    /** Two pre-adhans in one process, not forced: each plays a recitation. */
    @Test
    public void preAdhanPlaysWithoutForce() throws Exception {
        for (int n = 1; n <= 2; n++) {
            new Time4SalatPreAdhanReceiver().onReceive(app, new Intent().putExtra("DURATION", 0).putExtra("VOLUME", 60));
            Intent start = shadowOf(app).getNextStartedService();
            Robolectric.buildService(Time4SalatPreAdhanService.class, start).create().get().onHandleIntent(start);
            assertEquals(n, players.size());
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            for (int wait = 0; lock.isHeld() && wait < 100; wait++) Thread.sleep(20);
        }
    }

    @Test
    public void salatUpdateRepaintsOlderWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int[] ids = {1, 2};
        Class<?>[] providers = {Time4SalatFullWidgetProvider.class, Time4SalatSmallWidgetProvider.class};
        for (int i = 0; i < 2; i++) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, providers[i]);
            info.minWidth = 200;
            info.minHeight = 100;
            shadowOf(manager).addBoundWidget(ids[i], info);
        }
        app.sendBroadcast(new Intent("fr.ixvetia.apps.android.SALAT_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        Time4SalatImpl facade = Time4SalatImpl.getInstance(app, Time4SalatImpl.InstanceMode.NORMAL);
        boolean h24 = facade.preferences().time24h();
        assertEquals(facade.salats().getTime4Isha(h24),
                ((TextView) shadowOf(manager).getViewFor(1).findViewById(R.id.mnuIshaf)).getText().toString());
        assertTrue(((TextView) shadowOf(manager).getViewFor(2).findViewById(R.id.mnuFjarf)).getText().length() > 0);
    }
}
