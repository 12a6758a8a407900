/*
 * Stages a download task moves through; their declared order drives task comparison.
 */
package common.vsin.managers.downloads;

public enum DownloadState {
    DownloadingScheduled,
    DownloadingStarted,
    UnpackStarted,
    UnpackFinished
}
