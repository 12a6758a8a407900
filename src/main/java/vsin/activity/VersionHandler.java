package vsin.activity;

import android.os.Handler;
import android.os.Message;

import common.vsin.status.LoadStatus;

/**
 * VersionLoader's result: with the settings loaded the licence check runs, always; only its allow
 * path loads the groups.
 */
final class VersionHandler
extends Handler {
    final A_GroupsList list;

    VersionHandler(A_GroupsList parent) {
        super();
        this.list = parent;
    }

    @Override
    final public void handleMessage(Message msg) {
        // The load can end after the screen is destroyed; its result is then dropped.
        if (list.destroyed)
            return;

        // msg.obj must be a LoadStatus: another type throws ClassCastException, and null throws at
        // the switch.
        LoadStatus status = (LoadStatus) msg.obj;
        switch (status) {
            case SUCCESFULL:
                list.versionLoaded = true;
                list.checkLicense();
                break;
            default:
                // the same error dialogs as the groups load
                list.groupsLoadHandler.handleMessage(msg);
                break;
        }
    }
}
