/*
 * Handler that ignores the message content. It recomputes the group flags for the grid activity
 * and then redraws its adapter in that order.
 */
package vsin.activity;

import android.os.Handler;
import android.os.Message;

import vsin.utils.EffectsGroupsInitializer;

final class EffectsGridReloadHandler
extends Handler {
    final A_EffectsGrid grid;

    EffectsGridReloadHandler(A_EffectsGrid parent) {
        super();
        this.grid = parent;
    }

    @Override
    final public synchronized void handleMessage(Message msg) {
        EffectsGroupsInitializer.refreshGroupFlags(grid);
        grid.refreshAdapter();
    }
}
