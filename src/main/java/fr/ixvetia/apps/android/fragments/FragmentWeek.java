/*
 * Lists the timetable in a RecyclerView and brings today's row into view, first straight away and
 * then with a smooth scroll one second later. A switch turns the adapter's adjusted times on or
 * off, and onResume applies the switch's state again.
 */
package fr.ixvetia.apps.android.fragments;

import android.os.Handler;
import android.widget.Switch;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.adapters.TimetableAdapter;

public class FragmentWeek extends AbstractFragment {

    TimetableAdapter timetableAdapter;

    @Override
    protected void init() {
        timetableAdapter = new TimetableAdapter(settings);
    }

    @Override
    protected void setView() {
        RecyclerView view = fragmentView.findViewById(R.id.timetable);
        view.setAdapter(timetableAdapter);
        CenterLayoutManager calm = new CenterLayoutManager(getContext());
        // The divider follows the layout manager's orientation, so it is drawn between rows in
        // whichever direction the list runs.
        view.addItemDecoration(new DividerItemDecoration(view.getContext(), calm.getOrientation()));
        view.setLayoutManager(calm);
        // Jumps straight to today's position so the list opens there; the delayed smooth scroll
        // below then moves it the rest of the way.
        view.scrollToPosition(timetableAdapter.today());

        // A Handler created with no arguments posts to the current thread's looper, so the smooth
        // scroll runs on that thread after 1000 milliseconds.
        new Handler().postDelayed(() -> {
            view.smoothScrollToPosition(timetableAdapter.today());
        }, 1000);
    }

    @Override
    protected void setAction() {
        fragmentView.findViewById(R.id.weekPage).setOnClickListener(this::goBackHome);
        fragmentView.findViewById(R.id.showAdjusted).setOnClickListener(view -> timetableAdapter.setAdjustment(((Switch) view).isChecked()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentView != null && timetableAdapter != null) {
            // A click listener fires only on taps, so this call brings the adapter into line with
            // whatever the switch shows when the screen comes back. The check above skips it while
            // either field is still unset.
            timetableAdapter.setAdjustment(((Switch) fragmentView.findViewById(R.id.showAdjusted)).isChecked());
        }
    }
    @Override
    protected int getLayout() {
        return R.layout.fragment_week;
    }

}
