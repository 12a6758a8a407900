package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Registry of the purchase observers that hear the store's purchase state changes; registering an
 * observer twice keeps it once.
 */
public final class ResponseHandler {

	private static final Set<j> observers = new HashSet<j>();

	/**
	 * Synchronized on the class, so register and unregister never change the set at the same time.
	 */
	public static synchronized void register(j observer) {
		observers.add(observer);
	}

	public static synchronized void unregister(j observer) {
		observers.remove(observer);
	}
}
