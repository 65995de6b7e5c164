/*
 * Holds four parallel lookup tables of Android resource ids: three arrays of view ids, which share
 * one slot order, and one array of drawable ids. The three view arrays each have nine slots, seven
 * for the days of the week starting with Friday and then one for the year and one for the month,
 * so a single index picks the matching label, h and text view of the same row.
 */
package fr.ixvetia.apps.android.datas;

import fr.ixvetia.apps.android.R;

public class Moon {
    /**
     * Slot order shared with hxts and txts: index 0 is Friday through index 6 Thursday, 7 is year
     * and 8 is month, so adding or moving an entry must be mirrored in the other two arrays.
     */
    public static final int[] lbls = {
            R.id.lblMoonFri,
            R.id.lblMoonSat,
            R.id.lblMoonSun,
            R.id.lblMoonMon,
            R.id.lblMoonTue,
            R.id.lblMoonWed,
            R.id.lblMoonThu,

            R.id.lblMoonYear,
            R.id.lblMoonMonth
    };

    public static final int[] hxts = {
            R.id.hMoonFri,
            R.id.hMoonSat,
            R.id.hMoonSun,
            R.id.hMoonMon,
            R.id.hMoonTue,
            R.id.hMoonWed,
            R.id.hMoonThu,

            R.id.hMoonYear,
            R.id.hMoonMonth
    };

    public static final int[] txts = {
            R.id.txtMoonFri,
            R.id.txtMoonSat,
            R.id.txtMoonSun,
            R.id.txtMoonMon,
            R.id.txtMoonTue,
            R.id.txtMoonWed,
            R.id.txtMoonThu,

            R.id.txtMoonYear,
            R.id.txtMoonMonth
    };

    /**
     * Thirty drawable ids in name order, _00 at index 0 through _29 at index 29, so any index used
     * to read it must stay within 0 to 29.
     */
    public static final int[] mImg = {
            R.drawable._00,
            R.drawable._01,
            R.drawable._02,
            R.drawable._03,
            R.drawable._04,
            R.drawable._05,
            R.drawable._06,
            R.drawable._07,
            R.drawable._08,
            R.drawable._09,
            R.drawable._10,
            R.drawable._11,
            R.drawable._12,

            R.drawable._13,
            R.drawable._14,
            R.drawable._15,
            R.drawable._16,
            R.drawable._17,
            R.drawable._18,
            R.drawable._19,
            R.drawable._20,
            R.drawable._21,
            R.drawable._22,
            R.drawable._23,
            R.drawable._24,
            R.drawable._25,
            R.drawable._26,
            R.drawable._27,
            R.drawable._28,
            R.drawable._29
    };
}
