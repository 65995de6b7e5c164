package fr.ixvetia.apps.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import fr.ixvetia.apps.android.jitl.DayPrayers;
import fr.ixvetia.apps.android.jitl.Jitl;
import fr.ixvetia.apps.android.jitl.Method;
import fr.ixvetia.apps.android.models.PrayerTime;
import fr.ixvetia.apps.android.models.Prayers;
import fr.ixvetia.apps.android.models.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reference minutes (standard time) come from the NOAA solar calculator's formulas (Meeus:
 * geometric mean longitude and anomaly, equation of centre, apparent longitude, corrected
 * obliquity, NOAA's equation of time), solved at each event's own time for 2026; the same date of
 * another year moves them by well under a minute. Sunrise and sunset at 90.833 degrees zenith.
 * Paris 48.8566 N 2.3522 E, UTC+1, Muslim World League 18/17, 20 March:
 * Fajr 306.97, Shuruq 413.69, Dhuhr 778.04, Asr 978.16 (Hanafi 1028.36), Maghrib 1143.27,
 * Isha 1243.89. Mecca 21.4225 N 39.8262 E, UTC+3, Umm al-Qura 18.5 / Maghrib + 90 min, 15 October:
 * Fajr 300.03, Shuruq 376.34, Dhuhr 726.48, Asr 926.98, Maghrib 1076.33, Isha 1166.33.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    private static final double[] PARIS_MARCH_20 = {306.97, 413.69, 778.04, 978.16, 1143.27, 1243.89};
    private static final double[] MECCA_OCTOBER_15 = {300.03, 376.34, 726.48, 926.98, 1076.33, 1166.33};

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Stores the place and method as the settings wizard does, then runs the service. */
    private Settings run(String zone, float lat, float lon, int method, boolean hanafi) throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("EditText03", lat).putFloat("EditText04", lon)
                .putInt("spinCalc", method).putBoolean("hanafi", hanafi).commit();
        new DataService(context).execute().get();
        return new Settings(context);
    }

    private static String[] row(Settings settings, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return settings.getTimeTable(calendar.get(Calendar.DAY_OF_YEAR));
    }

    private static void assertNear(double[] expected, String[] row) {
        // row: imsaak, fajr, shuruq, dhuhr, asr, maghrib, ishaa
        assertEquals(Integer.parseInt(row[1]) - 10, Integer.parseInt(row[0]));
        for (int i = 0; i < expected.length; i++) {
            assertEquals("time " + (i + 1), expected[i], Integer.parseInt(row[i + 1]), 3);
        }
    }

    private static void assertTodayInOrder(Settings settings) {
        Prayers prayers = new Prayers(settings, false, Calendar.getInstance());
        assertFalse(prayers.failed);
        PrayerTime[] times = prayers.getPrayers();
        for (int i = 1; i < times.length; i++) {
            assertTrue(times[i - 1].getRawTime().before(times[i].getRawTime()));
        }
    }

    @Test
    public void yearTableGivesTheTimesOfPlaceAndMethod() throws Exception {
        Settings paris = run("Europe/Paris", 48.8566f, 2.3522f, 2, false);
        assertNear(PARIS_MARCH_20, row(paris, Calendar.MARCH, 20));
        assertTodayInOrder(paris);

        Settings mecca = run("Asia/Riyadh", 21.4225f, 39.8262f, 0, false);
        assertNear(MECCA_OCTOBER_15, row(mecca, Calendar.OCTOBER, 15));
        assertTodayInOrder(mecca);
    }

    @Test
    public void hanafiAsrIsLaterThanShaafi() throws Exception {
        int shaafi = Integer.parseInt(row(run("Europe/Paris", 48.8566f, 2.3522f, 2, false), Calendar.MARCH, 20)[4]);
        int hanafi = Integer.parseInt(row(run("Europe/Paris", 48.8566f, 2.3522f, 2, true), Calendar.MARCH, 20)[4]);
        assertEquals(1028.36, hanafi, 3);
        assertTrue(hanafi > shaafi + 30);
    }

    @Test
    public void qiblaOfParisIsSouthEast() throws Exception {
        // Great-circle bearing from Paris to the Kaaba: 119.2 degrees clockwise from north.
        int position = run("Europe/Paris", 48.8566f, 2.3522f, 2, false).getQibla().position();
        assertTrue("qibla " + position, position >= 118 && position <= 121);
    }

    @Test
    public void firstJanuaryIsStoredUnderTheKeyReadersAskFor() throws Exception {
        Settings settings = run("Europe/Paris", 48.8566f, 2.3522f, 2, false);
        Calendar january1 = Calendar.getInstance();
        january1.set(Calendar.DAY_OF_YEAR, 1);
        DayPrayers expected = new Jitl(settings, Method.MUSLIM_LEAGUE).getPrayerTimes(january1);
        String[] read = settings.getTimeTable(january1.get(Calendar.DAY_OF_YEAR));
        assertEquals(expected.maghrib().rawInMinutes() + "," + expected.ishaa().rawInMinutes(), read[5] + "," + read[6]);
        assertEquals(expected.asr().rawInMinutes(), Integer.parseInt(read[4]));
    }
}
