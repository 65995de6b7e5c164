/*
 * Drives the home screen and the pages that its tiles, drawer and Back key open, with the device
 * zone forced to Paris for each test and restored afterwards. Each UI test first calls start,
 * which stores settings (Hijri correction and Fajr delay), computes the year's table
 * synchronously, launches MainActivity and idles the main looper until home is shown. The helpers
 * tap, back and drawerItem then move between destinations, and label reads the current one from
 * the NavController. Expected values come from the activity's own Prayers object or from
 * IslamicCalendar, so the checks hold on any run date.
 */
package fr.ixvetia.apps.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import fr.ixvetia.apps.android.MainActivity;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.PrayerName;
import fr.ixvetia.apps.android.models.IslamicCalendar;
import fr.ixvetia.apps.android.models.IslamicEvents;
import fr.ixvetia.apps.android.models.PrayerPreferences;
import fr.ixvetia.apps.android.models.Prayers;
import fr.ixvetia.apps.android.models.Settings;
import fr.ixvetia.apps.android.models.Week;
import fr.ixvetia.apps.android.services.DataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** The home screen and the pages its tiles open, used as the user does after setup (Paris). */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    /**
     * Captured when JUnit builds the instance, before parisZone changes the default, so
     * restoreZone can put back the machine's own zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Kept so that a test can pause and resume the same activity, or read it, after start.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Written to settings by start; it stays zero unless a test sets it before calling start.
     */
    private int hijriCorrection;

    /** The device is in the place's own zone (the default place is Paris). */
    @Before
    public void parisZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so without this the Paris zone, or a zone set inside a
        // test, could carry into later tests.
        TimeZone.setDefault(zone);
    }

    /** Setup done (default place Paris) and the year's table computed, then the app started. */
    private void start(int fajrDelay) {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(context);
        // Stored before the activity starts, so every screen uses the same corrected Hijri date
        // that the tests recompute with the same value.
        settings.setHijriCorrection(hijriCorrection);
        settings.store();
        PrayerPreferences fajr = settings.prayerPreferences(PrayerName.FAJR.index());
        // The delay separates Fajr's user time from its raw time; the week test passes 10 so that
        // the two lists can be told apart.
        fajr.setDelay(fajrDelay);
        settings.store(fajr);
        // An anonymous subclass whose instance initializer calls doInBackground on the test
        // thread, so the year's table is written before the activity reads it and there is no
        // background task to wait for.
        new DataService(context) { { doInBackground(); } };
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Advancing 1.1 s of main-looper time lets the work posted during start-up run before
        // home's label is checked.
        idle(1100);
        assertEquals("fragment_page_0", label());
    }

    private void idle(long ms) {
        // Robolectric's paused looper runs posted messages and delayed work only when time is
        // advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String label() {
        // String.valueOf turns a missing label into "null", so a comparison fails instead of
        // throwing.
        return String.valueOf(Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getLabel());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view and waits for the zoom circle to cover the screen. */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        // The 1 s wait covers the animation before the new destination's views are read.
        idle(1000);
    }

    private void back() {
        // Only the key-down is sent, and the assert below requires that alone to bring the app
        // back home.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertEquals("fragment_page_0", label());
    }

    @Test
    public void homeShowsTodayAndMoonPageOpensAndGoesHome() {
        start(0);
        // Home's Fajr and Isha tiles show the user time as HH:mm, the same value that prayers()
        // computes.
        assertEquals(activity.prayers().fajr().userTime("HH:mm"), text(R.id.mnuFjarf));
        assertEquals(activity.prayers().ishaa().userTime("HH:mm"), text(R.id.mnuIshaf));
        assertEquals("Paris", text(R.id.txtCity));
        // The moon age text reads "N days"; the number is kept to pick the expected image on the
        // moon page.
        int age = Integer.parseInt(text(R.id.txtMoonAge).replace(" days", ""));
        assertNotEquals("", text(R.id.txtSunRise));
        assertNotEquals("", text(R.id.txtNextEventName));
        String state = text(R.id.txtMoonState);

        tap(R.id.lMoon);
        assertEquals("fragment_moon", label());
        // The moon page repeats home's state text and shows the image at index age of Moon.mImg;
        // getCreatedFromResId tells which resource the drawable was made from.
        assertEquals(state, text(R.id.txt0));
        assertEquals(fr.ixvetia.apps.android.datas.Moon.mImg[age],
                shadowOf(((ImageView) activity.findViewById(R.id.moonImg)).getDrawable()).getCreatedFromResId());
        assertTrue(text(R.id.lblMoonMonth).matches("\\d\\d/\\d\\d/\\d{4}"));
        // Tapping the moon page itself leads back home.
        activity.findViewById(R.id.moonPage).performClick();
        idle(1000);
        assertEquals("fragment_page_0", label());
    }

    @Test
    public void sunPageShowsTheDayAndBackReturnsHome() {
        start(0);
        String sunrise = text(R.id.txtSunRise);
        tap(R.id.lSun);
        assertEquals("fragment_sun", label());
        assertEquals(sunrise, text(R.id.txt4));
        // The day of year comes from the device calendar, so the expected text follows the run
        // date.
        assertEquals("Jour " + Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + " de l'année", text(R.id.txt1Day));
        back();
    }

    @Test
    public void eventLabelOpensItsDescription() throws Exception {
        hijriCorrection = 1;
        start(0);
        tap(R.id.lEvents);
        assertEquals("fragment_events", label());
        // the date shown is the day whose corrected Hijri date is 1 Ramadan
        Calendar ramadan = Calendar.getInstance();
        // The shown date is parsed as dd/MM/yyyy in the default zone, Paris.
        ramadan.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(text(R.id.txtRAMADAN)));
        IslamicCalendar corrected = IslamicCalendar.getInstance(ramadan, hijriCorrection);
        // After the same correction of 1, the date must be month 9, day 1; the parts are compared
        // as text so that a failure shows both.
        assertEquals(9 + "/" + 1, corrected.getMonth() + "/" + corrected.getDay());
        activity.findViewById(R.id.lblRAMADAN).performClick();
        idle(100);
        // The latest dialog is the one that the Ramadan label opened 100 ms earlier.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.events_50), ((TextView) dialog.findViewById(R.id.head)).getText().toString());
        dialog.dismiss();
        back();
    }

    @Test
    public void weekListsTheYearAtTodayRawOrAdjusted() {
        // A correction of -2 and a Fajr delay of 10 make the corrected Hijri day, the raw list and
        // the adjusted list all differ from their defaults.
        hijriCorrection = -2;
        start(10);
        tap(R.id.txtDatehijri);
        assertEquals("fragment_week", label());
        // The list fills after the page opens, so 2 s more pass before any row is looked up.
        idle(2000);
        RecyclerView list = activity.findViewById(R.id.timetable);
        // Today's position is 18250 plus the zero-based day of year, e.g. 18250 + 32 - 1 = 18281
        // on 1 February; findViewHolderForAdapterPosition returns null for rows that are not laid
        // out, so assertNotNull checks that the list sits on today.
        int today = 18250 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1;
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(today);
        assertNotNull(row);
        String raw = ((TextView) row.itemView.findViewById(R.id.fajr)).getText().toString();
        // In raw mode the row shows the time before the delay, so the minutes after "HH:" equal
        // the raw Fajr minute.
        assertEquals(activity.prayers().fajr().getRawTime().get(Calendar.MINUTE), Integer.parseInt(raw.substring(3)));
        // today's Hijri day is the corrected one, as on home
        IslamicCalendar hijri = IslamicCalendar.getInstance(Calendar.getInstance(), hijriCorrection);
        String shown = ((TextView) row.itemView.findViewById(R.id.hijri)).getText().toString();
        // On the first of a month the cell holds only the Latin month name; on other days it ends
        // with a newline and the two-digit day, e.g. "\n07".
        assertTrue(shown, hijri.getDay() == 1 ? shown.equals(hijri.getMonthLatin()) : shown.endsWith(String.format("\n%02d", hijri.getDay())));

        // Switching to adjusted rebinds the rows, so the holder is fetched again, and Fajr now
        // shows its 10-minute delay as on home.
        activity.findViewById(R.id.showAdjusted).performClick();
        idle(100);
        row = list.findViewHolderForAdapterPosition(today);
        assertEquals(activity.prayers().fajr().userTime("HH:mm"), ((TextView) row.itemView.findViewById(R.id.fajr)).getText().toString());
        back();
    }

    @Test
    public void qiblaShowsTheBearingAndTurnsWithTheSensor() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added before start so that the qibla page finds it when it
        // registers.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        start(0);
        tap(R.id.lCompass);
        assertEquals("fragment_qibla", label());
        int qibla = activity.prayers().getQibla().position();
        assertEquals("Qibla: " + qibla + "° from North", text(R.id.txtQiblaDir));
        ImageView pointer = activity.findViewById(R.id.imgCompass);

        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // An azimuth equal to the qibla bearing shows direction_ok on the pointer and starts an
        // animation on the dial.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{qibla, 0, 0}).build());
        assertEquals(qibla + "° from North", text(R.id.txtCompassDir));
        assertEquals(R.drawable.direction_ok, shadowOf(pointer.getDrawable()).getCreatedFromResId());
        assertNotNull(activity.findViewById(R.id.imgCompassDir).getAnimation());

        // The bearing plus 90, wrapped into 0-359 by % 360 (e.g. 300 gives 30), shows
        // direction_ko.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{(qibla + 90) % 360, 0, 0}).build());
        assertEquals(R.drawable.direction_ko, shadowOf(pointer.getDrawable()).getCreatedFromResId());
        // paused (screen off) and back: the sensor turns the dial again
        controller.pause().resume();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{qibla, 0, 0}).build());
        assertEquals(R.drawable.direction_ok, shadowOf(pointer.getDrawable()).getCreatedFromResId());
        back();
    }

    /** The compass locks the screen as the display is turned, upside down too. */
    @Test
    public void qiblaLocksTheScreenAsTheDisplayIsTurned() {
        // Set before start so that the compass page reads a rotated display when it opens.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        start(0);
        tap(R.id.lCompass);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        // Leaving the compass page and reopening it after the display moves to ROTATION_180 makes
        // the page read the new rotation.
        tap(R.id.qiblaPage);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        tap(R.id.lCompass);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
    }

    /** Home arguments and home actions without reload read it as home's default, false. */
    @Test
    public void homeArgumentsAndActionsWithoutReloadReadFalse() {
        // An empty bundle has no reload key, so the default false is used, which equals a Builder
        // with nothing set.
        FragmentHomeArgs args = FragmentHomeArgs.fromBundle(new Bundle());
        assertFalse(args.getReload());
        assertEquals(new FragmentHomeArgs.Builder().build(), args);
        assertEquals("FragmentHomeArgs{reload=false}", args.toString());
        // Directions compare by value, so two instances created separately are equal.
        assertEquals(FragmentQiblaDirections.actionHome(), FragmentQiblaDirections.actionHome());
        assertEquals(FragmentEventsDirections.actionHome(), FragmentEventsDirections.actionHome());
        for (NavDirections home : new NavDirections[]{FragmentQiblaDirections.actionHome(), FragmentEventsDirections.actionHome(),
                FragmentMoonDirections.actionHome(), FragmentSunDirections.actionHome(), FragmentWeekDirections.actionHome(),
                FragmentSettingsDirections.actionHome(), FragmentPrayerDirections.actionHome()}) {
            // All seven directions carry R.id.actionHome and reload false, so they must all hash
            // to the same value, 31 * 31 plus the action id.
            assertEquals(31 * 31 + R.id.actionHome, home.hashCode());
            assertTrue(home.toString().endsWith("{reload=false}"));
        }
    }

    /** A prayer's tile opens its settings; the drawer's items open pages. */
    @Test
    public void prayerTileAndDrawerItemsOpenTheirPages() {
        start(0);
        tap(R.id.lFjar);
        assertEquals("fragment_prayer", label());
        back();

        // imageView6 is tapped to open the drawer; the drawer items then move from the moon page
        // to the sun page without passing through home.
        tap(R.id.imageView6);
        drawerItem(R.string.drawer_moon);
        assertEquals("fragment_moon", label());
        drawerItem(R.string.drawer_sun);
        assertEquals("fragment_sun", label());
    }

    private void drawerItem(int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches the drawer string inside each view's text; if nothing matches,
        // get(0) throws and the test fails.
        activity.findViewById(R.id.drawer_panel).findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle(1000);
    }

    /** The next-prayer label alternates Arabic / Latin every 4 seconds. */
    @Test
    public void tickerSwitchesLanguageEveryFourSeconds() {
        start(0);
        String arabic = activity.getString(R.string.arabic_next_prayer);
        int switches = 0;
        String last = text(R.id.islamStarTxt);
        assertEquals(arabic, last);
        // The label starts in Arabic, and each of eight one-second steps counts a change to a text
        // other than the Arabic one. With a 4 s period the text turns Latin once and back once in
        // 8 s, and only the first of those changes counts, so exactly one switch is expected.
        for (int s = 0; s < 8; s++) {
            idle(1000);
            String now = text(R.id.islamStarTxt);
            if (!now.equals(last) && !now.equals(arabic)) switches++;
            last = now;
        }
        assertEquals(1, switches);
    }

    /** The month's list and Hijri labels, before the year's table is computed. */
    @Test
    public void monthListAndHijriLabels() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar march = new GregorianCalendar(2026, Calendar.MARCH, 1);
        // Computed straight from Settings, without the year's table that start would write; March
        // 2026 gives one row per day, 31.
        List<String[]> month = Prayers.getMonthly(new Settings(context), march, false);
        assertEquals(31, month.size());
        // Row 0 is the month's first day and shows the section header, with the Hijri month in
        // Latin and Arabic joined by " - ".
        View row = new Week(month, march, context).getView(0, null, new FrameLayout(context));
        TextView section = row.findViewById(R.id.section);
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals(IslamicCalendar.getInstance(march).getMonthLatin() + " - " + IslamicCalendar.getInstance(march).getMonthArabic(),
                section.getText().toString());

        // The next month after month 11 is month 12 of the same year; after month 12 it wraps to
        // month 1 of 1447.
        assertEquals(new IslamicCalendar(1446, 12, 1).getMonthLatin(), new IslamicCalendar(1446, 11, 5).getNextMonthLatin());
        assertEquals(new IslamicCalendar(1447, 1, 1).getMonthArabic(), new IslamicCalendar(1446, 12, 5).getNextMonthArabic());

        GregorianCalendar afterAdha = IslamicCalendar.toGregorian(new IslamicCalendar(1446, 12, 20));
        IslamicEvents events = new IslamicEvents(afterAdha, 0);
        // For day 20 of month 12, 1446, the events year is 1447, while the date and its fourth
        // detail still read 1446.
        assertEquals(1447, events.getHYear());
        assertEquals(IslamicCalendar.getInstance(afterAdha, 0).getLatin(), events.getDate());
        assertEquals("1446", events.getDateDetails()[3]);
    }

    /** Resumed on a new day (the clock moved past midnight), home shows the new day's table. */
    @Test
    public void resumedAfterMidnightHomeShowsTheNewDay() {
        // Etc/GMT+12 is UTC-12 (the POSIX sign is reversed); moving to Etc/GMT-14, UTC+14, puts
        // the clock 26 hours ahead, so the device date is a later day than at start.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        start(0);
        controller.pause();
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        // The day is capped at 365, and %03d pads the key, e.g. day 45 gives "D045".
        int day = Math.min(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), 365);
        // Written to the default preferences file, named after the package, while the activity is
        // paused; the second value, 301, is 5 * 60 + 1 minutes, the 05:01 expected for Fajr.
        RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString(String.format("D%03d", day), "300,301,302,303,304,305,306").commit();
        // Resume must notice the new day and read its table again, instead of keeping the table
        // shown before pause.
        controller.resume();
        idle(100);
        assertEquals("05:01", text(R.id.mnuFjarf));
    }
}
