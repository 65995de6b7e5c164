/*
 * Handles a prayer alarm broadcast. Unless a sound is already playing, it may schedule the pop-up
 * activity, builds a notification from the alarm extras and hands any chosen sound to
 * Time4SalatAlarmController. Whether or not that happened, it then starts Time4SalatAlarmService,
 * broadcasts SALAT_UPDATE and refreshes the four widget kinds by calling their receivers directly.
 */
package fr.ixvetia.apps.android.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import fr.ixvetia.apps.android.AlarmPrefs;
import fr.ixvetia.apps.android.Main;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.services.Time4SalatAlarmService;

public class Time4SalatAlarmReceiver extends BroadcastReceiver {

	public static final int SERVICE_START_ID = 941662631;
	public static final int SERVICE_STOP_ID = 941662632;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A repeat while a sound plays skips the pop-up, notification and sound, but still reaches
		// the service start and widget refresh below.
		if (!Time4SalatAlarmController.isPlaying())
		{
			Log.i("Time4SalatService", "\n\n\n\t\t\t\t\tTime4SalatReceiver.onReceive\n\n\n");
			
			String name = intent.getStringExtra("name");
			String time = intent.getStringExtra("time");
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The preference defaults to true; the alarm fires at once through AlarmManager, and
			// FLAG_CANCEL_CURRENT replaces any pending pop-up intent with one carrying these
			// extras.
			if (prefs.getBoolean("adhanSalatBox", true)) {
				Intent alarmPopup = new Intent("fr.ixvetia.apps.android.salatbox.AlarmPopUpModal");
				alarmPopup.putExtra("AlarmID", intent.getIntExtra("AlarmID", -1));
				alarmPopup.putExtra("name", name);
				alarmPopup.putExtra("time", time);
				PendingIntent operation = PendingIntent.getActivity(context, 0, alarmPopup, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), operation);
			}
			        
	        // Extras absent from the intent fall back to date 0, vibration on, no force, system
	        // sound and volume 100.
	        long date = intent.getLongExtra("date", 0);
	        boolean vibrate = intent.getBooleanExtra("vibr", true);
	        boolean force = intent.getBooleanExtra("force", false);
	        int mode = intent.getIntExtra("mode", AlarmPrefs.SYSTEM);
	        int vol = intent.getIntExtra("volume", 100);
	        String curi = intent.getStringExtra("curi");
	        
	        // Built only to collect default flags; the builder's notification below replaces it
	        // and copies these defaults.
	        Notification notification = new Notification(
	                R.drawable.t4s_white, "Time4Salat", date);
	        if (vibrate)
	        	notification.defaults |= Notification.DEFAULT_VIBRATE;

	        Uri notificationSound = null;
	        // Mode 1 uses the system default sound, and mode 8 plays the URI from "curi" (three beeps
	        // when none was picked: null, or "null" as AlarmPrefs stores it, as Main's preview does).
	        // Other listed modes use bundled raw sounds.
	        // An unlisted mode leaves the sound null, so only the notification shows.
	        switch (mode) {
        	case AlarmPrefs.SYSTEM:
        		notification.defaults |= Notification.DEFAULT_SOUND;
        		break;
        	case AlarmPrefs.MECCA:
        		notificationSound = Uri.parse("android.resource://fr.ixvetia.apps.android/raw/athan");
        		break;
        	case AlarmPrefs.FAJR_MECCA:
        		notificationSound = Uri.parse("android.resource://fr.ixvetia.apps.android/raw/azan_fajr");
        		break;
        	case AlarmPrefs.THREE_BEEP:
        		notificationSound = Uri.parse("android.resource://fr.ixvetia.apps.android/raw/three_beep");
        		break;
        	case AlarmPrefs.CUSTOM:
        		notificationSound = Uri.parse(curi != null && !curi.equals("null") ? curi : "android.resource://fr.ixvetia.apps.android/raw/three_beep");
        		break;
        	case AlarmPrefs.TAKBIR:
        		notificationSound = Uri.parse("android.resource://fr.ixvetia.apps.android/raw/takbir");
        		break;
        	case AlarmPrefs.FJAR:
        		notificationSound = Uri.parse("android.resource://fr.ixvetia.apps.android/raw/fjar");
        		break;
        	case AlarmPrefs.ADHAN:
        		notificationSound = Uri.parse("android.resource://fr.ixvetia.apps.android/raw/adhan");
        		break;
        	case AlarmPrefs.WASSILA:
        		notificationSound = Uri.parse("android.resource://fr.ixvetia.apps.android/raw/wassila");
        		break;
	        }

	        // DISABLED posts no notification and plays no sound.
	        if (mode != AlarmPrefs.DISABLED)
	        {
				String title = (context.getString(R.string.notify)+" "+name+" ("+time+")");
		        Intent notificationIntent = new Intent(context, Main.class);
		        notificationIntent.putExtra("from", "Time4SalatAlarmReceiver");
		        PendingIntent contentIntent = PendingIntent.getActivity(
		        		context, 0, notificationIntent, 0);

		        notification = new Notification.Builder(context).setSmallIcon(R.drawable.t4s_white).setTicker("Time4Salat").setWhen(date)
		        		.setDefaults(notification.defaults).setContentTitle("Time 4 Salat").setContentText(title).setContentIntent(contentIntent).build();
		        
		        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        // The fixed id 15 makes each alarm's notification replace the previous one.
		        nm.notify(15, notification);
		        
		        // SYSTEM mode leaves this null and sounds through the notification defaults
		        // instead, so the controller plays only bundled or custom URIs.
		        if (notificationSound != null)
		        	Time4SalatAlarmController.playSoundNotification(context, 
		        			notificationSound, 
		        			vol, force);
	        }
		}
		
        // Service start and the SALAT_UPDATE broadcast happen for every alarm; a failed broadcast
        // is ignored.
        context.startService(new Intent(context, Time4SalatAlarmService.class));
		
       
        try {
            Intent updateIntent = new Intent();
            updateIntent.setAction("fr.ixvetia.apps.android.SALAT_UPDATE");
            context.sendBroadcast(updateIntent);
        }catch(Exception e){ }
        
		// Each widget refresh has its own catch, so a failure in one still lets the others update;
		// all receive this alarm intent unchanged.
		try {
			new Time4SalatHorizontalWidgetReceiver().onReceive(context, intent);
		} catch(Exception ex) {}
		try {
			new Time4SalatVerticalWidgetReceiver().onReceive(context, intent);
		} catch(Exception ex) {}
		try {
			new Time4SalatSmallWidgetReceiver().onReceive(context, intent);
		} catch(Exception ex) {}
		try {
			new Time4SalatFullWidgetReceiver().onReceive(context, intent);
		} catch(Exception ex) {}
	}
}
