package fr.ixvetia.apps.android.models.sun;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Sun times of a day: twilights (sun 18, 12 and 6 degrees below the horizon), sunrise and sunset
 * (0.833 degree below, for refraction and the sun's radius). Latitude is north positive, longitude
 * east positive. Results are calendars in the given zone holding the local clock time, whose offset
 * is the raw offset plus the zone's saving when dst is true.
 * Where the sun never reaches the angle that day, the hour angle is held at its limit: both times
 * fall at solar noon (sun always below) or at solar midnight (sun always above), so they never are
 * null and keep their order.
 */
public class SunInfo {

    private static final double ASTRONOMICAL = -18, NAUTICAL = -12, CIVIL = -6, HORIZON = -0.833;

    /**
     * Julian day at 0h UT of the calendar's date (its own year, month and day fields).
     */
    public static double dateToJulian(Calendar date) {
        int y = date.get(Calendar.YEAR);
        int m = date.get(Calendar.MONTH) + 1;
        int d = date.get(Calendar.DAY_OF_MONTH);
        if (m <= 2) {
            y--;
            m += 12;
        }
        int a = y / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
    }

    public static GregorianCalendar morningAstronomicalTwilightTime(double julianDay, double latitude, double longitude, TimeZone tz, boolean dst) {
        return time(julianDay, latitude, longitude, tz, dst, ASTRONOMICAL, -1);
    }

    public static GregorianCalendar morningNauticalTwilightTime(double julianDay, double latitude, double longitude, TimeZone tz, boolean dst) {
        return time(julianDay, latitude, longitude, tz, dst, NAUTICAL, -1);
    }

    public static GregorianCalendar morningCivilTwilightTime(double julianDay, double latitude, double longitude, TimeZone tz, boolean dst) {
        return time(julianDay, latitude, longitude, tz, dst, CIVIL, -1);
    }

    public static GregorianCalendar sunriseTime(double julianDay, double latitude, double longitude, TimeZone tz, boolean dst) {
        return time(julianDay, latitude, longitude, tz, dst, HORIZON, -1);
    }

    public static GregorianCalendar sunsetTime(double julianDay, double latitude, double longitude, TimeZone tz, boolean dst) {
        return time(julianDay, latitude, longitude, tz, dst, HORIZON, 1);
    }

    public static GregorianCalendar eveningCivilTwilightTime(double julianDay, double latitude, double longitude, TimeZone tz, boolean dst) {
        return time(julianDay, latitude, longitude, tz, dst, CIVIL, 1);
    }

    public static GregorianCalendar eveningNauticalTwilightTime(double julianDay, double latitude, double longitude, TimeZone tz, boolean dst) {
        return time(julianDay, latitude, longitude, tz, dst, NAUTICAL, 1);
    }

    public static GregorianCalendar eveningAstronomicalTwilightTime(double julianDay, double latitude, double longitude, TimeZone tz, boolean dst) {
        return time(julianDay, latitude, longitude, tz, dst, ASTRONOMICAL, 1);
    }

    /**
     * Local clock time when the sun's centre is at the given altitude, before (side -1) or after
     * (side 1) the solar noon of the day starting at julianDay (0h UT).
     */
    private static GregorianCalendar time(double julianDay, double latitude, double longitude, TimeZone tz, boolean dst, double altitude, int side) {
        double lat = Math.toRadians(latitude);
        // Hours UT from julianDay; three passes recompute the sun at the found time.
        double ut = 12 - longitude / 15;
        for (int i = 0; i < 3; i++) {
            double[] sun = sunAt(julianDay + ut / 24);
            double cosH = (Math.sin(Math.toRadians(altitude)) - Math.sin(lat) * Math.sin(sun[0]))
                    / (Math.cos(lat) * Math.cos(sun[0]));
            double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
            ut = 12 - longitude / 15 - sun[1] / 60 + side * hourAngle / 15;
        }
        double local = ut + (tz.getRawOffset() + (dst ? tz.getDSTSavings() : 0)) / 3600000.0;

        // Date of julianDay, then the local clock time set leniently from its midnight.
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(Math.round((julianDay + 0.5 - 2440588) * 86400000));
        GregorianCalendar result = new GregorianCalendar(tz);
        result.clear();
        result.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
                0, 0, (int) Math.round(local * 3600));
        return result;
    }

    /**
     * Sun's declination (radians) and equation of time (minutes) at a Julian day. The prayer
     * engine (jitl.Jitl) takes the sun's position from here too.
     */
    public static double[] sunAt(double jd) {
        double t = (jd - 2451545) / 36525;
        double l0 = Math.toRadians(280.46646 + t * (36000.76983 + t * 0.0003032));
        double m = Math.toRadians(357.52911 + t * (35999.05029 - t * 0.0001537));
        double e = 0.016708634 - t * (0.000042037 + t * 0.0000001267);
        double centre = Math.sin(m) * (1.914602 - t * (0.004817 + t * 0.000014))
                + Math.sin(2 * m) * (0.019993 - t * 0.000101) + Math.sin(3 * m) * 0.000289;
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lambda = Math.toRadians(Math.toDegrees(l0) + centre - 0.00569 - 0.00478 * Math.sin(omega));
        double eps = Math.toRadians(23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60
                + 0.00256 * Math.cos(omega));
        double declination = Math.asin(Math.sin(eps) * Math.sin(lambda));
        double y = Math.pow(Math.tan(eps / 2), 2);
        double eqTime = y * Math.sin(2 * l0) - 2 * e * Math.sin(m) + 4 * e * y * Math.sin(m) * Math.cos(2 * l0)
                - 0.5 * y * y * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m);
        return new double[]{declination, 4 * Math.toDegrees(eqTime)};
    }
}
