package com.android.vending.licensing;

final class k implements Runnable {
	final i d;
	final int a;
	final String b;
	final String c;

	k(i pListener, int responseCode, String signedData, String signature) {
		d = pListener;
		a = responseCode;
		b = signedData;
		c = signature;
	}

	@Override
	public final void run() {
		// only handle the response while the check is still pending
		if (d.a.i.contains(d.b)) {
			// Cancels the pending timeout so it does not fire after this response is handled.
			d.a.f_2.removeCallbacks(d.c);
			d.b.a(d.a.c, a, b, c);
			LicenseChecker.access$700(d.a, d.b);
		}
	}
}
