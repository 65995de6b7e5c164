/*
 * Shows every CountryName constant as a searchable list with flag image, full name and code, and
 * reports the tapped country to a listener. The adapter starts with all constants in enum order.
 * getFilter() hands out one ItemFilter, which builds a new list of countries whose full name
 * contains the query, then publishResults swaps that list into filteredData and redraws.
 * getItemCount and onBindViewHolder read only filteredData, while originalData always keeps every
 * constant, so each query is matched against all countries.
 */
package fr.ixvetia.apps.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.CountryName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.ViewHolder> implements Filterable {

    private final OnItemClickListener listener;
    private ItemFilter mFilter = new ItemFilter();

    private final List<CountryName> originalData;
    private       List<CountryName> filteredData;

    public class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        ImageView icon;
        TextView title, subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            this.item = itemView;
            this.icon = itemView.findViewById(R.id.dialog_picker_item_image);
            this.title = itemView.findViewById(R.id.dialog_picker_item_title);
            this.subtitle = itemView.findViewById(R.id.dialog_picker_item_subtitle);
        }

        /**
         * The image comes from the constant's drawable resource, the title is its full name and
         * the subtitle its code; the click listener is replaced on every bind, so a recycled row
         * reports its current country.
         */
        public void bind(final CountryName country, final OnItemClickListener listener) {
            icon.setImageResource(country.drawable());
            title.setText(country.fullName());
            subtitle.setText(country.code());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(country);
                }
            });
        }
    }

    public CountryListAdapter(OnItemClickListener listener) {
        // Arrays.asList gives a fixed-size list over the enum's values in declaration order; it is
        // only read, never resized.
        filteredData = Arrays.asList(CountryName.values());
        originalData = filteredData;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.dialog_picker_country, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(filteredData.get(position), listener);
    }

    public interface OnItemClickListener {
        void onItemClick(CountryName country);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is case-insensitive because both the query and each full name are
            // lowercased; a null constraint cannot be handled by toString here.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<CountryName> list = originalData;

            int count = list.size();
            final List<CountryName> matches = new ArrayList<>(count);

            String filterableString;

            // Only the full name is searched, not the code, so a query that matches only a
            // country's code finds nothing. An empty query matches all countries.
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).fullName();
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
            // Replaces the visible list with the new match list on the UI thread and redraws all
            // rows.
            filteredData = (List<CountryName>) results.values;
            notifyDataSetChanged();
        }

    }

}
