package fr.ixvetia.apps.android.models.sun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class SunInfoTest {

    private static final TimeZone PARIS = TimeZone.getTimeZone("Europe/Paris");

    private static double julian(TimeZone tz, int year, int month, int day) {
        GregorianCalendar date = new GregorianCalendar(tz);
        date.clear();
        date.set(year, month, day, 15, 0);
        return SunInfo.dateToJulian(date);
    }

    /** Minutes of the local clock of the result, counted from the midnight of the given day. */
    private static int minutes(GregorianCalendar c, int day) {
        return (c.get(Calendar.DAY_OF_MONTH) - day) * 1440 + c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /**
     * Paris, 2024-06-21: by hand, solar noon 11:52:23 UT (longitude 2.35 E, equation of time
     * -1.8 min), hour angle 121.36 deg (declination 23.44, altitude -0.833), so sunrise 05:47
     * and sunset 21:58 CEST.
     */
    @Test
    public void sunriseAndSunsetFollowTheDateThePlaceAndTheDaylightSavingFlag() {
        double jd = julian(PARIS, 2024, Calendar.JUNE, 21);
        assertEquals(2460482.5, jd, 1e-9);
        GregorianCalendar rise = SunInfo.sunriseTime(jd, 48.8566, 2.3522, PARIS, true);
        GregorianCalendar set = SunInfo.sunsetTime(jd, 48.8566, 2.3522, PARIS, true);
        assertEquals(21, rise.get(Calendar.DAY_OF_MONTH));
        assertEquals(5 * 60 + 47, minutes(rise, 21), 2);
        assertEquals(21 * 60 + 58, minutes(set, 21), 2);
        // Without daylight saving the clock reads an hour less.
        assertEquals(4 * 60 + 47, minutes(SunInfo.sunriseTime(jd, 48.8566, 2.3522, PARIS, false), 21), 2);
    }

    @Test
    public void twilightsComeInOrderAndPolarDaysStillGiveTimes() {
        // Paris in June: the sun never goes 18 deg below, astronomical twilight holds at solar midnight.
        for (double jd : new double[]{julian(PARIS, 2024, Calendar.MARCH, 1), julian(PARIS, 2024, Calendar.JUNE, 21)}) {
            long[] t = {
                    SunInfo.morningAstronomicalTwilightTime(jd, 48.8566, 2.3522, PARIS, false).getTimeInMillis(),
                    SunInfo.morningNauticalTwilightTime(jd, 48.8566, 2.3522, PARIS, false).getTimeInMillis(),
                    SunInfo.morningCivilTwilightTime(jd, 48.8566, 2.3522, PARIS, false).getTimeInMillis(),
                    SunInfo.sunriseTime(jd, 48.8566, 2.3522, PARIS, false).getTimeInMillis(),
                    SunInfo.sunsetTime(jd, 48.8566, 2.3522, PARIS, false).getTimeInMillis(),
                    SunInfo.eveningCivilTwilightTime(jd, 48.8566, 2.3522, PARIS, false).getTimeInMillis(),
                    SunInfo.eveningNauticalTwilightTime(jd, 48.8566, 2.3522, PARIS, false).getTimeInMillis(),
                    SunInfo.eveningAstronomicalTwilightTime(jd, 48.8566, 2.3522, PARIS, false).getTimeInMillis()};
            for (int i = 1; i < t.length; i++) {
                assertTrue("event " + i + " at " + jd, t[i] > t[i - 1]);
            }
        }
        // Tromso (69.65 N, 18.96 E) at the winter solstice: no sunrise, both times at solar noon.
        TimeZone oslo = TimeZone.getTimeZone("Europe/Oslo");
        double jd = julian(oslo, 2024, Calendar.DECEMBER, 21);
        GregorianCalendar rise = SunInfo.sunriseTime(jd, 69.65, 18.96, oslo, false);
        assertEquals(rise.getTimeInMillis(), SunInfo.sunsetTime(jd, 69.65, 18.96, oslo, false).getTimeInMillis());
        assertEquals(11 * 60 + 42, minutes(rise, 21), 3);
    }
}
