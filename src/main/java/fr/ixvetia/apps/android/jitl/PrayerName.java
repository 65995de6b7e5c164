/*
 * Enumerates prayer times and related markers, each with a numeric id, an uppercase key name, and
 * Arabic-script and Latin-transliterated labels in long and short forms. fromId and fromName map
 * back to constants by a linear scan in declaration order and return null when nothing matches.
 */
package fr.ixvetia.apps.android.jitl;

public enum PrayerName {
    IMSAAK(-1,"IMSAK","","","",""),
    NEXT_IMSAK(-2,"IMSAK","","","",""),
    FAJR(0,"FAJR","صلاه الفجر","Salat Fajr", "الفجر", "Fajr"),
    CHOUROUK(1,"CHOUROUK","","","",""),
    DHUHUR(2,"DHUHR","صلاة الظهر","Salat Dhuhur","الظهر","Dhuhur"),
    ASR(3,"ASR","صلاة العصر","Salat Asr","العصر","Asr"),
    MAGHRIB(4,"MAGHRIB","صلاة المغرب","Salat Maghrib","المغرب","Maghrib"),
    ISHAA(5,"ISHA","صلاة العشاء","Salat Isha","العشاء","Isha"),
    NEXT_FAJR(6,"FAJR","صلاه الفجر","Salat Fajr", "الفجر", "Fajr");

    /**
     * These fields are package-private and non-final, so code in this package can reassign them.
     */
    int id;
    String name;
    String arabicStringId;
    String translitStringId;
    String arabicShortStringId;
    String translitShortStringId;

    PrayerName(int id, String name, String arabicStringId, String translitStringId, String arabicShortStringId, String translitShortStringId) {
        this.id = id;
        this.name = name;
        this.arabicStringId = arabicStringId;
        this.translitStringId = translitStringId;
        this.arabicShortStringId = arabicShortStringId;
        this.translitShortStringId = translitShortStringId;
    }

    public int getId() {
        return id;
    }

    /**
     * Shifts ids by one, so IMSAAK (-1) becomes 0 and NEXT_FAJR (6) becomes 7, while NEXT_IMSAK
     * (-2) becomes -1.
     */
    public int index(){
        return id+1;
    }

    public String getName() {
        return name;
    }

    public String getArabicStringId() {
        return arabicStringId;
    }

    public String getTranslitStringId() {
        return translitStringId;
    }

    public String getArabicShortStringId() {
        return arabicShortStringId;
    }

    public String getTranslitShortStringId() {
        return translitShortStringId;
    }

    public static PrayerName fromId(int id){
        PrayerName[] prayerNames = values();
        for(PrayerName prayerName : prayerNames){
            if(prayerName.id==id){
                return prayerName;
            }
        }
        return null;
    }

    public static PrayerName fromName(String name){
        PrayerName[] prayerNames = values();
        for(PrayerName prayerName : prayerNames){
            // Names repeat: "FAJR" matches FAJR before NEXT_FAJR and "IMSAK" matches IMSAAK, so
            // the NEXT_ variants are never returned here; a null name matches nothing.
            if(prayerName.name.equals(name)){
                return prayerName;
            }
        }
        return null;
    }
}
