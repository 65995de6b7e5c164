package fr.ixvetia.apps.android.models;

/**
 * A fixed time of day (hour and minute), as PrayerPreferences.getFixed() gives it.
 */
public class Time {

    private final int hour;
    private final int minute;

    public Time(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
}
