/*
 * Binder that carries a reference to the service and is handed to clients from onBind.
 */
package vsin.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {


	final ResourcesWorkerService service;

	public ServiceBinder(ResourcesWorkerService service){
		super();
		this.service = service;
	}
}
