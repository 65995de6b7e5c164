/*
 * Computes eight solar event times for one date and place in the constructor through SunInfo and
 * keeps them as calendars. All eight use a single Julian day and a single daylight-saving flag.
 * The string getters format the stored calendar as 24-hour HH:mm, and the setters replace a stored
 * value. sunrise() and sunset() hand the raw calendars to Time4SalatImpl, which passes them on to
 * DayPrayersFacade.
 */
package fr.ixvetia.apps.android;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import fr.ixvetia.apps.android.models.sun.SunInfo;

public class SunFacade {
	/**
	 * One formatter per instance, using the default locale and the JVM default time zone rather
	 * than the timeZone argument; Time4SalatImpl passes the device default zone, so the two agree
	 * there.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	GregorianCalendar astronomicalDawn;
	GregorianCalendar boatingDawn;
	GregorianCalendar civilDawn;
	GregorianCalendar sunrise;
	GregorianCalendar sunset;
	GregorianCalendar civilTwilight;
	GregorianCalendar nauticalTwilight;
	GregorianCalendar astronomicalTwilight;

	public SunFacade(TimeZone timeZone, GregorianCalendar date, Double lattitude, Double longitude) {
		// Computed once and reused so that all eight events refer to the same day.
		double julianDay = SunInfo.dateToJulian(date);

		// DST is judged at the instant held by date in the given zone, and that single flag is
		// applied to every event of the day.
		boolean isDayLightSavingTime = timeZone.inDaylightTime(date.getTime());
		astronomicalDawn = SunInfo.morningAstronomicalTwilightTime(julianDay,
				lattitude, longitude, timeZone, isDayLightSavingTime);
		// Despite its name, this field holds the morning nautical twilight time.
		boatingDawn = SunInfo.morningNauticalTwilightTime(julianDay, lattitude,
				longitude, timeZone, isDayLightSavingTime);
		civilDawn = SunInfo.morningCivilTwilightTime(julianDay, lattitude,
				longitude, timeZone, isDayLightSavingTime);
		sunrise = SunInfo.sunriseTime(julianDay, lattitude, longitude, timeZone, isDayLightSavingTime);
		sunset = SunInfo.sunsetTime(julianDay, lattitude, longitude, timeZone,isDayLightSavingTime);
		civilTwilight = SunInfo.eveningCivilTwilightTime(julianDay, lattitude,
				longitude, timeZone, isDayLightSavingTime);
		nauticalTwilight = SunInfo.eveningNauticalTwilightTime(julianDay, lattitude,
				longitude, timeZone, isDayLightSavingTime);
		astronomicalTwilight = SunInfo.eveningAstronomicalTwilightTime(julianDay, lattitude,
				longitude, timeZone, isDayLightSavingTime);
	}

	/**
	 * Formats whatever calendar is stored at call time, so an earlier setter call changes the
	 * result.
	 */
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
	 * Unlike getSunrise, this returns the calendar itself rather than a formatted string.
	 */
	public GregorianCalendar sunrise() {
		return sunrise;
	}
	public GregorianCalendar sunset() {
		return sunset;
	}
}
