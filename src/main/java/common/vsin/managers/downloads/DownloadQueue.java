package common.vsin.managers.downloads;

import java.util.ArrayList;
import java.util.Iterator;

public final class DownloadQueue {
    /**
     * Shared static list; every access goes through the class lock via the synchronized methods.
     */
    private static ArrayList<DownloadTask> tasks = new ArrayList<>(20);

    public static synchronized void enqueue(DownloadTask task) {
        // Finished tasks are never queued.
        if (task.getState() != DownloadState.UnpackFinished) {
            tasks.add(task);
        }
    }

    public static synchronized void prioritize(String name) {
        // With two or fewer tasks the call does nothing.
        if (tasks.size() > 2) {
            DownloadTask found = null;
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                DownloadTask downloadTask = (DownloadTask) it.next();
                if (downloadTask.name.equals(name)) {
                    found = downloadTask;
                    it.remove();
                    break;
                }
            }
            if (found != null) {
                // The found task is taken out of its place and inserted at index 1, so it appears
                // once, next after the head.
                tasks.add(1, found);
            }
        }
    }
}
