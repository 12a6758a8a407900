/*
 * Handler for a notification popup request, with a NotificationResult in msg.obj. It always
 * dismisses the wait dialog first. On success it opens a templates or a holiday popup from the
 * result's title and text plus the template names or holidays. A null result, data or status ends
 * quietly, and any other status is logged as an error.
 */
package vsin.activity;

import android.os.Handler;
import android.os.Message;

import common.vsin.log.Logger;
import common.vsin.utils.ui.notifications.NotificationResult;

final class GroupsListNotificationHandler
extends Handler {
    final A_GroupsList list;

    GroupsListNotificationHandler(A_GroupsList list) {
        super();
        this.list = list;
    }

    @Override
    final public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Dismissed before validation, so the dialog closes even when the result cannot be used.
        if (list.waitDialog != null)
            list.waitDialog.dismiss();

        NotificationResult result = (NotificationResult) msg.obj;
        if (result == null || result.data == null || result.status == null)
            return;

        switch (result.status) {
            case SUCCESFULL:
                // Any other result type shows nothing.
                switch (result.data.resultType) {
                    case TEMPLATES:
                        list.createTemplatesPopup(result.data.title, result.data.text, result.data.templateNames);
                        break;
                    case HOLIDAYS:
                        list.createHolidayPopup(result.data.title, result.data.text, result.data.holidays);
                        break;
                    default:
                        break;
                }
                break;
            default:
                Logger.error("A_GroupsList", "ShowNotificationPopup: error");
                break;
        }
    }
}
