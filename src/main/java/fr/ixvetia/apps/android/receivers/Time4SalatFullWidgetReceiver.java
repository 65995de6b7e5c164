/*
 * Rebuilds each full-widget instance on any broadcast. For each id, buildFullWidgetUpdate draws a
 * rounded, tinted background bitmap from that widget's preferences. It then fills text from
 * Time4SalatImpl: clock, place, Gregorian and Hijri dates, six prayer times, moon, sun and next
 * event. It marks the current prayer through highlightCurrentPray and makes a tap open Main.
 * highlightCurrentPray is public and static and only sets colours and icons on the RemoteViews it
 * is given.
 */
package fr.ixvetia.apps.android.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import fr.ixvetia.apps.android.widgets.Time4SalatFullWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Refreshes every instance of the full widget provider with the older builder and layout.
 */
public class Time4SalatFullWidgetReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		System.out.println("##Time4SalatFullWidgetReceiver (Time4SalatFullWidgetProvider) onReceive : "+new SimpleDateFormat("HH:mm:ss").format(new Date()));

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		AppWidgetProviderInfo info;


		ComponentName thisWidget = new ComponentName(context, Time4SalatFullWidgetProvider.class);
		int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);
		for (int appWidgetId : allWidgetIds) {
			// Info and update are per instance because the bitmap size comes from the info and
			// colour, shape and alpha are stored by widget id.
			info = manager.getAppWidgetInfo(appWidgetId);
			RemoteViews updateViews = buildFullWidgetUpdate(context, appWidgetId, info);
			manager.updateAppWidget(appWidgetId, updateViews);
		}
	}

	public RemoteViews buildFullWidgetUpdate(Context context, int appWidgetId, AppWidgetProviderInfo info)
	{
		// Build an update that holds the updated widget contents
		RemoteViews views = new RemoteViews(
				context.getPackageName(),
				R.layout.widget_full
		);
		final Time4SalatImpl facade = Time4SalatImpl.getInstance(context, Time4SalatImpl.InstanceMode.NORMAL);
		boolean time24h = facade.preferences().time24h();

		// The bitmap uses the provider's minimum size, not the placed size; both must be positive,
		// as Bitmap.createBitmap rejects zero dimensions.
		int height=info.minHeight;
		int width=info.minWidth;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Keys carry the widget id, e.g. widget_color_42; unset keys fall back to the defaults
		// here.
		int widgetColor = prefs.getInt("widget_color_"+appWidgetId, 0xcc7f8c8d);
		int widgetShape = prefs.getInt("widget_shape_"+appWidgetId, 0);
		int widgetAlpha = prefs.getInt("widget_alpha_"+appWidgetId, 200);

		Bitmap bitmap = Bitmap.createBitmap(width ,height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(widgetColor);
		// setAlpha overrides the colour's own alpha byte, so the default colour's 0xcc (204) is
		// drawn at 200.
		paint.setAlpha(widgetAlpha);

		RectF rect = new RectF(0, 0, width, height);
		// widgetShape is the corner radius on both axes, and 0 gives square corners.
		canvas.drawRoundRect(rect, widgetShape, widgetShape, paint);

		views.setBitmap(R.id.background, "setImageBitmap", bitmap);

		// The 12-hour pattern has no AM/PM marker, so 15:05 shows as 03:05; the same format is
		// reused for sunrise and sunset.
		final SimpleDateFormat sdf = new SimpleDateFormat((time24h ? "HH:mm" : "hh:mm"));
		views.setTextViewText(R.id.mnuClkf, sdf.format(new Date()));
		views.setTextViewText(R.id.txtCity, facade.preferences().city());
		views.setTextViewText(R.id.txtLoc, facade.preferences().getHumanLocation("\n"));
		views.setTextViewText(R.id.txtDate, facade.dateGregorian());
		views.setTextViewText(R.id.txtDatehijri, facade.dateHijri());
		views.setTextViewText(R.id.mnuFjarf, facade.salats().getTime4Fajr(time24h));
		views.setTextViewText(R.id.mnuChouroukf, facade.salats().getTime4Chourouk(time24h));
		views.setTextViewText(R.id.mnuDhuhrf, facade.salats().getTime4Dhuhur(time24h));
		views.setTextViewText(R.id.mnuAsrf, facade.salats().getTime4Asr(time24h));
		views.setTextViewText(R.id.mnuMaghribf, facade.salats().getTime4Maghrib(time24h));
		views.setTextViewText(R.id.mnuIshaf, facade.salats().getTime4Isha(time24h));

		// An id matching none of the five prayers checked there leaves every row unhighlighted.
		highlightCurrentPray(facade.salats().currentPrayer().info().getId(), views);

		// Moon state labels, indexed by facade.moon().state()
		String[] moonStates = {
				context.getString(R.string.moon_1),
				context.getString(R.string.moon_8),
				context.getString(R.string.moon_7),
				context.getString(R.string.moon_6),
				context.getString(R.string.moon_5),
				context.getString(R.string.moon_4),
				context.getString(R.string.moon_3),
				context.getString(R.string.moon_2)
		};

		// state() must be 0 to 7 to index the array: state 0 shows moon_1, state 1 moon_8, and so
		// on down to moon_2 at 7.
		views.setTextViewText(R.id.txtMoonState, moonStates[facade.moon().state()]);
		views.setTextViewText(R.id.txtMoonAge, facade.moon().age()+" "+ context.getString(R.string.day));
		views.setTextViewText(R.id.txtSunRise, context.getString(R.string.sun_4) + " " + sdf.format(facade.sun().sunrise().getTime()));
		views.setTextViewText(R.id.txtSunSet, context.getString(R.string.sun_5) + " " + sdf.format(facade.sun().sunset().getTime()));

		// One index selects both the event date and the event name.
		final int nextEvent = facade.events().getNextEvents();

		views.setTextViewText(R.id.txtNextEventDate, facade.events().getEvent(nextEvent));
		views.setTextViewText(R.id.txtNextEventName, facade.events().getEventName(nextEvent));


		// Create an Intent to launch Main
		Intent intent = new Intent(context, Main.class);
		intent.setAction("OPEN");
		// Request code 0 and no flags with an identical intent give every instance the same
		// PendingIntent to Main with action OPEN.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.lClick, pendingIntent);

		return views;
	}

	/**
	 * Resets all five prayer rows to white text and _w icons before colouring at most one green
	 * with its _g icon, so a reused RemoteViews never keeps an older highlight.
	 */
	public static void highlightCurrentPray(int currentPray, RemoteViews views) {
		unHighlight(R.id.mnuIshaf, views);
		unHighlight(R.id.mnuIshat, views);
		views.setImageViewResource(R.id.mnuIshah, R.drawable.s_isha_w);
		unHighlight(R.id.mnuMaghribf, views);
		unHighlight(R.id.mnuMaghribt, views);
		views.setImageViewResource(R.id.mnuMaghribh, R.drawable.s_maghrib_w);
		unHighlight(R.id.mnuAsrf, views);
		unHighlight(R.id.mnuAsrt, views);
		views.setImageViewResource(R.id.mnuAsrh, R.drawable.s_asr_w);
		unHighlight(R.id.mnuDhuhrf, views);
		unHighlight(R.id.mnuDhuhrt, views);
		views.setImageViewResource(R.id.mnuDhuhrh, R.drawable.s_dhuhur_w);
		unHighlight(R.id.mnuFjarf, views);
		unHighlight(R.id.mnuFjart, views);
		views.setImageViewResource(R.id.mnuFjarh, R.drawable.s_fajr_w);
		if( currentPray == PrayerName.ISHA.getId() ) {
			highlight(R.id.mnuIshaf, views);
			highlight(R.id.mnuIshat, views);
			views.setImageViewResource(R.id.mnuIshah, R.drawable.s_isha_g);
		} else if( currentPray == PrayerName.MAGHRIB.getId() ) {
			highlight(R.id.mnuMaghribf, views);
			highlight(R.id.mnuMaghribt, views);
			views.setImageViewResource(R.id.mnuMaghribh, R.drawable.s_maghrib_g);
		} else if( currentPray == PrayerName.ASR.getId() ) {
			highlight(R.id.mnuAsrf, views);
			highlight(R.id.mnuAsrt, views);
			views.setImageViewResource(R.id.mnuAsrh, R.drawable.s_asr_g);
		} else if( currentPray == PrayerName.DHUHUR.getId() ) {
			highlight(R.id.mnuDhuhrf, views);
			highlight(R.id.mnuDhuhrt, views);
			views.setImageViewResource(R.id.mnuDhuhrh, R.drawable.s_dhuhur_g);
		} else if( currentPray == PrayerName.FAJR.getId() ) {
			highlight(R.id.mnuFjarf, views);
			highlight(R.id.mnuFjart, views);
			views.setImageViewResource(R.id.mnuFjarh, R.drawable.s_fajr_g);
		}
	}

	private static void unHighlight(int id, RemoteViews views) {
		views.setTextColor( id, Color.WHITE);
	}
	private static void highlight(int id, RemoteViews views) {
		// Bright green, rgb(8, 255, 0), against the white set by unHighlight.
		views.setTextColor( id, Color.rgb(8, 255, 0));
	}
}
