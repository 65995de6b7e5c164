/*
 * Ties each prayer pager page to the layout resource it inflates, one constant per page, with the
 * constants declared in page order.
 */
package fr.ixvetia.apps.android.datas;

import fr.ixvetia.apps.android.R;

public enum PrayerPageSetting {

    CLOCK(R.layout.pager_prayer_page_1),
    ALARM(R.layout.pager_prayer_page_2),
    PRE_ALARM(R.layout.pager_prayer_page_3),
    POST_ALARM(R.layout.pager_prayer_page_4);

    /**
     * Layout resource id for this page.
     */
    public final int layout;

    PrayerPageSetting(int layout) {
        this.layout = layout;
    }

}
