/*
 * Refreshes every placed vertical prayer widget on each broadcast. It gets all ids bound to the
 * vertical provider, builds views for each id with the vertical layout through the shared builder,
 * and pushes each update. An empty id list leaves nothing to do.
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
import fr.ixvetia.apps.android.widgets.Time4SalatVerticalWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Widget list the daily hours, hijri date, gregorian date.
 */
public class Time4SalatVerticalWidgetReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    
    RemoteViews updateViews;
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    
    System.out.println("##Time4SalatVerticalWidgetReceiver (Time4SalatVerticalWidgetProvider) onReceive : " + sdf.format(new Date()));

    ComponentName thisWidget = new ComponentName(context, Time4SalatVerticalWidgetProvider.class);

    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    
    int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
    
    for (int appWidgetId : appWidgetIds) {
      AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
      // Passing widget_vertical selects the builder's full-list branch, because any layout other
      // than widget_small takes it; that branch fills all prayer rows and highlights the current
      // one.
      updateViews = Time4SalatWidgetReceiverImpl.buildWidgetUpdate(context, R.layout.widget_vertical, appWidgetId, info);
      manager.updateAppWidget(appWidgetId, updateViews);
    }
  }
}
