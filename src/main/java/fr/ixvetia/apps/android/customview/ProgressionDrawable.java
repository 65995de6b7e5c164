/*
 * Draws a horizontal bar showing how much of the span between the current prayer time and the next
 * one has passed, optionally flanked by both times as text, with the current prayer's short name
 * centered on top. update turns the clock into a target position from 0 to max and posts the
 * animate runnable on a Handler. Each run moves the displayed frame two steps toward that target
 * every ANIMATION_DELAY milliseconds and invalidates, so draw repaints the bar at that frame.
 * start resets the frame to 0 before updating, and stop cancels pending steps. The single Paint is
 * shared, so its color, alignment and size carry over between draw calls.
 */
package fr.ixvetia.apps.android.customview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.PrayerName;
import fr.ixvetia.apps.android.models.PrayerTime;
import fr.ixvetia.apps.android.models.Prayers;
import fr.ixvetia.apps.android.models.Settings;

import java.util.Calendar;

public class ProgressionDrawable extends Drawable implements Animatable {

    private static final int COLOR_1_OF_4 = Color.rgb(0x27, 0xAE, 0x60);
    private static final int COLOR_2_OF_4 = Color.rgb(0xF1, 0xC4, 0x0F);
    private static final int COLOR_3_OF_4 = Color.rgb(0xE6, 0x7E, 0x22);
    private static final int COLOR_4_OF_4 = Color.rgb(0xC0, 0x39, 0x2B);
    private static final int COLOR_A = Color.argb(0xff, 0x0, 0xa0, 0xC8);
    private static final int ANIMATION_DELAY = 10;
    private static final float FONT_SIZE = 40f;
    
    private final Settings settings;
    private Prayers prayers;
    private PrayerTime now;
    private PrayerTime next;
    private final Paint paint;
    
    private final Handler handler;
    private final Typeface font;
    private final boolean showTime;
    
    /**
     * Frame currently drawn, in the same 0 to max scale as position; animate moves it toward
     * position.
     */
    private int animFrame;
    /**
     * Target fraction of the current interval, in hundredths, set by update.
     */
    private int position;
    private final int max = 100;
    private final int textHeight = 25;
    
    private String timeFormat;
    private final Resources resources;
    /**
     * Time of the last accepted update; used to skip recomputation within the same minute.
     */
    Calendar lastUpdate;
    
    public ProgressionDrawable(Resources resources, Prayers prayers, Settings settings, Typeface font, boolean showTime) {
        this.resources = resources;
        this.prayers = prayers;
        this.settings = settings;
        this.font = font;
        this.showTime = showTime;
        handler = new Handler();
        timeFormat = settings.timeFormat();
        
        paint = new Paint();
        paint.setColor(COLOR_A);
        paint.setStrokeWidth(1.f);
        paint.setStyle(Style.STROKE);
        paint.setTypeface(font);
        paint.setTextSize(textHeight);
        
        // These later settings replace the earlier color, style and text size, so the paint ends
        // up as white, filled, anti-aliased text at FONT_SIZE.
        paint.setStrokeWidth(10.f);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        paint.setTypeface(font);
        paint.setTextSize(FONT_SIZE);
        // Runs update once, so now and next are set before the first draw uses them.
        start();
    }

    @Override
    public void start() {
        animFrame = 0;
        update(prayers);
    }
    
    @Override
    public void stop() {
        handler.removeCallbacks(animate);
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }
    
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        
        String nowTime = now.userTime(timeFormat);
        float xOffset = 0f;
        
        Rect timeBounds = new Rect();
        paint.getTextBounds(nowTime, 0, nowTime.length(), timeBounds);
        // The width of the current-time text reserves matching space at each end of the bar when
        // the times are shown.
        xOffset += paint.measureText(nowTime);
        
        if (showTime) {
            // show now time
            paint.setTextAlign(Align.LEFT);
            canvas.drawText(nowTime, 0, bounds.centerY()-timeBounds.centerY(), paint);
            
            // show next time
            paint.setTextAlign(Align.RIGHT);
            canvas.drawText(next.userTime(settings.timeFormat()), bounds.width(), bounds.centerY()-timeBounds.centerY(), paint);
        } else {
            xOffset = 0;
        }
        
        // Draw bar
        paint.setColor(resources.getColor(R.color.settings_background));
        int height = timeBounds.height() * 4/5;
        // The bar spans the width minus the reserved text space on both sides, with a small fixed
        // margin on the left and textHeight on the right, and extends 4/5 of the text height above
        // and below the vertical center.
        RectF background = new RectF(10+xOffset, bounds.centerY()-height, bounds.width()-xOffset-textHeight, bounds.centerY()+height);
        canvas.drawRoundRect(background, timeBounds.height(), timeBounds.height(), paint);
        // Example: a 300 px wide background at frame 25 gives a 75 px progress fill.
        float progress = background.width()*animFrame/max ;
        // Frames below 20 use the first color, 20 to 49 the second, 50 to 79 the third, and 80 or
        // more the fourth; frame 45 therefore uses the second.
        if (animFrame < 20) {
            paint.setColor(COLOR_1_OF_4);
        } else if (animFrame < 50) {
            paint.setColor(COLOR_2_OF_4);
        } else if (animFrame < 80) {
            paint.setColor(COLOR_3_OF_4);
        } else {
            paint.setColor(COLOR_4_OF_4);
        }
        // The fill is kept at least twice the text height wide, so its rounded ends stay visible
        // at low progress.
        RectF progressRect = new RectF(background.left, background.top, background.left+Math.max(timeBounds.height()*2, progress), background.bottom);
        canvas.drawRoundRect(progressRect, timeBounds.height(), timeBounds.height(), paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Align.CENTER);
        canvas.drawText(now.getName().getLatinShort(), bounds.centerX(), bounds.centerY()-timeBounds.centerY(), paint);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void setAlpha(int alpha) {
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        invalidateSelf();
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return true;
    }
    
    private final Runnable animate = new Runnable() {
        @Override
        public void run() {
            // Example: with position 37 and frame 0, frames go 0, 2, …, 36, then 38, which stops
            // the loop and snaps to 37. If the frame starts above the target, one decrement
            // happens and then it snaps to the target.
            animFrame += animFrame < position ? 2 : -2;
            if (animFrame < position) {
                invalidateSelf();
                handler.postDelayed(this, ANIMATION_DELAY);
            } else {
                animFrame = position;
                invalidateSelf();
                handler.removeCallbacks(this);
            }
        }
    };

    public void update(Prayers prayers) {
        Calendar cal = Calendar.getInstance();
        // The guard compares only the minute-of-hour field of the two calendars, so calls within
        // that same minute keep the previous state.
        if (lastUpdate != null && lastUpdate.get(Calendar.MINUTE) == cal.get(Calendar.MINUTE)) {
            // No update needed
            return;
        }
        lastUpdate = cal;
        this.prayers = prayers;
        now = prayers.now();
        next = prayers.next();
        // Sunrise is shown as part of the fajr interval, and during fajr the bar always runs to
        // sunrise rather than to the following prayer.
        if (now.getName() == PrayerName.CHOUROUK) {
            now = prayers.fajr();
        }
        if (now.getName() == PrayerName.FAJR) {
            next = prayers.shuruq();
        }
        long length = next.getUserTime().getTimeInMillis() - now.getUserTime().getTimeInMillis();
        // Elapsed time is capped at the interval length, so position never exceeds max.
        long elapsed = Math.min(length, lastUpdate.getTimeInMillis() - now.getUserTime().getTimeInMillis());
        
        // Example: a 60-minute interval with 15 minutes elapsed gives 100 * 15 / 60 = 25.
        position = (int) (max * elapsed / length);
        if (position != animFrame) {
            // The first animation step waits 500 ms, and it is posted only when the frame differs
            // from the new target.
            handler.postDelayed(animate, 500);
        }
    }
    
}
