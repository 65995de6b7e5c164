/*
 * Redraws every small widget instance listed in appWidgetIds. For each id it loads the saved
 * preferences, renders them with ImageGenerator.smallWidget and applies the bitmap and a tap
 * action that opens MainActivity through RemoteViews.
 */
package fr.ixvetia.apps.android.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import fr.ixvetia.apps.android.MainActivity;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.customview.ImageGenerator;
import fr.ixvetia.apps.android.models.Settings;
import fr.ixvetia.apps.android.models.WidgetPreferences;

public class Time4SalatSmallWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int n = appWidgetIds.length;
        ImageGenerator imageGenerator = ImageGenerator.getInstance();

        for (int i = 0; i < n; i++) {
            int appWidgetId = appWidgetIds[i];

            // Settings are loaded again for each id, so each small widget keeps its own
            // configuration.
            Settings settings = new Settings(context);
            WidgetPreferences widgetPreferences = new WidgetPreferences(appWidgetId);
            settings.load(widgetPreferences);

            Bitmap bitmap = imageGenerator.smallWidget(context, widgetPreferences);

            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 with the same intent gives all instances one shared PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setImageViewBitmap(R.id.Widget0, bitmap);
            views.setOnClickPendingIntent(R.id.Widget0, pendingIntent);

            // This call has no try block, so an exception here ends the loop and the remaining ids
            // are left as they were.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
