/*
 * Stand-in for Google Play's licensing service (com.android.vending.licensing.ILicensingService,
 * bound by LicenseChecker). It always answers NOT_LICENSED, at once, to the listener it is handed.
 * A run or test registers it as the binder for the service's intent (Robolectric:
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
 */
package server;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class LicensingService extends Binder {
    public static final String ACTION = "com.android.vending.licensing.ILicensingService";
    public static final String PACKAGE = "com.android.vending";
    /** The licensing service's answer "not licensed". */
    static final int NOT_LICENSED = 0x1;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION)
            return super.onTransact(code, data, reply, flags);

        // checkLicense(long nonce, String packageName, ILicenseResultListener listener)
        data.enforceInterface(ACTION);
        long nonce = data.readLong();
        String packageName = data.readString();
        IBinder listener = data.readStrongBinder();

        Parcel answer = Parcel.obtain();
        try {
            answer.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
            answer.writeInt(NOT_LICENSED);
            // unsigned: the stand-in has no key of Google Play's to sign with
            answer.writeString(NOT_LICENSED + "|" + nonce + "|" + packageName + "|1|0|" + System.currentTimeMillis());
            // Google Play puts the signature of the data here; this stub gives null.
            answer.writeString(null);
            listener.transact(FIRST_CALL_TRANSACTION, answer, null, FLAG_ONEWAY);
        } finally {
            answer.recycle();
        }
        return true;
    }
}
