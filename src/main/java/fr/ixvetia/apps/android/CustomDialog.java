/*
 * Declares an empty public class with no fields or methods.
 */
package fr.ixvetia.apps.android;

public class CustomDialog {
}
