/*
 * Collects the moon's phase state, age and distance for a given date from MoonCycle and labels
 * each date of a precomputed cycle with a phase number. The labels run 0, 7, 6 down to 1 along the
 * list and then repeat every eight dates.
 */
package fr.ixvetia.apps.android;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import fr.ixvetia.apps.android.models.moon.MoonCycle;
import fr.ixvetia.apps.android.models.moon.MoonPhase;
import fr.ixvetia.apps.android.models.moon.MoonPhasesPreCalc;

public class MoonFacade {

	public class State
	{
		private int state;
		private GregorianCalendar date;
		
		public State (int state,GregorianCalendar date)
		{
			this.state = state;
			this.date = date;
		}
		
		public int state()
		{
			return this.state;
		}
		public GregorianCalendar date()
		{
			return this.date;
		}
	}
	
	// Variables
	private int state;
	private int age;
	private int distance;
	private List<State> monthStates;
	
	/**
	 * Constructeur
	 * @param date : Correspond au jour courant
	 */
	public MoonFacade (GregorianCalendar date)
	{
		// Phase lunaire courant
		MoonPhase moon = new MoonCycle().phase(date);
		this.state = moon.getMoonState();
		// The casts drop the fractional part, so an age of 12.9 becomes 12.
		this.age = (int)moon.getMage();
		this.distance = (int)moon.getDist();

		// Cycle lunaire précalculé
		this.monthStates = new ArrayList<State>();
		GregorianCalendar gd = (GregorianCalendar) date.clone();
		gd.set(GregorianCalendar.HOUR_OF_DAY, 13);
		gd.set(GregorianCalendar.MINUTE, 0);
		gd.set(GregorianCalendar.SECOND, 0);
		
		int index = 0;
		for (GregorianCalendar cycleDate : MoonPhasesPreCalc.getMoonCycle())
		{
			// Index 0 gives 8, which becomes 0; index 1 gives 7; index 7 gives 1; index 8 gives 0
			// again.
			int state = 8 - (index++ % 8);
			if (state == 8)
				state = 0;
			this.monthStates.add(new State(state,cycleDate));
		}
	}
	
	public int state()
	{
		return this.state;
	}
	public int age()
	{
		return this.age;
	}
	public int distance()
	{
		return this.distance;
	}
	public List<State> monthStates()
	{
		return this.monthStates;
	}
}
