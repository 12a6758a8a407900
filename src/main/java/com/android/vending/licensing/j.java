package com.android.vending.licensing;

final class j implements Runnable {
	final i b;
	final LicenseChecker a;

	j(i pListener, LicenseChecker pChecker) {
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
		LicenseChecker.access$700(b.a, b.b);
	}
}
