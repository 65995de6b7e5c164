/*
 * Maps each settings pager page, from the about page to the confirmation page, to its layout
 * resource. The declaration order follows the numbered layouts 0 to 6, so ordinal() lines up with
 * the layout's number.
 */
package fr.ixvetia.apps.android.datas;

import fr.ixvetia.apps.android.R;

/**
 * Reordering the constants changes their ordinals, which then no longer follow the layout
 * numbering.
 */
public enum PrefPageSetting {

    ABOUT(R.layout.pager_settings_page_0),
    NOTIFICATION(R.layout.pager_settings_page_1),
    LOCATION(R.layout.pager_settings_page_2),
    METHOD(R.layout.pager_settings_page_3),
    CALCULATION(R.layout.pager_settings_page_4),
    CORRECTION(R.layout.pager_settings_page_5),
    CONFIRMATION(R.layout.pager_settings_page_6);

    public final int layout;

    PrefPageSetting(int layout) {
        this.layout = layout;
    }

}
