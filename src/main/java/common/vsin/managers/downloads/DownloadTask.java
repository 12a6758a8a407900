/*
 * Holds one named download with a sort key and a stage, and restores the stage from a preference
 * stored under the name when the task is built. Tasks are ordered by sort key and then by stage,
 * and equality is defined through that same comparison.
 */
package common.vsin.managers.downloads;

import android.content.Context;

import common.vsin.utils.storage.PreferenceUtils;

import java.util.Comparator;

public class DownloadTask implements Comparator {
    private Context context;
    public String name;
    private DownloadState state = DownloadState.DownloadingScheduled;
    public String sortKey;

    public DownloadTask(Context context, String name, String sortKey) {
        this.name = name;
        this.sortKey = sortKey;
        this.context = context;
        // restore the state stored for this task, if any
        String storedState = PreferenceUtils.getString(this.context, name);
        // A missing or empty stored string keeps the default DownloadingScheduled, and so does
        // text that names no stage.
        if (storedState != null && !storedState.equals("")) {
            DownloadState downloadState = parseState(storedState);
            if (downloadState != null) {
                this.state = downloadState;
            }
        }
    }

    /**
     * Matches constant names exactly, case included, and returns null for unknown text instead of
     * throwing as valueOf does.
     */
    private static DownloadState parseState(String text) {
        for (DownloadState downloadState : DownloadState.values()) {
            if (downloadState.name().equals(text)) {
                return downloadState;
            }
        }
        return null;
    }

    public final DownloadState getState() {
        return this.state;
    }

    @Override // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        int i = 0;
        // A null sorts after any non-null value, and two nulls are equal.
        if (obj == null && obj2 == null) {
            return 0;
        }
        if (obj == null && obj2 != null) {
            return 1;
        }
        if (obj != null && obj2 == null) {
            return -1;
        }
        if (obj.getClass().equals(DownloadTask.class) || obj2.getClass().equals(DownloadTask.class)) {
            DownloadTask downloadTask = (DownloadTask) obj;
            DownloadTask downloadTask2 = (DownloadTask) obj2;
            // The sort key decides first; on a tie the declared stage order decides, so
            // UnpackStarted sorts after DownloadingStarted.
            int compareTo = downloadTask.sortKey.compareTo(downloadTask2.sortKey);
            if (compareTo != 0) {
                return compareTo;
            }
            return downloadTask.state.compareTo(downloadTask2.state);
        }
        return i;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // Two tasks are equal when their sort key and stage match; the name is not compared.
        return compare(this, obj) == 0;
    }
}
