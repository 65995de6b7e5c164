/*
 * Fills the sun screen with the place from settings and the day's dawn, sunrise, sunset and
 * twilight times, taken from a Sun model built in init. A tap on the page returns home.
 */
package fr.ixvetia.apps.android.fragments;

import android.view.View;

import androidx.navigation.Navigation;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.models.sun.Sun;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FragmentSun extends AbstractFragment {

    private Sun sun;

    @Override
    protected void init() {
        // Built once from settings; setView reads every value it shows from this model.
        sun = new Sun(settings);
    }

    @Override
    protected void setView() {
        setText(R.id.txt0, settings.getCity() + " \n " + settings.getCountry() + " \n " + settings.getHumanLocation(","));
        // The date shown is the one on the sunset time, formatted with the pattern from the
        // ddmmmmyyyy string and the device locale.
        setText(R.id.txt0Day, new SimpleDateFormat(getString(R.string.ddmmmmyyyy), Locale.getDefault()).format(sun.sunset().getTime()));
        // The day label is fixed French text placed around the day number from the model.
        setText(R.id.txt1Day, "Jour " + sun.dayOfyear()  + " de l'année");
        setText(R.id.txt1, sun.getAstronomicalDawn());
        setText(R.id.txt2, sun.getBoatingDawn());
        setText(R.id.txt3, sun.getCivilDawn());
        setText(R.id.txt4, sun.getSunrise());
        setText(R.id.txt5, sun.getSunset());
        setText(R.id.txt6, sun.getCivilTwilight());
        setText(R.id.txt7, sun.getNauticalTwilight());
        setText(R.id.txt8, sun.getAstronomicalTwilight());
    }

    @Override
    protected void setAction() {
        fragmentView.findViewById(R.id.sunPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates through the controller found from the fragment's root view, not from
                // the view that was tapped.
                Navigation.findNavController(fragmentView).navigate(R.id.actionHome);
            }
        });
    }



    @Override
    protected int getLayout() {
        return R.layout.fragment_sun;
    }
}
