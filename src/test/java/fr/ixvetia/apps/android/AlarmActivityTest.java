/*
 * Starts AlarmActivity under Robolectric with an intent that carries a prayer name and time, then
 * checks the screen's text and how it reacts. The first test drags the ring view left with
 * hand-built touch events, waits in real time for the activity to finish, and reads the last
 * broadcast that the shadow application recorded. The second test moves the main looper's clock on
 * by 5 s to see the sunrise name change, destroys the screen, and moves the clock on again to show
 * that the text stays as it was.
 */
package fr.ixvetia.apps.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import fr.ixvetia.apps.android.receivers.AlarmReceiver;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The adhan screen: shows the prayer, and dragging its ring to the left mutes the adhan. */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Test
    public void showsThePrayerAndMutesWhenTheRingIsDraggedLeft() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class)
                .putExtra("name", "MAGHRIB").putExtra("time", "19:42");
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, intent).setup().visible().get();
        // Runs the work posted to the main looper during setup, so the views hold their text
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("19:42", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        // Only checks that some text is there, not what it says.
        assertTrue(((TextView) activity.findViewById(R.id.adhan_tr)).getText().length() > 0);

        View ring = activity.findViewById(R.id.imageView40);
        // No frame is drawn in the test, so the pre-draw listeners are fired by hand before the
        // ring receives its touches.
        ring.getViewTreeObserver().dispatchOnPreDraw();
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and a y of 500, so together they make a 500-pixel
        // drag to the left that ends in a release.
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 500, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 500, 0));
        // the ring hands over to actionLeft on a timer
        for (int wait = 0; !activity.isFinishing() && wait < 250; wait++) Thread.sleep(20);

        // The shadow application records every broadcast sent; the last one is the one the drag
        // caused.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(AlarmReceiver.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
        assertEquals(AlarmReceiver.Mode.STOP_ALARM.name(), sent.get(sent.size() - 1).getStringExtra("mode"));
        // The wait above gives up after 250 polls of 20 ms, about 5 s, so a screen that has not
        // finished by then fails here.
        assertTrue(activity.isFinishing());
    }

    /** The sunrise screen's name alternates every 5 s while shown; once the screen is gone, nothing repaints it. */
    @Test
    public void sunriseScreenStopsItsUpdaterWhenClosed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class)
                .putExtra("name", "CHOUROUK").putExtra("time", "07:12");
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = screen.get().findViewById(R.id.textView1);
        String shown = name.getText().toString();
        // Moves the looper clock on by 5 s and runs whatever falls due, which includes the name's
        // next update.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNotEquals(shown, name.getText().toString());
        screen.pause().stop().destroy();
        // The text is read after destroy, so a repaint during teardown does not count as a later
        // tick.
        shown = name.getText().toString();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(shown, name.getText().toString());
    }
}
