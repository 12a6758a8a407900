package common.vsin.utils.ui.notifications;

import common.vsin.utils.xml.NotificationParser;

/**
 * Class to transmit data to handler from
 * notification downloader.
 *
 */
public final class NotificationResult {

    /**
     * Notification parser holding the parsed data.
     */
    public NotificationParser data = null;
    /**
     * Status of finished transaction.
     */
    public NotificationStatus status;

    /**
     * Creates instance of class and fill status field.
     */
    public NotificationResult(NotificationStatus status) {
        // Leaves data null; only a successful result carries a parser.
        this.status = status;
    }

    /**
     * Creates instance of class and fill status and data
     * fields.
     */
    public NotificationResult(NotificationStatus status,
                              NotificationParser data) {
        this.status = status;
        this.data = data;
    }

}
