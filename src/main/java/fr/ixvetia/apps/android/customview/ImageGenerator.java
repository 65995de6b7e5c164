package fr.ixvetia.apps.android.customview;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.PrayerName;
import fr.ixvetia.apps.android.models.IslamicCalendar;
import fr.ixvetia.apps.android.models.IslamicEvents;
import fr.ixvetia.apps.android.models.PrayerTime;
import fr.ixvetia.apps.android.models.Prayers;
import fr.ixvetia.apps.android.models.Settings;
import fr.ixvetia.apps.android.models.WidgetPreferences;
import fr.ixvetia.apps.android.models.moon.Moon;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ImageGenerator {

    /**
     * Each call builds a new instance. The class keeps no fields, so callers can discard the
     * result after one render.
     */
    public static ImageGenerator getInstance() {
        return new ImageGenerator();
    }

    private ImageGenerator() {}

    /**
     * Smallest widget. Shows :
     * - Hijri latin date
     * - Hijri arabic date
     * - Current city and country
     * - Next prayer latin name
     * - Next prayer arabic name
     * - Next prayer time
     *
     * @param context Application context
     * @param conf Widget settings
     * @return Bitmap Bitmap that would be shown by the widget
     */
    public Bitmap smallWidget(Context context, WidgetPreferences conf) {

        Settings sett = new Settings(context);
        Prayers p = new Prayers(context, true);
        PrayerTime cp = p.next();
        IslamicCalendar now = IslamicCalendar
                .getInstance(Calendar.getInstance(),
                        sett.getHijriCorrection());

        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/jfflat.ttf");
        Paint p1 = new Paint();
        p1.setARGB(255, 0, 160, 200);
        p1.setStrokeWidth(3);
        p1.setStyle(Paint.Style.STROKE);
        p1.setTypeface(tf);
        p1.setTextSize(25);

        Bitmap bg = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        Canvas redOverc = new Canvas(bg);

        p1.setStyle(Paint.Style.FILL);

        // First we try to draw the background
        if (conf.isBackground()) {
            p1.setColor(conf.getBackgroundColor());
            // The rounded rectangle fills the whole bitmap, and its corner radius comes from the
            // widget settings.
            final int RADIUS = conf.getRadius();
            RectF rect = new RectF(0f, 0f, 250f, 250f);
            redOverc.drawRoundRect(rect, RADIUS, RADIUS, p1);
            p1.setAlpha(255);
        }

        if (conf.isDate()) {
            // Drawing of the date text
            p1.setColor(conf.getDateColor());
            p1.setTextSize(16f);
            p1.setTextAlign(Paint.Align.CENTER);
            redOverc.drawText(now.getLatin(), 125, 20, p1);
            redOverc.drawText(now.getArabic(), 125, 50, p1);
        }

        if (conf.isCity()) {
            // Drawing of the city name
            p1.setColor(conf.getCityColor());
            p1.setTextSize(20f);
            p1.setTextAlign(Paint.Align.LEFT);
            redOverc.drawText(p.getCity() + ","
                    + p.getCountry(), 10, 240, p1);
        }

        if (conf.isLatin()) {
            // Drawing of the latin prayer name
            p1.setColor(conf.getLatinColor());
            p1.setTextSize(30f);
            p1.setTextAlign(Paint.Align.CENTER);
            redOverc.drawText(cp.getName().getLatinShort(), 125, 95, p1);
        }

        if (conf.isArabic()) {
            // Drawing of the arabic prayer name
            p1.setColor(conf.getArabicColor());
            p1.setTextSize(30f);
            p1.setTextAlign(Paint.Align.CENTER);
            redOverc.drawText(cp.getName().getArabicShort(), 125, 195, p1);
        }

        // Drawing of the timing
        p1.setFakeBoldText(true);
        p1.setColor(conf.getTimeColor());
        p1.setTextSize(80f);
        p1.setTextAlign(Paint.Align.CENTER);
        // The next prayer's time is drawn in every case. Only the other items depend on the widget
        // settings.
        redOverc.drawText(cp.userTime(sett.timeFormat()), 125, 165, p1);

        p1.setFakeBoldText(false);

        return bg;

    }

    /**
     * Horizontal widget. Shows :
     * - Hijri latin date
     * - Hijri arabic date
     * - Current city and country
     * - All prayer latin names
     * - All prayer arabic names
     * - All prayer times
     *
     * @param context Application context
     * @param conf Widget settings
     * @return Bitmap Bitmap that would be shown by the widget
     */
    public Bitmap horizontalWidget(Context context, WidgetPreferences conf) {

        Settings sett = new Settings(context);
        Prayers p = new Prayers(context, true);
        IslamicCalendar now = IslamicCalendar
                .getInstance(Calendar.getInstance(),
                        sett.getHijriCorrection());

        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/jfflat.ttf");
        Paint p1 = new Paint();
        p1.setARGB(255, 0, 160, 200);
        p1.setStrokeWidth(3);
        p1.setStyle(Paint.Style.STROKE);
        p1.setTypeface(tf);
        p1.setTextSize(25);

        Bitmap bg = Bitmap.createBitmap(1000, 250, Bitmap.Config.ARGB_8888);
        Canvas redOverc = new Canvas(bg);

        p1.setStyle(Paint.Style.FILL);

        // First we try to draw the background
        if (conf.isBackground()) {
            p1.setColor(conf.getBackgroundColor());
            final int RADIUS = conf.getRadius();
            RectF rect = new RectF(0f, 0f, 1000f, 250f);
            redOverc.drawRoundRect(rect, RADIUS, RADIUS, p1);
            p1.setAlpha(255);
        }

        if (conf.isDate()) {
            // Drawing of the date text
            p1.setColor(conf.getDateColor());
            p1.setTextSize(28f);
            p1.setTextAlign(Paint.Align.LEFT);
            redOverc.drawText(now.getLatin(), 10, 30, p1);
            p1.setTextAlign(Paint.Align.RIGHT);
            redOverc.drawText(now.getArabic(), 990, 30, p1);
        }

        if (conf.isCity()) {
            // Drawing of the city name
            p1.setColor(conf.getCityColor());
            p1.setTextSize(28f);
            p1.setTextAlign(Paint.Align.LEFT);
            redOverc.drawText(p.getCity() + ","
                    + p.getCountry(), 10, 240, p1);
        }

        // Drawing of the latin prayer names
        int pos = p.now().getName().index();
        // There are six columns 166 px wide, 996 px in all, centred at 83, 249, 415, 581, 747 and
        // 913 on the 1000 px bitmap.
        final int WIDTH = 166;
        p1.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 6; i = i + 1) {
            int left = WIDTH / 2 + i * WIDTH;
            // Columns show PrayerName indices 1 to 6, so index 0 is never drawn.
            int j = i + 1;
            if (conf.isLatin()) {
                // Chourouk is always dimmed to 80 % of the time color and never highlighted.
                if (j == PrayerName.CHOUROUK.index()) {
                    p1.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    p1.setColor(conf.getLatinColor());
                }
                p1.setTextSize(25f);
                redOverc.drawText(PrayerName.indexOf(j).getLatinShort(), left,
                        100, p1);
            }
            if (conf.isArabic()) {
                if (j == PrayerName.CHOUROUK.index()) {
                    p1.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    p1.setColor(conf.getArabicColor());
                }
                p1.setTextSize(25f);
                redOverc.drawText(PrayerName.indexOf(j).getArabicShort(), left,
                        175, p1);
            }

            if ((j == PrayerName.CHOUROUK.index())) {
                p1.setColor(brightness(conf.getTimeColor(), 0.8));
            } else if (j == PrayerName.FAJR.index() && pos == PrayerName.CHOUROUK.index()){
                p1.setColor(Color.RED);
                p1.setFakeBoldText(true);
            } else {
                // Only the current prayer is bold. The highlight color is used only when
                // highlighting is enabled; otherwise the bold time keeps the normal time color.
                p1.setFakeBoldText((j == pos));
                if (p1.isFakeBoldText() && conf.isHighlight()) {
                    p1.setColor(conf.getHighlightColor());
                } else {
                    p1.setColor(conf.getTimeColor());
                }
            }

            // Drawing of the timing lines
            p1.setTextSize(50f);
            redOverc.drawText(p.indexOf(j).userTime(sett.timeFormat()), left,
                    150, p1);
            // Bold is reset so the divider and the next column's labels are drawn plain.
            p1.setFakeBoldText(false);
            if (conf.isDivider()) {
                p1.setColor(conf.getDividerColor());
                // Dividers sit between columns at x = 166, 332, 498, 664 and 830. None is drawn
                // after the last column.
                if (i < 5) {
                    int x = left + WIDTH / 2;
                    redOverc.drawLine(x, 75, x, 200, p1);
                }
            }
        }

        return bg;
    }

    /**
     * Vertical widget. Shows :
     * - Hijri latin date
     * - Hijri arabic date
     * - Current city and country
     * - All prayer latin names
     * - All prayer arabic names
     * - All prayer times
     *
     * @param context Application context
     * @param conf Widget settings
     * @return Bitmap Bitmap that would be shown by the widget
     */
    public Bitmap verticalWidget(Context context, WidgetPreferences conf) {

        Settings sett = new Settings(context);
        Prayers p = new Prayers(context, true);
        IslamicCalendar now = IslamicCalendar
                .getInstance(Calendar.getInstance(),
                        sett.getHijriCorrection());

        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/jfflat.ttf");
        Paint p1 = new Paint();
        p1.setARGB(255, 0, 160, 200);
        p1.setStrokeWidth(1);
        p1.setStyle(Paint.Style.STROKE);
        p1.setTypeface(tf);
        p1.setTextSize(25);

        Bitmap bg = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Canvas redOverc = new Canvas(bg);

        p1.setStyle(Paint.Style.FILL);

        // First we try to draw the background
        if (conf.isBackground()) {
            p1.setColor(conf.getBackgroundColor());
            final int RADIUS = conf.getRadius();
            RectF rect = new RectF(0f, 0f, 500f, 500f);
            redOverc.drawRoundRect(rect, RADIUS, RADIUS, p1);
            p1.setAlpha(255);
        }

        if (conf.isDate()) {
            // Drawing of the date text
            p1.setColor(conf.getDateColor());
            p1.setTextSize(26f);
            p1.setTextAlign(Paint.Align.CENTER);
            redOverc.drawText(now.getLatin(), 250, 30, p1);
            p1.setTextAlign(Paint.Align.CENTER);
            redOverc.drawText(now.getArabic(), 250, 60, p1);
        }

        if (conf.isCity()) {
            // Drawing of the city name
            p1.setColor(conf.getCityColor());
            p1.setTextSize(26f);
            p1.setTextAlign(Paint.Align.LEFT);
            redOverc.drawText(p.getCity() + ","
                    + p.getCountry(), 10, 490, p1);
        }

        // Drawing of the latin prayer names
        final int HEIGTH = 130 / 2;
        int pos = p.now().getName().index();
        for (int i = 0; i < 6; i = i + 1) {
            int top = HEIGTH * 2 + i * HEIGTH;
            int j = i + 1;
            if (conf.isLatin()) {
                if (j == PrayerName.CHOUROUK.index()) {
                    p1.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    p1.setColor(conf.getLatinColor());
                }
                // Latin names end at x 170, times are centred at 250 and Arabic names start at
                // 330, so the three never overlap.
                p1.setTextAlign(Paint.Align.RIGHT);
                p1.setTextSize(30f);
                redOverc.drawText(PrayerName.indexOf(j).getLatinShort(), 170,
                        top, p1);
            }
            if (conf.isArabic()) {
                if (j == PrayerName.CHOUROUK.index()) {
                    p1.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    p1.setColor(conf.getArabicColor());
                }
                p1.setTextSize(30f);
                p1.setTextAlign(Paint.Align.LEFT);
                redOverc.drawText(PrayerName.indexOf(j).getArabicShort(), 330,
                        top, p1);
            }

            if ((j == PrayerName.CHOUROUK.index())) {
                p1.setColor(brightness(conf.getTimeColor(), 0.8));
            } else if (j == PrayerName.FAJR.index() && pos == PrayerName.CHOUROUK.index()){
                p1.setColor(Color.RED);
                p1.setFakeBoldText(true);
            } else {
                p1.setFakeBoldText((j == pos));
                if (p1.isFakeBoldText() && conf.isHighlight()) {
                    p1.setColor(conf.getHighlightColor());
                } else {
                    p1.setColor(conf.getTimeColor());
                }
            }

            // Drawing of the timing lines
            p1.setTextSize(60f);
            p1.setTextAlign(Paint.Align.CENTER);
            redOverc.drawText(p.indexOf(j).userTime(sett.timeFormat()), 250,
                    top, p1);
            p1.setFakeBoldText(false);
            if (conf.isDivider()) {
                p1.setColor(conf.getDividerColor());
                if (i < 5) {
                    // Each divider runs 10 px below a row's baseline. The last row gets none.
                    int y = top + 10;
                    redOverc.drawLine(90, y, 410, y, p1);
                }
            }
        }

        return bg;
    }

    /**
     * Full image widget. Shows :
     * - Hijri latin date
     * - Hijri arabic date
     * - All prayer latin names
     * - All prayer arabic names
     * - All prayer times
     * - Moon icon and age
     * - Shurrouq icon, shurrouq and maghrib times
     * - Current city
     * - Next event icon, date and name
     *
     * @param context Application context
     * @param conf Widget settings
     * @return Bitmap Bitmap that would be shown by the widget
     */
    public Bitmap fullWidget(Context context, WidgetPreferences conf) {
        Settings sett = new Settings(context);
        Prayers p = new Prayers(context, true);
        Calendar c = Calendar.getInstance();
        IslamicCalendar now = IslamicCalendar.getInstance(c, sett.getHijriCorrection());
        // The cast requires the calendar from Calendar.getInstance() to be a GregorianCalendar.
        // Any other calendar type throws ClassCastException here.
        IslamicEvents event = new IslamicEvents((GregorianCalendar) c, sett.getHijriCorrection());
        Moon cm = new Moon(sett);

        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/jfflat.ttf");
        Paint p1 = new Paint();
        p1.setStrokeWidth(3);
        p1.setTypeface(tf);

        p1.setStyle(Paint.Style.FILL);

        Bitmap bg = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        Canvas redOverc = new Canvas(bg);

        // First we try to draw the background
        if (conf.isBackground()) {
            p1.setColor(conf.getBackgroundColor());
            final int RADIUS = conf.getRadius();
            RectF rect = new RectF(0f, 0f, 1000f, 750f);
            redOverc.drawRoundRect(rect, RADIUS, RADIUS, p1);
            p1.setAlpha(255);
        }

        if (conf.isDate()) {
            // Drawing of the date text
            p1.setColor(conf.getDateColor());
            p1.setTextSize(28f);
            p1.setTextAlign(Paint.Align.LEFT);
            redOverc.drawText(now.getLatin(), 10, 30, p1);
            p1.setTextAlign(Paint.Align.RIGHT);
            redOverc.drawText(now.getArabic(), 990, 30, p1);
        }

        // Drawing of the latin prayer names
        int pos = p.now().getName().index();
        final int WIDTH = 166;
        p1.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 6; i = i + 1) {
            int left = WIDTH / 2 + i * WIDTH;
            int j = i + 1;
            if (conf.isLatin()) {
                if (j == PrayerName.CHOUROUK.index()) {
                    p1.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    p1.setColor(conf.getLatinColor());
                }
                p1.setTextSize(25f);
                redOverc.drawText(PrayerName.indexOf(j).getLatinShort(), left,
                        100, p1);
            }
            if (conf.isArabic()) {
                if (j == PrayerName.CHOUROUK.index()) {
                    p1.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    p1.setColor(conf.getArabicColor());
                }
                p1.setTextSize(25f);
                redOverc.drawText(PrayerName.indexOf(j).getArabicShort(), left,
                        175, p1);
            }

            if ((j == PrayerName.CHOUROUK.index())) {
                p1.setColor(brightness(conf.getTimeColor(), 0.8));
            } else if (j == PrayerName.FAJR.index() && pos == PrayerName.CHOUROUK.index()){
                p1.setColor(Color.RED);
                p1.setFakeBoldText(true);
            } else {
                p1.setFakeBoldText((j == pos));
                if (p1.isFakeBoldText() && conf.isHighlight()) {
                    p1.setColor(conf.getHighlightColor());
                } else {
                    p1.setColor(conf.getTimeColor());
                }
            }

            // Drawing of the timing lines
            p1.setTextSize(50f);
            redOverc.drawText(p.indexOf(j).userTime(sett.timeFormat()), left,
                    150, p1);
            p1.setFakeBoldText(false);
            if (conf.isDivider()) {
                // Dividers are stroked, and the style is set back to FILL right after so the next
                // column's text is filled, not outlined.
                p1.setStrokeWidth(3);
                p1.setStyle(Paint.Style.STROKE);
                p1.setColor(conf.getDividerColor());
                if (i < 5) {
                        int x = left + WIDTH / 2;
                    redOverc.drawLine(x, 75, x, 200, p1);
                }
                p1.setStyle(Paint.Style.FILL);
            }

        }

        // Drawing of all items below the prayer times
        final int onRightStart = 120;

        // logos, valleft and valright are parallel arrays read with the same index. All three must
        // keep four entries in the same order.
        int[] logos = {R.drawable.moon_new, R.drawable.sun_new,
                R.drawable.compass_new, R.drawable.calendar_new};

        String[] valleft = {cm.toString(context.getString(R.string.day)),
                p.shuruq().rawTime(sett.timeFormat()),
                sett.getCity(),
                event.getNextEventDate()};

        String[] valright = {context.getString(cm.now()),
                p.maghrib().rawTime(sett.timeFormat()),
                sett.getSmallHumanLocation(","),
                event.getNextEventName()};

        for (int i = 0; i < 4; i = i + 1) {
            // Drawing of the widget area containing the item.
            int t = i * onRightStart;
            if (conf.isDivider()) {
                p1.setStyle(Paint.Style.STROKE);
                p1.setColor(conf.getDividerColor());
                // setColor takes alpha from the divider color; this forces the outline to full
                // opacity.
                p1.setAlpha(255);
                RectF rct = new RectF(50, t + 250, 950, t + 330);
                redOverc.drawRoundRect(rct, 50, 50, p1);
            }
            // Drawing of the item logo
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), logos[i]);
            // The 50 × 50 icon is centred at x 500, between the left text ending at 420 and the
            // right text starting at 580.
            RectF imgRect = new RectF(475, t + 265, 525, t + 315);
            redOverc.drawBitmap(image, null, imgRect, p1);

            p1.setTextSize(35f);
            // The style goes back to FILL after the outlined frame, so the text is not drawn as an
            // outline.
            p1.setStyle(Paint.Style.FILL);

            // Drawing of the item text on the left side of the image
            p1.setTextAlign(Paint.Align.RIGHT);
            // Each text is cut to at most 20 characters so it stays on its own side of the icon.
            // Shorter strings are kept whole.
            String leftText = valleft[i].substring(0,Math.min(valleft[i].length(), 20));
            redOverc.drawText(leftText, 420, t + 305, p1);

            // Drawing of the item text on the right side of the image.
            p1.setTextAlign(Paint.Align.LEFT);
            String rightText = valright[i].substring(0,Math.min(valright[i].length(), 20));
            redOverc.drawText(rightText, 580, t + 305, p1);

        }

        return bg;
    }

    /**
     * Return a point which contains the min width and the max height of the widget in pixels
     *
     * @param context Application context
     * @param widgetId widget ID for which the size is retrieved
     * @param widgetInfo widget provider info (min size of the widget)
     * @param widgetManager widget manager
     * @return Point simple point with the width and height
     */
    public Point widgetDimension(Context context, int widgetId,
                                 AppWidgetProviderInfo widgetInfo,
                                 AppWidgetManager widgetManager) {
        int minWidth = widgetInfo.minWidth;
        int minHeight = widgetInfo.minHeight;
        int maxWidth = widgetInfo.minWidth;
        int maxHeight = widgetInfo. minHeight;

        Bundle config = null;
        // Per-widget options only exist from API 16 on. On older systems config stays null and the
        // provider's declared sizes are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            config = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId);
        }
        // A missing or zero min width in the options means the host has not reported a size yet.
        // In that case the values declared by the provider are kept.
        if (config != null && config.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {
            minWidth = config.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            maxWidth = config.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            minHeight = config.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            maxHeight = config.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            config.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
        } else {
            minWidth = widgetInfo.minWidth;
            maxHeight = widgetInfo.minHeight;
            maxWidth = widgetInfo.minWidth ;
            maxHeight = widgetInfo.minHeight;
        }
        Resources r = context.getResources();
        // Sizes are given in dp, convert them to pixels
        float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minWidth, r.getDisplayMetrics());
        float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxHeight, r.getDisplayMetrics());
        Point wg = new Point((int)w,(int)h);
        return wg;
    }

    /**
     * Scale the brightness of a color.
     *
     * @param c Color which would be modified
     * @param b Factor applied to each color component
     * @return Modified color
     */
    private int brightness(int c, double b) {
        // Each channel is scaled on its own and capped at 255; the cap only matters for factors
        // above 1. With 0x336400 and 0.8: red 51 becomes 40, green 100 becomes 80, blue 0 stays 0.
        int red = Math.min(255, (int) ((c >> 16 & 0xff) * b));
        int green = Math.min(255, (int) ((c >> 8 & 0xff) * b));
        int blue = Math.min(255, (int) ((c >> 0 & 0xff) * b));
        // Color.rgb always returns an opaque color, so any alpha in the input is dropped.
        return Color.rgb(red, green, blue);
    }

    /**
     * Show current prayer time progression.
     *
     * @param context Application context
     * @param w Desired width
     * @param h Desired height
     * @param p Prayers times
     * @param dir Progression factor
     * @return Bitmap image
     */
    public Bitmap timeProgression(Context context, int w, int h, Prayers p, float dir) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/jfflat.ttf");
        Paint p1 = new Paint();
        p1.setARGB(255, 0, 160, 200);
        p1.setStrokeWidth(1);
        p1.setStyle(Paint.Style.STROKE);
        p1.setTypeface(tf);
        p1.setTextSize(25);

        Bitmap bg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas redOverc = new Canvas(bg);

        int border = 50;

        p1.setStrokeWidth(10);
        p1.setStyle(Paint.Style.FILL);
        p1.setAntiAlias(true);

        // Draw the start and end time of the current prayer period
        p1.setColor(Color.WHITE);
        p1.setTypeface(tf);
        p1.setTextSize(100);
        p1.setTextAlign(Paint.Align.LEFT);
        // Both end labels use a fixed 24-hour pattern, whatever the user's time format setting is.
        String startText = p.now().userTime("HH:mm");
        // The text size must be set before measuring. The bar starts half a border past the end of
        // the start time. With a 200 px wide text and border 50, start is 275.
        float start = p1.measureText(startText) + border * 1.5f;
        // The baseline sits on the bottom edge, so the digits stand just above y = h.
        redOverc.drawText(startText, border, h, p1);
        p1.setTextAlign(Paint.Align.RIGHT);
        redOverc.drawText(p.next().userTime("HH:mm"), w - border, h, p1);

        // Draw the grey bar representing the prayer time length
        p1.setColor(context.getResources().getColor(R.color.settings_background));
        // The grey track is symmetric: it runs from start to w - start. Its right end is capped by
        // a circle of radius border / 2.
        redOverc.drawRect(new RectF(start, h, w - start, h - border), p1);
        redOverc.drawCircle(w - start, h - border / 2f, border / 2f, p1);

        // Draw the moving bar representing the elapsed time
        long timeleft = p.next().getUserTime().getTimeInMillis()
                - p.now().getUserTime().getTimeInMillis();
        float timepassed = Calendar.getInstance().getTimeInMillis()
                - p.now().getUserTime().getTimeInMillis();

        // Determine the color and length of the bar
        float perc = dir * 1f * timepassed / timeleft;
        float width = perc * (w - start * 2);

        // Select the color depending on the time left to the next prayer
        if (perc < 0.2) {
            p1.setColor(Color.rgb(39, 174, 96)); // Green
        } else if (perc < 0.5) {
            p1.setColor(Color.rgb(241, 196, 15)); // Yellow
        } else if (perc < 0.8) {
            p1.setColor(Color.rgb(230, 126, 34)); // Orange
        } else {
            p1.setColor(Color.rgb(192, 57, 43)); // Red
        }

        // The filled shape is the bar with an arrow tip that reaches border / 2 past the elapsed
        // width.
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(start, h);
        path.lineTo(start, h - border);
        path.lineTo(start + width, h - border);
        path.lineTo(start + width + border / 2f, h - border / 2f);
        path.lineTo(start + width, h);
        path.close();

        redOverc.drawPath(path, p1);
        // A circle rounds off the left end of the colored bar, matching the cap on the grey track.
        redOverc.drawCircle(start, h - border / 2f, border / 2f, p1);

        return bg;
    }

}
