package com.android.vending.billing;

/**
 * Holds the app's hidden public key of the store; no key is shipped with this source, so b()
 * gives none.
 */
public final class m {

	/**
	 * Callers must handle null, since no key ever comes from here.
	 */
	public static String b() {
		return null;
	}
}
