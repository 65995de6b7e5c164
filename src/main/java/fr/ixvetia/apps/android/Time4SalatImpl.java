/*
 * Process-wide singleton that loads Preferences and computes the sun, prayer, moon and Hijri-event
 * data for one date (_date). It also schedules AlarmManager broadcasts for the next prayer.
 * getInstance initializes it lazily on first use or on RELOAD. updatePrefs persists settings,
 * reloads, reschedules and refreshes the widgets. Every facade is rebuilt together by update(), so
 * any path that changes _date or preferences calls it afterwards. The static lastUpdate records
 * when that data was last rebuilt.
 */
package fr.ixvetia.apps.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import fr.ixvetia.apps.android.receivers.Time4SalatAlarmReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatFullWidgetReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatHorizontalWidgetReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatMuteReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatPreAdhanReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatSmallWidgetReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatVerticalWidgetReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import fr.ixvetia.apps.android.jitl.astro.Dms;
import fr.ixvetia.apps.android.jitl.Jitl;
import fr.ixvetia.apps.android.jitl.Location;

public class Time4SalatImpl {

	public enum InstanceMode {
		NORMAL, RELOAD
	};

	/**
	 * Created eagerly with no context; getInstance fills the context in on first use.
	 */
	private static final Time4SalatImpl instance = new Time4SalatImpl();
	/**
	 * Epoch milliseconds of the last rebuild from a fresh date, or -1 before any.
	 */
	public static long lastUpdate = -1;

	protected Context context;
	/**
	 * The day every facade is computed for; initContext, preferencesHasChanged and a stale
	 * scheduleNextNotification reset it to now.
	 */
	private GregorianCalendar _date;
	private SunFacade sun;
	private DayPrayersFacade salats;
	private MoonFacade moon;
	private EventsFacade events;
	Preferences preferences;

	Dms qibla;

	public boolean settingsLoaded;
	private boolean isPersistentNotification = true;

	/**
	 * private constructor
	 */
	private Time4SalatImpl() {
	}

	private Time4SalatImpl(Context applicationContext) {
		initContext(applicationContext);
	}

	/**
	 * Reloading and rescheduling happen only if the commit succeeded. The widgets are refreshed in
	 * every case. initContext reuses the stored context, not the one from activity.
	 */
	public final void updatePrefs(Activity activity) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		if (preferences.storeGlobalSettings(p)) {
			instance.initContext(context);

			scheduleNextNotification();
		}
		
		forceWidgetUpdate(activity);
	}

	/**
	 * First sends the custom update broadcast, then calls each widget receiver's onReceive
	 * directly with the activity and its launching intent. Each step has its own try block, so one
	 * failing receiver does not stop the others, and every exception is discarded.
	 */
	protected void forceWidgetUpdate(Activity activity) {
		try {
			Intent updateIntent = new Intent();
			updateIntent.setAction("fr.ixvetia.apps.android.SALAT_UPDATE");
			context.sendBroadcast(updateIntent);
		} catch (Exception e) {
		}
		
		try {
			Time4SalatHorizontalWidgetReceiver horizontalWidget = new Time4SalatHorizontalWidgetReceiver();
			horizontalWidget.onReceive(activity, activity.getIntent());
		} catch (Exception e) {
		} 

		try {
			Time4SalatVerticalWidgetReceiver verticalWidget = new Time4SalatVerticalWidgetReceiver();
			verticalWidget.onReceive(activity, activity.getIntent());
		} catch (Exception e) {
		}
		
		try {
			Time4SalatSmallWidgetReceiver smallWidget = new Time4SalatSmallWidgetReceiver();
			smallWidget.onReceive(activity, activity.getIntent());
		} catch (Exception e) {
		}

		try {
			Time4SalatFullWidgetReceiver fullWidget = new Time4SalatFullWidgetReceiver();
			fullWidget.onReceive(activity, activity.getIntent());
		} catch (Exception e) {
		}
		

	}

	/**
	 * The first call stores the given context and computes everything. Later NORMAL calls ignore
	 * their context argument, while RELOAD rereads preferences and recomputes from the current
	 * time using the context passed.
	 */
	public static final Time4SalatImpl getInstance(Context context,
			InstanceMode mode) {
		if (instance.context == null || mode == InstanceMode.RELOAD) {
			instance.initContext(context);
		}
		return instance;
	}

	/**
	 * Loads the preferences and initializes the core infos for today
	 */
	private void initContext(Context context) {
		// Preferences must exist before update(), which reads its time zone, coordinates, method
		// and alarm list.
		this.context = context;
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		preferences = new Preferences(p);

		_date = new GregorianCalendar();
		lastUpdate = _date.getTimeInMillis();

		// init core infos
		update();
	}

	/**
	 * Schedule Service to notify for next prayer
	 */
	public String scheduleNextNotification() {
		PrayerFacade pf = salats.getNextPrayer();
		// Drops the seconds so every alarm fires on the whole minute; e.g. a prayer at 13:29:47 is
		// scheduled for 13:29:00.
		pf.date().set(Calendar.SECOND, 0);
		// If that minute has already passed, the facades were computed for an earlier moment. They
		// are rebuilt from now, the next prayer is asked again, and the second result is used
		// without a further check.
		if (new GregorianCalendar().after(pf.date())) {
			_date = new GregorianCalendar();
			lastUpdate = _date.getTimeInMillis();
			update();
			pf = salats.getNextPrayer();
			pf.date().set(Calendar.SECOND, 0);
		}
		String info = "";

		// The pre-adhan text comes first, then the mute text; the adhan alarm adds nothing to the
		// returned string.
		info += scheduleNextPreAdhanNotification(pf);

		scheduleNextAdhanNotification(pf);
		
		info += scheduleNextMuteNotification(pf);

		Log.i("Time4SalatService", "\n\n\n" + info);
		return info;
	}


	private String scheduleNextMuteNotification(PrayerFacade pf) {
		String s;
		if (!pf.preferences().isSalatSilent()) {
			Log.i("Time4SalatService", "\n\n\n NO MUTE");
			s = "NO MUTE";
		} else {
			// PendingIntents match on request code and the intent's component and action, not on
			// extras, so mute and unmute need different codes. FLAG_CANCEL_CURRENT replaces a
			// pending alarm with the same code, leaving at most one of each.
			Intent i = new Intent(context, Time4SalatMuteReceiver.class);
			i.putExtra("MUTE_ALL", true);
			i.putExtra("TIME",pf.date().getTimeInMillis());
			i.putExtra("VIBRATION",pf.preferences().isSalatAllowVibration());
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(
							context,
							Time4SalatMuteReceiver.SERVICE_START_ID,
							i, PendingIntent.FLAG_CANCEL_CURRENT);
			// Mute starts getSalatSilentStart minutes before the prayer and ends getSalatSilentEnd
			// minutes after it: with a prayer at 13:30, start 5 and end 20, sound is cut at 13:25
			// and restored at 13:50.
			int delay = pf.preferences().getSalatSilentStart() * 60 * 1000;
			alarmManager.set(AlarmManager.RTC_WAKEUP, pf.date()
					.getTimeInMillis()-delay, pendingIntent);
			
			Intent i2 = new Intent(context, Time4SalatMuteReceiver.class);
			i2.putExtra("MUTE_ALL", false);
			i2.putExtra("TIME",pf.date().getTimeInMillis());
			PendingIntent unmutePendingIntent = PendingIntent
			.getBroadcast(
					context,
					Time4SalatMuteReceiver.SERVICE_STOP_ID,
					i2, PendingIntent.FLAG_CANCEL_CURRENT);
			int delay2 = pf.preferences().getSalatSilentEnd() * 60 * 1000;
			alarmManager.set(AlarmManager.RTC_WAKEUP, pf.date()
					.getTimeInMillis()+delay2, unmutePendingIntent);
			
			String startDate = pf.dateMuteStart(preferences.time24h);
			String endDate = pf.dateMuteEnd(preferences.time24h);
			// Affects only the logged text; the receiver gets the vibration choice through the
			// VIBRATION extra.
			String volume = (pf.preferences().isSalatAllowVibration())?"VIBRATE MODE":"MUTE ALL SOUND";
			Log.i("Time4SalatService", "\n\n\n MuteNotification Scheduled");
			s = String.format("%s FROM %s TO %s .", volume,
					startDate,endDate);
		}
		return s;
	}

	
	private String scheduleNextPreAdhanNotification(PrayerFacade pf) {
		String s;
		if (!pf.preferences().isPreAdhan()) {
			Log.i("Time4SalatService", "\n\n\n NO PRE ADHAN");
			s = "NO PRE ADHAN\n";
		} else {
			Intent i = new Intent(context, Time4SalatPreAdhanReceiver.class);
			i.putExtra("DURATION",
					pf.preferences().getPreAdhanDuration());
			i.putExtra("VOLUME", pf.preferences()
					.getPreAdhanVolume());
			i.putExtra("FORCE", pf.preferences()
					.isPreAdhanForce());
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(
							context,
							Time4SalatPreAdhanReceiver.SERVICE_START_ID,
							i, PendingIntent.FLAG_CANCEL_CURRENT);
			// Fires getPreAdhanDelay minutes before the prayer; e.g. a delay of 10 with an 18:00
			// prayer fires at 17:50.
			int delay = pf.preferences().getPreAdhanDelay() * 60 * 1000;
			alarmManager.set(AlarmManager.RTC_WAKEUP, pf.date()
					.getTimeInMillis()-delay, pendingIntent);
			String startDate = pf.datePreAdhanStart(preferences.time24h);
			String endDate = pf.datePreAdhanEnd(preferences.time24h);
			Log.i("Time4SalatService", "\n\n\n PRE ADHAN Scheduled");
			// Ends with a newline so the mute text appended after it starts on its own line.
			s = String.format("PRE ADHAN FROM %s TO %s .\n", startDate, endDate);
		}
		return s;
	}

	private void scheduleNextAdhanNotification(PrayerFacade pf) {
		// Fires at the exact prayer minute and carries the prayer's id, name, display time,
		// timestamp and sound settings as extras. It targets a different receiver class from the
		// pre-adhan and mute intents, so its PendingIntent stays distinct from theirs.
		Intent i = new Intent(context,
				Time4SalatAlarmReceiver.class);
		i.putExtra("id", pf.info().getId());
		i.putExtra("name", pf.info().getName());
		i.putExtra("time", pf.getTime(true));
		i.putExtra("date", pf.date().getTimeInMillis());
		i.putExtra("vibr", pf.preferences().isVibrate());
		i.putExtra("mode", pf.preferences().getType());
		i.putExtra("curi", pf.preferences().getCustom());
		i.putExtra("force", pf.preferences().isForceRing());
		i.putExtra("volume", pf.preferences().getVolume());
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context,
				Time4SalatAlarmReceiver.SERVICE_START_ID,
				i, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, pf.date()
				.getTimeInMillis(), pendingIntent);
		Log.i("Time4SalatService", "\n\n\n ADHAN Scheduled");

	}

	/**
	 * i is a PrayerName id, the same index used when the list was filled.
	 */
	public AlarmPrefs getAlarmPrefs(int i) {
		return preferences.alarmPrefs.get(i);
	}

	/**
	 * Update all core infos
	 */
	public void update() {
		// Built first because its sunrise and sunset are inputs to DayPrayersFacade below.
		sun = new SunFacade(preferences.timeZone, _date,
				preferences.lattitude, preferences.longitude);
		boolean isDayLightSavingTime = preferences.timeZone.inDaylightTime(_date
				.getTime());
		// Raw offset in hours, partial hours kept: +5:30 (19800000 ms) gives 5.5. DST is passed
		// separately.
		double gmt = preferences.timeZone.getRawOffset() / 3600000.0;
		Location location = new Location(preferences.lattitude,
				preferences.longitude, gmt, isDayLightSavingTime);
		Jitl jitl = new Jitl(location, preferences.methode);
		salats = new DayPrayersFacade(jitl, _date, preferences.alarmPrefs, sun.sunrise(),sun.sunset());
		qibla = jitl.getNorthQibla();

		moon = new MoonFacade(_date);

		// The Hijri date and events apply the stored day offset.
		events = new EventsFacade(_date, preferences.getHijriCorrection());
	}

	/**
	 * Asked when preferences has changed, to reload them, and update the core
	 */
	protected void preferencesHasChanged() {
		// Unlike initContext, this keeps the stored context and does not reschedule alarms.
		lastUpdate = Calendar.getInstance().getTimeInMillis();
		preferences = new Preferences(PreferenceManager
				.getDefaultSharedPreferences(context));
		_date = new GregorianCalendar();
		update();
	}

	public DayPrayersFacade salats() {
		return salats;
	}

	public SunFacade sun() {
		return sun;
	}

	public MoonFacade moon() {
		return moon;
	}

	public EventsFacade events() {
		return events;
	}

	public String dateGregorian() {
		// Full weekday and month names in the default locale.
		return new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).format(_date.getTime());
	}

	public String dateHijri() {
		return events.getDate();
	}
	
	public String[] dateHijriDetails() {
		return events.getDateDetails();
	}

	public static long lastUpdate() {
		return lastUpdate;
	}

	public Preferences preferences() {
		return preferences;
	}

	/**
	 * Replaces the list entry at the prayer's id, which must already exist for set to succeed. It
	 * then pushes the entry into that prayer's facade and reschedules; nothing is written to
	 * SharedPreferences here.
	 */
	public void update(AlarmPrefs alarmPrefs) {
		preferences.alarmPrefs.set(alarmPrefs.getPrayerName().getId(),
				alarmPrefs);
		salats.getSalat(alarmPrefs.getPrayerName()).update(alarmPrefs);
		scheduleNextNotification();
		
	}

	public boolean showPersistentNotification() {
		return preferences.persistentNotification;
	}


}
