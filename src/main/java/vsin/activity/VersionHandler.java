package vsin.activity;

import android.os.Handler;
import android.os.Message;

import com.quweizhaopian.R;

import common.vsin.log.Logger;
import common.vsin.status.LoadStatus;

/**
 * VersionLoader's result: with the settings loaded the licence check runs when the settings keep
 * it on (the default), otherwise the groups load straight away.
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
        if (list.destroyed)
            return;

        LoadStatus status = (LoadStatus) msg.obj;
        switch (status) {
            case SUCCESFULL:
                list.versionLoaded = true;
                if (list.featuredTask.enabled)
                    list.checkLicense();
                else
                    list.loadGroups();
                break;
            case ER_INTERNET_CONNECTION:
                list.b(list.getString(R.string.err_connection_fetfull), false, true);
                break;
            case ER_SERVER_ERROR:
                list.a(list.getString(R.string.err_server_fetfull), false, true);
                break;
            case ER_INTERNAL_ERROR:
                list.a(list.getString(R.string.err_internal_fetfull), false, true);
                break;
            default:
                Logger.error("A_GroupsList", "VersionHandler: unexpected status " + status);
                break;
        }
    }
}
