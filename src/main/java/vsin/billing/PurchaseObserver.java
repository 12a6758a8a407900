/*
 * Receives purchase-state callbacks from the billing superclass and forwards each one to a Handler
 * as a Message, so the purchase result is handled on that Handler's thread.
 */
package vsin.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.e;
import com.android.vending.billing.j;

import common.vsin.log.Logger;

public final class PurchaseObserver extends j {
	
	private Handler loadHandler = null;
	private Handler errorHandler = null;	
	private Handler purchaseHandler = null;
	
	public PurchaseObserver(Activity activity, Handler loadHandler, Handler errorHandler, Handler purchaseHandler) {
		super(activity);
		this.loadHandler = loadHandler;
		this.errorHandler = errorHandler;
		this.purchaseHandler = purchaseHandler;
	}
	
	/**
	 * Packs all five callback arguments into one object set as Message.obj, passing
	 * developerPayload unchanged even when it is null; with no purchaseHandler the callback is
	 * dropped.
	 */
	@Override
    public final void a(e purchaseState, String itemId, int quantity,
    		long purchaseTime, String developerPayload) {
        String dev_payload = developerPayload==null?"":"; developerPayload = " + developerPayload;
        String message = "onPurchaseStateChange: itemId = " + itemId + "; purchaseState = " + purchaseState.toString() + dev_payload;
        Logger.debug("MyPurchaseObserver");
        if (purchaseHandler != null) {
        	// Message.obtain takes a pooled Message instead of allocating one per callback.
        	Message m = Message.obtain();
        	m.obj = new com.android.vending.billing.a.c(purchaseState, itemId, quantity, purchaseTime, developerPayload);
        	purchaseHandler.sendMessage(m);
        }
    }

}
