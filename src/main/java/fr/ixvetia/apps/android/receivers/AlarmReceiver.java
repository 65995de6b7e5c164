package fr.ixvetia.apps.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.ixvetia.apps.android.services.AlarmService;

/**
 * Hands every broadcast to AlarmService, which reads the "mode" extra (a Mode name). A broadcast
 * without a mode, such as BOOT_COMPLETED, is a plain SCHEDULE.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public enum Mode {
        SCHEDULE, FIRE_ALARM, FIRE_PRE_ALARM, FIRE_DO_NOT_DISTURB, STOP_ALARM, STOP_PRE_ALARM, STOP_DO_NOT_DISTURB
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmService.enqueueWork(context, intent);
    }
}
