/*
 * Runs for any broadcast without reading the intent. Time4SalatAlarmReceiver also invokes it
 * directly on a new instance after each alarm, so horizontal widgets are rebuilt then too.
 */
package fr.ixvetia.apps.android.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.widgets.Time4SalatHorizontalWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Refreshes instances of the horizontal provider with the shared builder and the widget_horizontal
 * layout.
 */
public class Time4SalatHorizontalWidgetReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent)
    {
		System.out.println("##Time4SalatHorizontalWidgetReceiver (Time4SalatHorizontalWidgetProvider) onReceive : "+new SimpleDateFormat("HH:mm:ss").format(new Date()));

		AppWidgetManager manager;
		int[] allWidgetIds;
		ComponentName thisWidget;
		AppWidgetProviderInfo info;

		thisWidget = new ComponentName(context, Time4SalatHorizontalWidgetProvider.class);
		manager = AppWidgetManager.getInstance(context);
		allWidgetIds = manager.getAppWidgetIds(thisWidget);
		for (int appWidgetId : allWidgetIds) {
			info = manager.getAppWidgetInfo(appWidgetId);
			// Each id's provider info goes to the builder with it; with no placed instances the id
			// array is empty and nothing is updated.
			RemoteViews updateViews = Time4SalatWidgetReceiverImpl.buildWidgetUpdate(context, R.layout.widget_horizontal, appWidgetId, info);
			manager.updateAppWidget(appWidgetId, updateViews);
		}
	} 	
}
