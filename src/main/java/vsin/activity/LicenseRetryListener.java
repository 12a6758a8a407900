/*
 * A click on the dialog button it listens to runs the groups list's licence check again; which
 * button does not matter.
 */
package vsin.activity;

import android.content.DialogInterface;

final class LicenseRetryListener
implements DialogInterface.OnClickListener {
    final A_GroupsList list;

    LicenseRetryListener(A_GroupsList parent) {
        this.list = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        list.checkLicense();
    }
}
