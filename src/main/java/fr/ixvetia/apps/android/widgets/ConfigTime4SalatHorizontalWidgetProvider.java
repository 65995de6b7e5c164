/*
 * Supplies the horizontal widget image to ConfigWidgetProvider by passing this provider and the
 * widget preferences to imageGenerator.horizontalWidget.
 */
package fr.ixvetia.apps.android.widgets;

import android.graphics.Bitmap;

import fr.ixvetia.apps.android.models.WidgetPreferences;

public class ConfigTime4SalatHorizontalWidgetProvider extends ConfigWidgetProvider {

    @Override
    Bitmap getBitmap(WidgetPreferences widget) {
        return imageGenerator.horizontalWidget(this, widget);
    }

}
