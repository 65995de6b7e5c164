/*
 * Base class for fragment pager adapters whose tabs carry icons; subclasses must supply the active
 * icon for each page.
 */
package fr.ixvetia.apps.android.adapters;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class TabsPagerAdapter extends FragmentStatePagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) { super(fm); }

    public abstract Drawable getPageIcon(int position);

    /**
     * Unless a subclass overrides this, inactive tabs show the same icon as active ones.
     */
    public Drawable getPageInactiveIcon(int position) { return getPageIcon(position); }

}
