package com.android.vending.billing.a;

/**
 * A store product; a is its id.
 */
public final class a_2 {

	public final String a;

	/**
	 * managedType is not kept; only the id is stored.
	 */
	public a_2(String productId, b managedType) {
		this.a = productId;
	}
}
