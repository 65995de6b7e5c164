/*
 * Each start binds to the main service with auto-create. Once connected, it calls
 * scheduleNextNotification and stops itself through the stored start intent, which leads onDestroy
 * to unbind.
 */
package fr.ixvetia.apps.android.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Binds to {@link Time4SalatService} to schedule the next notification,
 * then stops itself.
 */
public class Time4SalatAlarmService extends Service {
	
	/**
	 * Replaced on every start and unbound in onDestroy. unbindService throws for a connection that
	 * is not registered, and the try there absorbs that.
	 */
	ServiceConnection connection = null;
	/**
	 * The start intent, kept so onServiceConnected can pass it to stopService to stop this
	 * service.
	 */
	Intent intent = null;
	
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(final Intent intent, final int startId) {
		this.intent = intent;
		execute();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.intent = intent;
		execute();
	    // Not recreated after being killed; a new start is needed to reschedule.
	    return START_NOT_STICKY;
	}
	private void execute() {
		Log.i("Time4SalatService", "AlarmService execute()");
		Intent serviceIntent = new Intent(Time4SalatAlarmService.this, Time4SalatService.class);
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.i("Time4SalatService", "AlarmService Scheduled!");
				((Time4SalatServiceBinder)service).getService().scheduleNextNotification();
				stopService(intent);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {}
		};
		bindService(serviceIntent, connection, Service.BIND_AUTO_CREATE);
	}
	@Override
	public void onDestroy() {
		try {
			unbindService(connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
