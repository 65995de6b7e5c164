/*
 * Builds one day's prayer times from a Jitl calculator and answers which prayer is current and
 * which comes next. The constructor asks Jitl for the day's times and lets the optional sunrise
 * and sunset calendars override chourouk and maghrib. It then wraps each time in a PrayerFacade
 * with the alarm preferences picked by PrayerName id. The next-day imsak and fajr reuse today's
 * imsak and fajr preferences. currentPrayer and getNextPrayer compare the preference-adjusted
 * times with the clock at the moment of the call.
 */
package fr.ixvetia.apps.android;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import fr.ixvetia.apps.android.jitl.DayPrayers;
import fr.ixvetia.apps.android.jitl.Jitl;

public class DayPrayersFacade {
	
	private PrayerFacade imsak;
	private PrayerFacade fajr;
	private PrayerFacade chourouk;
	private PrayerFacade dhuhur;
	private PrayerFacade asr;
	private PrayerFacade maghrib;
	private PrayerFacade isha;
	private PrayerFacade nextImsak;
	private PrayerFacade nextFajr;
	
	public DayPrayersFacade (Jitl itl, GregorianCalendar gc, ArrayList<AlarmPrefs> alarmPrefs, GregorianCalendar sunrise, GregorianCalendar sunset)
	{
		DayPrayers dp = itl.getPrayerTimes(gc);
		if (sunrise != null)
		{
			// Only hour and minute are replaced; the seconds of the calculated chourouk stay as
			// Jitl gave them, and the same holds for maghrib below.
			dp.chourouk().setHour(sunrise.get(Calendar.HOUR_OF_DAY));
			dp.chourouk().setMinute(sunrise.get(Calendar.MINUTE));
		}
		if (sunset != null)
		{
			dp.maghrib().setHour(sunset.get(Calendar.HOUR_OF_DAY));
			dp.maghrib().setMinute(sunset.get(Calendar.MINUTE));
		}
		// The preferences list is indexed by getId, so it must hold entries at indices 0 to 6 in
		// PrayerName order.
		this.imsak = new PrayerFacade(gc, itl.getImsaak(gc), PrayerName.IMSAK, alarmPrefs.get(PrayerName.IMSAK.getId()));
		this.fajr = new PrayerFacade(gc, dp.fajr(), PrayerName.FAJR, alarmPrefs.get(PrayerName.FAJR.getId()));
		this.chourouk = new PrayerFacade(gc, dp.chourouk(), PrayerName.CHOUROUK, alarmPrefs.get(PrayerName.CHOUROUK.getId()));
		this.dhuhur = new PrayerFacade(gc, dp.dhuhr(), PrayerName.DHUHUR, alarmPrefs.get(PrayerName.DHUHUR.getId()));
		this.asr = new PrayerFacade(gc, dp.asr(), PrayerName.ASR, alarmPrefs.get(PrayerName.ASR.getId()));
		this.maghrib = new PrayerFacade(gc, dp.maghrib(), PrayerName.MAGHRIB, alarmPrefs.get(PrayerName.MAGHRIB.getId()));
		this.isha = new PrayerFacade(gc, dp.isha(), PrayerName.ISHA, alarmPrefs.get(PrayerName.ISHA.getId()));
		// NEXTIMSAK has id 7, but its preferences come from the IMSAK entry, so both imsak slots
		// share one setting; the same holds for NEXTFAJR and FAJR.
		this.nextImsak = new PrayerFacade(gc, itl.getNextDayImsaak(gc), PrayerName.NEXTIMSAK , alarmPrefs.get(PrayerName.IMSAK.getId()));
		this.nextFajr = new PrayerFacade(gc, itl.getNextDayFajr(gc), PrayerName.NEXTFAJR, alarmPrefs.get(PrayerName.FAJR.getId()));
	}
	
	public PrayerFacade getSalat (PrayerName name)
	{
		// IMSAK, NEXTIMSAK, NEXTFAJR, ISHA and null all fall through to isha, since only ==, and
		// never a method call, is used on name.
		return name == PrayerName.FAJR
			? this.fajr
			: name == PrayerName.CHOUROUK
				? this.chourouk
				: name == PrayerName.DHUHUR 
					? this.dhuhur
					: name == PrayerName.ASR 
						? this.asr
						: name == PrayerName.MAGHRIB
							? this.maghrib
							: this.isha;
	}
	public PrayerFacade imsak()
	{
		return this.imsak;
	}
	public PrayerFacade fajr()
	{
		return this.fajr;
	}
	public PrayerFacade chourouk()
	{
		return this.chourouk;
	}
	public PrayerFacade dhuhr()
	{
		return this.dhuhur;
	}
	public PrayerFacade asr()
	{
		return this.asr;
	}
	public PrayerFacade maghrib()
	{
		return this.maghrib;
	}
	public PrayerFacade isha()
	{
		return this.isha;
	}
	public PrayerFacade nextImsak()
	{
		return this.nextImsak;
	}
	public PrayerFacade nextFajr()
	{
		return this.nextFajr;
	}
	
	public String getTime4Fajr(boolean f24h)
	{
		return this.fajr.getTime(f24h);
	}
	public String getTime4Chourouk(boolean f24h)
	{
		return this.chourouk.getTime(f24h);
	}
	public String getTime4Imsak(boolean f24h)
	{
		return this.imsak.getTime(f24h);
	}
	public String getTime4Dhuhur(boolean f24h)
	{
		return this.dhuhur.getTime(f24h);
	}
	public String getTime4Asr(boolean f24h)
	{
		return this.asr.getTime(f24h);
	}
	public String getTime4Maghrib(boolean f24h)
	{
		return this.maghrib.getTime(f24h);
	}
	public String getTime4Isha(boolean f24h)
	{
		return this.isha.getTime(f24h);
	}
	
	public PrayerFacade currentPrayer() {
		GregorianCalendar d = new GregorianCalendar();
		// Walks from the latest prayer back to fajr and returns the first whose adjusted time is
		// not after now. For example, at 14:00 with dhuhr at 13:30 and asr at 16:45, it returns
		// dhuhr. Before fajr it returns today's isha, and it never returns imsak or chourouk.
		return !this.isha.after(d) 
				? this.isha 
				: !this.maghrib.after(d)
					? this.maghrib
					: !this.asr.after(d)
						? this.asr 
						: !this.dhuhur.after(d)
							? this.dhuhur
							: !this.fajr.after(d)
								? this.fajr
								: this.isha;
	}

	public PrayerFacade getNextPrayer() {
		GregorianCalendar d = new GregorianCalendar();
		// Returns the first prayer still ahead, in day order, skipping chourouk. Once today's isha
		// has passed, it returns nextFajr.
		return this.fajr.after(d) 
				? this.fajr 
				: this.dhuhur.after(d)
					? this.dhuhur
					: this.asr.after(d)
						? this.asr 
						: this.maghrib.after(d)
							? this.maghrib
							: this.isha.after(d)
								? this.isha
								: this.nextFajr;
	}
}
