package fr.ixvetia.apps.android.models;

import fr.ixvetia.apps.android.datas.PrayerName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Holds a prayer's computed time (rawTime) and the time its alarm uses (userTime), both on the
 * current date.
 */
public class PrayerTime implements Serializable {

    private PrayerName name;
    private Calendar rawTime;
    private Calendar userTime;
    private PrayerPreferences prayerPreferences;

    /**
     * Provides all informations about a time of prayer.
     * 
     * @param name
     *            Prayer name linked to the time
     * @param minute
     *            Specify the time of the prayer in a minute format
     * @param user
     *            User preferences for this prayer
     */
    public PrayerTime(PrayerName name, int minute, PrayerPreferences user) {
        this.name = name;
        this.prayerPreferences = user;
        // minute counts from midnight, so 1000 gives hour 16 and min 40. A negative value gives a
        // negative min, which the lenient Calendar rolls back into the previous day.
        int min = minute % 60;
        int hour = (minute - min) / 60;
        userTime = Calendar.getInstance();
        rawTime = Calendar.getInstance();
        rawTime.set(Calendar.HOUR_OF_DAY, hour);
        rawTime.set(Calendar.MINUTE, min);
        // A fixed time replaces the computed one and ignores the delay. Otherwise the delay is
        // added to the minute field and may carry over: 16:55 with a delay of 10 gives 17:05.
        if (prayerPreferences.isFixedSalat()) {
            userTime.set(Calendar.HOUR_OF_DAY, prayerPreferences.getFixedHour());
            userTime.set(Calendar.MINUTE, prayerPreferences.getFixedMinute());
        } else {
            userTime.set(Calendar.HOUR_OF_DAY, hour);
            userTime.set(Calendar.MINUTE, min + prayerPreferences.getDelay());
        }
    }

    /**
     * Provides all informations about a time of prayer, and reset second to 0.
     * 
     * @param name
     *            Prayer name linked to the time
     * @param minute
     *            Specify the time of the prayer in a minute format
     * @param user
     *            User preferences for this prayer
     * @param reset
     *            Set second to 0
     */
    public PrayerTime(PrayerName name, int minute, PrayerPreferences user, boolean reset) {
        this(name, minute, user);
        // Only seconds are cleared; milliseconds keep the value from creation.
        if (reset) {
            getRawTime().set(Calendar.SECOND, 0);
            getUserTime().set(Calendar.SECOND, 0);
        }
    }

    public PrayerName getName() {
        return name;
    }

    /**
     * Returns the stored Calendar itself. Changes made through it, as Prayers.tomorrow makes,
     * alter this object.
     */
    public Calendar getUserTime() {
        return userTime;
    }

    public Calendar getRawTime() {
        return rawTime;
    }

    public PrayerPreferences getPrayerPreferences() {
        return prayerPreferences;
    }

    public String rawTime(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(rawTime.getTime());
    }

    public String userTime(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(userTime.getTime());
    }

    public boolean isVibrate() {
        return prayerPreferences.isVibrate();
    }

    public boolean isAlarmBox() {
        return prayerPreferences.isAlarmBox();
    }

    public boolean hasNotification() {
        return prayerPreferences.isAlarmNotification();
    }

}
