/*
 * A sticky background service that owns the prayer facade. It asks the facade to schedule the next
 * notification on creation, on every start and when preferences change. Depending on a preference,
 * it shows or removes an ongoing status-bar notification with the Hijri date, the next prayer and
 * the city. Clients reach it through Time4SalatServiceBinder. When destroyed or low on memory, it
 * sets a one-minute wake-up alarm aimed at the boot receiver. The listener methods do nothing.
 */
package fr.ixvetia.apps.android.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import fr.ixvetia.apps.android.Main;
import fr.ixvetia.apps.android.PrayerFacade;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.Time4SalatImpl;
import fr.ixvetia.apps.android.receivers.Time4SalatBootReceiver;

public class Time4SalatService extends Service implements ITime4SalatService {

	/**
	 * Recreated on each start; onBind returns whichever binder is current.
	 */
	private Time4SalatServiceBinder binder;
	/**
	 * Fetched in NORMAL mode on create and start, and in RELOAD mode when preferences change.
	 */
	private Time4SalatImpl salatFacade;
	/**
	 * Non-null only while the ongoing notification is posted, so cancel is called only when one
	 * was shown.
	 */
	private Notification persistentNotification;


	@Override
	public void onCreate() {
		Log.i("Time4SalatService", "\n\n##############Time4SalatService Service CREATED Successfully\n\n");
		super.onCreate();
		binder = new Time4SalatServiceBinder(this);
		salatFacade = Time4SalatImpl.getInstance(this, Time4SalatImpl.InstanceMode.NORMAL);
		scheduleNextNotification();
	}

	/**
	 * Launch scheduleNextNotification in the salat facade
	 */
	@Override
	public void scheduleNextNotification() {
		// The facade schedules the alarm and returns a time string, which is passed on to the
		// notification builder.
		String timeInfo = salatFacade.scheduleNextNotification();
		if(salatFacade.showPersistentNotification()) {
			showPersistentNotification(timeInfo);
		}
		else if(persistentNotification!=null) {
			NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// The id 15 must match the one used in showPersistentNotification.
			manager.cancel(15);
			persistentNotification = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Legacy start callback; it forwards to onStartCommand so both paths behave the same.
		onStartCommand(intent, 0, startId);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Time4SalatService", "\n\n##############Time4SalatService Service Start Successfull\n\n" );
		binder = new Time4SalatServiceBinder(this);
		salatFacade = Time4SalatImpl.getInstance(this, Time4SalatImpl.InstanceMode.NORMAL);
		scheduleNextNotification();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}


	/**
	 * Rearms the boot receiver so the service is started again in one minute
	 */
	@Override
	public void onDestroy() {
		Log.e("Time4SalatService", "\n\n########################Time4SalatService Service Closed : REARMING in 1 Minutes\n\n" );
		Intent intent = new Intent(this, Time4SalatBootReceiver.class);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// onDestroy and onLowMemory use the same target and request code 0, and
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent. As a result, at most one rearm
		// alarm is pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP fires at wall-clock time now+60000 ms, waking the device if needed.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+60000, pendingIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder ;
	}


	@Override
	public void preferencesHasChanged() {
		// RELOAD makes the facade pick up the changed preferences before rescheduling.
		salatFacade = Time4SalatImpl.getInstance(this, Time4SalatImpl.InstanceMode.RELOAD);
		scheduleNextNotification();
	}


	/** 
	 * Show the persistent notification on the top (bar of notifications)
	 */
	private void showPersistentNotification(String timeInfo) {
		persistentNotification = new Notification(R.drawable.transparent_icon, "Time4Salat",System.currentTimeMillis());
		// FLAG_ONGOING_EVENT marks the notification as ongoing, so it stays until cancelled.
		persistentNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);

		boolean format24hr = salatFacade.preferences().time24h();
		PrayerFacade nextSalat = salatFacade.salats().getNextPrayer();
		// Expects at least three entries, filling textView1 to textView3.
		String[] hDate = salatFacade.dateHijriDetails();

		contentView.setTextViewText(R.id.textView1, hDate[0]);
		contentView.setTextViewText(R.id.textView2, hDate[1]);
		contentView.setTextViewText(R.id.textView3, hDate[2]);

		contentView.setTextViewText(R.id.textView4, nextSalat.info().name());
		contentView.setTextViewText(R.id.textView5, nextSalat.getTime(format24hr));
		contentView.setTextViewText(R.id.textView6, salatFacade.preferences().city());

		contentView.setTextViewText(R.id.textView7, nextSalat.datePreAdhan(format24hr));
		contentView.setTextViewText(R.id.textView8, nextSalat.dateMute(format24hr));


		Intent notificationIntent = new Intent(this, Main.class);
		notificationIntent.setAction("OPEN");
		// Tapping the notification opens Main with the action OPEN.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		contentView.setOnClickPendingIntent(R.id.layout, contentIntent);

		persistentNotification.contentView = contentView;
		persistentNotification.contentIntent = contentIntent;

		NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 15 is shared with the cancel call. Notifying again with the same id updates the
		// existing notification instead of adding a second one.
		notificationManager.notify(15, persistentNotification);
	}


	@Override
	public void onLowMemory() {
		Log.e("Time4SalatService", "\n\n########################nSYSTEM RUNNING LOW MEMORY : REARMING in 1 Minutes\n\n" );
		Intent intent = new Intent(this, Time4SalatBootReceiver.class);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+60000, pendingIntent);
		super.onLowMemory();
	}
	/**
	 * No-op, like removeListener; no listeners are stored.
	 */
	@Override
	public void addListener(ITime4SalatServiceListener listener) {
	}

	@Override
	public void removeListener(ITime4SalatServiceListener listener) {
	}
}
