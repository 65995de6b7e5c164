/*
 * Supplies the full-size widget image to ConfigWidgetProvider by passing this provider and the
 * widget preferences to imageGenerator.fullWidget.
 */
package fr.ixvetia.apps.android.widgets;

import android.graphics.Bitmap;

import fr.ixvetia.apps.android.models.WidgetPreferences;

public class ConfigTime4SalatFullWidgetProvider extends ConfigWidgetProvider {

    @Override
    Bitmap getBitmap(WidgetPreferences widget) {
        return imageGenerator.fullWidget(this, widget);
    }

}
