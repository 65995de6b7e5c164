/*
 * Two distinct constants compared by reference; no other instances can exist.
 */
package fr.ixvetia.apps.android.jitl;

public class Mathhab {
    public static final Mathhab SHAAFI = new Mathhab();
    public static final Mathhab HANAFI = new Mathhab();

    private Mathhab() {
    }
}
