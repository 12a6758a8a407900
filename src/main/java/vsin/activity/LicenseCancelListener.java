/*
 * Finishes the groups list screen it was built with when a dialog button it listens to is clicked;
 * which button is ignored.
 */
package vsin.activity;

import android.content.DialogInterface;

final class LicenseCancelListener
implements DialogInterface.OnClickListener {
    final A_GroupsList list;

    LicenseCancelListener(A_GroupsList parent) {
        this.list = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        list.finish();
    }
}
