/*
 * Loads the app's location, display and prayer-calculation settings from SharedPreferences in the
 * constructor. It builds from them the prayer-time Method and an AlarmPrefs list indexed by prayer
 * id, and writes the global part back with storeGlobalSettings. Time4SalatImpl reads the protected
 * fields directly and builds a new instance whenever settings are reloaded. The Dms fields are
 * derived once from the final coordinates, so the human-readable location strings reflect the
 * values seen at construction.
 */
package fr.ixvetia.apps.android;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import fr.ixvetia.apps.android.jitl.astro.Dms;
import fr.ixvetia.apps.android.jitl.Mathhab;
import fr.ixvetia.apps.android.jitl.Method;
import fr.ixvetia.apps.android.jitl.Rounding;

public class Preferences {
	/**
	 * Epoch milliseconds at construction; never refreshed, so a newer value means a newer
	 * Preferences instance.
	 */
	protected long lastUpdate = System.currentTimeMillis();
	/**
	 * Indexed by PrayerName id; Time4SalatImpl reads and replaces entries by that same index.
	 */
	protected ArrayList<AlarmPrefs> alarmPrefs = new ArrayList<AlarmPrefs>();
	
	protected boolean setup;
	protected String geoloc;
	protected String country;
	protected String city;
	protected double lattitude;
	protected double longitude;
	protected boolean locationMode;
	protected double altitude;
	private Dms dmsLattitude;
	private Dms dmsLongitude;
	protected int spinCalcFjarIsha;
	protected boolean time24h;
	protected boolean hanafi;
	protected int hijriCorrection;
	protected int angleFajr;
	protected int angleIsha;
	protected int delayIsha;
	protected boolean isDelayIsha;
	protected boolean isMethodManual;
	protected boolean persistentNotification;
	public boolean adhanSalatBox;
	protected Method methode;
	protected TimeZone timeZone;

	public Preferences(SharedPreferences p) {
		setup = p.getBoolean("setup", true);
		geoloc = p.getString("textView1", null);
		country = p.getString("EditText01", null);
		city = p.getString("EditText02", null);
		// -9999 is the value returned when the key is absent; it is stored as a float and widened
		// back to double here, so the comparison below still matches exactly.
		lattitude = p.getFloat("EditText03", -9999);
		longitude = p.getFloat("EditText04", -9999);
		locationMode = p.getBoolean("locationMode", true);
		// If either coordinate is missing, country, city and both coordinates are replaced
		// together with the fixed default location, so a half-set pair is never used; altitude is
		// assigned only on this path.
		if ((lattitude == -9999) || (longitude == -9999)) {
			country = "France";
			city = "Paris";
			lattitude = 48.85649871826172;
			longitude = 2.351799964904785;
			altitude = 0;
		}
		// Built after the fallback so the human-readable strings describe the coordinates actually
		// used.
		dmsLattitude = new Dms(lattitude);
		dmsLongitude = new Dms(longitude);
		spinCalcFjarIsha = p.getInt("spinCalc", 2);
		time24h = p.getBoolean("24h", true);
		hanafi = p.getBoolean("hanafi", false);
		hijriCorrection = p.getInt("spinHijriCorrections", 0);
		angleFajr = p.getInt("angleFjar", 15);
		angleIsha = p.getInt("angleIsha", 15);
		delayIsha = p.getInt("delayIsha", 0);
		isDelayIsha = p.getBoolean("bDelayIsha", false);
		isMethodManual = p.getBoolean("methodManual", false);
		persistentNotification=p.getBoolean("persistentNotification", false);
		adhanSalatBox=p.getBoolean("adhanSalatBox", true);

		// choose fajr & isha options
		if (isMethodManual) {
			if (isDelayIsha) {
				methode = Method.MANUAL(angleFajr, 0, delayIsha);
			} else {
				methode = Method.MANUAL(angleFajr, angleIsha, 0);
			}
		} else {
			// set method
			switch (spinCalcFjarIsha) {
			case 0:
				methode = Method.UMM_ALQURRA.copy();
				break;
			case 1:
				methode = Method.NORTH_AMERICA.copy();
				break;
			// Case 2 shares its body with default, so any index outside 0..10, for example a
			// stored 11, also selects the Muslim League method.
			case 2:
			default:
				methode = Method.MUSLIM_LEAGUE.copy();
				break;
			case 3:
				methode = Method.KARACHI_SHAF.copy();
				break;
			case 4:
				methode = Method.EGYPT_SURVEY.copy();
				break;
			case 5:
				methode = Method.UOIF.copy();
				break;
			case 6:
				methode = Method.IGUT.copy();
				break;
			case 7:
				methode = Method.ONE_SEVENTH_NIGHT.copy();
				break;
			case 8:
				methode = Method.ONE_SEVENTH_DAY.copy();
				break;
			case 9:
				methode = Method.HALF.copy();
				break;
			case 10:
				methode = Method.GRANDE_MOSQUE_PARIS.copy();
				break;
			}
		}
		//set asr mathhab
		if (hanafi) {
			methode.setMathhab(Mathhab.HANAFI);
		}
		methode.setRound(Rounding.NORMAL);


		// create prefs for alarms
		alarmPrefs.add(PrayerName.IMSAK.getId(), new AlarmPrefs(PrayerName.IMSAK)); // imsak
		alarmPrefs.add(PrayerName.FAJR.getId(), new AlarmPrefs(PrayerName.FAJR, p)); // fjar
		alarmPrefs.add(PrayerName.CHOUROUK.getId(), new AlarmPrefs(PrayerName.CHOUROUK, p)); // chourouk
		alarmPrefs.add(PrayerName.DHUHUR.getId(), new AlarmPrefs(PrayerName.DHUHUR, p)); // dohr
		alarmPrefs.add(PrayerName.ASR.getId(), new AlarmPrefs(PrayerName.ASR, p)); // asr
		alarmPrefs.add(PrayerName.MAGHRIB.getId(), new AlarmPrefs(PrayerName.MAGHRIB, p)); // maghrib
		alarmPrefs.add(PrayerName.ISHA.getId(), new AlarmPrefs(PrayerName.ISHA, p)); // isha

		// Taken once per load from the device default; a zone change is picked up only when a new
		// Preferences is built.
		timeZone = Calendar.getInstance().getTimeZone();
	}

	public long getDelay(int i) {
		// Converts the stored minutes to milliseconds, e.g. 5 becomes 300000.
		return alarmPrefs.get(i).getDelay() * 1000 * 60; // en millisecondes
	}

	/**
	 * @return the last time this object has been updated from preferences
	 */
	public long getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * Location formatted as "lattitude,longitude"
	 */
	public String getLocation() {
		return lattitude + "," + longitude;
	}

	public boolean time24h() {
		return time24h;
	}

	public String city() {
		return city;
	}

	public CharSequence getHumanLocation(String separator) {
		// The hemisphere letter comes from the sign: a positive value gives N or E, while zero or
		// a negative value gives S or W.
		return new StringBuilder().append(dmsLattitude.humanReable())
				.append(lattitude > 0 ? "N" : "S").append(separator)
				.append(dmsLongitude.humanReable())
				.append(longitude > 0 ? "E" : "W").toString();
	}

	public int getHijriCorrection() {
		// The stored value is the day offset itself (-5..+5), as the settings page edits it.
		return hijriCorrection;
	}

	/**
	 * Writes every global setting except altitude and the per-prayer alarms, stores an empty
	 * geolocation text and sets setup to false. commit() writes synchronously, and its boolean
	 * result decides whether Time4SalatImpl.updatePrefs reloads and reschedules.
	 */
	public boolean storeGlobalSettings(SharedPreferences sharedPreferences) {
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("textView1", "");
		edt.putString("EditText01", country);
		edt.putString("EditText02", city);
		// Written back as floats, matching the getFloat reads in the constructor.
		edt.putFloat("EditText03", (float) lattitude);
		edt.putFloat("EditText04", (float) longitude);
		edt.putBoolean("locationMode", locationMode);
		edt.putInt("spinHijriCorrections", hijriCorrection);
		edt.putBoolean("24h", time24h);
		edt.putBoolean("hanafi", hanafi);
		// calcul fajr & isha
		edt.putInt("spinCalc", spinCalcFjarIsha);
		edt.putBoolean("methodManual", isMethodManual);
		edt.putInt("angleFjar", angleFajr);
		edt.putInt("angleIsha", angleIsha);
		edt.putInt("delayIsha", delayIsha);
		edt.putBoolean("bDelayIsha", isDelayIsha);
		edt.putBoolean("setup", false);
		edt.putBoolean("persistentNotification", persistentNotification);
		edt.putBoolean("adhanSalatBox", adhanSalatBox);
		return edt.commit();
	}

	/**
	 * Same layout and sign rule as getHumanLocation, using the shorter Dms form.
	 */
	public CharSequence getSmallHumanLocation(String separator) {
		return new StringBuilder().append(dmsLattitude.smallHumanReable())
				.append(lattitude > 0 ? "N" : "S").append(separator)
				.append(dmsLongitude.smallHumanReable())
				.append(longitude > 0 ? "E" : "W").toString();
	}

}
