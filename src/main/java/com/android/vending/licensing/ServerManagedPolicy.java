package com.android.vending.licensing;

import android.content.Context;

/**
 * Policy that follows the server's last answer: only a licensed answer allows access. Answers
 * are kept for this run only; nothing is stored, so no stored value lets a later start pass.
 */
public final class ServerManagedPolicy implements Policy {
	/**
	 * Starts at RETRY, so allowAccess is false until a licensed answer arrives.
	 */
	private int lastResponse = RETRY;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}

	@Override
	public synchronized void processServerResponse(int response) {
		lastResponse = response;
	}

	@Override
	public synchronized boolean allowAccess() {
		return lastResponse == LICENSED;
	}
}
