/*
 * Shows a scrolling day-by-day table of prayer times with Gregorian and Hijri dates. The list has
 * a fixed 36500 rows, and row ZERO_RELATIVE is January 1 of the current year, so earlier rows are
 * past years and later rows are future years. The constructor loads a year of daily times twice,
 * raw and adjusted, and setAdjustment picks which list onBindViewHolder reads. ViewHolder.bind
 * turns a row position back into a calendar date, adds a daylight-saving offset, formats the seven
 * times and the two dates, and colours the row for today, Hijri month 9 and month starts.
 */
package fr.ixvetia.apps.android.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.HijriDay;
import fr.ixvetia.apps.android.models.IslamicCalendar;
import fr.ixvetia.apps.android.models.Prayers;
import fr.ixvetia.apps.android.models.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.ViewHolder> {
    static final int COUNT         = 36500; // about 100 years of days
    static final int ZERO_RELATIVE = 18250; // about 50 years of days

    /**
     * Day of year and year at construction; bind and today() read the clock again instead of these
     * fields.
     */
    final int day;
    final int year;
    final int size;
    final List<int[]> rawData;
    final List<int[]> adjData;
    private       boolean isAdjusted;

    /**
     * The zone decides, per displayed date, whether the daylight-saving offset is added.
     */
    private final TimeZone timezone;
    private final int      minuteOffset;
    private final int      hijriCorrection;

    protected class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Seven slots, filled in order from dayPrayers[0] to dayPrayers[6]; each day's array must
         * hold at least seven entries.
         */
        TextView[] prayers = new TextView[7];
        TextView gregorian, hijri;
        View     background;

        public ViewHolder(View itemView) {
            super(itemView);
            gregorian = itemView.findViewById(R.id.day);
            prayers[0] = itemView.findViewById(R.id.imsak);
            prayers[1] = itemView.findViewById(R.id.fajr);
            prayers[2] = itemView.findViewById(R.id.chourouk);
            prayers[3] = itemView.findViewById(R.id.dhuhur);
            prayers[4] = itemView.findViewById(R.id.asr);
            prayers[5] = itemView.findViewById(R.id.maghrib);
            prayers[6] = itemView.findViewById(R.id.ishaa);
            hijri = itemView.findViewById(R.id.hijri);
            background = itemView.findViewById(R.id.week);
        }

        public void bind(final int[] dayPrayers, int position) {
            Calendar calendar = Calendar.getInstance();

            // Moves from today back to January 1, then forward by position minus ZERO_RELATIVE
            // days. On day 40 at position 18289, the shift is 18289 - 18250 - 39 = 0, which is
            // today. Calendar.add carries into the year, so far rows land in other years.
            calendar.add(Calendar.DAY_OF_YEAR, position - ZERO_RELATIVE - (calendar.get(Calendar.DAY_OF_YEAR) - 1));
            int offset = timezone.inDaylightTime(calendar.getTime()) ? minuteOffset : 0;

            // Prayers
            for (int i = 0, time; i < prayers.length; i++) {
                // Each value is minutes since midnight. With a 60-minute offset, 1000 becomes
                // 1060, giving 40 minutes and (1060 - 40) / 60 = 17 hours, shown as 17:40.
                time = dayPrayers[i] + offset;
                int minutes = time % 60;
                int hours = (time - minutes) / 60;
                prayers[i].setText(String.format("%02d:%02d", hours, minutes));
            }

            // Date
            IslamicCalendar iCal = IslamicCalendar.getInstance(calendar, hijriCorrection);
            gregorian.setText(String.format("%s\n%02d",
                new SimpleDateFormat("EEE").format(calendar.getTime()),
                calendar.get(Calendar.DAY_OF_MONTH)
            ));
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday maps to
            // HijriDay index 0.
            hijri.setText(String.format("%s\n%02d",
                HijriDay.index(calendar.get(Calendar.DAY_OF_WEEK) - 1).shortLatin,
                iCal.getDay()
            ));
            // Recycled holders may still carry month-separator colours, so both date cells are
            // reset to white text on a transparent background before the checks below.
            gregorian.setTextColor(0xFFFFFFFF);
            gregorian.setBackgroundColor(0x00000000);
            hijri.setTextColor(0xFFFFFFFF);
            hijri.setBackgroundColor(0x00000000);

            // Gregorian Month Separator
            if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                gregorian.setText(new SimpleDateFormat("MMMM yyyy").format(calendar.getTime()));
                gregorian.setBackgroundColor(0xFFFFFFFF);
                gregorian.setTextColor(0xFFFF0000);
            }

            // Background
            if (position == today()) {
                background.setBackgroundColor(Color.rgb(230, 126, 34));
            } else if (iCal.getMonth() == 9) {
                if ((position % 2) == 0)
                    background.setBackgroundColor(Color.rgb(192, 57, 43));
                else
                    background.setBackgroundColor(Color.rgb(202, 61, 47));
            } else {
                if ((position % 2) == 0)
                    background.setBackgroundColor(Color.rgb(231, 76, 60));
                else
                    background.setBackgroundColor(Color.rgb(240, 80, 64));
            }

            // Hijri Month Separator
            if (iCal.getDay() == 1) {
                hijri.setText(iCal.getMonthLatin());
                hijri.setBackgroundColor(0xFFFFFFFF);
                hijri.setTextColor(0xFFFF0000);
            }
        }
    }

    public TimetableAdapter(Settings settings) {
        Calendar calendar = Calendar.getInstance();
        day  = calendar.get(Calendar.DAY_OF_YEAR);
        year = calendar.get(Calendar.YEAR);

        calendar.set(Calendar.DAY_OF_YEAR, 1);

        isAdjusted = false;

        // Both the raw and the adjusted year are computed up front, so setAdjustment only switches
        // lists and never recomputes.
        rawData = Prayers.getYearly(settings, false);
        adjData = Prayers.getYearly(settings, true);

        size = rawData.size();
        timezone = settings.getTimeZone();
        hijriCorrection = settings.getHijriCorrection();
        // getDSTSavings is in milliseconds, so a one-hour saving becomes 3600000 / 60000 = 60
        // minutes.
        minuteOffset = timezone.getDSTSavings() / 60_000;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.week_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TimetableAdapter.ViewHolder holder, int position) {
        // The year's entries repeat by position modulo size. With 365 entries, 18250 % 365 = 0, so
        // January 1 of the current year reads entry 0.
        holder.bind((isAdjusted ? adjData : rawData).get(position % size), position);
    }

    /**
     * January 1 has day of year 1, which maps to ZERO_RELATIVE; today sits day-of-year minus one
     * rows after it.
     */
    public int today() { return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1 + ZERO_RELATIVE; }

    public void setAdjustment(boolean isAdjusted) {
        // Returning early when nothing changes avoids a redundant full rebind of all visible rows.
        if (isAdjusted == this.isAdjusted) return;

        this.isAdjusted = isAdjusted;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return COUNT; }

}
