/*
 * Turns a broadcast into a Time4SalatAlarmController call: MUTE_ALL true mutes, vibrating if
 * VIBRATION is set, otherwise it unmutes. The TIME extra, default 0, pairs an unmute with the mute
 * of the same time.
 */
package fr.ixvetia.apps.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Time4SalatMuteReceiver extends BroadcastReceiver {

	public static final int SERVICE_START_ID = 941662611;
	public static final int SERVICE_STOP_ID = 941662612;
	
	public static final String VIBRATION = "VIBRATION";
	public static final String MUTE_ALL = "MUTE_ALL";
	public static final String TIME = "TIME";
		
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.i("Time4SalatService", "Time4SalatMuteController.onReceive");

		boolean vibrate = intent.getBooleanExtra(VIBRATION, false);
		boolean mute = intent.getBooleanExtra(MUTE_ALL, false);
		long time = intent.getLongExtra(TIME, 0);
		if (mute)
			Time4SalatAlarmController.mute(context, vibrate, time);
		else
			Time4SalatAlarmController.unmute(context, time);
		
	}
}
