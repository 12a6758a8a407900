package com.android.vending.licensing;

import android.util.Base64;

import common.vsin.log.Logger;

import java.security.PublicKey;
import java.security.Signature;

/**
 * One licence check: turns the licensing service's answer into allow or refuse and tells the
 * callback. A licensed answer counts only when its data is signed for the app's public key and
 * names this check's nonce and package; without a key nothing verifies, so every check refuses.
 */
final class n {
	// response codes of the licensing service
	static final int LICENSED = 0x0;
	static final int NOT_LICENSED = 0x1;
	static final int LICENSED_OLD_KEY = 0x2;
	static final int ERROR_NOT_MARKET_MANAGED = 0x3;
	static final int ERROR_CONTACTING_SERVER = 0x101;
	static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
	static final int ERROR_NON_MATCHING_UID = 0x103;

	private final Policy policy;
	private final LicenseCheckerCallback callback;
	final int nonce;
	final String packageName;

	n(Policy policy, LicenseCheckerCallback callback, int nonce, String packageName) {
		this.policy = policy;
		this.callback = callback;
		this.nonce = nonce;
		this.packageName = packageName;
	}

	final void a(PublicKey key, int responseCode, String signedData, String signature) {
		switch (responseCode) {
			case LICENSED:
			// An old-key answer is checked exactly like a current licence.
			case LICENSED_OLD_KEY:
				// The prefix ties the answer to this check; e.g. code 0, nonce 42, package p.x
				// gives "0|42|p.x|".
				if (verified(key, signedData, signature)
						&& signedData.startsWith(responseCode + "|" + nonce + "|" + packageName + "|"))
					policy.processServerResponse(Policy.LICENSED);
				else
					policy.processServerResponse(Policy.NOT_LICENSED);
				break;
			case NOT_LICENSED:
				policy.processServerResponse(Policy.NOT_LICENSED);
				break;
			case ERROR_NOT_MARKET_MANAGED:
			case ERROR_INVALID_PACKAGE_NAME:
			case ERROR_NON_MATCHING_UID:
				callback.applicationError(responseCode);
				// Application errors bypass the policy and the allow or refuse callback.
				return;
			// Covers ERROR_CONTACTING_SERVER from LicenseChecker.b and any unknown code.
			default:
				// server or connection trouble
				policy.processServerResponse(Policy.RETRY);
				break;
		}

		// The decision comes from the policy, not from this answer alone.
		if (policy.allowAccess())
			callback.allow();
		else
			callback.dontAllow();
	}

	private static boolean verified(PublicKey key, String signedData, String signature) {
		// A missing key, data or signature never verifies.
		if (key == null || signedData == null || signature == null)
			return false;
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Logger.error("LicenseValidator", "signature check failed: " + e);
			return false;
		}
	}
}
