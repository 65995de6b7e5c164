/*
 * Keeps the app's settings in memory and moves them to and from the default SharedPreferences of
 * the given Context. The constructor calls init(), which reads the scalar settings with a default
 * for each missing key, then builds the per-prayer list and captures the current time zone.
 * Calling init() again overwrites in-memory changes to those fields with what is stored. Setters
 * only change fields, so nothing persists until store() runs. Per-prayer options, widget options
 * and daily timetables live under their own keys and are handled by the overloaded load and store
 * methods and by getTimeTable, all through the same shared preferences object.
 */
package fr.ixvetia.apps.android.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import fr.ixvetia.apps.android.datas.CardinalDir;
import fr.ixvetia.apps.android.datas.PrayerName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class Settings {
	/**
	 * One entry per prayer, indexed by PrayerName.index(). It is public so callers can read it
	 * directly, and each init() replaces it with a new list.
	 */
	public ArrayList<PrayerPreferences> prayerPreferences;
	private long lastUpdate;
	private boolean setup;
	private int spinCalcFjarIsha;
	private boolean hanafi;
	private double altitude;
	private int delayIsha;
	private String geoloc;
	private boolean isDelayIsha;
	private boolean isMethodManual;
	private boolean persistentNotification;
	private boolean time24h;
	private int hijriCorrection;
	/**
	 * Preference keys do not follow field names: country, city, latitude, longitude and altitude
	 * are stored under EditText01 to EditText05, and geoloc under textView1.
	 */
	private String country;
	private String city;
	private Angle lattitude;
	private Angle longitude;
	private int angleFajr;
	private int angleIsha;
	private boolean locationMode;
	private boolean perpetual;
	private Angle qibla;
	private boolean adhanSalatBox;
	private int postponedAdhan;
	/**
	 * Package-private and used by every load and store here; getSharedPreferences() hands out this
	 * same instance.
	 */
	final SharedPreferences sharedPreferences;
	/**
	 * Taken from the default Calendar when init() runs, so it does not follow a later change of
	 * the default zone until init() or setTimeZone() is called again.
	 */
	private TimeZone timeZone;
	private boolean isAlarmClock;


	public Settings(final Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		init();
	}

	public void init() {
		lastUpdate = System.currentTimeMillis();
		prayerPreferences = new ArrayList<PrayerPreferences>();
        perpetual = sharedPreferences.getBoolean("perpetual", true);
        setup =  sharedPreferences.getBoolean("setup", true);
		geoloc = sharedPreferences.getString("textView1", null);
		country = sharedPreferences.getString("EditText01", null);
		city = sharedPreferences.getString("EditText02", null);
		locationMode = sharedPreferences.getBoolean("locationMode", true);
		qibla = new Angle(sharedPreferences.getFloat("qibla", 0));
		// The float -9999 is exact, so after widening to double the equality test below still
		// detects a missing key.
		double lat = sharedPreferences.getFloat("EditText03", -9999);
		double lon = sharedPreferences.getFloat("EditText04", -9999);
		altitude = sharedPreferences.getFloat("EditText05", 0);
		// No stored coordinates: fall back to Paris
		if (lat == -9999 || lon == -9999) {
			country = "France";
			city = "Paris";
			lat = 48.856498718261719;
			lon = 2.3517999649047852;
			altitude = 0;
		}
		lattitude = new Angle(lat);
		longitude = new Angle(lon);
		// On a fresh install the defaults are: calculation choice 2, 24-hour clock, Fajr and Isha
		// angles of 15, no Isha delay, and postponedAdhan -1.
		spinCalcFjarIsha =  sharedPreferences.getInt("spinCalc", 2);
		time24h =  sharedPreferences.getBoolean("24h", true);
		hanafi = sharedPreferences.getBoolean("hanafi", false);
		hijriCorrection = sharedPreferences.getInt("spinHijriCorrections", 0);
		angleFajr = sharedPreferences.getInt("angleFjar", 15);
		angleIsha = sharedPreferences.getInt("angleIsha", 15);
		delayIsha = sharedPreferences.getInt("delayIsha", 0);
		isDelayIsha = sharedPreferences.getBoolean("bDelayIsha", false);
		isMethodManual = sharedPreferences.getBoolean("methodManual", false);
		persistentNotification = sharedPreferences.getBoolean("persistentNotification", false);
		adhanSalatBox = sharedPreferences.getBoolean("adhanSalatBox", true);
		postponedAdhan = sharedPreferences.getInt("postponedAdhan", -1);

		isAlarmClock = sharedPreferences.getBoolean("isAlarmClock", true);


		// ArrayList.add(index, e) throws if the index exceeds the current size, so each
		// PrayerName.index() must be no larger than the number of entries already added; with
		// indexes 0 to 6 in this order, each prayer lands at its own index. Each load() call lays
		// any stored string over the fresh defaults.
		prayerPreferences.add(PrayerName.IMSAAK.index(), load(new PrayerPreferences(PrayerName.IMSAAK), sharedPreferences));
		prayerPreferences.add(PrayerName.FAJR.index(), load(new PrayerPreferences(PrayerName.FAJR), sharedPreferences));
		prayerPreferences.add(PrayerName.CHOUROUK.index(),   load(new PrayerPreferences(PrayerName.CHOUROUK), sharedPreferences));
		prayerPreferences.add(PrayerName.DHUHUR.index(), load(new PrayerPreferences(PrayerName.DHUHUR), sharedPreferences));
		prayerPreferences.add(PrayerName.ASR.index(), load(new PrayerPreferences(PrayerName.ASR), sharedPreferences));
		prayerPreferences.add(PrayerName.MAGHRIB.index(), load(new PrayerPreferences(PrayerName.MAGHRIB), sharedPreferences));
		prayerPreferences.add(PrayerName.ISHAA.index(), load(new PrayerPreferences(PrayerName.ISHAA), sharedPreferences));

		timeZone = Calendar.getInstance().getTimeZone();
	}

	public int getHijriCorrection() {
		return hijriCorrection;
	}


	/**
	 * Writes the scalar settings through one editor and returns commit()'s result, which is true
	 * when the write reached storage. Prayer and widget options have their own store overloads and
	 * are not written here; perpetual and qibla are not written either.
	 */
	public boolean store() {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		// geoloc is not saved: its key gets an empty string, so the next init() reads that instead
		// of the field's value.
		prefsEditor.putString("textView1", "");
		prefsEditor.putString("EditText01", country);
		prefsEditor.putString("EditText02", city);
		// Coordinates are narrowed to float, which keeps about seven significant digits, so a
		// value read back on reload can differ slightly from the one held now.
		prefsEditor.putFloat("EditText03", (float) lattitude.decimal());
		prefsEditor.putFloat("EditText04", (float) longitude.decimal());
		prefsEditor.putFloat("EditText05", (float) altitude);
		prefsEditor.putBoolean("locationMode", locationMode);
		prefsEditor.putInt("spinHijriCorrections", hijriCorrection);
		prefsEditor.putBoolean("24h", time24h);
		prefsEditor.putBoolean("hanafi", hanafi);
		prefsEditor.putInt("spinCalc", spinCalcFjarIsha);
		prefsEditor.putBoolean("methodManual", isMethodManual);
		prefsEditor.putInt("angleFjar", angleFajr);
		prefsEditor.putInt("angleIsha", angleIsha);
		prefsEditor.putInt("delayIsha", delayIsha);
		prefsEditor.putBoolean("bDelayIsha", isDelayIsha);
		// Saved as false whatever the field holds, so the next init() after any store() reads
		// setup as false.
		prefsEditor.putBoolean("setup", false);
		prefsEditor.putBoolean("persistentNotification", persistentNotification);
		prefsEditor.putBoolean("adhanSalatBox", adhanSalatBox);
		prefsEditor.putInt("postponedAdhan", postponedAdhan);
		prefsEditor.putBoolean("isAlarmClock", isAlarmClock);

		return prefsEditor.commit();
	}
	
	public String getHumanLocation(final String delimiter) {
		// Each coordinate's readable text is followed by a cardinal code that CardinalDir picks
		// from its degree part; latitude comes first, then the delimiter, then longitude.
		return lattitude.humanReable() + CardinalDir.lattitudeCode(lattitude.getDegree()) + delimiter + longitude.humanReable() + CardinalDir.longitudeCode(longitude.getDegree());
	}

	/**
	 * Same layout as getHumanLocation, but uses the shorter text from smallHumanReable().
	 */
	public String getSmallHumanLocation(final String delimiter) {
		return lattitude.smallHumanReable() + CardinalDir.lattitudeCode(lattitude.getDegree()) + delimiter + longitude.smallHumanReable() + CardinalDir.longitudeCode(longitude.getDegree());
	}

	public PrayerPreferences prayerPreferences(final int index) {
		// The index follows PrayerName.index() as set up in init(); an index outside the list
		// throws IndexOutOfBoundsException.
		return prayerPreferences.get(index);
	}

	public String timeFormat() {
		// In date-format patterns HH runs from 0 to 23 and hh from 1 to 12, so 14:05 shows as
		// "14:05" or "02:05". The 12-hour pattern carries no AM/PM marker.
		if (time24h) {
			return "HH:mm";
		} else {
			return "hh:mm";
		}
	}

	public void store(final PrayerPreferences prayerPreferences) {
		final SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		// The key is the prayer's getName() followed by "Settings", and the value is toString().
		// load() reads the same key back through restore(), so the two formats must stay in step.
		// The result of commit() is ignored.
		prefsEditor.putString(prayerPreferences.getPrayerName().getName() + "Settings", prayerPreferences.toString() );
		prefsEditor.commit();
	}

	/**
	 * Fills the given object in place; if nothing is stored under its key, the object is left as
	 * it is.
	 */
	public void load(final PrayerPreferences prayerPreferences) {
		load(prayerPreferences, sharedPreferences);
	}

	private PrayerPreferences load(final PrayerPreferences prayerPreferences, final SharedPreferences sharedPreferences) {
		// Returns the same object it was given, so init() can build and fill each entry in one
		// expression. A null here means the key is absent.
		final String readPreferences = sharedPreferences.getString(prayerPreferences.getPrayerName().getName() + "Settings", null);
		if (readPreferences == null) {
			return prayerPreferences;
		}
		prayerPreferences.restore(readPreferences);
		return prayerPreferences;
	}


	public boolean isAdhanSalatBox() {
		return adhanSalatBox;
	}

	public void setAdhanSalatBox(final boolean adhanSalatBox) {
		this.adhanSalatBox = adhanSalatBox;
	}

	public boolean isSetup() {
		return setup;
	}

	public void setSetup(final boolean setup) {
		this.setup = setup;
	}
	
	public boolean isAlarmClock() {
		return isAlarmClock;
	}
	
	public void setAlarmClock(final boolean isAlarmClock) {
		this.isAlarmClock = isAlarmClock;
	}
	
	public boolean isDelayIsha() {
		return isDelayIsha;
	}

	public void setDelayIsha(final boolean isDelayIsha) {
		this.isDelayIsha = isDelayIsha;
	}

	public boolean isMethodManual() {
		return isMethodManual;
	}

	public void setMethodManual(final boolean isMethodManual) {
		this.isMethodManual = isMethodManual;
	}

	public boolean isLocationMode() {
		return locationMode;
	}

	public void setLocationMode(final boolean locationMode) {
		this.locationMode = locationMode;
	}

	public boolean isPersistentNotification() {
		return persistentNotification;
	}

	public void setPersistentNotification(final boolean persistentNotification) {
		this.persistentNotification = persistentNotification;
	}

	public boolean isTime24h() {
		return time24h;
	}

	public void setTime24h(final boolean time24h) {
		this.time24h = time24h;
	}
	public boolean isHanafi() {
		return hanafi;
	}

	public void setHanafi(final boolean hanafi) {
		this.hanafi = hanafi;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(final double altitude) {
		this.altitude = altitude;
	}

	public int getPostponedAdhan() {
		return postponedAdhan;
	}

	public void setPostponedAdhan(int postponedAdhan) {
		this.postponedAdhan = postponedAdhan;
	}
	public int getSpinCalcFjarIsha() {
		return spinCalcFjarIsha;
	}

	public void setSpinCalcFjarIsha(final int spinCalcFjarIsha) {
		this.spinCalcFjarIsha = spinCalcFjarIsha;
	}

	public void setHijriCorrection(final int hijriCorrection) {
		this.hijriCorrection = hijriCorrection;
	}

	public int getAngleFajr() {
		return angleFajr;
	}

	public void setAngleFajr(final int angleFajr) {
		this.angleFajr = angleFajr;
	}

	public int getAngleIsha() {
		return angleIsha;
	}

	public void setAngleIsha(final int angleIsha) {
		this.angleIsha = angleIsha;
	}

	public int getDelayIsha() {
		return delayIsha;
	}

	public void setDelayIsha(final int delayIsha) {
		this.delayIsha = delayIsha;
	}

	public void setLastUpdate(final long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(final String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(final String city) {
		this.city = city;
	}

	public String getGeoloc() {
		return geoloc;
	}

	public void setGeoloc(final String geoloc) {
		this.geoloc = geoloc;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(final TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public void setQibla(final Angle qibla) {
		this.qibla = qibla;
	}

	public Angle lattitude() {
		return lattitude;
	}

	public void setLattitude(final Angle lattitude) {
		this.lattitude = lattitude;
	}

	public void setLattitude(final double lat) {
		this.lattitude = new Angle(lat);
	}

	public Angle longitude() {
		return longitude;
	}

	public void setLongitude(final Angle longitude) {
		this.longitude = longitude;
	}

	public void setLongitude(final double lon) {
		this.longitude = new Angle(lon);
	}

	public Angle getQibla() {
		return qibla;
	}

	public String[] getTimeTable(final int day) {
		// For day 5 the key is "D005". When the key is missing, the default "," splits to an empty
		// array, because String.split drops trailing empty strings, so the check below fails and
		// null is returned.
		String[] timetable = sharedPreferences.getString(String.format("D%03d", day), ",").split(",");
		// Null is also returned when the stored row has a different field count from
		// prayerPreferences, which holds seven entries after init(); a row that ends in empty
		// fields loses them to split and fails here too.
		if( timetable.length != prayerPreferences.size() )
			return null;
		return timetable;
	}

	public void load(WidgetPreferences widgetPreferences) {
		// Keys are "widget_" plus the id plus "_" plus a name, so widget 12's date flag is
		// "widget_12_date"; radius and alpha add one more underscore, giving "widget_12__radius".
		// When a key is missing, every flag defaults to true, the background to dark gray, the
		// highlight to green, the other colors to white, radius to 0 and alpha to 250.
		final String widgetId = "widget_" + widgetPreferences.getWidgetId() + "_";
		widgetPreferences.setBackground(sharedPreferences.getBoolean(widgetId + "background", true));
		widgetPreferences.setDate(sharedPreferences.getBoolean(widgetId + "date", true));
		widgetPreferences.setCity(sharedPreferences.getBoolean(widgetId + "city", true));
		widgetPreferences.setArabic(sharedPreferences.getBoolean(widgetId + "arabic", true));
		widgetPreferences.setLatin(sharedPreferences.getBoolean(widgetId + "latin", true));
		widgetPreferences.setHighlight(sharedPreferences.getBoolean(widgetId + "highlight", true));
		widgetPreferences.setDivider(sharedPreferences.getBoolean(widgetId + "divider", true));
		widgetPreferences.setBackgroundColor(sharedPreferences.getInt(widgetId + "background_color", Color.DKGRAY));
		widgetPreferences.setDateColor(sharedPreferences.getInt(widgetId + "date_color", Color.WHITE));
		widgetPreferences.setCityColor(sharedPreferences.getInt(widgetId + "city_color", Color.WHITE));
		widgetPreferences.setArabicColor(sharedPreferences.getInt(widgetId + "arabic_color", Color.WHITE));
		widgetPreferences.setLatinColor(sharedPreferences.getInt(widgetId + "latin_color", Color.WHITE));
		widgetPreferences.setHighlightColor(sharedPreferences.getInt(widgetId + "highlight_color", Color.GREEN));
		widgetPreferences.setTimeColor(sharedPreferences.getInt(widgetId + "time_color", Color.WHITE));
		widgetPreferences.setDividerColor(sharedPreferences.getInt(widgetId + "divider_color", Color.WHITE));
		widgetPreferences.setRadius(sharedPreferences.getInt(widgetId + "_radius", 0));
		widgetPreferences.setAlpha(sharedPreferences.getInt(widgetId + "_alpha", 250));
	}

	/**
	 * Mirror of load(WidgetPreferences) with the same key names, including the doubled underscore
	 * for radius and alpha; renaming a key on only one side breaks the round trip.
	 */
	public void store(WidgetPreferences widgetPreferences) {
		final SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		final String widgetId = "widget_" + widgetPreferences.getWidgetId() + "_";
		prefsEditor.putBoolean(widgetId + "background", widgetPreferences.isBackground());
		prefsEditor.putBoolean(widgetId + "date", widgetPreferences.isDate());
		prefsEditor.putBoolean(widgetId + "city", widgetPreferences.isCity());
		prefsEditor.putBoolean(widgetId + "arabic", widgetPreferences.isArabic());
		prefsEditor.putBoolean(widgetId + "latin", widgetPreferences.isLatin());
		prefsEditor.putBoolean(widgetId + "highlight", widgetPreferences.isHighlight());
		prefsEditor.putBoolean(widgetId + "divider", widgetPreferences.isDivider());
		prefsEditor.putInt(widgetId + "background_color", widgetPreferences.getBackgroundColor());
		prefsEditor.putInt(widgetId + "date_color", widgetPreferences.getDateColor());
		prefsEditor.putInt(widgetId + "city_color", widgetPreferences.getCityColor());
		prefsEditor.putInt(widgetId + "arabic_color", widgetPreferences.getArabicColor());
		prefsEditor.putInt(widgetId + "latin_color", widgetPreferences.getLatinColor());
		prefsEditor.putInt(widgetId + "highlight_color", widgetPreferences.getHighlightColor());
		prefsEditor.putInt(widgetId + "time_color", widgetPreferences.getTimeColor());
		prefsEditor.putInt(widgetId + "divider_color", widgetPreferences.getDividerColor());
		prefsEditor.putInt(widgetId + "_radius", widgetPreferences.getRadius());
		prefsEditor.putInt(widgetId + "_alpha", widgetPreferences.getAlpha());

		prefsEditor.commit();
	}

	public int transitionColor;

	/**
	 * The instance used throughout this class, so writes made through it are seen by later init()
	 * and load calls.
	 */
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
	public int getCurrentRingerMode() {
        // This key is never written by this class; -1 means it is absent.
        return sharedPreferences.getInt("mute_currentRingerMode", -1);
    }
}
