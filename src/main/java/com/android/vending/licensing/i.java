package com.android.vending.licensing;

final class i extends d {
    final LicenseChecker a;
    final n b;
    Runnable c;

    /**
     * Schedules the timeout callback at construction, so the ten-second limit counts from the
     * moment the listener is created.
     */
    public i(LicenseChecker pChecker, n pPolicy) {
	a = pChecker;
	b = pPolicy;
	c = new j(this, pChecker);

	// give up when no response arrives within ten seconds
	a.f_2.postDelayed(c, 10000L);
    }

    @Override
    public final void a(int responseCode, String signedData, String signature) {
	// Handling is moved onto the handler's thread so it runs in order with the timeout callback.
	a.f_2.post(new k(this, responseCode, signedData, signature));
    }
}
