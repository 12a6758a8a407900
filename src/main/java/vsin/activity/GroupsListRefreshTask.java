/*
 * Runnable that notifies the groups adapter of changed data when one exists, then updates the
 * list's new badges either way.
 */
package vsin.activity;

final class GroupsListRefreshTask
implements Runnable {
    final A_GroupsList list;

    GroupsListRefreshTask(A_GroupsList parent) {
        this.list = parent;
    }

    @Override
    public final void run() {
        if (list.groupAdapter != null)
            list.groupAdapter.notifyDataSetChanged();

        list.updateNewBadges();
    }
}
