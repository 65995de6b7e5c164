package fr.ixvetia.apps.android.jitl;

import fr.ixvetia.apps.android.jitl.astro.Dms;
import fr.ixvetia.apps.android.models.Settings;
import fr.ixvetia.apps.android.models.sun.SunInfo;

import java.util.Calendar;

/**
 * Prayer times from the sun's position (low-precision solar coordinates, good to about a minute
 * between 1950 and 2050). Times are hours of the calendar's date in the place's standard time,
 * plus one hour when the Location asks for daylight saving time.
 */
public class Jitl {
    private static final double KAABA_LATITUDE = 21.4225;
    private static final double KAABA_LONGITUDE = 39.8262;
    /** Minutes from Imsaak to Fajr. */
    private static final int IMSAAK_INTERVAL = 10;

    private final Location location;
    private final Method method;

    public Jitl(Location location, Method method) {
        this.location = location;
        this.method = method;
    }

    /**
     * Standard time: the readers of the times add daylight saving time themselves.
     */
    public Jitl(Settings settings, Method method) {
        this(new Location(settings.lattitude().decimal(), settings.longitude().decimal(), settings.getAltitude(),
                settings.getTimeZone().getRawOffset() / 3600000D, false), method);
    }

    public DayPrayers getPrayerTimes(Calendar calendar) {
        double jd = SunInfo.dateToJulian(calendar);
        double riseAltitude = -0.833 - 0.0347 * Math.sqrt(Math.max(location.altitude, 0));
        double factor = method.mathhab == Mathhab.HANAFI ? 2 : 1;

        double dhuhr = noon(jd, 12);
        double shuruq = event(jd, riseAltitude, 6, -1, true);
        double maghrib = event(jd, riseAltitude, 18, 1, true);
        double asr = 15;
        for (int i = 0; i < 2; i++) {
            double dec = sun(jd, asr)[0];
            double altitude = Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(location.latitude - dec))))));
            asr = event(jd, altitude, asr, 1, true);
        }
        double limit = method.portion * (method.ofDay ? maghrib - shuruq : 24 - (maghrib - shuruq));
        double fajr = twilight(jd, method.fajrAngle, shuruq, -1, limit);
        double ishaa = method.ishaInterval > 0 ? maghrib + method.ishaInterval / 60D
                : twilight(jd, method.ishaAngle, maghrib, 1, limit);
        double imsaak = fajr - IMSAAK_INTERVAL / 60D;

        double dst = location.dst ? 1 : 0;
        Rounding r = method.round;
        return new DayPrayers(new Prayer(imsaak + dst, r), new Prayer(fajr + dst, r), new Prayer(shuruq + dst, r),
                new Prayer(dhuhr + dst, r), new Prayer(asr + dst, r), new Prayer(maghrib + dst, r),
                new Prayer(ishaa + dst, r));
    }

    public Prayer getImsaak(Calendar calendar) {
        return getPrayerTimes(calendar).imsaak();
    }

    public Prayer getNextDayImsaak(Calendar calendar) {
        return getPrayerTimes(nextDay(calendar)).imsaak();
    }

    public Prayer getNextDayFajr(Calendar calendar) {
        return getPrayerTimes(nextDay(calendar)).fajr();
    }

    /**
     * Great-circle direction of the Kaaba, in degrees from north, counter-clockwise positive
     * (-180 to 180): a bearing of 119 degrees clockwise reads -119.
     */
    public Dms getNorthQibla() {
        double lat = Math.toRadians(location.latitude);
        double dLon = Math.toRadians(KAABA_LONGITUDE - location.longitude);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon),
                Math.cos(lat) * Math.tan(Math.toRadians(KAABA_LATITUDE)) - Math.sin(lat) * Math.cos(dLon)));
        double ccw = -bearing;
        if (ccw <= -180)
            ccw += 360;
        return new Dms(ccw);
    }

    private static Calendar nextDay(Calendar calendar) {
        Calendar next = (Calendar) calendar.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        return next;
    }

    /**
     * Fajr (side -1) or Isha (side 1) at the depression angle. When the sun does not go that low,
     * or when a night portion is set and the angle falls farther from sunrise or sunset than it,
     * the portion is used; without a portion an unreached angle gives the middle of the night.
     */
    private double twilight(double jd, double angle, double sunTime, int side, double limit) {
        double time = event(jd, -angle, sunTime + side * 1.5, side, false);
        if (Double.isNaN(time) || (limit > 0 && side * (time - sunTime) > limit)) {
            return limit > 0 ? sunTime + side * limit : noon(jd, sunTime) + side * 12;
        }
        return time;
    }

    /**
     * Time the sun reaches the altitude (degrees) before (side -1) or after (side 1) noon. If it
     * never does: NaN, or with clamp the nearest it comes (noon when it stays below, the middle of
     * the night when it stays above).
     */
    private double event(double jd, double altitude, double guess, int side, boolean clamp) {
        double time = guess;
        for (int i = 0; i < 3; i++) {
            double dec = Math.toRadians(sun(jd, time)[0]);
            double lat = Math.toRadians(location.latitude);
            double cosH = (Math.sin(Math.toRadians(altitude)) - Math.sin(lat) * Math.sin(dec)) / (Math.cos(lat) * Math.cos(dec));
            if (!clamp && (cosH < -1 || cosH > 1))
                return Double.NaN;
            cosH = Math.max(-1, Math.min(1, cosH));
            time = noon(jd, time) + side * Math.toDegrees(Math.acos(cosH)) / 15;
        }
        return time;
    }

    /** Solar noon, with the equation of time taken at the given hour. */
    private double noon(double jd, double time) {
        return 12 + location.gmt - location.longitude / 15 - sun(jd, time)[1];
    }

    /**
     * Declination (degrees) and equation of time (hours) at the given standard-time hour of the day
     * whose 0h UT falls on Julian day jd.
     */
    private double[] sun(double jd, double time) {
        double[] sun = SunInfo.sunAt(jd + (time - location.gmt) / 24);
        return new double[]{Math.toDegrees(sun[0]), sun[1] / 60};
    }
}
