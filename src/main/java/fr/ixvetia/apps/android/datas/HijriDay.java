/*
 * Seven Hijri weekday entries, each with a 1-based index, a short Latin form, a full Latin form
 * and an Arabic name. index(int) maps a number to an entry, and latin() and arabic() return the
 * full names.
 */
package fr.ixvetia.apps.android.datas;

public enum HijriDay {
    ATHNYN(1, "Ithnayn", "al-Ithnayn", "الإثنين"),
    THALATHA(2, "Thulāthā’", "ath-Thulāthā’", "الثلاثاء "),
    ARBAR(3, "Arba‘ā’", "al-Arba‘ā’", "الأربعاء"),
    KHMYS(4, "Khamīs", "al-Khamīs", "الخميس"),
    JUMUAH(5, "Jum‘ah", "al-Jum‘ah", "الجمعة "),
    SEBT(6, "Sabt", "as-Sabt", "السبت "),
    AHAD(7, "Aḥad", "al-Aḥad", "الأحد ");

    public final int index;
    public final String shortLatin;
    public final String latin;
    public final String arabic;

    HijriDay(int index, String shortLatin, String latin, String arabic) {
        this.index = index;
        this.shortLatin = shortLatin;
        this.latin = latin;
        this.arabic = arabic;
    }

    /**
     * Both 0 and 7 give AHAD, and 1 to 6 give their own entries. Any other number, such as 8 or
     * -1, falls through the scan to ATHNYN.
     */
    public static HijriDay index(int index) {
        if (index == 0) {
            return AHAD;
        }
        for (HijriDay e : HijriDay.values()) {
            if (e.index == index) {
                return e;
            }
        }
        return ATHNYN;
    }

    public String latin() {
        return latin;
    }

    public String arabic() {
        return arabic;
    }
}
