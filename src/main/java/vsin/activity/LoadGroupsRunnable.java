/*
 * Calls loadGroups on the groups list screen it holds, on whichever thread or handler runs it.
 */
package vsin.activity;

final class LoadGroupsRunnable
implements Runnable {
    final A_GroupsList list;

    LoadGroupsRunnable(A_GroupsList parent) {
        this.list = parent;
    }

    @Override
    public final void run() {
        list.loadGroups();
    }
}
