/*
 * Turns the calendar's cell list into grid views, inflating a header layout for header cells and
 * the given layout otherwise, and reuses recycled rows through a holder kept as the row's tag.
 * Each bound text view gets the cell's title, text colour, normal background colour and its key as
 * a tag, which GridCalendar.fireEvent reads back to learn the day.
 */
package com.googlecode.melvono.widgets.gridcalendar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixvetia.apps.android.R;

import java.util.ArrayList;

public class GridCalendarAdapter extends ArrayAdapter<GridCalendarCell> {
    int layoutResourceId;
    Context context;
    ArrayList<GridCalendarCell> data = new ArrayList<GridCalendarCell>();

    public GridCalendarAdapter(Context context, int layoutResourceId,
                               ArrayList<GridCalendarCell> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        GridCalendarCell item = data.get(position);
        int layoutId = layoutResourceId;
        if (row == null) {
            // The cast requires the context passed in to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // The layout is chosen only when a row is first inflated; a recycled row keeps the
            // layout it was built with.
            if (item.isHeader()) {
                layoutId = R.layout.calendar_cell_header;
            }
            row = inflater.inflate(layoutId, parent, false);
            TextView tv = (TextView) row.findViewById(R.id.cellText);
            holder = new RecordHolder();
            holder.txtTitle = tv;
            row.setTag(holder);

        } else {
            holder = (RecordHolder) row.getTag();
        }

        holder.txtTitle.setText(item.getTitle());
        // Stored as a boxed Integer so a click handler can cast it back and tell days from
        // markers.
        holder.txtTitle.setTag(item.getKey());
        holder.txtTitle.setBackgroundColor(item.getBackgroundColor());
        holder.txtTitle.setTextColor(item.getTextColor());
        return row;

    }

    static class RecordHolder {
        TextView txtTitle;
    }
}
