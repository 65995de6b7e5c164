/*
 * Checks MoonPhasesPreCalc against known lunar phase times of January and February 2024, that the
 * cycle for the current time brackets now, and that a Moon with its month states can be
 * serialized.
 */
package fr.ixvetia.apps.android.models.moon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class MoonPhasesPreCalcTest {

    private static long utc(int year, int month, int day, int hour, int minute) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear drops the calendar's current seconds and milliseconds, so the instant is exactly
        // the minute given; month is 1-based here and shifted for Calendar.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void cycleRunsFromTheLastNewMoonThroughItsPhasesToTheNext() {
        List<GregorianCalendar> cycle = MoonPhasesPreCalc.getMoonCycle(utc(2024, 1, 20, 0, 0));
        // There are nine instants, from the new moon at index 0 to the next new moon at index 8;
        // the one-hour delta allows for rounding against the reference times.
        assertEquals(9, cycle.size());
        long hour = 3600000L;
        assertEquals(utc(2024, 1, 11, 11, 57), cycle.get(0).getTimeInMillis(), hour);
        assertEquals(utc(2024, 1, 18, 3, 53), cycle.get(2).getTimeInMillis(), hour);
        assertEquals(utc(2024, 1, 25, 17, 54), cycle.get(4).getTimeInMillis(), hour);
        assertEquals(utc(2024, 2, 9, 22, 59), cycle.get(8).getTimeInMillis(), hour);
        for (int i = 1; i < cycle.size(); i++) {
            assertTrue(cycle.get(i).after(cycle.get(i - 1)));
        }
    }

    @Test
    public void currentCycleHoldsNow() {
        long now = System.currentTimeMillis();
        List<GregorianCalendar> cycle = MoonPhasesPreCalc.getMoonCycle();
        // Index 0 is at or before now and index 8 after it, so the cycle returned for now always
        // contains it.
        assertTrue(cycle.get(0).getTimeInMillis() <= now);
        assertTrue(cycle.get(8).getTimeInMillis() > now);
        assertEquals(0, new MoonCycle().phase(cycle.get(0)).getMoonState());
    }

    @Test
    public void moonWithItsMonthStatesSerializes() throws Exception {
        Moon moon = new Moon(null);
        assertEquals(9, moon.monthStates().size());
        // Writing to a byte stream throws if any reachable field is not serializable, which fails
        // the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(moon);
    }
}
