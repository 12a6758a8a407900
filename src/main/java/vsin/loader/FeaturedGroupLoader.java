/*
 * Background task that fetches nothing and only reports success: each run posts
 * LoadStatus.SUCCESFULL to the given Handler, leaving title and summary empty.
 */
package vsin.loader;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import common.vsin.log.Logger;
import common.vsin.status.LoadStatus;

public final class FeaturedGroupLoader extends AsyncTask {

	private Handler onLoad = null;
	public String title = "";
	public String summary = "";
	// Comma-separated group names; nothing fills them, as the loader fetches nothing.
	public String featuredGroups = null;
	public String newGroups = null;

	public FeaturedGroupLoader(Handler results) {
		super();
		onLoad = results;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		try {
			
			// The status is fixed, so the catch below is reached only if obtaining or sending the
			// message throws; that failure is only logged, and the Handler hears nothing.
			LoadStatus result = LoadStatus.SUCCESFULL;
			
			Message m = Message.obtain();
			m.obj = result;

			if (onLoad != null && result != null)
				onLoad.sendMessage(m);

		} catch (Exception e) {
			Log.e("AT_FeaturedGroupLoader", "MyException: server error");
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Logger.debug("AT_FeaturedGroupLoader");
	}
}
