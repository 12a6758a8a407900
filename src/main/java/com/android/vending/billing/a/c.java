package com.android.vending.billing.a;

import com.android.vending.billing.e;

/**
 * One purchase state change, as PurchaseObserver passes it to its handler: a is the state, b the
 * item id.
 */
public final class c {

	public final e a;
	public final String b;

	/**
	 * Quantity, purchase time and payload are dropped; only the state and item id are kept.
	 */
	public c(e purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
		this.a = purchaseState;
		this.b = itemId;
	}
}
