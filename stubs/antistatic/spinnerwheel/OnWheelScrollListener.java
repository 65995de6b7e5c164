// Stand-in for the outside wheel-picker library (antistatic.spinnerwheel), which no registry
// serves: only the members the app calls, written from those calls.
package antistatic.spinnerwheel;

/** Told when the user starts and stops moving the wheel. */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
