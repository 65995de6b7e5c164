/*
 * Feeds a list of City objects to a spinner wheel, showing each city's name as the item text and
 * returning the City found at a chosen index.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

import fr.ixvetia.apps.android.models.City;

import java.util.List;

public class CityWheelAdapter extends AbstractWheelTextAdapter {

    private List<City> cities;

    public CityWheelAdapter(Context context, List<City> cities) {
        super(context);
        this.cities = cities;
    }

    @Override
    public CharSequence getItemText(int index) {
        return cities.get(index).getName();
    }

    @Override
    public int getItemsCount() {
        // A null list counts as zero items, but getItemText and getCity read the list without a
        // null check, so they rely on this count.
        return cities == null ? 0 : cities.size();
    }

    public City getCity(int index) {
        return cities.get(index);
    }
}
