package vsin.activity;

import android.os.Handler;

/**
 * The groups list's main handler; nothing in the app sends it messages.
 */
final class ProgressMessageHandler
extends Handler {
    final A_GroupsList list;

    ProgressMessageHandler(A_GroupsList parent) {
        // Handler() binds to the creating thread's looper, so construct it on the UI thread.
        super();
        this.list = parent;
    }
}
