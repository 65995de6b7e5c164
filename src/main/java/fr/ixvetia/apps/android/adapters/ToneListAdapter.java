/*
 * Lists every AlarmTone as a radio-button row with its name and optional duration, and keeps track
 * of which tone is checked. Rows are checked by comparing each tone's ordinal with selectedItem. A
 * tap hands the button, the tone and this adapter to the listener, which can then call setSelected
 * and ask the adapter to redraw. Nothing here refreshes rows when the selection changes.
 */
package fr.ixvetia.apps.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.AlarmTone;

import java.util.Arrays;
import java.util.List;

public class ToneListAdapter extends RecyclerView.Adapter<ToneListAdapter.ViewHolder> {

    private final OnItemClickListener listener;

    /**
     * Holds all AlarmTone constants in enum order; nothing here replaces or filters it.
     */
    private List<AlarmTone> filteredData;
    /**
     * Needed to resolve each tone's string resource into its title text.
     */
    private final Context context;

    /**
     * Holds the ordinal of the checked tone; it starts at 0, so the first constant shows as
     * checked until setSelected is called.
     */
    private int selectedItem;

    public class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        RadioButton title;
        TextView duration;

        public ViewHolder(View itemView) {
            super(itemView);
            this.item = itemView;
            this.title = itemView.findViewById(R.id.dialog_picker_item_title);
            this.duration = itemView.findViewById(R.id.dialog_picker_item_duration);
        }

        public void bind(final AlarmTone tone, final OnItemClickListener listener) {
            // A tone without a duration shows an empty string, which clears any text left over
            // from a recycled row.
            duration.setText(tone.duration != null ? tone.duration : "");
            title.setText(context.getString(tone.stringId));
            // The ordinal is stored as the tag so a handler holding only the button can tell which
            // tone it belongs to.
            title.setTag(tone.ordinal());
            // Set on every bind so that a recycled row does not stay checked for a tone that is no
            // longer selected.
            title.setChecked(tone.ordinal() == selectedItem);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing this adapter lets the handler update the selection and refresh rows
                    // without holding its own reference.
                    listener.onItemClick((RadioButton) v, tone, ToneListAdapter.this);
                }
            });
        }
    }

    public ToneListAdapter(Context context, OnItemClickListener listener) {
        this.context  = context;
        this.filteredData = Arrays.asList(AlarmTone.values());
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.dialog_picker_tone, parent, false);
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

    /**
     * Changes only the stored ordinal; rows already on screen keep their old check state until
     * they are rebound.
     */
    public void setSelected(int selected) { selectedItem = selected; }

    public interface OnItemClickListener {
        void onItemClick(RadioButton radioButton, AlarmTone tone, ToneListAdapter toneListAdapter);
    }
}
