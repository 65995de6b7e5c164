/*
 * Holds one prayer time in two forms: computedDate is the calculated time on the given day, and
 * reviewedDate is that time after the user's alarm preferences. The constructor copies the date
 * and moves the two next-day slots one day ahead, renaming them to IMSAK and FAJR. It sets the
 * calculated hour, minute and second, then calls update, which can be called again later with new
 * preferences. The formatting methods derive display strings from reviewedDate, including the mute
 * and pre-adhan windows around it.
 */
package fr.ixvetia.apps.android;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import fr.ixvetia.apps.android.jitl.Prayer;

public class PrayerFacade {
	
	// Variables membres
	private PrayerName name;
	private GregorianCalendar reviewedDate;
	private GregorianCalendar computedDate;
	private AlarmPrefs preferences;
	private final SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * "hh" is the 1 to 12 hour with no AM/PM marker, so 15:05 prints as "03:05".
	 */
	private final SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm", Locale.getDefault());
	
	// Constructeur
	public PrayerFacade(GregorianCalendar date, Prayer prayer, PrayerName name, AlarmPrefs alarmPrefs) {
		this.name = name;
		// Both calendars are copies, so the adds and sets below leave the caller's date untouched.
		this.computedDate = (GregorianCalendar) date.clone();
		this.reviewedDate = (GregorianCalendar) date.clone();
		// Because the name is rewritten, info never returns NEXTIMSAK or NEXTFAJR.
		if (name == PrayerName.NEXTIMSAK)
		{
			this.computedDate.add(GregorianCalendar.DAY_OF_MONTH, 1);
			this.reviewedDate.add(GregorianCalendar.DAY_OF_MONTH, 1);
			this.name = PrayerName.IMSAK;
		}
		else if (name == PrayerName.NEXTFAJR)
		{
			this.computedDate.add(GregorianCalendar.DAY_OF_MONTH, 1);
			this.reviewedDate.add(GregorianCalendar.DAY_OF_MONTH, 1);
			this.name = PrayerName.FAJR;
		}
		// Only hour, minute and second are set; the milliseconds stay those of the given date.
		this.computedDate.set(GregorianCalendar.HOUR_OF_DAY, prayer.getHour());
		this.computedDate.set(GregorianCalendar.MINUTE, prayer.getMinute());
		this.computedDate.set(GregorianCalendar.SECOND, prayer.getSecond());
		this.update(alarmPrefs);
	}
	public void update (AlarmPrefs alarmPrefs)
	{
		this.preferences = alarmPrefs;
		// The day comes back from computedDate first, so a delay that rolled past midnight is not
		// counted twice.
		this.reviewedDate.set(this.computedDate.get(GregorianCalendar.YEAR), this.computedDate.get(GregorianCalendar.MONTH), this.computedDate.get(GregorianCalendar.DAY_OF_MONTH));
		// Calcul de la date de la prière suivant l'option de réglage
		if (alarmPrefs.isFixedSalat())
		{
			this.reviewedDate.set(GregorianCalendar.HOUR_OF_DAY, alarmPrefs.getFixedHour());
			this.reviewedDate.set(GregorianCalendar.MINUTE, alarmPrefs.getFixedMinute());
		}
		else
		{
			this.reviewedDate.set(GregorianCalendar.HOUR_OF_DAY, this.computedDate.get(GregorianCalendar.HOUR_OF_DAY));
			// The lenient calendar rolls an out-of-range minute over: 12:50 with a delay of 15
			// becomes 13:05, and a negative delay moves back the same way.
			this.reviewedDate.set(GregorianCalendar.MINUTE, this.computedDate.get(GregorianCalendar.MINUTE) + alarmPrefs.getDelay());
		}
	}
	// Méthodes
	public PrayerName info()
	{
		return this.name;
	}
	public GregorianCalendar date()
	{
		return this.reviewedDate;
	}
	public GregorianCalendar computedDate()
	{
		return this.computedDate;
	}
	public boolean after (GregorianCalendar d)
	{
		// The test is strict, so at the exact reviewed instant the prayer no longer counts as
		// after.
		return this.reviewedDate.after(d);
	}
	public String reviewedString()
	{
		return this.sdf24.format(this.reviewedDate.getTime());
	}
	public String computedString()
	{
		return this.sdf24.format(this.computedDate.getTime());		
	}
	public AlarmPrefs preferences()
	{
		return this.preferences;
	}
	public String getTime(boolean f24h)
	{
		// Formats the adjusted reviewedDate, not the calculated time.
		return f24h ? this.sdf24.format(this.date().getTime()) : this.sdf12.format(this.date().getTime());
	}
	public int getHours()
	{
		return this.date().get(GregorianCalendar.HOUR_OF_DAY); 
	}
	public int getMinutes()
	{
		return this.date().get(GregorianCalendar.MINUTE);
	}
	public String dateMuteEnd(boolean f24h) {
		GregorianCalendar c = (GregorianCalendar)this.reviewedDate.clone();
		c.add(GregorianCalendar.MINUTE, this.preferences.getSalatSilentEnd());
		return f24h ? this.sdf24.format(c.getTime()) : this.sdf12.format(c.getTime());
	}
	/**
	 * Starts the silent-start minutes before the prayer, as the mute alarm is armed, while dateMuteEnd
	 * ends the silent-end minutes after it. For example, 15 and 20 at 13:00 give 12:45 - 13:20.
	 */
	public String dateMuteStart(boolean f24h)
	{
		GregorianCalendar c = (GregorianCalendar)this.reviewedDate.clone();
		c.add(GregorianCalendar.MINUTE, this.preferences.getSalatSilentStart() * -1);
		return f24h ? this.sdf24.format(c.getTime()) : this.sdf12.format(c.getTime());
	}
	public String datePreAdhanStart(boolean f24h) {
		GregorianCalendar c = (GregorianCalendar)this.reviewedDate.clone();
		c.add(GregorianCalendar.MINUTE, this.preferences.getPreAdhanDelay() * -1);
		return f24h ? this.sdf24.format(c.getTime()) : this.sdf12.format(c.getTime());
	}
	public String datePreAdhanEnd(boolean f24h) {
		GregorianCalendar c = (GregorianCalendar)this.reviewedDate.clone();
		// The end offset is duration minus delay, so the window starts delay minutes before the
		// prayer and lasts duration minutes: with delay 10 and duration 15 at 13:00, it runs from
		// 12:50 to 13:05.
		c.add(GregorianCalendar.MINUTE, this.preferences.getPreAdhanDuration() - this.preferences.getPreAdhanDelay());
		return f24h ? this.sdf24.format(c.getTime()) : this.sdf12.format(c.getTime());
	}
	public String datePreAdhan(boolean is24h)
	{
		// A disabled option shows a placeholder range instead of times; dateMute below does the
		// same.
		return this.preferences.isPreAdhan() 
				? this.datePreAdhanStart(is24h) + " - " + this.datePreAdhanEnd(is24h) 
				: "--:-- - --:--"; 
	}
	public String dateMute(boolean is24h)
	{
		return this.preferences.isSalatSilent() 
				? this.dateMuteStart(is24h) + " - " + this.dateMuteEnd(is24h) 
				: "--:-- - --:--"; 
	}
}
