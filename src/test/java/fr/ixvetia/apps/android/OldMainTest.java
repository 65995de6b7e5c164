/*
 * Drives the older Main activity under Robolectric, opening it the way its notification does and
 * binding it to a real Time4SalatService through the shadow application. The @Before method seeds
 * default SharedPreferences with Lyon, and start() then builds the activity. Helpers click views
 * and let 400 ms of looper time pass, find buttons by label, and walk the settings wizard to its
 * place search. The tests check today's and other days' prayer times, the compass sensor's
 * lifecycle, values that the wizards write back, city searches against a local HTTP server named
 * by the "geocoder.url" system property, and the older facade classes. Tests that change the
 * default time zone or that property restore it in finally.
 */
package fr.ixvetia.apps.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import antistatic.spinnerwheel.AbstractWheel;
import fr.ixvetia.apps.android.datas.CountryName;
import fr.ixvetia.apps.android.jitl.Jitl;
import fr.ixvetia.apps.android.jitl.Location;
import fr.ixvetia.apps.android.jitl.Method;
import fr.ixvetia.apps.android.jitl.Prayer;
import fr.ixvetia.apps.android.models.IslamicCalendar;
import fr.ixvetia.apps.android.services.Time4SalatService;
import geocoding.GeocodingServer;

/** The older screen Main, opened by an intent as its notification does. */
@RunWith(RobolectricTestRunner.class)
public class OldMainTest {
    /**
     * The app's default preferences, seeded before each test and read back to check what the
     * wizards stored.
     */
    private SharedPreferences prefs;
    /**
     * Kept so a test can drive the activity's lifecycle (pause, resume, destroy) after start()
     * returns.
     */
    private ActivityController<Main> controller;

    @Before
    public void placeIsLyon() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The keys hold country, city, latitude and longitude, as the wizard tests read them back.
        // "setup" is false, the same value the newer wizard leaves once it has finished.
        prefs.edit().putBoolean("setup", false).putString("EditText01", "France").putString("EditText02", "Lyon")
                .putFloat("EditText03", 45.764f).putFloat("EditText04", 4.8357f).commit();
    }

    /** Main binds Time4SalatService; the bind hands over the service's own binder. */
    private Main start() {
        // A real service instance; its binder from onBind(null) is registered with the shadow, so
        // Main's bindService for that component connects to this instance.
        Time4SalatService service = Robolectric.buildService(Time4SalatService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), Time4SalatService.class), service.onBind(null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
        // The same extra that the notification's launch carries.
        intent.putExtra("from", "Time4SalatAlarmReceiver");
        // setup() runs the activity through create, start, resume and visible, so the pages are
        // filled before any assertion.
        controller = Robolectric.buildActivity(Main.class, intent).setup();
        return controller.get();
    }

    private static String text(Main m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    private static void click(Main m, int id) {
        m.findViewById(id).performClick();
        // Each click is followed by looper time, so work that the click posts has run before the
        // caller checks the result.
        idle();
    }

    private static void idle() {
        // idleFor moves the paused looper's clock on, so tasks delayed by up to 400 ms also run,
        // not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The first descendant that is a Button with the given text (and tag, if not null). */
    private static View button(View root, String label, String tag) {
        // A depth-first search that checks the root before its children. The tag is matched with
        // equals, so a null tag argument accepts any tag.
        if (root instanceof android.widget.Button && label.equals(((TextView) root).getText().toString())
                && (tag == null || tag.equals(root.getTag()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = button(((ViewGroup) root).getChildAt(i), label, tag);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** On the older wizard's place page, searches the city (the device's place when null) until the view shows the text. */
    private static void search(Main m, String city, int id, String shown) throws InterruptedException {
        m.showSettingsPage(m.findViewById(R.id.lBottom));
        idle();
        // Two Next clicks move from the first wizard page to the place page, where txtSearch and
        // the search button live.
        click(m, R.id.GlobalSettingsNextScreen);
        click(m, R.id.GlobalSettingsNextScreen);
        if (city != null) ((EditText) m.findViewById(R.id.txtSearch)).setText(city);
        button(m.findViewById(R.id.globalSettingsPage2), m.getString(R.string.om_g_search), null).performClick();
        // The search finishes off the main thread, so this polls up to 100 times with a 50 ms real
        // sleep and 400 ms of looper time each, about 5 s of wall time. If the text never appears,
        // it returns quietly and the caller's assertion fails.
        for (int i = 0; i < 100 && !shown.equals(text(m, id)); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static int minutes(String hhmm) {
        // trim drops surrounding spaces; "07:05" splits into 7 and 5, giving 7 × 60 + 5 = 425. Any
        // field after the minutes is ignored.
        String[] f = hhmm.trim().split(":");
        return Integer.parseInt(f[0]) * 60 + Integer.parseInt(f[1]);
    }

    @Test
    public void opensWithTodaysTimesInOrder() {
        Main m = start();
        assertEquals("Lyon", text(m, R.id.txtCity));
        // Fajr, sunrise, Dhuhr, Asr, Maghrib and Isha in the order of the day. Each one must be
        // strictly later than the one before, and last starts at -1 so that a Fajr at 00:00 still
        // passes.
        int[] ids = {R.id.mnuFjarf, R.id.mnuChouroukf, R.id.mnuDhuhrf, R.id.mnuAsrf, R.id.mnuMaghribf, R.id.mnuIshaf};
        int last = -1;
        for (int id : ids) {
            int t = minutes(text(m, id));
            assertTrue(text(m, id), t > last);
            last = t;
        }
        int dhuhr = minutes(text(m, R.id.mnuDhuhrf));
        // The window runs from 11:00 to 14:30, so it holds whatever offset and season the test
        // runs under.
        assertTrue("Dhuhr near local noon: " + dhuhr, dhuhr > 11 * 60 && dhuhr < 14 * 60 + 30);
        assertTrue(text(m, R.id.txtDatehijri).length() > 0);
        // After 1 s of looper time, the clock view must have ticked into HH:MM:SS form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(m, R.id.mnuClkf).matches("\\d\\d:\\d\\d:\\d\\d"));
        // once destroyed, the clock no longer ticks
        controller.pause().stop().destroy();
        ((TextView) m.findViewById(R.id.mnuClkf)).setText("");
        // Any tick still scheduled after destroy would rewrite the blanked text within these 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", text(m, R.id.mnuClkf));
    }

    /** The compass page holds the display's side while its sensor runs, and lets both go when it is left. */
    @Test
    public void compassPageStopsItsSensorWhenLeftOrPaused() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // Registers an orientation sensor with the shadow sensor manager, so the compass page has
        // one to listen to.
        shadowOf(sensors).addSensor(sensor);
        // Rotation 270 should lead the page to lock the screen to reverse landscape, the side the
        // display is already on.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        Main m = start();
        m.showQiblaPage(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, m.getRequestedOrientation());
        // Exactly one listener shows that the page registered once.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause();
        // Pausing while on the page unregisters the listener, and resuming registers it again.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Leaving the page with the menu key unregisters the listener and unlocks the orientation.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, m.getRequestedOrientation());
        controller.pause().resume();
        // Resuming after the page has been left must not register the listener again.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // without a sensor, going back still lets the display turn
        shadowOf(sensors).removeSensor(sensor);
        m.showQiblaPage(null);
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, m.getRequestedOrientation());
    }

    @Test
    public void halfHourZoneKeepsItsHalfHour() {
        TimeZone saved = TimeZone.getDefault();
        // The default time zone is shared by the whole JVM, so it is saved and put back in
        // finally, and later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            prefs.edit().putFloat("EditText03", 28.61f).putFloat("EditText04", 77.21f).commit();
            // solar noon at 77.21 E in UTC+5:30 is about 12:20
            Main m = start();
            int dhuhr = minutes(text(m, R.id.mnuDhuhrf));
            // The 30-minute window catches a lost half hour: with a whole-hour offset of 5 or 6,
            // Dhuhr would land near 11:50 or 12:50.
            assertTrue("Dhuhr " + dhuhr, dhuhr > 12 * 60 + 5 && dhuhr < 12 * 60 + 35);
            m.showWeekPage(null);
            idle();
            // The week page for today must agree with the main page to the minute.
            assertEquals(dhuhr, minutes(text(m, R.id.weekDhuhrf)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void weekPageShowsTheTimesOfTheDayMovedTo() {
        // A Hijri correction of one day, which the main page and the week slider must both apply,
        // so their titles match.
        prefs.edit().putInt("spinHijriCorrections", 1).commit();
        Main m = start();
        m.showWeekPage(null);
        idle();
        assertEquals(text(m, R.id.txtDatehijri), text(m, R.id.hijridateSliderTitleText));
        String todayMaghrib = text(m, R.id.weekMaghribf);
        SliderContainer slider = m.findViewById(R.id.dateSliderContainer);
        View back = button(slider, "<", null);
        // Sixty presses of "<"; the check below expects today minus 60 days, compared by day of
        // year only.
        for (int i = 0; i < 60; i++) back.performClick();
        idle();
        GregorianCalendar day = new GregorianCalendar();
        day.add(Calendar.DAY_OF_MONTH, -60);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), slider.getTime().get(Calendar.DAY_OF_YEAR));
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset() is in milliseconds, so 3600000 becomes 1.0 hour. Together with the
        // daylight flag for that day and the app's stored method, this repeats the calculation for
        // the day that was moved to.
        Jitl itl = new Jitl(new Location(45.764f, 4.8357f, tz.getRawOffset() / 3600000.0, tz.inDaylightTime(day.getTime())),
                Time4SalatImpl.getInstance(m, Time4SalatImpl.InstanceMode.NORMAL).preferences.methode);
        DayPrayersFacade expected = new DayPrayersFacade(itl, day, Time4SalatImpl.getInstance(m, Time4SalatImpl.InstanceMode.NORMAL).preferences.alarmPrefs, null, null);
        // The expected strings come from the same facade that the page uses.
        assertEquals(expected.getTime4Maghrib(true), text(m, R.id.weekMaghribf));
        assertEquals(expected.getTime4Fajr(true), text(m, R.id.weekFjarf));
        // Sixty days apart, Maghrib differs, so this fails if the page kept today's times.
        assertNotEquals(todayMaghrib, text(m, R.id.weekMaghribf));
    }

    @Test
    public void finishingTheGlobalWizardStoresItsValues() {
        // A value that none of the steps below touches; it must still be 10 at the end.
        prefs.edit().putInt("spinCalc", 10).commit();
        Main m = start();
        m.showSettingsPage(m.findViewById(R.id.lBottom));
        idle();
        click(m, R.id.GlobalSettingsNextScreen);
        // The toggle on the second page, stored as "persistentNotification" true.
        click(m, R.id.persistentNotification);
        click(m, R.id.GlobalSettingsNextScreen);
        ((AbstractWheel) m.findViewById(R.id.country)).setCurrentItem(CountryName.FR.ordinal());
        ((AbstractWheel) m.findViewById(R.id.city)).setCurrentItem(0);
        // Country FR with the first city gives Paris, whose latitude 48.8566 is checked after
        // finishing.
        assertEquals("Paris", text(m, R.id.textView3));
        click(m, R.id.GlobalSettingsNextScreen);
        click(m, R.id.GlobalSettingsNextScreen);
        // This radio is the choice stored as "hanafi" true.
        click(m, R.id.radioMeth2);
        click(m, R.id.GlobalSettingsNextScreen);
        // Several "+1" buttons can share the pager, so the tag picks the one for
        // spinHijriCorrections.
        button(m.findViewById(R.id.globalSettingPager), "+1", "spinHijriCorrections").performClick();
        // The label shows the count with its unit, here one day.
        assertEquals("1 jour(s)", text(m, R.id.spinHijriCorrections));
        click(m, R.id.GlobalSettingsNextScreen);
        click(m, R.id.GlobalSettingsNextScreen);
        // Seven Next clicks in all walk through the wizard; only after the last one are the values
        // in the preferences.
        assertEquals("Paris", prefs.getString("EditText02", null));
        assertEquals("France", prefs.getString("EditText01", null));
        assertEquals(48.8566f, prefs.getFloat("EditText03", 0), 1e-4);
        assertTrue(prefs.getBoolean("hanafi", false));
        assertTrue(prefs.getBoolean("persistentNotification", false));
        assertEquals(1, prefs.getInt("spinHijriCorrections", 0));
        assertEquals(10, prefs.getInt("spinCalc", 0));
        // Finishing returns the details flipper to page_1.
        assertEquals(R.id.page_1, ((android.widget.ViewFlipper) m.findViewById(R.id.details)).getCurrentView().getId());
    }

    @Test
    public void finishingThePrayerWizardStoresItsValues() throws Exception {
        Main m = start();
        // Opens Asr's wizard, whose settings are stored as JSON under "ASRSettings".
        click(m, R.id.lAsr);
        // The "+10" button tagged adhanDelay, stored as "delay" 10.
        button(m.findViewById(R.id.salatSettingPager), "+10", "adhanDelay").performClick();
        click(m, R.id.SalatSettingsNextScreen);
        ((AbstractWheel) m.findViewById(R.id.tone)).setCurrentItem(4);
        click(m, R.id.bFjar);
        click(m, R.id.SalatSettingsNextScreen);
        click(m, R.id.bPreAdhan);
        click(m, R.id.SalatSettingsNextScreen);
        click(m, R.id.salatMuteAll);
        click(m, R.id.SalatSettingsNextScreen);
        // The default "{}" gives an empty object when nothing was stored, so getInt throws and the
        // test fails.
        JSONObject stored = new JSONObject(prefs.getString("ASRSettings", "{}"));
        assertEquals(10, stored.getInt("delay"));
        assertEquals(4, stored.getInt("type"));
        assertTrue(stored.getBoolean("vibrate"));
        assertTrue(stored.getBoolean("preAdhan"));
        assertTrue(stored.getBoolean("salatSilent"));
    }

    @Test
    public void citySearchThroughTheGeocoderFillsTheCoordinates() throws Exception {
        // A local geocoding server; Main reads its address from the "geocoder.url" system
        // property.
        GeocodingServer geocoder = GeocodingServer.start(RuntimeEnvironment.getApplication());
        System.setProperty("geocoder.url", geocoder.url());
        try {
            Main m = start();
            search(m, "Marseille", R.id.textView3, "Marseille");
            assertEquals("Marseille", text(m, R.id.textView3));
            assertEquals("France", text(m, R.id.textView2));
            // The found place's latitude, longitude and third value are kept in the tags of
            // textView4, textView5 and textView6 as Double.
            assertEquals(43.2965, (Double) m.findViewById(R.id.textView4).getTag(), 1e-4);
            assertEquals(5.3698, (Double) m.findViewById(R.id.textView5).getTag(), 1e-4);
            assertEquals(12.0, (Double) m.findViewById(R.id.textView6).getTag(), 1e-4);
        } finally {
            // Cleared in finally, so later tests do not reach a stopped server.
            System.clearProperty("geocoder.url");
            geocoder.stop();
        }
    }

    /** The elevation service fails while the geocoding answers: the place is still taken. */
    @Test
    public void citySearchWithoutElevationKeepsThePlace() throws Exception {
        GeocodingServer cities = new GeocodingServer(RuntimeEnvironment.getApplication());
        // Port 0 lets the system choose a free port on the loopback address.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        // Every request under /maps/api/ comes here. Elevation requests get a 503 with -1, meaning
        // no body, and all other requests go to the geocoding handler.
        server.createContext("/maps/api/", x -> {
            if (x.getRequestURI().getPath().endsWith("/elevation/json")) {
                x.sendResponseHeaders(503, -1);
                x.close();
            } else cities.handle(x);
        });
        server.start();
        System.setProperty("geocoder.url", "http://localhost:" + server.getAddress().getPort());
        try {
            Main m = start();
            search(m, "Marseille", R.id.textView3, "Marseille");
            assertEquals("Marseille", text(m, R.id.textView3));
            assertEquals(43.2965, (Double) m.findViewById(R.id.textView4).getTag(), 1e-4);
        } finally {
            System.clearProperty("geocoder.url");
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** A delay past midnight moves the prayer one day, however often the settings are applied;
     *  after Aid Adha the events are next year's, but today's Hijri date keeps its year. */
    @Test
    public void olderFacadesKeepTheirDay() {
        GregorianCalendar day = new GregorianCalendar(2026, Calendar.MARCH, 20, 12, 0);
        // A location with a one-hour offset and no daylight saving; only the Isha prayer object is
        // used.
        Prayer isha = new Jitl(new Location(45.764, 4.8357, 1.0, false), Method.MUSLIM_LEAGUE).getPrayerTimes(day).isha();
        // Isha is set to 23:50, so a 20-minute delay crosses midnight: 23:50 + 20 min = 00:10 the
        // next day.
        isha.setHour(23);
        isha.setMinute(50);
        AlarmPrefs late = new AlarmPrefs(PrayerName.ISHA);
        late.setDelay(20);
        PrayerFacade facade = new PrayerFacade(day, isha, PrayerName.ISHA, late);
        assertEquals("00:10", facade.reviewedString());
        facade.update(late);
        // Applied twice more, the delay must not move the day again: the date stays one day after
        // the original, not two or three.
        facade.update(late);
        assertEquals("21 00:10", facade.date().get(Calendar.DAY_OF_MONTH) + " " + facade.reviewedString());

        // Day 20 of month 12 of 1446 falls after Aid Adha on day 10 of that month.
        GregorianCalendar afterAdha = IslamicCalendar.toGregorian(new IslamicCalendar(1446, 12, 20));
        EventsFacade events = new EventsFacade(afterAdha, 0);
        assertEquals(1447, events.getHYear());
        assertEquals(IslamicCalendar.getInstance(afterAdha, 0).getLatin(), events.getDate());
        // Element 3 of the date details is today's Hijri year, which stays 1446 while the events
        // move to 1447.
        assertEquals("1446", events.getDateDetails()[3]);
        // with a correction, Ramadan's date is the day whose corrected Hijri date is 1 Ramadan
        IslamicCalendar ramadan = IslamicCalendar.getInstance(new EventsFacade(afterAdha, 1).getEventDate(EventsFacade.RAMADAN), 1);
        // Month 9, day 1.
        assertEquals("9/1", ramadan.getMonth() + "/" + ramadan.getDay());
    }

    @Test
    public void currentLocationIsKeptWhenTheGeocoderGivesNoPlace() throws Exception {
        GeocodingServer gone = GeocodingServer.start(RuntimeEnvironment.getApplication());
        // Starting and then stopping the server leaves a URL that nothing answers, so every
        // geocoder request fails.
        gone.stop();
        System.setProperty("geocoder.url", gone.url());
        android.location.Location loc = new android.location.Location("gps");
        loc.setLatitude(10.5);
        loc.setLongitude(20.25);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        try {
            Main m = start();
            // With no city typed, the search uses the device place and waits for "NO RESULT" in
            // textView2.
            search(m, null, R.id.textView2, "NO RESULT");
            assertEquals("NO RESULT", text(m, R.id.textView2));
            // The tolerance of 1e-9 requires the location's own coordinates, not rounded or
            // geocoded ones.
            assertEquals(10.5, (Double) m.findViewById(R.id.textView4).getTag(), 1e-9);
            assertEquals(20.25, (Double) m.findViewById(R.id.textView5).getTag(), 1e-9);
        } finally {
            System.clearProperty("geocoder.url");
        }
    }

    /** The newer screens store a prayer's settings under the same key, without hDelay/mDelay. */
    @Test
    public void prayerWizardReadsSettingsStoredByTheNewerScreens() {
        // org.json accepts the unquoted keys and single quotes. This object has the newer screens'
        // fields but no hDelay or mDelay.
        prefs.edit().putString("ASRSettings", "{type:4, delay:5, vibrate:true, alarmBox:true, alarmNotification:true,"
                + " forceRing:true, volume:30, isFixedSalat:false, fixedHour:0, fixedMinute:0, preAdhan:true,"
                + " preAdhanForce:false, preAdhanDelay:15, preAdhanDuration:3, preAdhanVolume:40, salatSilent:true,"
                + " salatAllowVibration:true, salatSilentStart:5, salatSilentEnd:20, custom:'null'}").commit();
        Main m = start();
        click(m, R.id.lAsr);
        // One Next click reaches the page whose seek bar and toggle must show the stored volume of
        // 30 and a checked state.
        click(m, R.id.SalatSettingsNextScreen);
        assertEquals(30, ((android.widget.SeekBar) m.findViewById(R.id.vFjar)).getProgress());
        assertTrue(((android.widget.ToggleButton) m.findViewById(R.id.fFjar)).isChecked());
    }
}
