package vsin.utils.activity;

import android.app.Activity;
import android.view.Window;
import android.widget.TextView;

import com.quweizhaopian.R;

import common.vsin.LocaleSettings;
import common.vsin.VersionUtils;
import common.vsin.log.Logger;

/**
 * Helpers every screen shares: the app-wide settings, the custom title and the shared state.
 */
public final class ActivityUtils {

	/**
	 * Fills LocaleSettings (device id, device language) and VersionUtils (from the package info).
	 * Called once, on the first creation of the groups list.
	 */
	public static void init(Activity activity) {
		LocaleSettings.init(activity);
		VersionUtils.init(activity);
	}

	/**
	 * Shows the title in the custom title bar. The screen must have requested
	 * Window.FEATURE_CUSTOM_TITLE before setContentView.
	 */
	public static void setTitle(Activity activity, String title) {
		// setFeatureInt puts custom_title into the title bar, and title_text is looked up in it.
		// If the screen did not request the custom title feature, findViewById can return null,
		// and the title is then skipped.
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		TextView titleView = (TextView) activity.findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * The shared state (LocaleSettings, VersionUtils, the group and image managers) lives in
	 * static fields, which outlive a recreated screen in its process: nothing is copied out.
	 */
	public static void saveState() {
		// There is nothing to save; the log line only marks the call.
		Logger.debug("ActivityUtils");
	}

	/** Pairs with saveState: the static shared state is still in place. */
	public static void restoreState() {
		Logger.debug("ActivityUtils");
	}
}
