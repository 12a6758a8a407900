/*
 * Finishes the groups list screen it holds when the dialog it listens to is cancelled rather than
 * closed by a button.
 */
package vsin.activity;

import android.content.DialogInterface;

final class LicenseDialogCancelListener
implements DialogInterface.OnCancelListener {
    final A_GroupsList list;

    LicenseDialogCancelListener(A_GroupsList parent) {
        this.list = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        list.finish();
    }
}
