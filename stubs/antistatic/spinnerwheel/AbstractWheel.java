// Stand-in for the outside wheel-picker library (antistatic.spinnerwheel), which no registry
// serves: only the members the app calls, written from those calls.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * Shows the adapter's current item between its neighbours. A vertical drag moves by one item per
 * item height; a tap above or below the middle moves one item back or forward. Each move tells
 * the scrolling listeners (start, finish) and the changing listeners (old, new index).
 */
public abstract class AbstractWheel extends LinearLayout {
    private static final int VISIBLE = 3;
    private WheelViewAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private float downY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
    }

    /** A new list starts at its first item. */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        currentItem = 0;
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return;
        if (cyclic) index = ((index % count) + count) % count;
        if (index < 0 || index >= count || index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Moves by steps items as a user scroll: started, changed, finished. */
    private void scroll(int steps) {
        for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
        setCurrentItem(currentItem + steps);
        for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float itemHeight = Math.max(1f, getHeight() / (float) VISIBLE);
            int steps = Math.round((downY - event.getY()) / itemHeight);
            if (steps == 0) steps = event.getY() < getHeight() / 2f ? -1 : 1;
            scroll(steps);
        }
        return true;
    }

    private void rebuild() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = currentItem - VISIBLE / 2; i <= currentItem + VISIBLE / 2; i++) {
            int index = cyclic && count > 0 ? ((i % count) + count) % count : i;
            if (index < 0 || index >= count) continue;
            View item = adapter.getItem(index, null, this);
            item.setAlpha(index == currentItem ? 1f : 0.4f);
            addView(item);
        }
    }
}
