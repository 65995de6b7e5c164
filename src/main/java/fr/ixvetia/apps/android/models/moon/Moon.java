package fr.ixvetia.apps.android.models.moon;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.models.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Requête demandant l'etat de la lune
 */
public class Moon implements Serializable
{
    /**
     * Array of moon states
     */
    public static final int[] phases = {
            R.string.moon_1,
            R.string.moon_8,
            R.string.moon_7,
            R.string.moon_6,
            R.string.moon_5,
            R.string.moon_4,
            R.string.moon_3,
            R.string.moon_2
    };

    /**
     * State of the moon
     */
    private int state;

    /**
     * Age of the moon
     */
    private int age;

    /**
     * Distance beetween the earth and the moon of the true orbit
     */
    private int distance;

    /**
     * Moon states
     */
    private List<State> monthStates;

    /**
     * Constructor
     */
    public Moon(Settings settings)
    {
        GregorianCalendar now = (GregorianCalendar) Calendar.getInstance();
        MoonPhase phase = new MoonCycle().phase(now);

        // On stock les valeurs telles quelles
        state = phase.getMoonState();
        // Age is truncated to whole days, so 14.77 days becomes 14.
        age = (int) phase.getMage();
        // Distance is in kilometres from the Earth's centre, truncated to an integer.
        distance = (int)phase.getDist();

        // Position de a lune a 13h
        GregorianCalendar gc = (GregorianCalendar) now.clone();
        gc.set(GregorianCalendar.HOUR_OF_DAY, 13);
        gc.set(GregorianCalendar.MINUTE, 00);
        gc.set(GregorianCalendar.SECOND, 00);

        // Etats de la lune
        monthStates = new ArrayList<State>();
        int i = 0;
        for (GregorianCalendar calendar : MoonPhasesPreCalc.getMoonCycle())
        {
            // The state comes only from the position in the list. Positions 0, 1, 2 ... 7, 8 give
            // states 0, 7, 6 ... 1, 0, so the dates must follow the cycle in order, starting at a
            // new moon.
            int moonState = (8 - (i++ % 8));
            // Eight would fall outside the eight phase states, so it wraps to 0.
            if (moonState == 8) moonState = 0;
            monthStates.add(new State(moonState, calendar));
        }
    }

    /**
     * String resource of the current state of the moon
     */
    public int now()
    {
        // When state comes from getMoonState it is 0 to 7, which stays within the eight entries of
        // phases.
        return phases[state];
    }

    /**
     * Current state of the moon
     */
    public int state()
    {
        return state;
    }

    /**
     * Age of the moon
     */
    public int age()
    {
        return age;
    }

    /**
     * Distance beetween the earth and the moon of the true orbit
     */
    public int distance()
    {
        return distance;
    }

    /**
     * Moon phases of a month
     */
    public List<State> monthStates()
    {
        return monthStates;
    }

    /**
     * Get string value of the age of the moon
     * @param str String to return (comes from string.xml)
     * @return String
     */
    public String toString(String str)
    {
        // Builds the age followed by the given suffix, so 14 and "days" give "14 days".
        StringBuffer buffer = new StringBuffer();
        buffer.append(age);
        buffer.append(" ");
        buffer.append(str);
        return buffer.toString();
    }

    /**
     * Element of the list of moon states
     */
    public class State implements Serializable
    {
        /**
         * Current state
         */
        private int state;

        /**
         * Current date
         */
        private GregorianCalendar date;

        /**
         * Constructor
         * @param state State of the moon
         * @param date Date of the state
         */
        public State(int state, GregorianCalendar date)
        {
            this.state = state;
            this.date = date;
        }

        /**
         * State of the moon
         * @return State
         */
        public int state()
        {
            return state;
        }

        /**
         * Date of the state of the moon
         * @return GregorianCalendar
         */
        public GregorianCalendar date()
        {
            return date;
        }
    }
}
