/*
 * Holds the seven Prayer times of one day, from Imsaak to Isha, and can be built only inside the
 * jitl package.
 */
package fr.ixvetia.apps.android.jitl;

/**
 * One day's times. The getters return the held objects, so changes to them stay.
 */
public class DayPrayers {
    private final Prayer imsaak, fajr, shuruq, dhuhr, asr, maghrib, ishaa;

    DayPrayers(Prayer imsaak, Prayer fajr, Prayer shuruq, Prayer dhuhr, Prayer asr, Prayer maghrib, Prayer ishaa) {
        this.imsaak = imsaak;
        this.fajr = fajr;
        this.shuruq = shuruq;
        this.dhuhr = dhuhr;
        this.asr = asr;
        this.maghrib = maghrib;
        this.ishaa = ishaa;
    }

    public Prayer imsaak() {
        return imsaak;
    }

    public Prayer fajr() {
        return fajr;
    }

    public Prayer shuruq() {
        return shuruq;
    }

    /**
     * Alias of shuruq(): returns the same object.
     */
    public Prayer chourouk() {
        return shuruq;
    }

    public Prayer dhuhr() {
        return dhuhr;
    }

    public Prayer asr() {
        return asr;
    }

    public Prayer maghrib() {
        return maghrib;
    }

    public Prayer ishaa() {
        return ishaa;
    }

    /**
     * Alias of ishaa(). It returns the same Prayer object, so a change made through one shows
     * through the other.
     */
    public Prayer isha() {
        return ishaa;
    }
}
