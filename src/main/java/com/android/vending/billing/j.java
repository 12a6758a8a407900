package com.android.vending.billing;

import android.app.Activity;

/**
 * Base of the purchase observers kept in ResponseHandler; a(...) receives each purchase state
 * change of an item.
 */
public abstract class j {

	/**
	 * The activity is not kept by this base class.
	 */
	public j(Activity activity) {
	}

	public abstract void a(e purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);
}
