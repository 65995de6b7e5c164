/*
 * Relays a broadcast to the pre-adhan service. It wakes the phone, reads the duration, volume and
 * force extras with their defaults, and copies them onto a new intent that starts the service.
 */
package fr.ixvetia.apps.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.ixvetia.apps.android.services.Time4SalatPreAdhanService;

/**
 * Starts the pre-adhan service with the duration, volume and force options of the received intent.
 */
public class Time4SalatPreAdhanReceiver extends BroadcastReceiver {


  public static final String  DURATION = "DURATION";
  public static final String  VOLUME = "VOLUME";
  public static final String  FORCE = "FORCE";
  
  public static final int SERVICE_START_ID = 941662621;
  public static final int SERVICE_STOP_ID =  941662622;


  @Override
  public void onReceive(Context context, Intent intent) {

    Log.i("Time4SalatService", "Time4SalatMuteController.onReceive");

    Time4SalatAlarmController.wakePhone(context);

    // Missing extras fall back to a duration of 1, a volume of 100 and force off, so the service
    // always receives all three values.
    int duration = intent.getIntExtra(DURATION, 1);
    int volume = intent.getIntExtra(VOLUME, 100);
    boolean force = intent.getBooleanExtra(FORCE, false);

    // start the service
    Intent serviceIntent = new Intent(context, Time4SalatPreAdhanService.class);
    serviceIntent.putExtra(DURATION, duration);
    serviceIntent.putExtra(VOLUME, volume);
    serviceIntent.putExtra(FORCE, force);
    context.startService(serviceIntent);
  }
}
