/*
 * Fills the moon page from a Moon built on the app's settings: the current phase name, the age
 * text, the distance in km and the image for the age. It then writes the date, time and phase name
 * of each entry of moon.monthStates() into the matching label slots. Tapping the page navigates
 * back home.
 */
package fr.ixvetia.apps.android.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.navigation.Navigation;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.models.moon.Moon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the moon's state, age and distance, its image for the age, and the dates of the coming
 * phases.
 */
public class FragmentMoon extends AbstractFragment {

    private Moon moon;

    @Override
    protected void init() {
        // setView reads this field, so init has to run before it.
        moon = new Moon(settings);
    }

    @Override
    protected void setView() {
        setText(R.id.txt0, Moon.phases[moon.state()]);
        setText(R.id.txt1, moon.toString(getString(R.string.day)));
        setText(R.id.txt2, getString(R.string.moon_12) + "\n" + moon.distance() + " " + getString(R.string.km));
        // age indexes the 30 images, so it must be 0..29.
        ((ImageView) fragmentView.findViewById(R.id.moonImg)).setImageResource(fr.ixvetia.apps.android.datas.Moon.mImg[moon.age()]);

        SimpleDateFormat day = new SimpleDateFormat(getString(R.string.ddmmyyyy), Locale.getDefault());
        // Times use the pattern from the user's settings, while dates use a localised pattern from
        // resources.
        SimpleDateFormat hour = new SimpleDateFormat(settings.timeFormat(), Locale.getDefault());
        // One row per phase date: its day, its time and its state.
        for (int j = 0; j < fr.ixvetia.apps.android.datas.Moon.lbls.length; j++) {
            // monthStates() must hold at least as many entries as lbls, and each state() must be a
            // valid index into phases.
            Moon.State state = moon.monthStates().get(j);
            Date d = state.date().getTime();
            setText(fr.ixvetia.apps.android.datas.Moon.lbls[j], day.format(d));
            setText(fr.ixvetia.apps.android.datas.Moon.hxts[j], hour.format(d));
            setText(fr.ixvetia.apps.android.datas.Moon.txts[j], Moon.phases[state.state()]);
        }
    }

    @Override
    protected void setAction() {
        fragmentView.findViewById(R.id.moonPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // actionHome() leaves reload unset, so the home destination gets an empty Bundle.
                Navigation.findNavController(fragmentView).navigate(FragmentMoonDirections.actionHome());
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_moon;
    }
}
