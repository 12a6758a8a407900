package vsin.activity;

import com.android.vending.licensing.LicenseCheckerCallback;

import common.vsin.log.Logger;

/**
 * The licence check's outcome, told on the checker's thread and handed to the UI thread: allowed,
 * the groups load; refused or failed, the wait dialog closes and the licence error dialog shows.
 */
final class LicenseCallback
implements LicenseCheckerCallback, Runnable {
    final A_GroupsList list;

    LicenseCallback(A_GroupsList parent) {
        this.list = parent;
    }

    @Override
    public final void allow() {
        Logger.debug("A_GroupsList");
        list.runOnUiThread(new LoadGroupsRunnable(list));
    }

    @Override
    public final void dontAllow() {
        Logger.debug("A_GroupsList");
        // dontAllow and applicationError share run(), so a refusal and a checker error end in the
        // same licence error dialog.
        list.runOnUiThread(this);
    }

    @Override
    public final void applicationError(int errorCode) {
        Logger.error("A_GroupsList", "license check: application error " + errorCode);
        list.runOnUiThread(this);
    }

    @Override
    public final void run() {
        // The answer can arrive after the screen is destroyed; then no dialog is shown.
        if (list.destroyed)
            return;
        if (list.waitDialog != null)
            list.waitDialog.dismiss();
        list.showLicenseErrorDialog();
    }
}
