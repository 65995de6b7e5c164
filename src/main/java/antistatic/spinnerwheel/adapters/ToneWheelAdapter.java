/*
 * Supplies a spinner wheel with a fixed set of tone choices whose labels are string resources,
 * inflating each row from a layout and writing its label. The tones table decides how many items
 * there are and in what order, and getItemText and getName both look up the same entry through the
 * stored context.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixvetia.apps.android.R;

public class ToneWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * Position i shows alarm_type_i, from 0 to 10, giving eleven items.
     */
    static int[] tones = new int[]{
            R.string.alarm_type_0, R.string.alarm_type_1, R.string.alarm_type_2, R.string.alarm_type_3, R.string.alarm_type_4,
            R.string.alarm_type_5, R.string.alarm_type_6, R.string.alarm_type_7, R.string.alarm_type_8, R.string.alarm_type_9, R.string.alarm_type_10
    };

    private final Context context;

    public ToneWheelAdapter(Context context) {
        super(context, R.layout.tone_item, 0);

        this.context = context;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        // The tone_item layout must contain a TextView with this id; without it the cast or
        // setText fails.
        TextView txt = (TextView) view.findViewById(R.id.tone_name);
        txt.setText(getItemText(index));
        // A plain float size is read as scaled pixels, here 18sp.
        txt.setTextSize(18);
        return view;
    }

    @Override
    public int getItemsCount() {
        return tones.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return context.getString(tones[index]);
    }

    public String getName(int index) {
        return context.getString(tones[index]);
    }
}
