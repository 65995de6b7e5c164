/*
 * Twelve Hijri month entries numbered 1 to 12, each with a Latin transliteration and an Arabic
 * name. index(int) finds a month by its number, and the accessors return its two names.
 */
package fr.ixvetia.apps.android.datas;

public enum HijriMonth {
    MUHARRAM(1, "Muḥarram", "مُحَرَّم"),
    SAFAR(2, "Ṣafar", "صَفَر"),
    RABI_AL_AWWAL(3, "Rabīʿ al-Awwal", "رَبِيع ٱلْأَوَّل"),
    RABI_AL_THANI(4, "Rabīʿ ath-Thānī", "ربيع الثاني"),
    JUMADA_AL_AWWAL(5, "Jumādá al-Ūlá", "جُمَادَىٰ ٱلْأُولَىٰ"),
    JUMADA_AL_AKHIRA(6, "Jumādá al-Ākhirah", "جُمَادَىٰ ٱلْآخِرَة"),
    RAJAB(7, "Rajab", "رَجَب"),
    SHABAN(8, "Sha‘bān", "شَعْبَان"),
    RAMADAN(9, "Ramaḍān", "رَمَضَان"),
    SHAWWAL(10, "Shawwāl", "شَوَّال"),
    DHUL_QAIDAH(11, "Dhū al-Qa‘dah", "ذُو ٱلْقَعْدَة"),
    DHUL_HIJJAH(12, "Dhū al-Ḥijjah", "ذُو ٱلْحِجَّة");

    int index;
    String latin;
    String arabic;

    HijriMonth(int index, String latin, String arabic) {
        this.index = index;
        this.latin = latin;
        this.arabic = arabic;
    }

    /**
     * Linear scan over the twelve entries. An out-of-range number such as 0 or 13 matches nothing
     * and returns MUHARRAM, so index(1) and index(13) give the same result.
     */
    public static HijriMonth index(int index) {
        for (HijriMonth e : HijriMonth.values()) {
            if (e.index == index) {
                return e;
            }
        }
        return MUHARRAM;
    }

    public String latin() {
        return latin;
    }

    public String arabic() {
        return arabic;
    }
}
