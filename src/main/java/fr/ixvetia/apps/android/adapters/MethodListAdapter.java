/*
 * Lists every MethodType constant by its label, in enum order, and passes the tapped constant to a
 * caller-supplied listener. The list is fixed at construction and has no filtering, so row
 * positions map directly to the constants' order.
 */
package fr.ixvetia.apps.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.MethodType;

import java.util.Arrays;
import java.util.List;

public class MethodListAdapter extends RecyclerView.Adapter<MethodListAdapter.ViewHolder> {

    private final OnItemClickListener listener;

    private final List<MethodType> originalData;
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.method_name);
        }

        /**
         * Each bind installs a new click listener capturing this row's constant, so recycled rows
         * never report a previous item.
         */
        public void bind(final MethodType methodType, final OnItemClickListener listener) {
            title.setText(methodType.label);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { listener.onItemClick(methodType);
                }
            });
        }
    }

    public MethodListAdapter(Context context, OnItemClickListener listener) {
        this.context  = context;
        // The list follows the enum's declaration order, so position 0 is the first MethodType
        // constant.
        this.originalData = Arrays.asList(MethodType.values());
        this.listener = listener;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater  inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.method_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Always the number of MethodType constants, since the list never changes.
     */
    @Override public int getItemCount() { return originalData.size();
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) { holder.bind(originalData.get(position), listener); }

    public interface OnItemClickListener { void onItemClick(MethodType methodType); }

}
