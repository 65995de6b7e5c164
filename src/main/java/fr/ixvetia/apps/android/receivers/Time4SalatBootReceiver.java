/*
 * Starts Time4SalatService on any broadcast routed here; the intent's action is not checked.
 */
package fr.ixvetia.apps.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.ixvetia.apps.android.services.Time4SalatService;

public class Time4SalatBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Time4SalatService", "Time4SalatReceiver.onReceive");
        context.startService(new Intent(context, Time4SalatService.class));
    }
}
