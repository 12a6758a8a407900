/*
 * Outcomes a download can report, from errors to progress and success.
 */
package common.vsin.managers.files;

public enum FileResultCode {
    ER_CONNECTION_PROBLEMS,
    ER_INTERNAL,
    ER_SAVING_TO_EXTERNAL_STORAGE,
    CANCELLED,
    PROGRESS,
    SUCCESFULL
}
