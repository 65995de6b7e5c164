/*
 * Turns a list of timetable rows into the rows of a month view, where the row at position p stands
 * for day p+1 of the month held by the given Calendar. getView reuses recycled rows through a
 * ViewHolder kept in each view's tag, fills in the day number and seven prayer times, then moves
 * the shared Calendar to that day to get its hijri date. A header with the hijri month names
 * appears on the first row and wherever a hijri month begins.
 */
package fr.ixvetia.apps.android.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixvetia.apps.android.R;

import java.util.Calendar;
import java.util.List;

public class Week extends ArrayAdapter<String[]> {
    private List<String[]> dataSet;
    Context mContext;
    private Calendar date;
    private int lastPosition = -1;

    private static class ViewHolder {
        TextView day;
        TextView hijri;
        /**
         * Slots 0 to 6 are bound to the imsak through ishaa views, in the same order the timetable
         * strings are read.
         */
        TextView[] prayers = new TextView[7];
        TextView section;

    }
    static final int item_layout = R.layout.week_item;

    public Week(final List<String[]> dataSet, final Calendar date, final Context context) {
        super(context, item_layout, dataSet);
        this.dataSet = dataSet;
        this.date = date;
        this.mContext=context;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Each row must hold at least seven strings, or the loop below throws
        // ArrayIndexOutOfBoundsException.
        final String[] timetable= getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view

        final ViewHolder viewHolder;
        final View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(item_layout, parent, false);
            viewHolder.day = (TextView) convertView.findViewById(R.id.day);
            viewHolder.prayers[0] = (TextView) convertView.findViewById(R.id.imsak);
            viewHolder.prayers[1] = (TextView) convertView.findViewById(R.id.fajr);
            viewHolder.prayers[2] = (TextView) convertView.findViewById(R.id.chourouk);
            viewHolder.prayers[3] = (TextView) convertView.findViewById(R.id.dhuhur);
            viewHolder.prayers[4] = (TextView) convertView.findViewById(R.id.asr);
            viewHolder.prayers[5] = (TextView) convertView.findViewById(R.id.maghrib);
            viewHolder.prayers[6] = (TextView) convertView.findViewById(R.id.ishaa);
            viewHolder.hijri = (TextView) convertView.findViewById(R.id.hijri);
            viewHolder.section = (TextView) convertView.findViewById(R.id.section);
            result=convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        lastPosition = position;

        // The day number comes from the position, not from the row data; position 0 shows "01".
        viewHolder.day.setText(String.format("%02d", position+1));
        for( int i = 0 ; i < viewHolder.prayers.length ; i++){
            viewHolder.prayers[i].setText(timetable[i]);
        }

        // This changes the Calendar the caller passed in and keeps its month and year. With a
        // lenient Calendar, position 30 in a 30-day month rolls over to the next month's first
        // day.
        date.set(Calendar.DATE, position+1);
        final IslamicCalendar hijriDate = IslamicCalendar.getInstance(date);
        viewHolder.hijri.setText(String.format("%02d",hijriDate.day));

        // Show the month header on the first row and at the start of each hijri month
        if (position == 0 || hijriDate.day == 1) {
            viewHolder.section.setVisibility(TextView.VISIBLE);
            viewHolder.section.setText(hijriDate.getMonthLatin() + " - " + hijriDate.getMonthArabic());
        } else {
            viewHolder.section.setVisibility(TextView.GONE);
        }

        return result;
    }

}
