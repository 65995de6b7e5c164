/*
 * For each start intent, handles the widget kind named by the TAG extra. It registers a receiver
 * of that kind for time, date, locale, screen-on, home-resume and SALAT_UPDATE broadcasts, then
 * runs a fresh receiver on the intent so the widget updates at once. The registered set limits
 * registration to one receiver per kind for the lifetime of this instance. onBind returns null, so
 * the service is used only through starts.
 */
package fr.ixvetia.apps.android.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import fr.ixvetia.apps.android.receivers.Time4SalatFullWidgetReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatHorizontalWidgetReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatSmallWidgetReceiver;
import fr.ixvetia.apps.android.receivers.Time4SalatVerticalWidgetReceiver;

import java.util.HashSet;

public class Time4SalatWidgetService extends Service{

	/** The widget types whose receiver is registered, so each is registered once. */
	private final HashSet<String> registered = new HashSet<String>();

	@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter intentFilter = new IntentFilter();
		// TIME_TICK is delivered only to receivers registered at runtime, which is why the
		// receivers are registered here rather than declared.
		intentFilter.addAction("android.intent.action.TIME_TICK");
		intentFilter.addAction("android.intent.action.TIME_SET");
		intentFilter.addAction("android.intent.action.DATE_CHANGED");
		intentFilter.addAction("sec.android.intent.action.HOME_RESUME");
		intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
		intentFilter.addAction("android.intent.action.SCREEN_ON");
		intentFilter.addAction("fr.ixvetia.apps.android.SALAT_UPDATE");

		// Any exception is swallowed.
		try {
			// A missing or unrecognised TAG matches no branch, so nothing is registered or
			// updated.
			if("Time4SalatFullWidgetProvider".equals(intent.getStringExtra("TAG"))) {
				// add returns false for a kind already in the set, so a repeated start only runs
				// the update and does not register again.
				if(registered.add(intent.getStringExtra("TAG"))) registerReceiver(new Time4SalatFullWidgetReceiver(), intentFilter);
				(new Time4SalatFullWidgetReceiver()).onReceive(this, intent);
			}
			else if("Time4SalatHorizontalWidgetProvider".equals(intent.getStringExtra("TAG"))) {
				if(registered.add(intent.getStringExtra("TAG"))) registerReceiver(new Time4SalatHorizontalWidgetReceiver(), intentFilter);
				(new Time4SalatHorizontalWidgetReceiver()).onReceive(this, intent);
			}
			else if("Time4SalatVerticalWidgetProvider".equals(intent.getStringExtra("TAG"))) {
				if(registered.add(intent.getStringExtra("TAG"))) registerReceiver(new Time4SalatVerticalWidgetReceiver(), intentFilter);
				(new Time4SalatVerticalWidgetReceiver()).onReceive(this, intent);
			}
			else if("Time4SalatSmallWidgetProvider".equals(intent.getStringExtra("TAG"))) {
				if(registered.add(intent.getStringExtra("TAG"))) registerReceiver(new Time4SalatSmallWidgetReceiver(), intentFilter);
				(new Time4SalatSmallWidgetReceiver()).onReceive(this, intent);
			}
		}
		catch (Exception e) {
		}
		// Restarted with its intents redelivered, so the registrations are made again after the
		// service is killed.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
}
