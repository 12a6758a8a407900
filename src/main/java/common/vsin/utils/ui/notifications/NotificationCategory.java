package common.vsin.utils.ui.notifications;

/**
 * Category of a notification.
 *
 */
public enum NotificationCategory {

    /**
     * Default category value,
     * you recieve this one if no
     * real category is given.
     */
    UNKNOWN,
    /**
     * Templates category.
     */
    TEMPLATES,
    /**
     * Holidays category.
     */
    HOLIDAYS

}
