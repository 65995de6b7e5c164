package antistatic.spinnerwheel.adapters;

import android.content.Context;

import fr.ixvetia.apps.android.datas.CountryName;

/**
 * Wheel adapter over the countries of CountryName, in declaration order: the wheel position is
 * the ordinal.
 */
public class CountryWheelAdapter extends AbstractWheelTextAdapter {

    public CountryWheelAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemsCount() {
        return CountryName.values().length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return getName(index);
    }

    public String getName(int index) {
        return CountryName.values()[index].fullName();
    }
}
