/*
 * Builds the RemoteViews of the prayer widgets from the prayer-time facade and per-widget
 * preferences. buildWidgetUpdate draws a rounded background bitmap and fills the Hijri and
 * Gregorian dates. For the small layout it then shows only the next prayer; for any other layout
 * it lists all six times and calls highlightCurrentPray. highlightCurrentPray first resets five
 * rows to white, then recolours the current one green through the private helpers. Both widget
 * receivers call the builder once per widget id.
 */
package fr.ixvetia.apps.android.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import fr.ixvetia.apps.android.Main;
import fr.ixvetia.apps.android.PrayerName;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.Time4SalatImpl;

/**
 * Builds the views of the prayer time widgets.
 */
public class Time4SalatWidgetReceiverImpl {

  /**
   * Returns a new set of views for one widget, which the caller must still push with the widget
   * manager. The layout id both inflates the views and chooses between the next-prayer branch and
   * the full-list branch.
   */
  public static RemoteViews buildWidgetUpdate(Context context, int layoutId, int widgetId, AppWidgetProviderInfo info) {

    RemoteViews views;

    views = new RemoteViews(context.getPackageName(), layoutId);

    Time4SalatImpl facade = Time4SalatImpl.getInstance(context, Time4SalatImpl.InstanceMode.NORMAL);

    boolean timeIs24 = facade.preferences().time24h();

    int height = info.minHeight;
    int width =  info.minWidth;

    // configuration
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

    // Colour, corner radius and alpha are stored per widget id, so each placed widget keeps its
    // own look. Unset keys default to a grey colour, square corners and an alpha of 200.
    int widgetColor = pref.getInt("widget_color_" + widgetId, 0xcc7f8c8d);
    int widgetShape = pref.getInt("widget_shape_" + widgetId, 0);
    int widgetAlpha = pref.getInt("widget_alpha_" + widgetId, 200);
    
    // background
    Bitmap bitmap = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(widgetColor);
    // Calling setAlpha after setColor replaces the colour's own alpha channel, so the default
    // colour's 0xcc is drawn at 200 instead.
    paint.setAlpha(widgetAlpha);
    RectF rect = new RectF(0f, 0f, width, height);
    // The shape value is used directly as both corner radii, in pixels; a value of 0 gives a plain
    // rectangle.
    canvas.drawRoundRect(rect, widgetShape, widgetShape, paint);
    views.setBitmap(R.id.background, "setImageBitmap", bitmap);

    // dates
    views.setTextViewText(R.id.mnuDateI, facade.dateHijri());
    views.setTextViewText(R.id.mnuDateG, facade.dateGregorian());
    
    // ids
    int nextPrayerId ;
    int currentPrayerId = facade.salats().currentPrayer().info().getId();
    
    if ((layoutId == R.layout.widget_small)) {
      // calculate next prayer id
      nextPrayerId = currentPrayerId + 1;
      if (nextPrayerId > PrayerName.ISHA.getId()) {
        nextPrayerId = PrayerName.FAJR.getId();
      }
      String nextPrayerName = "";
      String nextPrayerTime = "";
      if (nextPrayerId == PrayerName.FAJR.getId()) {
        nextPrayerName = PrayerName.FAJR.getName();
        nextPrayerTime = facade.salats().getTime4Fajr(timeIs24);
      }
      else if (nextPrayerId == PrayerName.CHOUROUK.getId()) {
        nextPrayerName = PrayerName.DHUHUR.getName();
        nextPrayerTime = facade.salats().getTime4Dhuhur(timeIs24);
      }
      else if (nextPrayerId == PrayerName.DHUHUR.getId()) {
        nextPrayerName = PrayerName.DHUHUR.getName();
        nextPrayerTime = facade.salats().getTime4Dhuhur(timeIs24);
      }
      else if (nextPrayerId == PrayerName.ASR.getId()) {
        nextPrayerName = PrayerName.ASR.getName();
        nextPrayerTime = facade.salats().getTime4Asr(timeIs24);
      }
      else if (nextPrayerId == PrayerName.MAGHRIB.getId()) {
        nextPrayerName = PrayerName.MAGHRIB.getName();
        nextPrayerTime = facade.salats().getTime4Maghrib(timeIs24);
      }
      else if (nextPrayerId == PrayerName.ISHA.getId()) {
        nextPrayerName = PrayerName.ISHA.getName();
        nextPrayerTime = facade.salats().getTime4Isha(timeIs24);
      }
      
      views.setTextViewText(R.id.mnuFjart, nextPrayerName);
      views.setTextViewText(R.id.mnuFjarf, nextPrayerTime);
    }
    else {
      views.setTextViewText(R.id.mnuFjarf, facade.salats().getTime4Fajr(timeIs24));
      views.setTextViewText(R.id.mnuChouroukf, facade.salats().getTime4Chourouk(timeIs24));
      views.setTextViewText(R.id.mnuDhuhrf, facade.salats().getTime4Dhuhur(timeIs24));
      views.setTextViewText(R.id.mnuAsrf, facade.salats().getTime4Asr(timeIs24));
      views.setTextViewText(R.id.mnuMaghribf, facade.salats().getTime4Maghrib(timeIs24));
      views.setTextViewText(R.id.mnuIshaf, facade.salats().getTime4Isha(timeIs24));

      // Only the full list highlights the current prayer; the small layout shows just the next
      // one.
      highlightCurrentPray(currentPrayerId, views);
    }

    // Create an Intent to launch Main
    Intent intent = new Intent(context, Main.class);
    intent.setAction("OPEN");
    // Every widget uses request code 0 with the same intent, so a tap on any widget opens Main
    // with the action OPEN.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

    views.setOnClickPendingIntent(R.id.Widget0, pendingIntent);

    return views;
  }
  
  /**
   * Resets all prayer rows to white, then highlights the row of the given prayer.
   */
  public static void highlightCurrentPray(int currentPrayerId, RemoteViews views) {
    // common
    unHighlight(R.id.mnuIshaf, views);
    unHighlight(R.id.mnuIshat, views);
    views.setInt(R.id.mnuIshah, "setBackgroundResource", R.drawable.s_isha_w);

    unHighlight(R.id.mnuMaghribf, views);
    unHighlight(R.id.mnuMaghribt, views);
    views.setInt(R.id.mnuMaghribh, "setBackgroundResource", R.drawable.s_maghrib_w);

    unHighlight(R.id.mnuAsrf, views);
    unHighlight(R.id.mnuAsrt, views);
    views.setInt(R.id.mnuAsrh, "setBackgroundResource", R.drawable.s_asr_w);

    unHighlight(R.id.mnuDhuhrf, views);
    unHighlight(R.id.mnuDhuhrt, views);
    views.setInt(R.id.mnuDhuhrh, "setBackgroundResource", R.drawable.s_dhuhur_w);

    unHighlight(R.id.mnuFjarf, views);
    unHighlight(R.id.mnuFjart, views);
    views.setInt(R.id.mnuFjarh, "setBackgroundResource", R.drawable.s_fajr_w);

    // hightlight current prayer
    if (currentPrayerId == PrayerName.ISHA.getId()) {
      highlight(R.id.mnuIshaf, views);
      highlight(R.id.mnuIshat, views);
      views.setInt(R.id.mnuIshah, "setBackgroundResource", R.drawable.s_isha_g);
    }
    else if (currentPrayerId == PrayerName.MAGHRIB.getId()) {
      highlight(R.id.mnuMaghribf, views);
      highlight(R.id.mnuMaghribt, views);
      views.setInt(R.id.mnuMaghribh, "setBackgroundResource", R.drawable.s_maghrib_g);
    }
    else if (currentPrayerId == PrayerName.ASR.getId()) {
      highlight(R.id.mnuAsrf, views);
      highlight(R.id.mnuAsrt, views);
      views.setInt(R.id.mnuAsrh, "setBackgroundResource", R.drawable.s_asr_g);
    }
    else if (currentPrayerId == PrayerName.DHUHUR.getId()) {
      highlight(R.id.mnuDhuhrf, views);
      highlight(R.id.mnuDhuhrt, views);
      views.setInt(R.id.mnuDhuhrh, "setBackgroundResource", R.drawable.s_dhuhur_g);
    }
    else if (currentPrayerId == PrayerName.FAJR.getId()) {
      highlight(R.id.mnuFjarf, views);
      highlight(R.id.mnuFjart, views);
      views.setInt(R.id.mnuFjarh, "setBackgroundResource", R.drawable.s_fajr_g);
    }
  }
  
  /**
   * White marks an inactive row, while highlight sets the bright green rgb(8, 255, 0) for the
   * current one.
   */
  private static void unHighlight(int view, RemoteViews views) {
    views.setTextColor(view, Color.WHITE);
  }
  private static void highlight(int view, RemoteViews views) {
    views.setTextColor(view, Color.rgb(8, 255, 0));
  }
}
