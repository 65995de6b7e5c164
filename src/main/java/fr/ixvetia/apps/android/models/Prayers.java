/*
 * Builds one day's seven PrayerTime objects from the settings' minute-of-day time table, shifted
 * by that day's daylight saving offset. It tells which prayer is current, which comes next and
 * which alarm comes next by comparing each prayer's user time with the clock. It keeps tomorrow's
 * table, so once the day's last prayer has passed it can build the next fajr, imsaak or sunrise
 * one day ahead. The static getMonthly and getYearly read the same table for a whole month or
 * year, apply each prayer's delay or fixed time when user is true, and add no daylight saving
 * shift.
 */
package fr.ixvetia.apps.android.models;

import android.content.Context;

import fr.ixvetia.apps.android.datas.PrayerName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Prayers {

    /**
     * Indexed in PrayerName order from 0 to 6, the order in which the accessors imsaak through
     * ishaa read it.
     */
    private PrayerTime[] prayers = new PrayerTime[7];
    private Angle qibla;
    private String city;
    private String country;
    private String[] tomorrow;
    /**
     * Kept so that tomorrow() shifts the next day's times by the same offset as today's.
     */
    private final int dstInMinute;
    /**
     * True when the settings had no time table for the day, in which case every time comes from
     * the zero placeholder.
     */
    public final boolean failed;

    public Prayers(Settings settings, boolean reset, Calendar calendar) {
        // Clamped so that day 366 of a leap year reads day 365's table.
        int day = Math.min(calendar.get(Calendar.DAY_OF_YEAR), 365);
        boolean isDST = settings.getTimeZone().inDaylightTime(calendar.getTime());
        // getDSTSavings is in milliseconds; e.g. 3600000 gives 60 minutes, which are added to
        // every time.
        dstInMinute = isDST ? settings.getTimeZone().getDSTSavings() / 60000 : 0;
        List<PrayerPreferences> preferences = settings.prayerPreferences;
        qibla = settings.getQibla();
        city = settings.getCity();
        country = settings.getCountry();

        String[] times = settings.getTimeTable(day);
        // The local flag is copied into the final field only after the loop.
        boolean failed = times == null;
        if (failed) {
            // Seven zero entries put every prayer at midnight plus the offset, so construction
            // still completes.
            times = "0,0,0,0,0,0,0".split(",");
        }
        // When tomorrow has no table, today's times stand in, the zero placeholder included, so
        // the tomorrow_ methods still get values.
        tomorrow = settings.getTimeTable(day + 1);
        if (tomorrow == null)
            tomorrow = times;

        for (int i = 0; i < prayers.length; i++) {
            // E.g. a table value of 300 with a 60-minute offset gives 360, which PrayerTime turns
            // into 06:00 before applying the delay.
            int time = Integer.parseInt(times[i]) + dstInMinute;
            // preferences must hold one entry for each of the seven indexes, in the same order.
            prayers[i] = new PrayerTime(PrayerName.indexOf(i), time, preferences.get(i), reset);
        }
        this.failed = failed;
    }

    /**
     * Reads the settings from the context and uses the current date.
     */
    public Prayers(Context context, boolean reset) {
        this(new Settings(context), reset, Calendar.getInstance());
    }

    public static List<String[]> getMonthly(Settings settings, Calendar calendar, boolean user) {
        // Works on a copy so that the caller's calendar is not moved.
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        int month = c.get(Calendar.MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        List<PrayerPreferences> preferences = settings.prayerPreferences;
        List<String[]> monthly = new ArrayList<String[]>();

        // Starts on the first of the month and stops once adding a day crosses into the next
        // month, so the list has one row per day of that month.
        while (month == c.get(Calendar.MONTH)) {
            String[] times = settings.getTimeTable(c.get(Calendar.DAY_OF_YEAR));
            // A day without time table falls at midnight, as in the constructor.
            if (times == null)
                times = "0,0,0,0,0,0,0".split(",");
            for (int i = 0; i < times.length; i++) {
                // The delay is added before the value is split into hours and minutes; e.g. 725
                // plus a 10-minute delay gives 735, written as 12:15.
                int time = Integer.parseInt(times[i]) + (user ? preferences.get(i).getDelay() : 0);
                int min = time % 60;
                int hour = (time - min) / 60;
                // A fixed time replaces the delayed one completely.
                if (user && preferences.get(i).isFixedSalat()) {
                    hour = preferences.get(i).getFixedHour();
                    min = preferences.get(i).getFixedMinute();
                }
                times[i] = String.format("%02d:%02d", hour, min);
            }
            monthly.add(times);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }

        return monthly;
    }

    public static List<int[]> getYearly(Settings settings, boolean user) {
        List<PrayerPreferences> preferences = settings.prayerPreferences;
        List<int[]> yearly = new ArrayList<int[]>();
        // A day without time table reuses the previous day's times
        int[] day = null;
        // Covers days 1 to 365, so the list always has 365 entries and day 366 is never read.
        for (int d = 1; d < 366; d++) {
            String[] times = settings.getTimeTable(d);
            if (times == null) {
                // Before the first day that has a table this adds null; after it, this adds the
                // previous day's array object itself, not a copy.
                yearly.add(day);
            } else {
                day = new int[times.length];

                for (int i = 0; i < times.length; i++) {
                    int time = Integer.parseInt(times[i]);
                    if (user && preferences.get(i).isFixedSalat()) {
                        // E.g. a fixed 13:30 gives 810.
                        time =
                                preferences.get(i).getFixedHour() * 60
                                        + preferences.get(i).getFixedMinute();
                    } else if (user) {
                        time += preferences.get(i).getDelay();
                    }
                    day[i] = time;
                }
                yearly.add(day);
            }
        }

        return yearly;
    }

    /**
     * Combines tomorrow's table with today's preferences and today's DST offset, then moves both
     * calendars forward one day.
     */
    private PrayerTime tomorrow(PrayerName name, PrayerPreferences preferences) {
        int time = Integer.parseInt(tomorrow[name.index()]) + dstInMinute;
        PrayerTime prayerTime = new PrayerTime(name, time, preferences);
        prayerTime.getUserTime().add(Calendar.DAY_OF_YEAR, 1);
        prayerTime.getRawTime().add(Calendar.DAY_OF_YEAR, 1);
        return prayerTime;
    }

    public PrayerTime tomorrow_imsaak() {
        return tomorrow(PrayerName.IMSAAK, imsaak().getPrayerPreferences());
    }

    public PrayerTime tomorrow_fajr() {
        return tomorrow(PrayerName.FAJR, fajr().getPrayerPreferences());
    }

    public PrayerTime tomorrow_shuruq() {
        return tomorrow(PrayerName.CHOUROUK, shuruq().getPrayerPreferences());
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public PrayerTime imsaak() {
        return prayers[0];
    }

    public PrayerTime fajr() {
        return prayers[1];
    }

    public PrayerTime shuruq() {
        return prayers[2];
    }

    public PrayerTime dhuhur() {
        return prayers[3];
    }

    public PrayerTime asr() {
        return prayers[4];
    }

    public PrayerTime maghrib() {
        return prayers[5];
    }

    public PrayerTime ishaa() {
        return prayers[6];
    }

    public PrayerTime[] getPrayers() {
        return prayers;
    }

    public Angle getQibla() {
        return qibla;
    }

    public PrayerTime indexOf(int index) {
        return prayers[index];
    }

    /**
     * Returns the current prayer, the last one already started
     *
     * @return the current prayer.
     */
    public PrayerTime now() {
        // Scans from ishaa back to fajr, so imsaak is never returned as current; before fajr's
        // user time, e.g. at 04:00 with fajr at 05:30, today's ishaa is returned.
        long now = Calendar.getInstance().getTimeInMillis();
        int list[] = {6, 5, 4, 3, 2, 1};
        for (int i : list) {
            if (now >= prayers[i].getUserTime().getTimeInMillis()) {
                return prayers[i];
            }
        }
        return ishaa();
    }

    /**
     * Returns the next prayer after now
     *
     * @return the next prayer.
     */
    public PrayerTime next() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Only fajr, dhuhur, asr, maghrib and ishaa count, so imsaak and sunrise are skipped; once
        // today's ishaa has passed, tomorrow's fajr is built.
        int list[] = {1, 3, 4, 5, 6};
        for (int i : list) {
            if (prayers[i].getUserTime().getTimeInMillis() > now) {
                return prayers[i];
            }
        }
        return tomorrow_fajr();
    }

    /**
     * Returns the next alarm after now, sunrise included
     *
     * @return the next alarm time.
     */
    public PrayerTime nextAlarm() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Works like next() but also includes sunrise at index 2, so the sunrise time can be
        // returned as the next alarm.
        int list[] = {1, 2, 3, 4, 5, 6};
        for (int i : list) {
            if (prayers[i].getUserTime().getTimeInMillis() > now) {
                return prayers[i];
            }
        }
        return tomorrow_fajr();
    }

}
