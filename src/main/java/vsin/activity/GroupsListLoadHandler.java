/*
 * Handler for the end of the groups download. It ignores results that arrive after the activity is
 * destroyed and dismisses the wait dialog unless it is still needed, then acts on the LoadStatus
 * in msg.obj. On success it groups the parsed effects, clears the parser, starts the
 * featured-groups task, refreshes the list and handles the launching intent's extras. Each error
 * status shows its own dialog.
 */
package vsin.activity;

import android.os.Handler;
import android.os.Message;

import com.quweizhaopian.R;

import common.vsin.status.LoadStatus;
import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;

final class GroupsListLoadHandler
extends Handler {
    final A_GroupsList list;

    GroupsListLoadHandler(A_GroupsList parent) {
        super();
        this.list = parent;
    }
    @Override
    final public void handleMessage(Message msg) {
        if (list.destroyed)
            return;

        if (list.waitDialog != null && !list.isWaitDialogNeeded())
            list.waitDialog.dismiss();

        LoadStatus status = (LoadStatus) msg.obj;
        switch (status) {
            case SUCCESFULL:
                // Grouping is skipped when the task or parser is gone, but the featured task,
                // refresh and extras still run.
                if (list.groupsLoadTask != null && list.groupsLoadTask.parser != null) {
                    EffectGroupManager.groupEffects(list.groupsLoadTask.parser);
                    list.groupsLoadTask.parser.clear();
                }
                list.startFeaturedTask();
                list.refreshGroupsOnUi();
                list.handleExtras(list.getIntent());
                break;
            case ER_INTERNET_CONNECTION:
                // Connection failures use their own dialog, while server and internal errors share
                // showErrorDialog. All three pass the same two boolean arguments.
                list.showConnectionErrorDialog(list.getString(R.string.err_connection_fetfull), false, true);
                break;
            case ER_SERVER_ERROR:
                list.showErrorDialog(list.getString(R.string.err_server_fetfull), false, true);
                break;
            case ER_INTERNAL_ERROR:
                list.showErrorDialog(list.getString(R.string.err_internal_fetfull), false, true);
                break;
            default:
                Logger.error("A_GroupsList", "hm, strange place");
                break;
        }
    }
}
