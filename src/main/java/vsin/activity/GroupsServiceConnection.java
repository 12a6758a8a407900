package vsin.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import common.vsin.log.Logger;

/**
 * Connection to ResourcesWorkerService, bound while the groups list is started; the service
 * works on its own, so the connection only logs.
 */
final class GroupsServiceConnection
implements ServiceConnection {
    final A_GroupsList list;

    GroupsServiceConnection(A_GroupsList parent) {
        this.list = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug("A_GroupsList");
    }

    /**
     * onServiceDisconnected comes when the service's process goes away; the binding stays, and
     * Android reconnects it when the service restarts.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Logger.debug("A_GroupsList");
    }
}
