package com.android.vending.licensing;

/**
 * Obfuscator for the licence policy's data, keyed by the app's salt, package name and device id.
 */
public final class AESObfuscator {
	/** The app's salt. The shipped value is hidden and is not part of this source. */
	public static final byte[] a = new byte[20];

	/**
	 * All arguments are ignored; the object holds no state.
	 */
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
