/*
 * Bound service that returns a binder holding itself and, on creation, starts the cache-folder
 * thread without waiting for it.
 */
package vsin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ResourcesWorkerService extends Service {

	private final IBinder binder = new ServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		CacheDirCreator cacheDirCreator = new CacheDirCreator(this, this);
		cacheDirCreator.start();
	}

}
