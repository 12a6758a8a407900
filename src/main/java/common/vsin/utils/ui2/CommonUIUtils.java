/*
 * Attaches a click handler that opens a URL through the given activity, first checking that the
 * activity, view and URL are present and that the activity is not finishing, and logging and
 * returning at the first check that fails.
 */
package common.vsin.utils.ui2;

import android.app.Activity;
import android.view.View;

import common.vsin.log.Logger;

/**
 * Contains helper methods for annoing UI stuff on Andriod phones
 *
 */
public final class CommonUIUtils {
	public static void setUrlClickListener(Activity activity, View source, String url) {
		if (activity == null) {
			Logger.error("CommonUIUtils", "activity = null");
			return;
		}
		
		if (activity.isFinishing()) {
			Logger.error("CommonUIUtils", "activity has been finished");
			return;
		}
		
		if (source == null) {
			Logger.error("CommonUIUtils", "view = null");
			return;
		}
		
		if (url == null) {
			Logger.error("CommonUIUtils", "url= null");
			return;
		}
		
		source.setOnClickListener(new UrlClickListener(activity, url));
	}
}
