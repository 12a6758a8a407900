/*
 * Process-wide static store for the current load state, the last error message and the API
 * processing mode. It starts at ErrorCode.BEGIN with an empty message and GARBAGE_COLLECTION mode.
 * apiMode is public, so callers can assign it directly as well as through setApiMode.
 */
package common.vsin.status.holder;

import common.vsin.managers.opeapi.ProcessingStatus;

public final class LoadStateHolder {
    private static ErrorCode loadState = ErrorCode.BEGIN;
    private static String errorMessage = "";
    public static ProcessingStatus apiMode = ProcessingStatus.GARBAGE_COLLECTION;

    public static ErrorCode getLoadState() {
        return loadState;
    }
    public static void setLoadState(ErrorCode loadState) {
        LoadStateHolder.loadState = loadState;
    }
    public static void setApiMode(ProcessingStatus apiMode) {
        LoadStateHolder.apiMode = apiMode;
    }
    public static void setErrorMessage(String message) {
        errorMessage = message;
    }
    public static String getErrorMessage() {
        return errorMessage;
    }
}
