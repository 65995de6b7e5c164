/*
 * Four distinct rounding modes, told apart only by reference; the private constructor allows no
 * other instances.
 */
package fr.ixvetia.apps.android.jitl;

public class Rounding {
    public static final Rounding NONE = new Rounding();
    public static final Rounding NORMAL = new Rounding();
    public static final Rounding SPECIAL = new Rounding();
    public static final Rounding AGRESSIVE = new Rounding();

    private Rounding(){

    }
}
