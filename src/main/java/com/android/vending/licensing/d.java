package com.android.vending.licensing;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving end of the licensing service's answer (ILicenseResultListener): the service calls it
 * with the response code, the signed data and its signature.
 */
abstract class d extends Binder {
	static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != FIRST_CALL_TRANSACTION)
			return super.onTransact(code, data, reply, flags);

		// Throws SecurityException when the interface token differs, so foreign transactions are
		// rejected.
		data.enforceInterface(DESCRIPTOR);
		// The read order must match the service's write order: code, signed data, signature.
		a(data.readInt(), data.readString(), data.readString());
		return true;
	}

	public abstract void a(int responseCode, String signedData, String signature);
}
