/*
 * Four compass directions, with ordinals in the order NORTH, SOUTH, EAST, WEST.
 */
package fr.ixvetia.apps.android.jitl.astro;

public enum Direction {
    NORTH, SOUTH, EAST, WEST
}
