/*
 * A Binder that hands bound clients the service given at construction; a null argument leaves
 * service null.
 */
package fr.ixvetia.apps.android.services;

import android.os.Binder;

public class Time4SalatServiceBinder extends Binder {
	
	private ITime4SalatService service = null;

	public Time4SalatServiceBinder(ITime4SalatService service) {
		if(service!=null) {
			this.service = service;
		}
	}
	
	public ITime4SalatService getService() {
		return service;
	}
	
}
