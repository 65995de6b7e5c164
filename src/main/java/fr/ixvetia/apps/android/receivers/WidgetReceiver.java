/*
 * Broadcast receiver that, on any intent, asks each of the four widget providers to redraw. It
 * looks up the placed widget ids for each provider. It then sends that provider an explicit
 * APPWIDGET_UPDATE broadcast carrying those ids.
 */
package fr.ixvetia.apps.android.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.ixvetia.apps.android.widgets.Time4SalatFullWidgetProvider;
import fr.ixvetia.apps.android.widgets.Time4SalatHorizontalWidgetProvider;
import fr.ixvetia.apps.android.widgets.Time4SalatSmallWidgetProvider;
import fr.ixvetia.apps.android.widgets.Time4SalatVerticalWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WidgetReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // The format is used only to time-stamp the debug log line.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        Log.d("Time4Salat:Widget", "Refresh : " + sdf.format(new Date()));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // These providers are the ones refreshed; a new widget provider class must be added here
        // or it is never updated by this receiver.
        Class widgetClasses [] = {
                Time4SalatHorizontalWidgetProvider.class,
                Time4SalatVerticalWidgetProvider.class,
                Time4SalatSmallWidgetProvider.class,
                Time4SalatFullWidgetProvider.class
        };
        for (Class clazz : widgetClasses) {

            ComponentName name = new ComponentName(context, clazz);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(name);
            // Providers with no widget on the home screen are skipped, so no empty update is sent.
            if (appWidgetIds.length != 0) {
                // The intent names the provider class, so it reaches only that provider. The ids
                // extra limits the update to its own widgets.
                Intent updateIntent = new Intent(context, clazz);
                updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                context.sendBroadcast(updateIntent);
            }
        }
    }
}
