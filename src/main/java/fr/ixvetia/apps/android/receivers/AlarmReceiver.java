package fr.ixvetia.apps.android.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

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
        // Same job as AlarmService.enqueueWork (JOB_ID 1), named so this compiles before AlarmService does.
        JobIntentService.enqueueWork(context, new ComponentName(context, "fr.ixvetia.apps.android.services.AlarmService"), 1, intent);
    }
}
