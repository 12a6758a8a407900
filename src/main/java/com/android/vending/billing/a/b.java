package com.android.vending.billing.a;

/**
 * How the store manages a product.
 */
public enum b {
	/**
	 * This is the only constant, so every non-null b is MANAGED.
	 */
	MANAGED
}
