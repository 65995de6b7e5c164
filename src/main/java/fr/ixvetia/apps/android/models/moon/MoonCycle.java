package fr.ixvetia.apps.android.models.moon;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Computes the moon's phase, age and distance for a local date and time. It keeps no state between
 * calls.
 */
public class MoonCycle {
	
	/**
	 * After the new moon, states are numbered backwards through the cycle. They also serve as
	 * indexes into Moon.phases.
	 */
	public static final int NEW_MOON = 0,
							LAST_CRESCENT = 1,
							LAST_QUARTER = 2,
							GIBBOUS_DESC = 3,
							FULL_MOON = 4,
							GIBBOUS_ASC = 5,
							FIRST_QUARTER = 6,
							FIRST_CRESCENT = 7;
	
	//astronomical constants
	private static final double Epoch = 2444238.5;  
	private static final double Elonge = 278.833540;  
	private static final double Elongp = 282.596403;  
	private static final double Eccent = 0.016718;  
	private static final double Sunsmax = 1.495985e8;  
	private static final double Sunangsiz = 0.533128;  
	private static final double Mmlong= 64.975464;  
	private static final double Mmlongp = 349.383063;  
	private static final double Mecc = 0.054900;  
	private static final double Mangsiz = 0.5181;  
	private static final double Msmax = 384401;  
	private static final double Synmonth = 29.53058868;  
	private static final double EPSILON = 0.000001;
	
	/**
	 * Recupere l'etat de la lune
	 * @param int year
	 * @param int month
	 * @param int day
	 * @param int hours
	 * @param int minutes
	 * @param int seconds
	 * @return MoonPhase
	 */
    public MoonPhase phase(int year, int month, int day, int hours, int minutes, int seconds) {
    	
    	// Month is 1 to 12 here. The fields are read in the device's default time zone.
    	GregorianCalendar calendar = new GregorianCalendar(year, (month - 1), day, hours, minutes, seconds);

		// Whole seconds since the Unix epoch, with milliseconds dropped.
		long time = calendar.getTimeInMillis()/1000;
		double pdate = jtime(time) - Epoch;        // Days since the epoch

		// Sun's mean anomaly (360 / 365.2422 degrees per day)
		double smanom = fixangle(fixangle(0.9856473320990837 * pdate) + Elonge - Elongp);

		// Kepler resolution
		double sdate = kepler(smanom, Eccent);

		// Sun's true anomaly, the root holds (1 + Eccent) / (1 - Eccent)
		double tanom = 2 * todeg(Math.atan(Math.sqrt(1.0340044870138985) * Math.tan(sdate / 2)));

		// Sun's geocentric ecliptic longitude
		double slong = fixangle(Elongp + tanom);

		// Orbital distance factor, divided by 1 - Eccent * Eccent
		double orbfactor = (1 + Eccent * Math.cos(torad(tanom))) / 0.999720508476;
		double smdist = Sunsmax / orbfactor;
		double sangdia = orbfactor * Sunangsiz;

		// Moon's mean longitude
		double mlong = fixangle(13.1763966 * pdate + Mmlong);

		// Moon's mean anomaly
		double mmanom = fixangle(mlong - 0.1114041 * pdate - Mmlongp);

		// Evection
		double evection = 1.2739 * Math.sin(torad(2 * (mlong - slong) - mmanom));

		// Annual equation
		double annual = 0.1858 * Math.sin(torad(smanom));

		// Correction term
		double correction = 0.37 * Math.sin(torad(smanom));

		// Corrected anomaly
		double canom = mmanom + evection - annual - correction;

		// Equation of the centre
		double centre = 6.2886 * Math.sin(torad(canom));

		// Another correction term
		double correction2 = 0.214 * Math.sin(torad(2 * canom));

		// Corrected longitude
		double clong = mlong + evection + centre - annual + correction2;

		// Variation
		double variation = 0.6583 * Math.sin(torad(2 * (clong - slong)));

		// Moon's true longitude
		double tlong = clong + variation;

		// Age of the moon in degrees
		double moonAge = tlong - slong;

		// Illumination part
		double pphase = (1 - Math.cos(torad(moonAge))) / 2;

		// Moon's distance, the numerator is Msmax * (1 - Mecc * Mecc)
		double mmdist = 383242.41154199 / (1 + Mecc * Math.cos(torad(canom + centre)));
		double mangdia = Mangsiz / (mmdist / Msmax);

		// fixangle keeps the age angle in [0, 360), so mage runs from 0 to just under Synmonth
		// days; 180 degrees gives about 14.77 days.
		double mage = fixangle(moonAge) / 360 * Synmonth;             // Moon's age  
		// Percent of the cycle, from 0 to under 100; 180 degrees gives 50.
		double ratio = mage * 100 / Synmonth;
		double mpfrac2 = fixangle(moonAge) / 360.0;
		double mpfrac = mpfrac2;

		return new MoonPhase(pphase, mage, mmdist, mangdia, smdist, sangdia, mpfrac, mpfrac2, ratio);
	}
	
	/**
	 * Reduces any angle, negative ones too, into [0, 360): -30 gives 330 and 725 gives 5.
	 */
	double fixangle(double a) 
	{
		return (a-(360.0)*(Math.floor((a)/(360.0))));
	}  

	
	// Calculates Eccentric Anomaly from Mean Anomaly
	// Returns angle in radians
	double kepler(double m, double ecc) 
	{
		double e, delta;

		// The mean anomaly is converted to radians as well, so the loop and EPSILON both work in
		// radians.
		e = m = torad(m);
		do
		{
			// Newton step on E - ecc * sin(E) = M. The loop stops once the residual is within
			// EPSILON.
			delta = e - ecc * Math.sin(e) - m;
			e -= delta/(1-ecc * Math.cos(e));
		} while (Math.abs(delta)>EPSILON);
		
		return e;
	}

	/**
	 * Recupere l'etat de la lune
	 * @See Date
	 * @return MoonPhase
	 */
    public MoonPhase phase(Date date) {
		// Date getters count years from 1900 and months from 0, hence the offsets.
		return phase(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
    }
    
	/**
	 * Recupere l'etat de la lune
	 * @See GregorianCalendar
	 * @return MoonPhase
	 */
    public MoonPhase phase(GregorianCalendar calendar) {
		 // Calendar months start at 0. The fields are reinterpreted in the default time zone, not
		 // the calendar's own.
		 return phase(
        		calendar.get(GregorianCalendar.YEAR), 
        		(calendar.get(GregorianCalendar.MONTH) + 1),
        		calendar.get(GregorianCalendar.DAY_OF_MONTH), 
        		calendar.get(GregorianCalendar.HOUR_OF_DAY),
        		calendar.get(GregorianCalendar.MINUTE), 
        		calendar.get(GregorianCalendar.SECOND)
        );
    }
	
	// Julian date from a Unix time in seconds
	double jtime(double t) {
		// There are 86400 seconds per day, and the offset is the Julian date at Unix time 0.
		return (t/86400.0 + 2440587.5);
	}

	double todeg(double x) {
		return x * (180 / Math.PI);
	}

	double torad(double x) {
		return x * (Math.PI / 180);
	}

}
