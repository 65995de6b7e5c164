// Stand-in for the outside wheel-picker library (antistatic.spinnerwheel), which no registry
// serves: only the members the app calls, written from those calls.
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/** Gives a wheel its item count and one view per item. */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
