package com.android.vending.licensing;

final class j implements Runnable {
	final i b;
	final h a;

	j(i pListener, h pChecker) {
		b = pListener;
		a = pChecker;
	}

	/**
	 * Timeout path for the listener b; it uses the policy b.b and the checker held by b.
	 */
	@Override
	public final void run() {
		// runs when the response did not come in time
		b.a.b(b.b);
		h.access$700(b.a, b.b);
	}
}
