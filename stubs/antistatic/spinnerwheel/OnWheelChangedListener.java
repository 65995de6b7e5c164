// Stand-in for the outside wheel-picker library (antistatic.spinnerwheel), which no registry
// serves: only the members the app calls, written from those calls.
package antistatic.spinnerwheel;

/** Told when the wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
