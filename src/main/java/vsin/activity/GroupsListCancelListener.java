/*
 * Dialog cancel listener that logs and finishes the groups list activity, so cancelling the dialog
 * also leaves the screen.
 */
package vsin.activity;

import android.content.DialogInterface;

import common.vsin.log.Logger;

final class GroupsListCancelListener
implements DialogInterface.OnCancelListener {
    final A_GroupsList list;
    GroupsListCancelListener(A_GroupsList list) {
        this.list = list;
    }
    @Override
    final public void onCancel(DialogInterface dialog) {
        Logger.debug("A_GroupsList");
        list.finish();
    }
}
