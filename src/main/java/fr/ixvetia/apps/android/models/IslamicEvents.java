/*
 * Builds the Gregorian dates of eight Islamic events for one Hijri year and tells which one comes
 * next after a given date. The constructor does all the work: it turns gc, with its day offset,
 * into a Hijri date and keeps the current Hijri year or takes the next one by checking month 12,
 * day 10. It then fills two parallel lists indexed by the int constants. Later calls only read
 * those lists, the stored gc and the two IslamicCalendar values.
 */
package fr.ixvetia.apps.android.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class IslamicEvents {

	/**
	 * The constants are list indices, so they must stay 0 to 7 in this order, because each
	 * add(index, …) in the constructor needs the index to equal the current list size.
	 */
	public static final int ACHOURA = 0;
	public static final int CHAABANE = 1;
	public static final int RAMADAN = 2;
	public static final int LEILA_AL_QADR = 3;
	public static final int AID_EL_FITR = 4;
	public static final int CHAWAL = 5;
	public static final int ARAFATE = 6;
	public static final int AID_EL_ADHA = 7;

	private List<GregorianCalendar> events = new ArrayList<GregorianCalendar>();
	private List<String> eventsName = new ArrayList<String>();
	

	private GregorianCalendar gc;
	private IslamicCalendar ic;
	private IslamicCalendar today;

	/**
	 * The Hijri year comes from gc shifted by offset, and each event's date is moved back by offset
	 * days, so that its corrected Hijri date is the event's.
	 */
	public IslamicEvents(GregorianCalendar gc, int offset) {
		this.gc = gc;
		ic = IslamicCalendar.getInstance(gc, offset);
		// ic moves on to the events' year below; today keeps the Hijri date of gc.
		today = IslamicCalendar.getInstance(gc, offset);
		/*
		 * Mise en place des événements : si l'Aïd Adha (12.10) de l'année
		 * hégirienne est déjà passé, on prend l'année suivante.
		 */
		GregorianCalendar adha = IslamicCalendar.toGregorian(new IslamicCalendar(ic.getYear(), 12, 10));
		adha.add(Calendar.DAY_OF_MONTH, -offset);
		// The converted dates fall at midnight while gc keeps its time of day, so on the day of
		// Adha any later hour counts as passed and the next year is used.
		if (adha.before(this.gc)) {
			ic.setYear(ic.getYear() + 1);
		}
		eventsName.add(ACHOURA, "'achoura");
		eventsName.add(CHAABANE, "Chaabane");
		eventsName.add(RAMADAN, "Ramadan");
		eventsName.add(LEILA_AL_QADR, "Leilah-al-Qadr");
		eventsName.add(AID_EL_FITR, "Aïd el-Fitr");
		eventsName.add(CHAWAL, "Chawal");
		eventsName.add(ARAFATE, "'arafate");
		eventsName.add(AID_EL_ADHA, "Aïd Adha");
		// The month and day pairs rise through the year, which lets getNextEvents take the first
		// later date as the soonest.
		events.add(ACHOURA, IslamicCalendar.toGregorian(new IslamicCalendar(ic.getYear(), 1, 10)));
		events.add(CHAABANE, IslamicCalendar.toGregorian(new IslamicCalendar(ic.getYear(), 8, 1)));
		events.add(RAMADAN, IslamicCalendar.toGregorian(new IslamicCalendar(ic.getYear(), 9, 1)));
		events.add(LEILA_AL_QADR, IslamicCalendar.toGregorian(new IslamicCalendar(ic.getYear(), 9, 27)));
		events.add(AID_EL_FITR, IslamicCalendar.toGregorian(new IslamicCalendar(ic.getYear(), 10, 1)));
		events.add(CHAWAL, IslamicCalendar.toGregorian(new IslamicCalendar(ic.getYear(), 10, 3)));
		events.add(ARAFATE, IslamicCalendar.toGregorian(new IslamicCalendar(ic.getYear(), 12, 9)));
		events.add(AID_EL_ADHA, IslamicCalendar.toGregorian(new IslamicCalendar(ic.getYear(), 12, 10)));
		for (GregorianCalendar event : events) event.add(Calendar.DAY_OF_MONTH, -offset);

	}
	
	
	public String getEvent(int event){
		return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(events.get(event).getTime());
	}
	public GregorianCalendar getEventDate(int event){
		return events.get(event);
	}
	
	
	public String getEventName(int event){
		return eventsName.get(event);
	}
	
	/**
	 * Returns the first index whose date lies strictly after gc, or 0 when none does.
	 */
	public int getNextEvents(){
		for(int i=0; i<events.size();i++){
			if(gc.before(getEventDate(i))){
				return i;
			}
		}
		return 0;
	}
	
	public int getGYear() {
		return  gc.get(Calendar.YEAR);
	}
	
	/**
	 * This is the events' year, one above today's Hijri year once Adha has passed, so it can
	 * differ from the year shown by getDate.
	 */
	public int getHYear() {
		return  ic.getYear();
	}
	
	public String getDate() {
		return  today.getLatin();
	}
	
	public String[] getDateDetails() {
		return  today.getLatinDetails();
	}
	
	public String getNextEventName(){
		return getEventName(getNextEvents());
	}
	
	public String getNextEventDate(){
		return getEvent(getNextEvents());
	}

}
