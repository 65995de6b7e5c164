package fr.ixvetia.apps.android.models.moon;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Dates of the moon phases of the current lunation, found from the phase angle MoonCycle gives.
 */
public class MoonPhasesPreCalc {

    private static final double SYNODIC_MONTH = 29.53058868;
    private static final long DAY = 86400000L;

    /**
     * Nine dates, each an eighth of the cycle after the previous one: the last new moon at or
     * before now, first crescent, first quarter, waxing gibbous, full moon, waning gibbous, last
     * quarter, last crescent and the next new moon.
     */
    public static List<GregorianCalendar> getMoonCycle() {
        return getMoonCycle(System.currentTimeMillis());
    }

    static List<GregorianCalendar> getMoonCycle(long now) {
        long newMoon = when(0, now - (long) (fraction(now) * SYNODIC_MONTH * DAY));
        if (newMoon > now) {
            newMoon = when(0, newMoon - (long) (SYNODIC_MONTH * DAY));
        }
        List<GregorianCalendar> cycle = new ArrayList<GregorianCalendar>();
        for (int i = 0; i <= 8; i++) {
            GregorianCalendar date = new GregorianCalendar();
            date.setTimeInMillis(when(i / 8.0, newMoon + (long) (i * SYNODIC_MONTH / 8 * DAY)));
            cycle.add(date);
        }
        return cycle;
    }

    /**
     * Fraction of the cycle (0 at new moon, 0.5 at full moon) at a time in milliseconds.
     */
    private static double fraction(long millis) {
        GregorianCalendar date = new GregorianCalendar();
        date.setTimeInMillis(millis);
        return new MoonCycle().phase(date).getMpfrac();
    }

    /**
     * Time nearest to the guess when the fraction of the cycle equals target, refined at the mean
     * rate of the cycle until it moves by less than a minute.
     */
    private static long when(double target, long guess) {
        for (int i = 0; i < 20; i++) {
            double gap = fraction(guess) - target;
            gap -= Math.floor(gap + 0.5);
            long step = (long) (gap * SYNODIC_MONTH * DAY);
            guess -= step;
            if (Math.abs(step) < 60000) {
                break;
            }
        }
        return guess;
    }
}
