/*
 * Supplies a spinner wheel with a fixed set of method choices whose labels are string resources,
 * inflating each row from a layout and writing its label. The resource-id table sets both the
 * order and the number of items, and getItemText and getName resolve the same entry through the
 * stored context.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixvetia.apps.android.R;

public class MethodWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * Wheel position i maps to entry i, calc_type_0 through calc_type_10, so eleven positions.
     */
    static int[] methods = new int[]{
            R.string.calc_type_0, R.string.calc_type_1, R.string.calc_type_2, R.string.calc_type_3, R.string.calc_type_4,
            R.string.calc_type_5, R.string.calc_type_6, R.string.calc_type_7, R.string.calc_type_8, R.string.calc_type_9, R.string.calc_type_10,
    };

    private final Context context;

    public MethodWheelAdapter(Context context) {
        super(context, R.layout.method_item, 0);

        this.context = context;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        // The method_item layout must hold a TextView with this id, or the cast and setText fail.
        TextView txt = (TextView) view.findViewById(R.id.tone_name);
        txt.setText(getItemText(index));
        // setTextSize with a plain number uses scaled pixels, so this is 18sp.
        txt.setTextSize(18);
        return view;
    }

    @Override
    public int getItemsCount() {
        return methods.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return context.getString(methods[index]);
    }

    public String getName(int index) {
        return context.getString(methods[index]);
    }
}
