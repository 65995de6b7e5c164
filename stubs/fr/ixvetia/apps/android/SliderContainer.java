// Stand-in for the outside date-slider widget (SliderContainer with its OnTimeChangeListener),
// which no registry serves: only the members Main calls, written from those calls.
package fr.ixvetia.apps.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A row "&lt; day &gt;": the arrows move the shown date one day back or forward and tell the
 * listener. The middle shows the day as a TimeObject (its text, from midnight to midnight).
 */
public class SliderContainer extends LinearLayout {

    public interface OnTimeChangeListener {
        void onTimeChange(Calendar time);
    }

    private Calendar time = new GregorianCalendar();
    private OnTimeChangeListener listener;
    private final TextView label;

    public SliderContainer(Context context) {
        this(context, null);
    }

    public SliderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(arrow(context, "<", -1));
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(arrow(context, ">", 1));
        show();
    }

    private Button arrow(Context context, String text, final int days) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Calendar c = (Calendar) time.clone();
                c.add(Calendar.DAY_OF_MONTH, days);
                setTime(c);
                if (listener != null) listener.onTimeChange(getTime());
            }
        });
        return b;
    }

    /** Shows the given date; the listener is told only of the user's moves. */
    public void setTime(Calendar calendar) {
        time = (Calendar) calendar.clone();
        show();
    }

    /** A copy of the shown date (a GregorianCalendar). */
    public Calendar getTime() {
        return (Calendar) time.clone();
    }

    public void setOnTimeChangeListener(OnTimeChangeListener l) {
        listener = l;
    }

    private void show() {
        Calendar start = (Calendar) time.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        TimeObject day = new TimeObject(DateFormat.getDateInstance(DateFormat.MEDIUM).format(start.getTime()),
                start.getTimeInMillis(), end.getTimeInMillis() - 1);
        label.setText(day.text);
    }
}
