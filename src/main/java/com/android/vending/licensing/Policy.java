package com.android.vending.licensing;

/**
 * Turns the licensing server's answers into a decision: access is allowed only after an answer
 * that says licensed.
 */
public interface Policy {
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;

	/**
	 * Called once for each answer, before allowAccess is read.
	 */
	void processServerResponse(int response);

	boolean allowAccess();
}
