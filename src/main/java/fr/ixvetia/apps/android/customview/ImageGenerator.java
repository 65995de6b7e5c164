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

        Settings settings = new Settings(context);
        Prayers prayers = new Prayers(context, true);
        PrayerTime nextPrayer = prayers.next();
        IslamicCalendar now = IslamicCalendar
                .getInstance(Calendar.getInstance(),
                        settings.getHijriCorrection());

        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/jfflat.ttf");
        Paint paint = new Paint();
        paint.setARGB(255, 0, 160, 200);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTypeface(font);
        paint.setTextSize(25);

        Bitmap bitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setStyle(Paint.Style.FILL);

        // First we try to draw the background
        if (conf.isBackground()) {
            paint.setColor(conf.getBackgroundColor());
            // The rounded rectangle fills the whole bitmap, and its corner radius comes from the
            // widget settings.
            final int RADIUS = conf.getRadius();
            RectF rect = new RectF(0f, 0f, 250f, 250f);
            canvas.drawRoundRect(rect, RADIUS, RADIUS, paint);
            paint.setAlpha(255);
        }

        if (conf.isDate()) {
            // Drawing of the date text
            paint.setColor(conf.getDateColor());
            paint.setTextSize(16f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(now.getLatin(), 125, 20, paint);
            canvas.drawText(now.getArabic(), 125, 50, paint);
        }

        if (conf.isCity()) {
            // Drawing of the city name
            paint.setColor(conf.getCityColor());
            paint.setTextSize(20f);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(prayers.getCity() + ","
                    + prayers.getCountry(), 10, 240, paint);
        }

        if (conf.isLatin()) {
            // Drawing of the latin prayer name
            paint.setColor(conf.getLatinColor());
            paint.setTextSize(30f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(nextPrayer.getName().getLatinShort(), 125, 95, paint);
        }

        if (conf.isArabic()) {
            // Drawing of the arabic prayer name
            paint.setColor(conf.getArabicColor());
            paint.setTextSize(30f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(nextPrayer.getName().getArabicShort(), 125, 195, paint);
        }

        // Drawing of the timing
        paint.setFakeBoldText(true);
        paint.setColor(conf.getTimeColor());
        paint.setTextSize(80f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The next prayer's time is drawn in every case. Only the other items depend on the widget
        // settings.
        canvas.drawText(nextPrayer.userTime(settings.timeFormat()), 125, 165, paint);

        paint.setFakeBoldText(false);

        return bitmap;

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

        Settings settings = new Settings(context);
        Prayers prayers = new Prayers(context, true);
        IslamicCalendar now = IslamicCalendar
                .getInstance(Calendar.getInstance(),
                        settings.getHijriCorrection());

        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/jfflat.ttf");
        Paint paint = new Paint();
        paint.setARGB(255, 0, 160, 200);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTypeface(font);
        paint.setTextSize(25);

        Bitmap bitmap = Bitmap.createBitmap(1000, 250, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setStyle(Paint.Style.FILL);

        // First we try to draw the background
        if (conf.isBackground()) {
            paint.setColor(conf.getBackgroundColor());
            final int RADIUS = conf.getRadius();
            RectF rect = new RectF(0f, 0f, 1000f, 250f);
            canvas.drawRoundRect(rect, RADIUS, RADIUS, paint);
            paint.setAlpha(255);
        }

        if (conf.isDate()) {
            // Drawing of the date text
            paint.setColor(conf.getDateColor());
            paint.setTextSize(28f);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(now.getLatin(), 10, 30, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(now.getArabic(), 990, 30, paint);
        }

        if (conf.isCity()) {
            // Drawing of the city name
            paint.setColor(conf.getCityColor());
            paint.setTextSize(28f);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(prayers.getCity() + ","
                    + prayers.getCountry(), 10, 240, paint);
        }

        // Drawing of the latin prayer names
        int pos = prayers.now().getName().index();
        // There are six columns 166 px wide, 996 px in all, centred at 83, 249, 415, 581, 747 and
        // 913 on the 1000 px bitmap.
        final int WIDTH = 166;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 6; i++) {
            int left = WIDTH / 2 + i * WIDTH;
            // Columns show PrayerName indices 1 to 6, so index 0 is never drawn.
            int j = i + 1;
            if (conf.isLatin()) {
                // Chourouk is always dimmed to 80 % of the time color and never highlighted.
                if (j == PrayerName.CHOUROUK.index()) {
                    paint.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    paint.setColor(conf.getLatinColor());
                }
                paint.setTextSize(25f);
                canvas.drawText(PrayerName.indexOf(j).getLatinShort(), left,
                        100, paint);
            }
            if (conf.isArabic()) {
                if (j == PrayerName.CHOUROUK.index()) {
                    paint.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    paint.setColor(conf.getArabicColor());
                }
                paint.setTextSize(25f);
                canvas.drawText(PrayerName.indexOf(j).getArabicShort(), left,
                        175, paint);
            }

            if ((j == PrayerName.CHOUROUK.index())) {
                paint.setColor(brightness(conf.getTimeColor(), 0.8));
            } else if (j == PrayerName.FAJR.index() && pos == PrayerName.CHOUROUK.index()){
                paint.setColor(Color.RED);
                paint.setFakeBoldText(true);
            } else {
                // Only the current prayer is bold. The highlight color is used only when
                // highlighting is enabled; otherwise the bold time keeps the normal time color.
                paint.setFakeBoldText((j == pos));
                if (paint.isFakeBoldText() && conf.isHighlight()) {
                    paint.setColor(conf.getHighlightColor());
                } else {
                    paint.setColor(conf.getTimeColor());
                }
            }

            // Drawing of the timing lines
            paint.setTextSize(50f);
            canvas.drawText(prayers.indexOf(j).userTime(settings.timeFormat()), left,
                    150, paint);
            // Bold is reset so the divider and the next column's labels are drawn plain.
            paint.setFakeBoldText(false);
            if (conf.isDivider()) {
                paint.setColor(conf.getDividerColor());
                // Dividers sit between columns at x = 166, 332, 498, 664 and 830. None is drawn
                // after the last column.
                if (i < 5) {
                    int x = left + WIDTH / 2;
                    canvas.drawLine(x, 75, x, 200, paint);
                }
            }
        }

        return bitmap;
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

        Settings settings = new Settings(context);
        Prayers prayers = new Prayers(context, true);
        IslamicCalendar now = IslamicCalendar
                .getInstance(Calendar.getInstance(),
                        settings.getHijriCorrection());

        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/jfflat.ttf");
        Paint paint = new Paint();
        paint.setARGB(255, 0, 160, 200);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTypeface(font);
        paint.setTextSize(25);

        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setStyle(Paint.Style.FILL);

        // First we try to draw the background
        if (conf.isBackground()) {
            paint.setColor(conf.getBackgroundColor());
            final int RADIUS = conf.getRadius();
            RectF rect = new RectF(0f, 0f, 500f, 500f);
            canvas.drawRoundRect(rect, RADIUS, RADIUS, paint);
            paint.setAlpha(255);
        }

        if (conf.isDate()) {
            // Drawing of the date text
            paint.setColor(conf.getDateColor());
            paint.setTextSize(26f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(now.getLatin(), 250, 30, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(now.getArabic(), 250, 60, paint);
        }

        if (conf.isCity()) {
            // Drawing of the city name
            paint.setColor(conf.getCityColor());
            paint.setTextSize(26f);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(prayers.getCity() + ","
                    + prayers.getCountry(), 10, 490, paint);
        }

        // Drawing of the latin prayer names
        final int HEIGHT = 130 / 2;
        int pos = prayers.now().getName().index();
        for (int i = 0; i < 6; i++) {
            int top = HEIGHT * 2 + i * HEIGHT;
            int j = i + 1;
            if (conf.isLatin()) {
                if (j == PrayerName.CHOUROUK.index()) {
                    paint.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    paint.setColor(conf.getLatinColor());
                }
                // Latin names end at x 170, times are centred at 250 and Arabic names start at
                // 330, so the three never overlap.
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setTextSize(30f);
                canvas.drawText(PrayerName.indexOf(j).getLatinShort(), 170,
                        top, paint);
            }
            if (conf.isArabic()) {
                if (j == PrayerName.CHOUROUK.index()) {
                    paint.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    paint.setColor(conf.getArabicColor());
                }
                paint.setTextSize(30f);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(PrayerName.indexOf(j).getArabicShort(), 330,
                        top, paint);
            }

            if ((j == PrayerName.CHOUROUK.index())) {
                paint.setColor(brightness(conf.getTimeColor(), 0.8));
            } else if (j == PrayerName.FAJR.index() && pos == PrayerName.CHOUROUK.index()){
                paint.setColor(Color.RED);
                paint.setFakeBoldText(true);
            } else {
                paint.setFakeBoldText((j == pos));
                if (paint.isFakeBoldText() && conf.isHighlight()) {
                    paint.setColor(conf.getHighlightColor());
                } else {
                    paint.setColor(conf.getTimeColor());
                }
            }

            // Drawing of the timing lines
            paint.setTextSize(60f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(prayers.indexOf(j).userTime(settings.timeFormat()), 250,
                    top, paint);
            paint.setFakeBoldText(false);
            if (conf.isDivider()) {
                paint.setColor(conf.getDividerColor());
                if (i < 5) {
                    // Each divider runs 10 px below a row's baseline. The last row gets none.
                    int y = top + 10;
                    canvas.drawLine(90, y, 410, y, paint);
                }
            }
        }

        return bitmap;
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
        Settings settings = new Settings(context);
        Prayers prayers = new Prayers(context, true);
        Calendar c = Calendar.getInstance();
        IslamicCalendar now = IslamicCalendar.getInstance(c, settings.getHijriCorrection());
        // The cast requires the calendar from Calendar.getInstance() to be a GregorianCalendar.
        // Any other calendar type throws ClassCastException here.
        IslamicEvents event = new IslamicEvents((GregorianCalendar) c, settings.getHijriCorrection());
        Moon moon = new Moon(settings);

        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/jfflat.ttf");
        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setTypeface(font);

        paint.setStyle(Paint.Style.FILL);

        Bitmap bitmap = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // First we try to draw the background
        if (conf.isBackground()) {
            paint.setColor(conf.getBackgroundColor());
            final int RADIUS = conf.getRadius();
            RectF rect = new RectF(0f, 0f, 1000f, 750f);
            canvas.drawRoundRect(rect, RADIUS, RADIUS, paint);
            paint.setAlpha(255);
        }

        if (conf.isDate()) {
            // Drawing of the date text
            paint.setColor(conf.getDateColor());
            paint.setTextSize(28f);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(now.getLatin(), 10, 30, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(now.getArabic(), 990, 30, paint);
        }

        // Drawing of the latin prayer names
        int pos = prayers.now().getName().index();
        final int WIDTH = 166;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 6; i++) {
            int left = WIDTH / 2 + i * WIDTH;
            int j = i + 1;
            if (conf.isLatin()) {
                if (j == PrayerName.CHOUROUK.index()) {
                    paint.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    paint.setColor(conf.getLatinColor());
                }
                paint.setTextSize(25f);
                canvas.drawText(PrayerName.indexOf(j).getLatinShort(), left,
                        100, paint);
            }
            if (conf.isArabic()) {
                if (j == PrayerName.CHOUROUK.index()) {
                    paint.setColor(brightness(conf.getTimeColor(), 0.8));
                } else {
                    paint.setColor(conf.getArabicColor());
                }
                paint.setTextSize(25f);
                canvas.drawText(PrayerName.indexOf(j).getArabicShort(), left,
                        175, paint);
            }

            if ((j == PrayerName.CHOUROUK.index())) {
                paint.setColor(brightness(conf.getTimeColor(), 0.8));
            } else if (j == PrayerName.FAJR.index() && pos == PrayerName.CHOUROUK.index()){
                paint.setColor(Color.RED);
                paint.setFakeBoldText(true);
            } else {
                paint.setFakeBoldText((j == pos));
                if (paint.isFakeBoldText() && conf.isHighlight()) {
                    paint.setColor(conf.getHighlightColor());
                } else {
                    paint.setColor(conf.getTimeColor());
                }
            }

            // Drawing of the timing lines
            paint.setTextSize(50f);
            canvas.drawText(prayers.indexOf(j).userTime(settings.timeFormat()), left,
                    150, paint);
            paint.setFakeBoldText(false);
            if (conf.isDivider()) {
                // Dividers are stroked, and the style is set back to FILL right after so the next
                // column's text is filled, not outlined.
                paint.setStrokeWidth(3);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(conf.getDividerColor());
                if (i < 5) {
                        int x = left + WIDTH / 2;
                    canvas.drawLine(x, 75, x, 200, paint);
                }
                paint.setStyle(Paint.Style.FILL);
            }

        }

        // Drawing of all items below the prayer times
        final int onRightStart = 120;

        // logos, leftTexts and rightTexts are parallel arrays read with the same index. All three must
        // keep four entries in the same order.
        int[] logos = {R.drawable.moon_new, R.drawable.sun_new,
                R.drawable.compass_new, R.drawable.calendar_new};

        String[] leftTexts = {moon.toString(context.getString(R.string.day)),
                prayers.shuruq().rawTime(settings.timeFormat()),
                settings.getCity(),
                event.getNextEventDate()};

        String[] rightTexts = {context.getString(moon.now()),
                prayers.maghrib().rawTime(settings.timeFormat()),
                settings.getSmallHumanLocation(","),
                event.getNextEventName()};

        for (int i = 0; i < 4; i++) {
            // Drawing of the widget area containing the item.
            int top = i * onRightStart;
            if (conf.isDivider()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(conf.getDividerColor());
                // setColor takes alpha from the divider color; this forces the outline to full
                // opacity.
                paint.setAlpha(255);
                RectF frame = new RectF(50, top + 250, 950, top + 330);
                canvas.drawRoundRect(frame, 50, 50, paint);
            }
            // Drawing of the item logo
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), logos[i]);
            // The 50 × 50 icon is centred at x 500, between the left text ending at 420 and the
            // right text starting at 580.
            RectF imgRect = new RectF(475, top + 265, 525, top + 315);
            canvas.drawBitmap(image, null, imgRect, paint);

            paint.setTextSize(35f);
            // The style goes back to FILL after the outlined frame, so the text is not drawn as an
            // outline.
            paint.setStyle(Paint.Style.FILL);

            // Drawing of the item text on the left side of the image
            paint.setTextAlign(Paint.Align.RIGHT);
            // Each text is cut to at most 20 characters so it stays on its own side of the icon.
            // Shorter strings are kept whole.
            String leftText = leftTexts[i].substring(0,Math.min(leftTexts[i].length(), 20));
            canvas.drawText(leftText, 420, top + 305, paint);

            // Drawing of the item text on the right side of the image.
            paint.setTextAlign(Paint.Align.LEFT);
            String rightText = rightTexts[i].substring(0,Math.min(rightTexts[i].length(), 20));
            canvas.drawText(rightText, 580, top + 305, paint);

        }

        return bitmap;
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
        Resources resources = context.getResources();
        // Sizes are given in dp, convert them to pixels
        float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minWidth, resources.getDisplayMetrics());
        float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxHeight, resources.getDisplayMetrics());
        return new Point((int)w,(int)h);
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
     * @param prayers Prayers times
     * @param dir Progression factor
     * @return Bitmap image
     */
    public Bitmap timeProgression(Context context, int w, int h, Prayers prayers, float dir) {
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/jfflat.ttf");
        Paint paint = new Paint();
        paint.setARGB(255, 0, 160, 200);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTypeface(font);
        paint.setTextSize(25);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int border = 50;

        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Draw the start and end time of the current prayer period
        paint.setColor(Color.WHITE);
        paint.setTypeface(font);
        paint.setTextSize(100);
        paint.setTextAlign(Paint.Align.LEFT);
        // Both end labels use a fixed 24-hour pattern, whatever the user's time format setting is.
        String startText = prayers.now().userTime("HH:mm");
        // The text size must be set before measuring. The bar starts half a border past the end of
        // the start time. With a 200 px wide text and border 50, start is 275.
        float start = paint.measureText(startText) + border * 1.5f;
        // The baseline sits on the bottom edge, so the digits stand just above y = h.
        canvas.drawText(startText, border, h, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(prayers.next().userTime("HH:mm"), w - border, h, paint);

        // Draw the grey bar representing the prayer time length
        paint.setColor(context.getResources().getColor(R.color.settings_background));
        // The grey track is symmetric: it runs from start to w - start. Its right end is capped by
        // a circle of radius border / 2.
        canvas.drawRect(new RectF(start, h, w - start, h - border), paint);
        canvas.drawCircle(w - start, h - border / 2f, border / 2f, paint);

        // Draw the moving bar representing the elapsed time
        long length = prayers.next().getUserTime().getTimeInMillis()
                - prayers.now().getUserTime().getTimeInMillis();
        float elapsed = Calendar.getInstance().getTimeInMillis()
                - prayers.now().getUserTime().getTimeInMillis();

        // Determine the color and length of the bar
        float perc = dir * 1f * elapsed / length;
        float width = perc * (w - start * 2);

        // Select the color depending on the time left to the next prayer
        if (perc < 0.2) {
            paint.setColor(Color.rgb(39, 174, 96)); // Green
        } else if (perc < 0.5) {
            paint.setColor(Color.rgb(241, 196, 15)); // Yellow
        } else if (perc < 0.8) {
            paint.setColor(Color.rgb(230, 126, 34)); // Orange
        } else {
            paint.setColor(Color.rgb(192, 57, 43)); // Red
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

        canvas.drawPath(path, paint);
        // A circle rounds off the left end of the colored bar, matching the cap on the grey track.
        canvas.drawCircle(start, h - border / 2f, border / 2f, paint);

        return bitmap;
    }

}
