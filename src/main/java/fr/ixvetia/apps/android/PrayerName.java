/*
 * Names the nine prayer slots, each with a numeric id and a display label; the two next-day slots
 * reuse the labels of IMSAK and FAJR. fromId returns null for any unknown id.
 */
package fr.ixvetia.apps.android;

public enum PrayerName {

	IMSAK(0,"IMSAK"),
	FAJR(1,"FAJR"),
	CHOUROUK(2,"CHOUROUK"),
	DHUHUR(3,"DHUHR"),
	ASR(4,"ASR"),
	MAGHRIB(5,"MAGHRIB"),
	ISHA(6,"ISHA"),
	NEXTIMSAK(7,"IMSAK"),
	NEXTFAJR(8,"FAJR");

	int id;
	String name;
	PrayerName(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	public int getId()
	{
		return this.id;
	}
	public String getName() {
		return this.name;
	}
	
	public static PrayerName fromId (int id)
	{
		for (PrayerName sn : PrayerName.values())
			if (sn.id == id)
				return sn;
		return null;
	}
}
