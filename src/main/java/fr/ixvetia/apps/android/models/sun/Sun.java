/*
 * Computes, once at construction, the current day's eight solar event times, from astronomical
 * dawn to evening astronomical twilight. It passes a Julian date, latitude, longitude, zone and
 * daylight-saving flag to SunInfo for each event. The string getters format the stored calendars
 * with a pattern fixed at construction, while sunrise() and sunset() return the calendars
 * themselves. Setters replace one stored time without recomputing the others.
 */
package fr.ixvetia.apps.android.models.sun;

import fr.ixvetia.apps.android.models.Settings;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Sun implements Serializable {

    /**
     * Each field holds one SunInfo result, and the matching getter dereferences it, so setting
     * null makes that getter throw NullPointerException.
     */
    GregorianCalendar astronomicalDawn, boatingDawn, civilDawn, sunrise, sunset, civilTwilight, nauticalTwilight, astronomicalTwilight;
    /**
     * No time zone is set on this formatter, so it formats in the JVM default zone.
     */
    SimpleDateFormat sdf;

    public Sun(Settings settings) {

        Calendar now = Calendar.getInstance();
        TimeZone tz = settings.getTimeZone();

        // The cast requires Calendar.getInstance() to return a GregorianCalendar; any other
        // Calendar subclass throws ClassCastException.
        double jd = SunInfo.dateToJulian((GregorianCalendar) now);
        // Daylight time is judged for the current instant only, and this one flag is reused for
        // all eight events.
        boolean dst = tz.inDaylightTime(now.getTime());
        double lat = settings.lattitude().decimal();
        double lon = settings.longitude().decimal();
        // The "hh" pattern yields hours 01 to 12 without an AM/PM marker, so 13:30 shows as 01:30.
        String format = settings.isTime24h() ? "HH:mm" : "hh:mm";

        /*
         * Morning astronomical twilight
         */
        astronomicalDawn = SunInfo.morningAstronomicalTwilightTime(jd, lat, lon, tz, dst);

        /*
         * Morning nautical twilight
         */
        boatingDawn = SunInfo.morningNauticalTwilightTime(jd, lat, lon, tz, dst);

        /*
         * Morning civil twilight
         */
        civilDawn = SunInfo.morningCivilTwilightTime(jd, lat, lon, tz, dst);

        /*
         * Sunrise
         */
        sunrise = SunInfo.sunriseTime(jd, lat, lon, tz, dst);

        /*
         * Sunset
         */
        sunset = SunInfo.sunsetTime(jd, lat, lon, tz, dst);

        /*
         * Evening civil twilight
         */
        civilTwilight = SunInfo.eveningCivilTwilightTime(jd, lat, lon, tz, dst);

        /*
         * Evening nautical twilight
         */
        nauticalTwilight = SunInfo.eveningNauticalTwilightTime(jd, lat, lon, tz, dst);

        /*
         * Evening astronomical twilight
         */
        astronomicalTwilight = SunInfo.eveningAstronomicalTwilightTime(jd, lat, lon, tz, dst);

        sdf = new SimpleDateFormat(format);

    }

    public String getAstronomicalDawn() {
        return sdf.format(astronomicalDawn.getTime());
    }

    public void setAstronomicalDawn(GregorianCalendar astronomicalDawn) {
        this.astronomicalDawn = astronomicalDawn;
    }

    public String getBoatingDawn() {
        return sdf.format(boatingDawn.getTime());
    }

    public void setBoatingDawn(GregorianCalendar boatingDawn) {
        this.boatingDawn = boatingDawn;
    }

    public String getCivilDawn() {
        return sdf.format(civilDawn.getTime());
    }

    public void setCivilDawn(GregorianCalendar civilDawn) {
        this.civilDawn = civilDawn;
    }

    public String getSunrise() {
        return sdf.format(sunrise.getTime());
    }

    public void setSunrise(GregorianCalendar sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sdf.format(sunset.getTime());
    }

    public void setSunset(GregorianCalendar sunset) {
        this.sunset = sunset;
    }

    public String getCivilTwilight() {
        return sdf.format(civilTwilight.getTime());
    }

    public void setCivilTwilight(GregorianCalendar civilTwilight) {
        this.civilTwilight = civilTwilight;
    }

    public String getNauticalTwilight() {
        return sdf.format(nauticalTwilight.getTime());
    }

    public void setNauticalTwilight(GregorianCalendar nauticalTwilight) {
        this.nauticalTwilight = nauticalTwilight;
    }

    public String getAstronomicalTwilight() {
        return sdf.format(astronomicalTwilight.getTime());
    }

    public void setAstronomicalTwilight(GregorianCalendar astronomicalTwilight) {
        this.astronomicalTwilight = astronomicalTwilight;
    }

    /**
     * Returns the stored calendar itself rather than a formatted string.
     */
    public GregorianCalendar sunrise() {
        return sunrise;
    }

    public GregorianCalendar sunset() {
        return sunset;
    }

    /**
     * Reads the day from astronomicalDawn, so it follows whatever SunInfo or setAstronomicalDawn
     * last stored there.
     */
    public int dayOfyear() {
        return astronomicalDawn.get(Calendar.DAY_OF_YEAR);
    }
}
