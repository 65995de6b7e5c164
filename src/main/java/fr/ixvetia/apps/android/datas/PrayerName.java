/*
 * Lists the prayer times as enum constants, each carrying a numeric index, a key string and long
 * and short Arabic and Latin display texts. The static lookups indexOf and nameOf find a constant
 * by its index or by its key string by walking values() in order.
 */
package fr.ixvetia.apps.android.datas;

public enum PrayerName {
    /**
     * IMSAAK has empty strings for all four display texts, so a caller that shows a display text
     * for it gets an empty string.
     */
    IMSAAK(0, "IMSAK", "", "", "", ""),
    FAJR(1, "FAJR", "صلاه الفجر", "Salat Fajr", "الفجر", "Fajr"),
    CHOUROUK(2, "CHOUROUK", "الشروق", "Chourouk", "الشروق", "Chourouk"),
    DHUHUR(3, "DHUHR", "صلاة الظهر", "Salat Dhuhur", "الظهر", "Dhuhur"),
    ASR(4, "ASR", "صلاة العصر", "Salat Asr", "العصر", "Asr"),
    MAGHRIB(5, "MAGHRIB", "صلاة المغرب", "Salat Maghrib", "المغرب", "Maghrib"),
    ISHAA(6, "ISHA", "صلاة العشاء", "Salat Isha", "العشاء", "Isha");

    int index;
    /**
     * This key is separate from the enum's own name(): DHUHUR is keyed "DHUHR", ISHAA "ISHA" and
     * IMSAAK "IMSAK", so it can differ from the constant's name.
     */
    String name;
    String arabic;
    String latin;
    String arabicShort;
    String latinShort;

    PrayerName(int index, String name, String arabic, String latin, String arabicShort, String latinShort) {
        this.index = index;
        this.name = name;
        this.arabic = arabic;
        this.latin = latin;
        this.arabicShort = arabicShort;
        this.latinShort = latinShort;
    }

    public int index() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    public String getArabic() {
        return this.arabic;
    }

    public String getLatin() {
        return this.latin;
    }

    public String getArabicShort() {
        return this.arabicShort;
    }

    public String getLatinShort() {
        return latinShort;
    }

    /**
     * Linear search over the seven constants, returning the first one whose index matches, or null
     * for any other value, for example 7 or -1.
     */
    public static PrayerName indexOf(int index) {
        for (PrayerName val : values()) {
            if (val.index == index) {
                return val;
            }
        }
        return null;
    }

    /**
     * Matches against the key field, not the constant's name, so nameOf("DHUHR") returns DHUHUR
     * while nameOf("DHUHUR") returns null; a null argument also yields null, because equals(null)
     * is false.
     */
    public static PrayerName nameOf(String name) {
        for (PrayerName val : values()) {
            if (val.name.equals(name)) {
                return val;
            }
        }
        return null;
    }
}
