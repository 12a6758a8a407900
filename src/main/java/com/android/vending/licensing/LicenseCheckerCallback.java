package com.android.vending.licensing;

/**
 * Told the outcome of a licence check, possibly off the UI thread.
 */
public interface LicenseCheckerCallback {
	/**
	 * May be called off the UI thread, so UI work must be posted back to it.
	 */
	void allow();

	void dontAllow();

	/** The check could not be made for a fault of the app itself, e.g. a wrong package name. */
	void applicationError(int errorCode);
}
