// Stand-in for the outside wheel-picker library (antistatic.spinnerwheel), which no registry
// serves: only the members the app calls, written from those calls.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items shown as text. With item resource 0 each item is a plain TextView; otherwise the layout
 * is inflated and its view itemTextResource (or the root, if it is a TextView) gets the text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected final Context context;
    private final int itemResourceId;
    private final int itemTextResourceId;
    private int textSize = 18;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    public void setTextSize(int size) {
        textSize = size;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = itemResourceId == 0 ? new TextView(context)
                    : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        View text = itemTextResourceId != 0 ? view.findViewById(itemTextResourceId) : view;
        if (text instanceof TextView) {
            TextView t = (TextView) text;
            t.setText(getItemText(index));
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            t.setGravity(Gravity.CENTER);
        }
        return view;
    }
}
