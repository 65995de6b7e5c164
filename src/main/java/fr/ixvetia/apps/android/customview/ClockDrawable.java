/*
 * Draws a round clock face whose hour hand points at the current time and whose rim shows the
 * current prayer period as a wedge split into three coloured thirds. The constructor builds the
 * paints and queues an update task on a Handler tied to the constructing thread's Looper. That
 * task reads the clock and the Prayers schedule, stores angles in fields, recolours the hand and
 * reschedules itself. onBoundsChange derives radii and the hand path from the bounds, and draw
 * only reads those fields, so it needs bounds set and one update run to show anything.
 */
package fr.ixvetia.apps.android.customview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.ColorRes;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.models.Prayers;

import java.util.Calendar;

/**
 * A Drawable that draws an analog clock with the current prayer period.
 */
public class ClockDrawable extends Drawable implements Animatable {

    /**
     * Delay in milliseconds between updates; the hand uses hours and minutes only, so one update a
     * minute keeps it current.
     */
    private static final int ANIMATION_DURATION = 60000;

    @ColorRes
    private static final int FACE_COLOR = R.color.home_background;

    @ColorRes
    private static final int RIM_COLOR = R.color.color_accent;

    private final Paint facePaint;
    private final Paint rimPaint;
    private final Paint periodPaint;
    private final Paint hourPaint;

    private final Path hourHandPath;
    private final Path minuteHandPath;
    private final Path secondHandPath;

    private Calendar date;

    private float angleHour;
    private float angleMinute;
    private float angleSecond;
    private final Typeface font;
    private final Prayers prayers;
    /**
     * Degrees clockwise from twelve o'clock where the current period begins.
     */
    private float periodStart;
    /**
     * Sweep of the period in degrees, not an end angle.
     */
    private float periodEnd;

    private float rimRadius;
    private float faceRadius;
    private float screwRadius;

    private float currentHourRotation;
    private float remainingHourRotation = 0;
    private float currentMinRotation;
    private float remainingMinRotation = 0;
    private float currentMinSecond;

    private boolean animateDays = true;
    private final Handler handler;

    public ClockDrawable(Resources resources, Prayers prayers, Typeface typeface) {
        this.prayers = prayers;
        this.font = typeface;

        facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        facePaint.setColor(resources.getColor(FACE_COLOR));
        facePaint.setStyle(Paint.Style.FILL);

        rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rimPaint.setColor(resources.getColor(R.color.settings_label));
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeCap(Paint.Cap.ROUND);
        rimPaint.setStrokeWidth(resources.getDimension(R.dimen.clock_stroke_width));

        periodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        periodPaint.setColor(Color.GREEN);
        periodPaint.setAlpha(100);
        periodPaint.setStyle(Paint.Style.FILL);

        hourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourPaint.setColor(Color.GREEN);
        hourPaint.setAlpha(100);
        hourPaint.setStyle(Paint.Style.FILL);

        hourHandPath = new Path();
        minuteHandPath = new Path();
        secondHandPath = new Path();
        handler = new Handler();
        // The first update runs after 500 ms; until then the angles and sweep are zero, so the
        // hand points at twelve and the wedges are empty.
        handler.postDelayed(animate, 500);

        start();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The rim is inset by one stroke width so its stroke stays inside the bounds; with 400x300
        // bounds and a 10 px stroke, rimRadius is 140, faceRadius 130 and screwRadius 20.
        rimRadius = Math.min(bounds.width(), bounds.height()) / 2f - rimPaint.getStrokeWidth();
        faceRadius = rimRadius - rimPaint.getStrokeWidth();
        screwRadius = rimPaint.getStrokeWidth() * 2;

        final float hourHandHalfWidth = 100;
        // The hand reaches 20 px past the face, into the band between face and rim.
        final float hourHandLength = faceRadius + 20;

        hourHandPath.reset();
        hourHandPath.moveTo(bounds.centerX() - hourHandHalfWidth, bounds.centerY());
        hourHandPath.lineTo(bounds.centerX(), bounds.centerY() - hourHandLength);
        hourHandPath.lineTo(bounds.centerX() + hourHandHalfWidth, bounds.centerY());
        hourHandPath.close();

        final float minHandHalfWidth = 70;
        final float minHandLength = faceRadius - 5;

        minuteHandPath.reset();
        minuteHandPath.moveTo(bounds.centerX() - minHandHalfWidth, bounds.centerY());
        minuteHandPath.lineTo(bounds.centerX(), bounds.centerY() - minHandLength);
        minuteHandPath.lineTo(bounds.centerX() + minHandHalfWidth, bounds.centerY());
        minuteHandPath.close();

        final float secHandHalfWidth = 20;
        final float secHandLength = faceRadius;

        secondHandPath.reset();
        secondHandPath.moveTo(bounds.centerX() - secHandHalfWidth, bounds.centerY());
        secondHandPath.lineTo(bounds.centerX(), bounds.centerY() - secHandLength);
        secondHandPath.lineTo(bounds.centerX() + secHandHalfWidth, bounds.centerY());
        secondHandPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        System.err.println("DRAWING");

        // Draw the rim.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), rimRadius, rimPaint);

        // phase period
        periodPaint.setStyle(Paint.Style.FILL);
        periodPaint.setColor(Color.argb(255, 0, 200, 0));
        RectF rectF = new RectF(bounds.centerX() - faceRadius - 10, bounds.centerY() - faceRadius - 10, bounds.centerX() + faceRadius +10,
                bounds.centerY() + faceRadius + 10);
        // drawArc measures from three o'clock while the hand path points to twelve, so 90 is
        // subtracted to align them; useCenter true makes each third a pie wedge.
        canvas.drawArc(rectF, periodStart - 90, periodEnd / 3f, true, periodPaint);
        periodPaint.setColor(Color.argb(255, 255, 165, 0));
        canvas.drawArc(rectF, periodStart - 90 + periodEnd / 3f, periodEnd / 3f, true, periodPaint);
        periodPaint.setColor(Color.argb(255, 255, 0, 0));
        canvas.drawArc(rectF, periodStart - 90 + periodEnd / 3f + periodEnd / 3f, periodEnd / 3f, true, periodPaint);

        // Painting the face over the wedges leaves only their outer 10 px showing as a coloured
        // ring.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), faceRadius, facePaint);

        canvas.drawCircle(bounds.centerX(), bounds.centerY(), screwRadius, rimPaint);


        final int saveCount = canvas.save();
        // The hand path is built pointing straight up, so one rotation about the centre places it;
        // save and restore keep the rotation from affecting later drawing.
        canvas.rotate(angleHour, bounds.centerX(), bounds.centerY());
        canvas.drawPath(hourHandPath, hourPaint);
        canvas.restoreToCount(saveCount);

        // This inner disc covers the middle of the hand, so only the part from faceRadius - 20
        // outwards shows, like a pointer over the coloured ring.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), faceRadius - 20, facePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the rim and face paints take the alpha; the period and hand paints keep their own.
        rimPaint.setAlpha(alpha);
        facePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        rimPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setAnimateDays(boolean animateDays) {
        this.animateDays = animateDays;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    private final Runnable animate = new Runnable() {
        @Override
        public void run() {
            final Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR runs 0 to 11 and minutes add a fraction; at 3:30 this gives (3 + 0.5)
            // * 360 / 12 = 105 degrees.
            angleHour = ((calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE) / 60f) * 360f)
                    / 12;
            angleMinute = calendar.get(Calendar.MINUTE) * 360f / 60;
            angleSecond = calendar.get(Calendar.SECOND) * 360f / 60;
            // period
            float start = prayers.now().getUserTime().get(Calendar.HOUR) + prayers.now().getUserTime().get(Calendar.MINUTE) / 60f;
            float end = prayers.next().getUserTime().get(Calendar.HOUR) + prayers.next().getUserTime().get(Calendar.MINUTE) / 60f;
            // From here end holds the length of the current prayer period in hours, not a clock
            // time; a period across twelve o'clock wraps the 12-hour dial.
            end -= start;
            // For example, from 11:00 to 1:30 the difference is 1.5 - 11 = -9.5, which becomes 2.5
            // hours; below this gives a start of 330 and a sweep of 75 degrees.
            if (end < 0) end += 12;
            start = (start * 360f) / 12f;
            end = (end * 360f) / 12f;
            periodStart = start;
            periodEnd = end;
            // The hand colour follows the same thirds that draw() paints green, orange and red, so
            // it matches the band under the hand; past twelve o'clock the hand counts a full turn on.
            float hand = angleHour < periodStart ? angleHour + 360f : angleHour;
            if (hand < periodStart + periodEnd/3){
                hourPaint.setColor(Color.GREEN);
            }else if (hand < periodStart + 2*periodEnd/3){
                hourPaint.setColor(Color.YELLOW);

            }else {
                hourPaint.setColor(Color.RED);
            }
            invalidateSelf();
            // The task reposts itself, so updates continue until stop removes it.
            handler.postDelayed(animate, ANIMATION_DURATION);
        }
    };

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Removes the pending update, so the fields and hand colour stay at their last values
        // afterwards.
        handler.removeCallbacks(animate);
    }
}
