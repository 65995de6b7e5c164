// Stand-in for the outside wheel-picker library (antistatic.spinnerwheel), which no registry
// serves: the concrete wheel the layouts hold.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/** A wheel whose items are stacked top to bottom; drag or tap up/down to move. */
public class WheelVerticalView extends AbstractWheel {
    public WheelVerticalView(Context context) {
        super(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
