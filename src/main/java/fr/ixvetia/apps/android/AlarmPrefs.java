package fr.ixvetia.apps.android;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one prayer's alarm settings, such as sound type, delays, vibration, volume, a fixed time,
 * a pre-adhan alert and a silent window, and keeps them as one JSON text in SharedPreferences
 * under the prayer's name plus "Settings". toString builds that text and restore parses it back,
 * so both must list the same keys. The copy constructor duplicates each field, and
 * getNotificationDrawable picks a status icon from vibrate and type.
 */
public class AlarmPrefs {
    /**
     * Codes held in type, numbered 0 to 10.
     */
    public static final int SILENCE = 0;
    public static final int SYSTEM = 1;
    public static final int THREE_BEEP = 2;
    public static final int TAKBIR = 3;
    public static final int ADHAN = 4;
    public static final int FJAR = 5;
    public static final int WASSILA = 6;
    public static final int DISABLED = 7;
    public static final int CUSTOM = 8;
    public static final int MECCA = 9;
    public static final int FAJR_MECCA = 10;

    private PrayerName prayerName;

    /**
     * One of the codes above; getNotificationDrawable groups SILENCE and DISABLED apart from the
     * rest.
     */
    private int type;

    private int delay;

    private boolean vibrate;

    private int hDelay;

    private int mDelay;

    private boolean forceRing;

    private int volume;

    private boolean isFixedSalat;
    private int fixedHour;
    private int fixedMinute;

    private boolean preAdhan;
    private int preAdhanVolume;
    private int preAdhanDelay;
    private boolean preAdhanForce;
    private int preAdhanDuration;

    private boolean salatSilent;

    private boolean salatAllowVibration;

    private int salatSilentStart;
    private int salatSilentEnd;

    private String custom;

    /**
     * Fields not set here, such as the pre-adhan and silent-window ones, stay at Java defaults:
     * false, 0 or null.
     */
    public AlarmPrefs(PrayerName name) {
        prayerName = name;

        type = SILENCE;
        delay = 0;
        vibrate = true;
        custom = null;
        volume = 100;
        preAdhanVolume = 100;

        isFixedSalat = false;
        fixedHour = 0;
        fixedMinute = 0;

        forceRing = false;
        setForceRing(forceRing);

        hDelay = 0;
        mDelay = 0;
    }

    /**
     * prayerName must be set before restore, which builds the preference key from it. Fields
     * restore cannot fill stay at Java defaults.
     */
    public AlarmPrefs(PrayerName name, SharedPreferences p) {
        prayerName = name;

        restore(p);
    }

    /**
     * prayerName is shared by reference; the rest are primitives or a String, so changing the copy
     * leaves the source as it was.
     */
    public AlarmPrefs(AlarmPrefs alarmsPrefs) {
        prayerName = alarmsPrefs.prayerName;

        type = alarmsPrefs.type;
        delay = alarmsPrefs.delay;
        vibrate = alarmsPrefs.vibrate;
        hDelay = alarmsPrefs.hDelay;
        mDelay = alarmsPrefs.mDelay;
        forceRing = alarmsPrefs.forceRing;
        volume = alarmsPrefs.volume;
        isFixedSalat = alarmsPrefs.isFixedSalat;
        fixedHour = alarmsPrefs.fixedHour;
        fixedMinute = alarmsPrefs.fixedMinute;

        preAdhan = alarmsPrefs.preAdhan;
        preAdhanVolume = alarmsPrefs.preAdhanVolume;
        preAdhanDelay = alarmsPrefs.preAdhanDelay;
        preAdhanForce = alarmsPrefs.preAdhanForce;
        preAdhanDuration = alarmsPrefs.preAdhanDuration;

        salatSilent = alarmsPrefs.salatSilent;
        salatAllowVibration = alarmsPrefs.salatAllowVibration;
        salatSilentStart = alarmsPrefs.salatSilentStart;
        salatSilentEnd = alarmsPrefs.salatSilentEnd;

        custom = alarmsPrefs.custom;
    }

    public int gethDelay() {
        return hDelay;
    }

    public void sethDelay(int hDelay) {
        this.hDelay = hDelay;
    }

    public int getmDelay() {
        return mDelay;
    }

    public void setmDelay(int mDelay) {
        this.mDelay = mDelay;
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

    public void setFixedSalat(boolean isFixedSalat) {
        this.isFixedSalat = isFixedSalat;
    }

    public void setFixedHour(int fixedHour) {
        this.fixedHour = fixedHour;
    }

    public void setFixedMinute(int fixedMinute) {
        this.fixedMinute = fixedMinute;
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

    /**
     * Returns the same value as gethDelay.
     */
    public int hourDelay() {
        return hDelay;
    }

    /**
     * Returns the same value as getmDelay.
     */
    public int minuteDelay() {
        return mDelay;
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

    public boolean isForceRing() {
        return this.forceRing;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return this.volume;
    }

    public boolean isFixedSalat() {
        return isFixedSalat;
    }

    public int getFixedHour() {
        return fixedHour;
    }

    public int getFixedMinute() {
        return fixedMinute;
    }

    public PrayerName getPrayerName() {
        return prayerName;
    }

    public void store(SharedPreferences p) {
        SharedPreferences.Editor e = p.edit();
        // The whole settings object is one string under a key per prayer, so storing one prayer
        // leaves the others untouched.
        e.putString(prayerName.name + "Settings", toString());
        // commit writes on the calling thread, and its success result is not read.
        e.commit();
    }

    public void restore(SharedPreferences p) {
        // A missing entry gives "", which JSONObject rejects at once, so every field keeps its
        // current value.
        String data = p.getString(prayerName.name + "Settings", "");
        try {
            JSONObject json = new JSONObject(data);

            // Keys are read in order and a missing required key throws, so fields before it take
            // the new values and later ones keep their old ones.
            type = json.getInt("type");
            delay = json.getInt("delay");
            vibrate = json.getBoolean("vibrate");
            // optInt falls back to the current value, so text without hDelay or mDelay keeps them,
            // 0 when called from the SharedPreferences constructor.
            hDelay = json.optInt("hDelay", hDelay);
            mDelay = json.optInt("mDelay", mDelay);
            forceRing = json.getBoolean("forceRing");
            volume = json.getInt("volume");
            isFixedSalat = json.getBoolean("isFixedSalat");
            fixedHour = json.getInt("fixedHour");
            fixedMinute = json.getInt("fixedMinute");
            preAdhan = json.getBoolean("preAdhan");
            preAdhanForce = json.getBoolean("preAdhanForce");
            preAdhanDelay = json.getInt("preAdhanDelay");
            preAdhanDuration = json.getInt("preAdhanDuration");
            preAdhanVolume = json.getInt("preAdhanVolume");
            salatSilent = json.getBoolean("salatSilent");
            salatAllowVibration = json.getBoolean("salatAllowVibration");
            salatSilentStart = json.getInt("salatSilentStart");
            salatSilentEnd = json.getInt("salatSilentEnd");
            // A custom stored from null comes back as the text null, not as null.
            custom = json.getString("custom");
        } catch (JSONException ignored) {
        }
    }

    @Override
    public String toString() {
        // This text is the stored format, and org.json accepts its unquoted keys. The custom value
        // is quoted and escaped by JSONObject.quote (a null as "null"); texts stored single-quoted
        // still read. Every key written here must match a name read in restore.
        return "{type:" + type +
                ", delay:" + delay +
                ", vibrate:" + vibrate +
                ", hDelay:" + hDelay +
                ", mDelay:" + mDelay +
                ", forceRing:" + forceRing +
                ", volume:" + volume +
                ", isFixedSalat:" + isFixedSalat +
                ", fixedHour:" + fixedHour +
                ", fixedMinute:" + fixedMinute +
                ", preAdhan:" + preAdhan +
                ", preAdhanForce:" + preAdhanForce +
                ", preAdhanDelay:" + preAdhanDelay +
                ", preAdhanDuration:" + preAdhanDuration +
                ", preAdhanVolume:" + preAdhanVolume +
                ", salatSilent:" + salatSilent +
                ", salatAllowVibration:" + salatAllowVibration +
                ", salatSilentStart:" + salatSilentStart +
                ", salatSilentEnd:" + salatSilentEnd +
                ", custom:" + JSONObject.quote(String.valueOf(custom)) +
                '}';
    }

    /**
     * First digit of the icon: 0 for SILENCE or DISABLED, 1 for other types; second digit follows
     * vibrate. ADHAN without vibration gives alarm_1_0.
     */
    public int getNotificationDrawable() {
        if (vibrate) {
            switch (type) {
                case AlarmPrefs.SILENCE:
                case AlarmPrefs.DISABLED:
                    return R.drawable.alarm_0_1;
                default:
                    return R.drawable.alarm_1_1;
            }
        } else {
            switch (type) {
                case AlarmPrefs.SILENCE:
                    return R.drawable.alarm_0_0;
                case AlarmPrefs.DISABLED:
                    return R.drawable.alarm_0_0;
                default:
                    return R.drawable.alarm_1_0;
            }
        }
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
}
