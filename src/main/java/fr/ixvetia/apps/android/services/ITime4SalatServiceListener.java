/*
 * Callback a listener implements to receive data sent by the service.
 */
package fr.ixvetia.apps.android.services;

public interface ITime4SalatServiceListener {
	public void dataChanged( Object data );
}
