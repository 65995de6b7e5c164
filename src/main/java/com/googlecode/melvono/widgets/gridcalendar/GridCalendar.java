/*
 * Lays out one month as a seven-column grid: a header row of short weekday names from Monday,
 * greyed previous-month days padding the first week, the month's own days, then greyed next-month
 * days closing the last row. updateCells refills one shared cell list and either installs a
 * GridCalendarAdapter over it or asks the existing adapter to refresh. fireEvent, fed from a grid
 * item click, moves the chosen day of the displayed calendar and the highlight.
 */
package com.googlecode.melvono.widgets.gridcalendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import fr.ixvetia.apps.android.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GridCalendar extends LinearLayout {
    private int cellHeight;
    private int cellWidth;
    private View currentItem;
    private GridView cardGrid;
    /**
     * The adapter reads this very list, so it is cleared and refilled, never replaced.
     */
    private ArrayList<GridCalendarCell> data;
    /**
     * The same Calendar object last passed to updateCells, not a copy, so fireEvent changes the
     * caller's calendar.
     */
    private Calendar dateDisplay;

    public GridCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridCalendar(Context context) {
        super(context);
        init(context);
    }

    private final int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density: at 320 dpi, 28 dp becomes 28 * 2 = 56 pixels, with any
        // fraction dropped by the cast.
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    private void init(Context ctx) {
        if (!isInEditMode()) {
            final LayoutInflater inflater = LayoutInflater.from(ctx);
            View v = inflater.inflate(R.layout.calendar_grid, null, false);
            cellWidth = convertDpToPixel(28, ctx);
            cellHeight = convertDpToPixel(28, ctx);
            cardGrid = (GridView) v.findViewById(R.id.cardGrid);
            cardGrid.setVerticalScrollBarEnabled(false);
            data = new ArrayList<GridCalendarCell>();
            addView(v);
            updateCells(Calendar.getInstance());
            Log.d("a", "done");
        }
    }

    public Calendar getDateDisplay() {
        return this.dateDisplay;
    }

    private int getDaySpacing(final int dayOfWeek) {
        // Cells before the 1st in a Monday-first week: Monday (2) gives 0, Wednesday (4) gives 2,
        // Sunday (1) gives 6.
        return (Calendar.SUNDAY == dayOfWeek) ? 6 : (dayOfWeek - 2);
    }

    private int getDaySpacingEnd(final int dayOfWeek) {
        // Cells that finish the last row: 32 filled cells leave 32 % 7 = 4, so 3 more; a multiple
        // of 7 yields 7, a full extra row.
        return 7 - (dayOfWeek % 7);
    }

    private void updateCells(final Calendar dateDisplay) {
        this.dateDisplay = dateDisplay;
        data.clear();
        final String[] SHORT_WEEK_DAY = new DateFormatSymbols(Locale
                .getDefault()).getShortWeekdays();
        Calendar temp = Calendar.getInstance();
        // Moves to Monday of the current week; the short weekday array is indexed by the Calendar
        // day constants, so each step picks the next name.
        temp.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        int i = 0;
        for (; i < 7; i++) {
            String day = SHORT_WEEK_DAY[temp.get(Calendar.DAY_OF_WEEK)];
            GridCalendarCell cell = new GridCalendarCell(day, false,
                    Color.WHITE, 0xFFB33427,
                    0xFFB33427, cellWidth, cellHeight,
                    GridCalendarCell.HEADER);
            data.add(cell);
            temp.add(Calendar.DAY_OF_WEEK, 1);
        }
        int counter = 0;
        final Calendar cal = (Calendar) dateDisplay.clone();
        cal.set(Calendar.DATE, 1);
        final int daySpacing = getDaySpacing(cal.get(Calendar.DAY_OF_WEEK));
        if (daySpacing > 0) {
            final Calendar prevMonth = (Calendar) dateDisplay.clone();
            prevMonth.add(Calendar.MONTH, -1);
            // With a 28-day previous month and a spacing of 2, padding starts at 27 and shows 27
            // and 28.
            final int prev = prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH)
                    - daySpacing + 1;
            prevMonth.set(Calendar.DAY_OF_MONTH, prev);
            for (i = 0; i < daySpacing; i++) {
                int d = prevMonth.get(Calendar.DAY_OF_MONTH);
                GridCalendarCell cell = new GridCalendarCell(Integer.toString(d), false,
                        0xFFB33427, 0, 0, cellWidth, cellHeight,
                        GridCalendarCell.DISABLE);
                data.add(cell);
                counter++;
                prevMonth.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Always 1, since cal was set to the first; lastDay is one past the month's last day, an
        // exclusive bound.
        final int firstDay = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
        final int lastDay = cal.get(Calendar.DAY_OF_MONTH) + 1;
        for (i = firstDay; i < lastDay; i++) {
            // Only the month's own days are clickable, and each is keyed by its day number, which
            // fireEvent reads back.
            GridCalendarCell cell = new GridCalendarCell(Integer.toString(i), true,
                    Color.WHITE, 0, 0xFFCC3B2D, cellWidth, cellHeight, i);
            data.add(cell);
            counter++;
        }
        // A 30-day month starting Wednesday gives counter 2 + 30 = 32, so three next-month days
        // follow.
        final int end = getDaySpacingEnd(counter);
        for (i = 1; i <= end; i++) {
            GridCalendarCell cell = new GridCalendarCell(Integer.toString(i), false,
                    0xFFB33427, 0, 0, cellWidth, cellHeight,
                    GridCalendarCell.DISABLE);
            data.add(cell);
        }
        GridCalendarAdapter adapter = (GridCalendarAdapter) cardGrid
                .getAdapter();
        if (adapter == null) {
            GridCalendarAdapter newAdapter = new GridCalendarAdapter(
                    cardGrid.getContext(), R.layout.calendar_cell, data);
            cardGrid.setAdapter(newAdapter);
            ViewGroup.LayoutParams layoutParams = cardGrid.getLayoutParams();
            // Seven rows, the header plus six weeks; cells are 28 dp both ways, so width stands in
            // for height.
            layoutParams.height = cellWidth * 7;
            cardGrid.setLayoutParams(layoutParams);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyChanges(final Calendar dateDisplay) {
        updateCells(dateDisplay);
    }

    public GridView getGridView() {
        return this.cardGrid;
    }

    public void fireEvent(AdapterView<?> parent, final View v, int position,
                          long id) {
        final View view = v.findViewById(R.id.cellText);
        // The adapter tags this view with the cell key; headers (-2) and disabled days (-1) are
        // below 1 and ignored.
        final int day = (Integer) view.getTag();
        if (day >= 1) {
            dateDisplay.set(Calendar.DAY_OF_MONTH, day);
            if (currentItem != null) {
                currentItem.setBackgroundColor(Color.TRANSPARENT);
            }
            currentItem = view;
            currentItem
                    .setBackgroundResource(R.drawable.calendar_grid_rounded);
        }
    }
}
