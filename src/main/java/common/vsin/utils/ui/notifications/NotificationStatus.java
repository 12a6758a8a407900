package common.vsin.utils.ui.notifications;

/**
 * Enumeraton for transmit download status
 * through messages.
 *
 */
public enum NotificationStatus {

    /**
     * No response or an unsuccessful response was received.
     */
    ER_CONNECTION_PROBLEMS,
    /**
     * Body of the response could not be read.
     */
    ER_SERVER_ERROR,
    /**
     * Download was done successfully but parsing
     * failed.
     */
    ER_INTERNAL_ERROR,
    /**
     * Download and parsing of the response were done
     * successfully.
     */
    SUCCESFULL
}
