/*
 * Holds one prayer's alarm, pre-adhan and silent-mode settings and turns them into text and back.
 * toString writes every stored field except the prayer name, using the keys that restore reads, so
 * a round trip through toString and restore keeps the settings while the name stays the one given
 * to the constructor. The copy constructor duplicates every field. getNotificationDrawable and
 * getFixed derive values from type, vibrate and the fixed-time fields.
 */
package fr.ixvetia.apps.android.models;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.AlarmTone;
import fr.ixvetia.apps.android.datas.PrayerName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PrayerPreferences implements Serializable {

    /**
     * Set only by the constructors; toString leaves it out and restore never reads it.
     */
    private PrayerName prayerName;
    /**
     * Looked up with AlarmTone.getById in getNotificationDrawable; 0 unless set or restored.
     */
    private int type;
    /**
     * Minutes that PrayerTime and Prayers add to the computed time when the prayer is not fixed;
     * e.g. 10 moves 12:05 to 12:15.
     */
    private int delay;
    private boolean vibrate;
    private int volume;
    private int preAdhanVolume;

    /**
     * When true, PrayerTime and Prayers use fixedHour and fixedMinute in place of the computed
     * time and ignore delay; when false, getFixed returns null.
     */
    private boolean isFixedSalat;
    private int fixedHour;
    private int fixedMinute;

    /**
     * Written by setForceRing and read back through isForceVolume.
     */
    private boolean forceRing;

    /**
     * alarmBox and alarmNotification both default to true, and restore also falls back to true for
     * each one when its key is absent.
     */
    private boolean alarmBox;
    private boolean alarmNotification;

    private boolean preAdhan;
    private boolean preAdhanForce;
    private int preAdhanDelay;
    private int preAdhanDuration;

    private boolean salatSilent;
    private boolean salatAllowVibration;
    private int salatSilentStart;
    private int salatSilentEnd;

    /**
     * No default is given, so the tone strings and custom stay null until they are set or
     * restored.
     */
    private String preAdhanTone;
    private String preAdhanToneName;

    private String custom;

    /**
     * Sound type 0, no delay, vibration on, both volumes at 100, box and notification alarms on,
     * preAdhanDelay 5 and salatSilentEnd 1; preAdhan, preAdhanForce and salatSilent stay false,
     * the other ints 0 and the strings null.
     */
    public PrayerPreferences(PrayerName prayerName) {
        this.prayerName = prayerName;
        this.type = 0;
        this.delay = 0;
        this.vibrate = true;
        this.volume = 100;
        this.preAdhanVolume = 100;
        this.isFixedSalat = false;
        this.fixedHour = 0;
        this.fixedMinute = 0;
        this.forceRing = false;
        this.alarmBox = true;
        this.alarmNotification = true;
        this.preAdhanDelay = 5;
        this.salatSilentEnd = 1;
    }

    /**
     * Creating a new PrayerPreferences instance from a existing extracted one.
     * 
     * @param prayerPreferences
     *            Existing instance of PrayerPreferences to clone.
     */
    public PrayerPreferences(PrayerPreferences prayerPreferences) {
        // Copies every field, the prayer name included, so the copy writes the same toString text
        // as the source.
        this.prayerName = prayerPreferences.prayerName;
        this.alarmBox = prayerPreferences.alarmBox;
        this.alarmNotification = prayerPreferences.alarmNotification;
        this.type = prayerPreferences.type;
        this.delay = prayerPreferences.delay;
        this.vibrate = prayerPreferences.vibrate;
        this.forceRing = prayerPreferences.forceRing;
        this.volume = prayerPreferences.volume;
        this.isFixedSalat = prayerPreferences.isFixedSalat;
        this.fixedHour = prayerPreferences.fixedHour;
        this.fixedMinute = prayerPreferences.fixedMinute;
        this.preAdhan = prayerPreferences.preAdhan;
        this.preAdhanVolume = prayerPreferences.preAdhanVolume;
        this.preAdhanDelay = prayerPreferences.preAdhanDelay;
        this.preAdhanForce = prayerPreferences.preAdhanForce;
        this.preAdhanDuration = prayerPreferences.preAdhanDuration;
        this.salatSilent = prayerPreferences.salatSilent;
        this.salatAllowVibration = prayerPreferences.salatAllowVibration;
        this.salatSilentStart = prayerPreferences.salatSilentStart;
        this.salatSilentEnd = prayerPreferences.salatSilentEnd;
        this.custom = prayerPreferences.custom;
        this.preAdhanTone = prayerPreferences.preAdhanTone;
        this.preAdhanToneName = prayerPreferences.preAdhanToneName;
    }

    public boolean isPreAdhan() {
        return preAdhan;
    }

    public void setPreAdhan(boolean preAdhan) {
        this.preAdhan = preAdhan;
    }

    public int getPreAdhanDelay() {
        return preAdhanDelay;
    }

    public void setPreAdhanDelay(int preAdhanDelay) {
        this.preAdhanDelay = preAdhanDelay;
    }

    public int getPreAdhanDuration() {
        return preAdhanDuration;
    }

    public void setPreAdhanDuration(int preAdhanDuration) {
        this.preAdhanDuration = preAdhanDuration;
    }

    public boolean isSalatSilent() {
        return salatSilent;
    }

    public void setSalatSilent(boolean salatSilent) {
        this.salatSilent = salatSilent;
    }

    public boolean isSalatAllowVibration() {
        return salatAllowVibration;
    }

    public void setSalatAllowVibration(boolean salatAllowVibration) {
        this.salatAllowVibration = salatAllowVibration;
    }

    public int getSalatSilentStart() {
        return salatSilentStart;
    }

    public void setSalatSilentStart(int salatSilentStart) {
        this.salatSilentStart = salatSilentStart;
    }

    public int getSalatSilentEnd() {
        return salatSilentEnd;
    }

    public void setSalatSilentEnd(int salatSilentEnd) {
        this.salatSilentEnd = salatSilentEnd;
    }

    /**
     * Only the flag changes; fixedHour and fixedMinute keep their values, so turning the flag back
     * on brings back the earlier fixed time.
     */
    public void setFixedSalat(boolean value) {
        isFixedSalat = value;
    }

    public void setFixedHour(int value) {
        fixedHour = value;
    }

    public void setFixedMinute(int value) {
        fixedMinute = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getCustom() {
        return custom;
    }

    public void setForceRing(boolean forceRing) {
        this.forceRing = forceRing;
    }

    /**
     * Returns forceRing, the flag that setForceRing writes and that restore reads from the
     * forceRing key.
     */
    public boolean isForceVolume() {
        return forceRing;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return this.volume;
    }

    public boolean isFixedSalat() {
        return this.isFixedSalat;
    }

    public int getFixedHour() {
        return this.fixedHour;
    }

    public int getFixedMinute() {
        return this.fixedMinute;
    }

    public PrayerName getPrayerName() {
        return prayerName;
    }

    /**
     * Every key except alarmBox and alarmNotification is required. A missing key or a value of the wrong type
     * throws JSONException, which is swallowed. The fields read before that key keep their new
     * values, and the rest keep their old ones. Text that is not valid JSON leaves the object
     * unchanged.
     */
    public void restore(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // type is read first, so a failure here changes nothing; a failure later, e.g. at
            // volume, keeps the new type, delay, alarmBox, alarmNotification, vibrate and
            // forceRing and the old values for every later field.
            this.type = jsonObject.getInt("type");
            this.delay = jsonObject.getInt("delay");
            this.alarmBox = jsonObject.optBoolean("alarmBox", true); // Settings of the older version lack it
            // Reset to true before the check, so an absent key gives true and not the value the
            // object held before.
            this.alarmNotification = true;
            if (jsonObject.has("alarmNotification")) { // Older saved data may lack this attribute
                this.alarmNotification = jsonObject.getBoolean("alarmNotification");
            }
            this.vibrate = jsonObject.getBoolean("vibrate");
            this.forceRing = jsonObject.getBoolean("forceRing");
            this.volume = jsonObject.getInt("volume");
            this.isFixedSalat = jsonObject.getBoolean("isFixedSalat");
            this.fixedHour = jsonObject.getInt("fixedHour");
            this.fixedMinute = jsonObject.getInt("fixedMinute");
            this.preAdhan = jsonObject.getBoolean("preAdhan");
            this.preAdhanForce = jsonObject.getBoolean("preAdhanForce");
            this.preAdhanDelay = jsonObject.getInt("preAdhanDelay");
            this.preAdhanDuration = jsonObject.getInt("preAdhanDuration");
            this.preAdhanVolume = jsonObject.getInt("preAdhanVolume");
            this.salatSilent = jsonObject.getBoolean("salatSilent");
            this.salatAllowVibration = jsonObject.getBoolean("salatAllowVibration");
            this.salatSilentStart = jsonObject.getInt("salatSilentStart");
            this.salatSilentEnd = jsonObject.getInt("salatSilentEnd");
            // The three strings are read last, so text that lacks only these keys still updates
            // every other field.
            this.custom = jsonObject.getString("custom");
            this.preAdhanTone = jsonObject.getString("preAdhanTone");
            this.preAdhanToneName = jsonObject.getString("preAdhanToneName");
        } catch (JSONException e) {
            // Ignore
        }
    }

    /**
     * Ints and booleans are written bare, which getInt and getBoolean in restore accept; the
     * prayer name is not written, so the instance that reads the text must already carry its name.
     */
    @Override
    public String toString() {
        // The key names are the ones restore reads. Keys are unquoted, so this is not strict JSON.
        // Strings are quoted and escaped by JSONObject.quote, a null one as "null"; texts stored
        // single-quoted still read.
        return "{" + "type:" + type + ", delay:" + delay + ", vibrate:" + vibrate + ", alarmBox:"
                + alarmBox + ", alarmNotification:" + alarmNotification + ", forceRing:"
                + forceRing + ", volume:" + volume + ", isFixedSalat:" + isFixedSalat
                + ", fixedHour:" + fixedHour + ", fixedMinute:" + fixedMinute + ", preAdhan:"
                + preAdhan + ", preAdhanForce:" + preAdhanForce + ", preAdhanDelay:"
                + preAdhanDelay + ", preAdhanDuration:" + preAdhanDuration + ", preAdhanVolume:"
                + preAdhanVolume + ", salatSilent:" + salatSilent + ", salatAllowVibration:"
                + salatAllowVibration + ", salatSilentStart:" + salatSilentStart
                + ", salatSilentEnd:" + salatSilentEnd + ", custom:" + JSONObject.quote(String.valueOf(custom))
                + ", preAdhanTone:" + JSONObject.quote(String.valueOf(preAdhanTone)) + ", preAdhanToneName:"
                + JSONObject.quote(String.valueOf(preAdhanToneName)) + '}';
    }

    /**
     * return the notification drawable id with appropriate speaker icon
     * */
    public int getNotificationDrawable() {
        // vibrate selects the branch and the tone selects the icon within it: SILENCE and DISABLED
        // share one drawable and every other tone gets the other, four drawables in all; e.g.
        // vibrate on with a sounding tone returns alarm_1_1.
        if (vibrate) {
            switch (AlarmTone.getById(type)) {
                case SILENCE:
                case DISABLED:
                    return R.drawable.alarm_0_1;
                default:
                    return R.drawable.alarm_1_1;
            }
        } else {
            switch (AlarmTone.getById(type)) {
                case SILENCE:
                case DISABLED:
                    return R.drawable.alarm_0_0;
                default:
                    return R.drawable.alarm_1_0;
            }
        }
    }

    /**
     * Builds a Time only when the prayer is fixed and returns null otherwise, so callers must
     * check the result before using it.
     */
    public Time getFixed() {
        if (isFixedSalat) {
            return new Time(getFixedHour(), getFixedMinute());
        }
        return null;
    }

    public int getPreAdhanVolume() {
        return preAdhanVolume;
    }

    public void setPreAdhanVolume(int preAdhanVolume) {
        this.preAdhanVolume = preAdhanVolume;
    }

    public boolean isPreAdhanForce() {
        return preAdhanForce;
    }

    public void setPreAdhanForce(boolean preAdhanForce) {
        this.preAdhanForce = preAdhanForce;
    }

    public String getPreAdhanTone() {
        return preAdhanTone;
    }

    public void setPreAdhanTone(String preAdhanTone) {
        this.preAdhanTone = preAdhanTone;
    }

    public String getPreAdhanToneName() {
        return preAdhanToneName;
    }

    public void setPreAdhanToneName(String preAdhanToneName) {
        this.preAdhanToneName = preAdhanToneName;
    }

    public boolean isAlarmBox() {
        return alarmBox;
    }

    public void setAlarmBox(boolean alarmBox) {
        this.alarmBox = alarmBox;
    }

    public boolean isAlarmNotification() {
        return alarmNotification;
    }

    public void setAlarmNotification(boolean alarmNotification) {
        this.alarmNotification = alarmNotification;
    }

}
