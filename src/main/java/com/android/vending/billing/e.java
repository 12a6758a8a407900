package com.android.vending.billing;

/**
 * Purchase state of an item, as the store reports it.
 */
public enum e {
	/**
	 * These are the only three states, so a switch over e needs no other case.
	 */
	PURCHASED, CANCELED, REFUNDED
}
