/*
 * Eleven entries, METHOD_0 to METHOD_10, each holding an Android string resource id in the final
 * field label. There is no number field or lookup, so an entry's position comes only from
 * ordinal() or values().
 */
package fr.ixvetia.apps.android.datas;

import fr.ixvetia.apps.android.R;

public enum MethodType {

    METHOD_0(R.string.calc_type_0),
    METHOD_1(R.string.calc_type_1),
    METHOD_2(R.string.calc_type_2),
    METHOD_3(R.string.calc_type_3),
    METHOD_4(R.string.calc_type_4),
    METHOD_5(R.string.calc_type_5),
    METHOD_6(R.string.calc_type_6),
    METHOD_7(R.string.calc_type_7),
    METHOD_8(R.string.calc_type_8),
    METHOD_9(R.string.calc_type_9),
    METHOD_10(R.string.calc_type_10);

    public final int label;

    MethodType(int label) {
        this.label = label;
    }
}
