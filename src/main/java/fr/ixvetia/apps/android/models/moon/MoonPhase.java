package fr.ixvetia.apps.android.models.moon;

/**
 * Description d'une phase lunaire
 */
public class MoonPhase {

	/**
	 * Fraction of illuminated disc  
	 */
	public double pphase;

	/**
	 * Moon's age
	 */
	public double mage ;

	/**
	 * Distance in kilometers from the center of the Earth
	 */
	public double dist;

	/**
	 * Angular diameter
	 */
	public double angdia;

	/**
	 * Distance in kilometers from the center of the sun
	 */
	public double sudist;

	/**
	 * Solar angular size, in degrees
	 */
	public double suangdia ;

	/**
	 * Fraction of the phase
	 */
	public double mpfrac ;

	/**
	 * Fraction of the phase
	 */
	public double mpfrac2;

	/**
	 * Phase of the moon
	 */
	public double ratio;

	/**
	 * Getter of the phase
	 * @return double
	 */
	public double getRatio()
	{
		return ratio;
	}

	/**
	 * Setter of the phase
	 * @param r double
	 */
	public void setRatio(double r)
	{
		// getMoonState reads ratio, so changing it changes the state returned.
		ratio = r;
	}

	/**
	 * Constructeur
	 */
	public MoonPhase()
	{

	}

	/**
	 * Constructeur
	 */
	public MoonPhase(double pphase, double mage , double dist, double angdia, double sudist, double suangdia, double mpfrac, double mpfrac2, double ratio)
	{
		// The argument order must match the call in MoonCycle.phase. All arguments are doubles, so
		// the compiler would not catch a swap.
		this.pphase = pphase;
		this.mage = mage;
		this.dist = dist;
		this.angdia = angdia;
		this.sudist = sudist;
		this.suangdia = suangdia;
		// MoonCycle passes the same value for mpfrac and mpfrac2: a fraction of the cycle in [0,
		// 1).
		this.mpfrac = mpfrac;
		this.mpfrac2 = mpfrac2;
		this.ratio = ratio;
	}

	/**
	 * Getter for the property <code>pphase</code>
	 * @return double
	 */
	public double getPphase()
	{
		return pphase;
	}

	/**
	 * Setter for the property <code>pphase</code>
	 * @param pphase
	 */
	public void setPphase(double pphase)
	{
		this.pphase = pphase;
	}

	/**
	 * Getter for the property <code>mage</code>
	 * @return double
	 */
	public double getMage()
	{
		return mage;
	}

	/**
	 * Setter for the property <code>mage</code>
	 * @param mage
	 */
	public void setMage(double mage)
	{
		this.mage = mage;
	}

	/**
	 * Getter for the property <code>dist</code>
	 * @return double
	 */
	public double getDist()
	{
		return dist;
	}

	/**
	 * Setter for the property <code>dist</code>
	 * @param dist double
	 */
	public void setDist(double dist)
	{
		this.dist = dist;
	}

	/**
	 * Getter for the property <code>angdia</code>
	 * @return double
	 */
	public double getAngdia()
	{
		return angdia;
	}

	/**
	 * Setter for the property <code>angdia</code>
	 * @param angdia double
	 */
	public void setAngdia(double angdia)
	{
		this.angdia = angdia;
	}

	/**
	 * Getter for the property <code>sudist</code>
	 * @return double
	 */
	public double getSudist()
	{
		return sudist;
	}

	/**
	 * Setter for the property <code>sudist</code>
	 * @param sudist double
	 */
	public void setSudist(double sudist)
	{
		this.sudist = sudist;
	}

	/**
	 * Getter for the property <code>suangdia</code>
	 * @return double
	 */
	public double getSuangdia()
	{
		return suangdia;
	}

	/**
	 * Setter for the property <code>suangdia</code>
	 * @param suangdia double
	 */
	public void setSuangdia(double suangdia)
	{
		this.suangdia = suangdia;
	}

	/**
	 * Getter for the property <code>mpfrac</code>
	 * @return double
	 */
	public double getMpfrac()
	{
		return mpfrac;
	}

	/**
	 * Setter for the property <code>mpfrac</code>
	 * @param mpfrac double
	 */
	public void setMpfrac(double mpfrac)
	{
		this.mpfrac = mpfrac;
	}

	/**
	 * Getter for the property <code>mpfrac2</code>
	 * @return double
	 */
	public double getMpfrac2()
	{
		return mpfrac2;
	}

	/**
	 * Setter for the property <code>mpfrac2</code>
	 * @param mpfrac2 double
	 */
	public void setMpfrac2(double mpfrac2)
	{
		this.mpfrac2 = mpfrac2;
	}

	/**
	 * Recupere l'etat actuel de la lune
	 * @return int
	 */
	public int getMoonState()
	{
		// ratio is the percent of the cycle elapsed since new moon, as MoonCycle sets it.
		double matchPhase = ratio;

		// New moon covers both ends of the cycle: above 97.5 here, and 2.5 or less at the end.
		if(matchPhase > 97.5) return MoonCycle.NEW_MOON;
		if(matchPhase > 77.5) return MoonCycle.LAST_CRESCENT;
		if(matchPhase > 72.5) return MoonCycle.LAST_QUARTER;
		if(matchPhase > 52.5) return MoonCycle.GIBBOUS_DESC;
		// Each bound excludes its own value, so exactly 47.5 falls to GIBBOUS_ASC, while 50 is
		// FULL_MOON.
		if(matchPhase > 47.5) return MoonCycle.FULL_MOON;
		if(matchPhase > 27.5) return MoonCycle.GIBBOUS_ASC;
		if(matchPhase > 22.5) return MoonCycle.FIRST_QUARTER;
		if(matchPhase > 2.5) return MoonCycle.FIRST_CRESCENT;

		// An object from the no-argument constructor also lands here, because its ratio is 0.
		return MoonCycle.NEW_MOON;
	}
	
}
