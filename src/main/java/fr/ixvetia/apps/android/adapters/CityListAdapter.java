/*
 * Shows a searchable list of one country's cities, read from a bundled text file, and reports the
 * tapped city to a caller-supplied listener. The constructor parses the file into City objects
 * once, into a list that stays the full source. Typing goes through getFilter(): ItemFilter builds
 * a new list of matches from that source, publishResults swaps it into filteredData and redraws,
 * and getItemCount and onBindViewHolder read only filteredData. The full list is never changed, so
 * any later query starts again from all cities.
 */
package fr.ixvetia.apps.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.Tools;
import fr.ixvetia.apps.android.datas.CountryName;
import fr.ixvetia.apps.android.models.City;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Both lists point to the same parsed list until a filter runs; afterwards filteredData holds a
 * new list and originalData keeps every city.
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ViewHolder> implements Filterable {

    private final OnItemClickListener listener;
    private ItemFilter mFilter = new ItemFilter();

    private final List<City> originalData;
    private       List<City> filteredData;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.dialog_picker_item_title);
        }

        /**
         * Holders are recycled, so each bind replaces the click listener with one that captures
         * this row's city, and a tap never reports a city shown earlier in the same view.
         */
        public void bind(final City city, final OnItemClickListener listener) {
            title.setText(city.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(city);
                }
            });
        }
    }

    public CityListAdapter(Context context, CountryName country, OnItemClickListener listener) {
        // The file "cities/<country code>" holds records separated by '#', each with at least four
        // ';'-separated fields. A record with fewer fields throws ArrayIndexOutOfBoundsException
        // at fields[3].
        String countryCities = Tools.readFromFile("cities/" + country.code(), context);
        List<City> cities = new LinkedList<>();
        // An empty file still gives one empty record, and that record throws at fields[1].
        String[] records = countryCities.split("#");

        // Fields 0 to 3 of each record go to City in order, and the fifth argument is always an
        // empty string.
        for (String record : records) {
            String[] fields = record.split(";");
            cities.add(new City(fields[0], fields[1], fields[2], fields[3], ""));
        }
        // Initially nothing is filtered, so both fields share this one list.
        filteredData = cities;
        originalData = filteredData;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.dialog_picker_city, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts only the visible rows, so after a filter the view shrinks to the matches.
        return filteredData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(filteredData.get(position), listener);
    }

    public interface OnItemClickListener {
        void onItemClick(City city);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must be non-null; it is lowercased here and each name is lowercased
            // below, so matching ignores case.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<City> list = originalData;

            int count = list.size();
            final List<City> matches = new ArrayList<>(count);

            String filterableString;

            // Keeps source order and tests for a substring anywhere in the name: "par" matches
            // "Paris" and "Chapare". An empty query matches every city, which restores the full
            // list.
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getName();
                if (filterableString.toLowerCase().contains(filterString)) {
                    matches.add(list.get(i));
                }
            }

            results.values = matches;
            results.count = matches.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the UI thread after performFiltering; a full data-set change redraws every
            // row because the list may differ at any position.
            filteredData = (List<City>) results.values;
            notifyDataSetChanged();
        }

    }

}
