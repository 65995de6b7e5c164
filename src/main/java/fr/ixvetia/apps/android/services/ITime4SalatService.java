/*
 * Operations the main service offers to bound clients: rescheduling, preference reload and
 * listener registration.
 */
package fr.ixvetia.apps.android.services;

public interface ITime4SalatService {

	public void preferencesHasChanged();

	public void scheduleNextNotification();

	public void removeListener(ITime4SalatServiceListener listener);

	public void addListener(ITime4SalatServiceListener listener);

}
