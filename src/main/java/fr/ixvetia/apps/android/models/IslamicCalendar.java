package fr.ixvetia.apps.android.models;

import fr.ixvetia.apps.android.datas.HijriDay;
import fr.ixvetia.apps.android.datas.HijriMonth;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Classe permettant la gestion du calendrier islamique.
 * 
 */
public class IslamicCalendar {
	int day;
	int month;
	int year;
	int dayOfWeek;

	/**
	 * This is the Gregorian switch date, 15 October 1582, packed as yyyyMMdd.
	 */
	public static final Float GREG_DATE = new Float(15821015);

	public HijriMonth getMonthName(int index) {
		return HijriMonth.index(index);
	}

	public HijriDay getDayName(int index) {
		return HijriDay.index(index);
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Construteur surchargé
	 * 
	 * @param year annee
	 * @param month mois
	 * @param day jour
	 */
	public IslamicCalendar(int year, int month, int day) {
		this.day = day;
		this.month = month;
		this.year = year;
	}

	/**
	 * 
	 * @param today la date à convertir
	 * @param offset jour de movement
	 * @return la date Islamique utilisateur
	 */
	public static IslamicCalendar getInstance(Calendar today, int offset) {
		IslamicCalendar calendar;
		// The weekday is read before the shift, so it belongs to today, not to the shifted date.
		// Subtracting 1 maps Calendar's Sunday=1..Saturday=7 to 0..6.
		int dow = today.get(Calendar.DAY_OF_WEEK);
		Calendar shifted = (Calendar) today.clone();
		shifted.add(Calendar.DAY_OF_MONTH, offset);
		calendar = IslamicCalendar.getInstance(shifted);
		calendar.setDayOfWeek(dow - 1);
		return calendar;
	}

	/**
	 * Permet convrtir la date grégorienne en date isalamique.
	 * 
	 * @param today
	 *            la date à convertir
	 * @return la date Islamique aujourd'hui
	 */
	public static IslamicCalendar getInstance(Calendar today) {
		int day = today.get(Calendar.DATE);
		int month = today.get(Calendar.MONTH) + 1;
		int year = today.get(Calendar.YEAR);
		int jd;
		// Dates from 15 October 1582 on use the Gregorian Julian-day formula, and earlier ones use
		// the Julian-calendar formula.
		if ((year > 1582) || ((year == 1582) && (month > 10))
				|| ((year == 1582) && (month == 10) && (day > 14))) {
			// (month - 14) / 12 is int division truncating toward zero. It gives -1 for January
			// and February and 0 otherwise, so those two months are counted at the end of the
			// previous year.
			jd = (1461 * (year + 4800 + intPart((month - 14) / 12))) / 4
					+ intPart((367 * (month - 2 - 12 * intPart((month - 14) / 12)))
							/ 12) - intPart((3 * intPart((year + 4900 + intPart((month - 14) / 12)) / 100)) / 4)
					+ day - 32075 + 0;

		} else {
			jd = 367 * year - intPart(7 * (year + 5001 + intPart((month - 9) / 7)) / 4)
					+ intPart(275 * month / 9) + day + 1729777 + 0;
		}

		// A Julian day number mod 7 is 0 on Monday, so here Monday gives 1 and Sunday gives 7.
		int dwk = ((jd + 0) % 7) + 1;
		// 1948440 is the Julian day of the Hijri epoch, and 10631 is the number of days in one
		// 30-year cycle. n counts whole cycles and l is the day within the cycle.
		int l = jd - 1948440 + 10632;
		int n = intPart((l - 1) / 10631);
		l = (l - (10631 * n)) + 354;
		int ja = (intPart((10985 - l) / 5316)) * (intPart((50 * l) / 17719))
				+ (intPart(l / 5670)) * (intPart((43 * l) / 15238));
		l = (l - ((intPart((30 - ja) / 15)) * (intPart((17719 * ja) / 50))) - ((intPart(ja / 16))
				* (intPart((15238 * ja) / 43))) + 29);
		// Here l is the day of the year plus 29. So l = 30 gives month 24*30/709 = 1 and day 30 -
		// 709/24 = 1.
		month = intPart((24 * l) / 709);
		day = l - intPart((709 * month) / 24);
		year = (30 * n) + ja - 30;
		IslamicCalendar calendar = new IslamicCalendar(year, month, day);
		calendar.setDayOfWeek(dwk);
		return calendar;
	}

	/**
	 * Retourne la partie entière de la valeur, avec une tolérance sur l'arrondi.
	 * 
	 * @param x
	 *            La division
	 * @return l'entier
	 */
	static int intPart(double x) {
		// Rounds toward zero with a 1e-7 margin, so 2.9999999 counts as 3 and -0.5 gives 0. The
		// calls in this class pass int quotients that Java has already truncated.
		if (x < -0.0000001) {
			return (int) Math.ceil(x - 0.0000001);
		}
		return (int) Math.floor(x + 0.0000001);
	}

	/**
	 * Convertit la date islamique en date grégorienne.
	 * 
	 * @param hijri
	 *            Date islamique
	 * @return la date grégorienne associée.
	 */
	public static GregorianCalendar toGregorian(IslamicCalendar hijri) {
		int yr = hijri.getYear();
		int mon = hijri.getMonth();
		int day = hijri.getDay();
		// This converts a Hijri date to a Julian day. (11*yr+3)/30 counts the leap days of the
		// 30-year cycle, and months alternate 30 and 29 days from the first month on.
		int jd = intPart((11 * yr + 3) / 30) + 354 * yr + 30
				* mon - intPart((mon - 1) / 2) + day + 1948440
				- 385 + 0;
		// 2299160 is the last Julian day before 15 October 1582. Later days use the Gregorian
		// inverse and earlier days the Julian one.
		if (jd > 2299160) {
			int l = jd + 68569;
			int n = intPart((4 * l) / 146097);
			l = l - intPart(((146097 * n) + 3) / 4);
			int i = intPart((4000 * (l + 1)) / 1461001);
			
			l = l - intPart((1461 * i) / 4) + 31;
			int j = intPart((80 * l) / 2447);
			day = l - intPart((2447 * j) / 80);
			l = intPart(j / 11);
			mon = j + 2 - 12 * l;
			yr = 100 * (n - 49) + i + l;
		} else {
			int j = jd + 1402;
			int k = intPart((j - 1) / 1461);
			int l = j - 1461 * k;
			int n = intPart((l - 1) / 365) - intPart(l / 1461);
			int i = l - 365 * n + 30;
			j = intPart((80 * i) / 2447);
			day = i - intPart((2447 * j) / 80);
			i = intPart(j / 11);
			mon = j + 2 - 12 * i;
			yr = 4 * k + n + i - 4716;
		}
		// GregorianCalendar months are 0-based, hence the decrement.
		return (new GregorianCalendar(yr, --mon, day));
	}

	/**
	 * Recupere le detail de la date islamique en latin.
	 * 
	 * @return une tableau de 4 cases
	 */
	
	public String[] getLatinDetails() {
		// The order is weekday, day, month name, year. The weekday is dayOfWeek as stored, whose
		// range depends on which getInstance built the object.
		return new String[] {/* jour */getDayName(this.dayOfWeek).latin(),
				/* date */this.day + "",/* mois */getMonthName(this.month).latin(), /* année */this.year
						+ "" };
	}
	
	/**
	 * Recupere le detail de la date islamique en arabe.
	 * 
	 * @return une tableau de 4 cases
	 */
	
	public String[] getArabicnDetails() {
		return new String[] {/* jour */getDayName(this.dayOfWeek).arabic(),
				/* date */this.day + "",/* mois */getMonthName(this.month).arabic(), /* année */this.year
						+ "" };
	}

	/**
	 * Recupere les elements de la date islamique en latin.
	 * 
	 * @return date latin au format 'jjjj jj mmmm aaaa'
	 */
	public String getLatin() {
		return getDayName(this.dayOfWeek).latin() + " " + this.day + " "
						+ getMonthName(this.month).latin() + " " + this.year;
	}
	
	

	/**
	 * Recupere les elements de la date islamique en arabe.
	 * 
	 * @return date Arabe au format 'jjjj jj mmmm aaaa'
	 */
	public String getArabic() {
		return getDayName(this.dayOfWeek).arabic() + " " + this.day  + " "
						+ getMonthName(this.month).arabic() + " " + this.year;
	}

	/**
	 * Recupere les elements du mois en cours (moiS AAAA).
	 * 
	 * @return chaîne de caractères d'affichage
	 */
	public String getMonthLatin() {
		return getMonthName(this.month).latin() + " " + this.year;
	}
	
	/**
	 * Recupere les elements du mois suivant (moiS AAAA).
	 * 
	 * @return chaîne de caractères d'affichage
	 */
	public String getNextMonthLatin() {
		return getMonthName(this.month % 12 + 1).latin() + " " + (this.year + this.month / 12);
	}

	/**
	 * Recupere les elements du mois suivant en arabe (moiS AAAA).
	 * 
	 * @return chaîne de caractères d'affichage
	 */
	public String getNextMonthArabic() {
		return getMonthName(this.month % 12 + 1).arabic() + " " + (this.year + this.month / 12);
	}

	/**
	 * Recupere les elements du mois en cours en arabe (moiS AAAA).
	 * 
	 * @return chaîne de caractères d'affichage
	 */
	public String getMonthArabic() {
		return getMonthName(this.month).arabic() + " " + this.year;
	}
	
}
