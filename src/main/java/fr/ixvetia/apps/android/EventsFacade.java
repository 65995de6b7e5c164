package fr.ixvetia.apps.android;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import fr.ixvetia.apps.android.models.IslamicCalendar;

/**
 * Gregorian dates of the yearly Islamic events for the reference date's hijri year.
 */
public class EventsFacade {
	/**
	 * Jours particuliers durant l'année
	 */
	private GregorianCalendar gc;
	private List<GregorianCalendar> events;
	private List<String> eventsName;
	private IslamicCalendar ic;
	private IslamicCalendar today;
	
	
	/**
	 * Achoura 10 mouharram
	 * Chaabane 1er
	 * Ramadan 1
	 * Al-Qadr 27
	 * Aïd el fitr 1 chawwal
	 * Chawal 3 jours
	 * Arafate 9 dhul hija
	 * Aïd El Adha 10 dhul hija
	 */
	public static final int ACHOURA = 0;
	/**
	 * These values are also list indices. They must stay contiguous from 0 and match the order of
	 * the add calls below.
	 */
	public static final int CHAABANE = 1;
	public static final int RAMADAN = 2;
	public static final int LEILA_AL_QADR = 3;
	public static final int AID_EL_FITR = 4;
	public static final int CHAWAL = 5;
	public static final int ARAFATE = 6;
	public static final int AID_EL_ADHA = 7;
	
	/**
	 * Constructeur
	 * @param date : date de référence
	 * @param hijriCorrection : correction en nombre de jour à apporter au calendrier hijri
	 */
	public EventsFacade (GregorianCalendar date, int hijriCorrection)
	{
		// La date de référence
		this.events 	= new ArrayList<GregorianCalendar>();
		this.eventsName = new ArrayList<String>();
		this.gc 		= date;
		this.ic			= IslamicCalendar.getInstance(date, hijriCorrection);
		// ic moves on to the events' year below; today keeps the hijri date of the reference date.
		this.today		= IslamicCalendar.getInstance(date, hijriCorrection);
		
		// Passage à l'année hijri suivante si le 10 du 12ème mois est passé
		GregorianCalendar cal = IslamicCalendar.toGregorian(new IslamicCalendar(this.ic.getYear(), 12, 10));
		cal.add(GregorianCalendar.DAY_OF_MONTH, -hijriCorrection);
		// Once 10 Dhul Hija of the current hijri year is before the reference date, every event is
		// taken from the following hijri year. getHYear then returns that following year.
		if (cal.before(this.gc))
			this.ic.setYear(this.ic.getYear() + 1);
		
		//eventsName
		this.eventsName.add(ACHOURA,"'achoura");
		this.eventsName.add(CHAABANE,"Chaabane");
		this.eventsName.add(RAMADAN,"Ramadan");
		this.eventsName.add(LEILA_AL_QADR,"Leilah-al-Qadr");
		this.eventsName.add(AID_EL_FITR,"A\u00efd el-Fitr");
		this.eventsName.add(CHAWAL,"Chawal");
		this.eventsName.add(ARAFATE,"'arafate");
		this.eventsName.add(AID_EL_ADHA,"A\u00efd Adha");

		// In this list order, the dates run chronologically through the hijri year (months 1, 8,
		// 9, 9, 10, 10, 12, 12).
		this.events.add(ACHOURA, IslamicCalendar.toGregorian(new IslamicCalendar(this.ic.getYear(), 1, 10)));
		this.events.add(CHAABANE,IslamicCalendar.toGregorian(new IslamicCalendar(this.ic.getYear(), 8, 1)));
		this.events.add(RAMADAN,IslamicCalendar.toGregorian(new IslamicCalendar(this.ic.getYear(), 9, 1)));
		this.events.add(LEILA_AL_QADR,IslamicCalendar.toGregorian(new IslamicCalendar(this.ic.getYear(), 9, 27)));
		this.events.add(AID_EL_FITR,IslamicCalendar.toGregorian(new IslamicCalendar(this.ic.getYear(),10, 1)));
		this.events.add(CHAWAL,IslamicCalendar.toGregorian(new IslamicCalendar(this.ic.getYear(), 10, 3)));
		this.events.add(ARAFATE,IslamicCalendar.toGregorian(new IslamicCalendar(this.ic.getYear(), 12, 9)));
		this.events.add(AID_EL_ADHA,IslamicCalendar.toGregorian(new IslamicCalendar(this.ic.getYear(), 12, 10)));
		// Each date moves back by the correction, so that its corrected hijri date is the event's.
		for (GregorianCalendar event : this.events) event.add(GregorianCalendar.DAY_OF_MONTH, -hijriCorrection);
	}

	public String getEvent(int celebration) {
		 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
		 return sdf.format(this.events.get(celebration).getTime());
	}
	public GregorianCalendar getEventDate(int celebration) {
		 return this.events.get(celebration);
	}
	public String getEventName(int celebration)
	{
		return this.eventsName.get(celebration);
	}
	/**
	 * Returns the index of the first event strictly after the reference date. It falls back to 0
	 * (ACHOURA) when none is.
	 */
	public int getNextEvents()
	{
		for (int i=0; i < this.events.size(); i++)
			if (this.gc.before(this.getEventDate(i)))
				return i;
		return 0;
	}
	public int getGYear()
	{
		return this.gc.get(GregorianCalendar.YEAR);
	}
	public int getHYear()
	{
		return this.ic.getYear();
	}
	public String getDate()
	{
		return this.today.getLatin();
	}
	public String[] getDateDetails()
	{
		return this.today.getLatinDetails();
	}
}
