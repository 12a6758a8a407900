/*
 * Runs on its own thread and makes sure a "fet" folder exists under the cache root, then places an
 * empty ".nomedia" file in it. The root is the external cache dir on API levels above ECLAIR_MR1,
 * or the internal files dir otherwise. Failures are only printed.
 */
package vsin.service;

import android.content.Context;
import android.os.Build;

import java.io.File;

final class CacheDirCreator extends Thread {
	final ResourcesWorkerService service;
	final Context context;

	CacheDirCreator(ResourcesWorkerService service, Context context){
		super();
		this.service = service;
		this.context = context;
		
	}

	@Override
	public final void run() {
		File cacheRootDir = null;
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1)
		{
			cacheRootDir = context.getExternalCacheDir();			
			
		}
		// getExternalCacheDir returns null when external storage is unavailable, so this fallback
		// also covers newer devices.
		if(cacheRootDir==null)
			cacheRootDir = context.getFilesDir();
		File resCache = new File(cacheRootDir,"fet");
		boolean success = true;
		try {
			if(!resCache.exists())
				success = resCache.mkdir();
			else if(resCache.exists() && !resCache.isDirectory()){
				// A plain file named fet is deleted so the folder can take its name. If the folder
				// already exists, success stays true.
				resCache.delete();
				success = resCache.mkdir();
			}	
			if(success) {
				String log = "cache folder created successfully on path "+resCache.getAbsolutePath();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			File nomedia = new File(resCache, ".nomedia");
			nomedia.createNewFile();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
}
